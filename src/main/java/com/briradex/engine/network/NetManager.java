package com.briradex.engine.network;

import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.slides.SlideUser;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.ResponseFeatureImage;
import com.briradex.engine.ui.slides.SlideFeed;
import com.briradex.engine.WallManager;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;
import com.briradex.engine.ui.element.ThreadFeatureImage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.Room;

/**
 * Builds the requests the app sends to the game server (a command name and an SFSObject of parameters, sent
 * through the ConnectionManager) and hands the answers, already on the render thread, to the objects that parse
 * them. Keys the first code parses itself (UserCG, GameProvider, the fragments) are theirs; the command names and
 * every other key are listed here.
 * Lists travel as numbered keys, like the ones UserCG reads: "name_0", "name_1", ... up to the first missing one.
 * An answer about a user names it with "uid" (the signed-in user when absent).
 */
public class NetManager {

	// Commands (the answer to a request comes back under the same command).
	public static final String CMD_SET_GCM_REG_ID = "setGcmRegId";
	public static final String CMD_SET_ADM_REG_ID = "setAdmRegId";
	public static final String CMD_GET_AVATAR_INFO = "getAvatarInfo";
	public static final String CMD_GET_AVATAR_POPUP_INFO = "getAvatarPopupInfo";
	public static final String CMD_GET_PROFILE_INFO = "getProfileInfo";
	public static final String CMD_GET_FRIENDS = "getFriends";
	public static final String CMD_ADD_FRIEND = "addFriend";
	public static final String CMD_REMOVE_FRIEND = "removeFriend";
	public static final String CMD_BLOCK_USER = "blockUser";
	public static final String CMD_UNBLOCK_USER = "unblockUser";
	public static final String CMD_LIKE_USER = "likeUser";
	public static final String CMD_SET_ABOUT = "setAbout";
	public static final String CMD_FB_USER_INFO = "facebookUserInfo";
	public static final String CMD_SEARCH_ROOMS = "searchRooms";
	public static final String CMD_GET_TOP_ROOM_GROUPS = "getTopRoomGroups";
	public static final String CMD_GET_ROOM_GROUP_INFO = "getRoomGroupInfo";
	public static final String CMD_SET_FAVORITE_ROOM_GROUP = "setFavoriteRoomGroup";
	public static final String CMD_JOIN_ROOM = "joinRoom";
	public static final String CMD_MOVE_AVATAR = "moveAvatar";
	/** A chat line said in the current room; the room (the sender too) hears it as a publicMessage push. */
	public static final String CMD_SEND_PUBLIC_MESSAGE = "sendPublicMessage";
	public static final String CMD_GET_TOP_THREADS = "getTopThreads";
	public static final String CMD_GET_USER_CREATED_THREADS = "getUserCreatedThreads";
	public static final String CMD_SET_FAVORITE_THREAD = "setFavoriteThread";
	public static final String CMD_GET_FAVORITE_THREADS = "getFavoriteThreads";
	public static final String CMD_GET_THREAD_POSTS = "getThreadPosts";
	public static final String CMD_SUBMIT_THREAD = "submitThread";
	public static final String CMD_SUBMIT_POST = "submitPost";
	public static final String CMD_SUBMIT_RESPONSE = "submitResponse";
	public static final String CMD_HIDE_THREAD = "hideThread";
	public static final String CMD_GET_FEED = "getFeed";
	public static final String CMD_GET_FEED_SETTINGS = "getFeedSettings";
	public static final String CMD_SET_FEED_SETTING = "setFeedSetting";
	public static final String CMD_GET_PM_OVERVIEW = "getPrivateMessagesOverview";
	public static final String CMD_GET_PM_THREAD = "getPrivateMessageThread";
	public static final String CMD_SET_CORRESPONDENCE_VIEWED = "setCorrespondenceViewed";
	public static final String CMD_DELETE_CORRESPONDENCE = "deleteCorrespondenceHistory";
	public static final String CMD_GET_PURCHASABLES = "getPurchasables";
	public static final String CMD_REGISTER_VIP_GIFT_INTENT = "registerVipGiftIntent";
	public static final String CMD_GET_VIP_BADGES = "getVipBadges";
	public static final String CMD_SET_VIP_BADGE = "setVipBadge";
	public static final String CMD_GET_USER_MOD_INFO = "getUserModInfo";
	public static final String CMD_MOD_REMOVE_AVATAR_PIC = "modRemoveAvatarPic";
	public static final String CMD_MOD_SUSPEND_UPLOAD = "modSuspendUpload";
	public static final String CMD_CHECK_UPDATE_BUBBLES = "checkForUpdateBubbles";
	public static final String CMD_LOG_INFO = "logInfo";
	public static final String CMD_CHECK_USERNAME = "checkUsername";
	// Profile, private messages, VIP and moderation requests.
	public static final String CMD_SEND_PM = "sendPrivateMessage";
	public static final String CMD_SEARCH_USERS = "searchUsers";
	public static final String CMD_SET_PM_DISABLED = "setPrivateMessagesDisabled";
	public static final String CMD_REPORT = "report";
	public static final String CMD_MOD_MUTE = "modMuteUser";
	public static final String CMD_MOD_BOARD_ACTION = "modBoardAction";
	public static final String CMD_GET_MOD_ACTIONS = "getModActions";
	public static final String CMD_GET_VIP_COLORS = "getVipColors";
	public static final String CMD_SET_VIP_COLOR = "setVipColor";
	public static final String CMD_SET_AURA_TYPE = "setAuraType";
	public static final String CMD_REGISTER_PURCHASE = "registerPurchase";
	// Pushed by the server without a request (e.g. after login, or when a message arrives).
	public static final String CMD_BLOCKED_LIST = "blockedList";
	public static final String CMD_FB_FRIENDS_WITH_APP = "facebookFriendsWithApp";
	public static final String CMD_FAVORITE_ROOM_GROUPS = "favoriteRoomGroups";
	public static final String CMD_NEW_PRIVATE_MESSAGE = "newPrivateMessage";
	public static final String CMD_AVATAR_MOVED = "avatarMoved";
	public static final String CMD_USER_ENTERED_ROOM = "userEnteredRoom";
	public static final String CMD_USER_LEFT_ROOM = "userLeftRoom";
	public static final String CMD_PUBLIC_MESSAGE = "publicMessage";

	// Keys (besides the ones UserCG, GameProvider and the fragments read).
	public static final String KEY_AUTH_TYPE = "auth_type";
	public static final String KEY_FB_LINKED = "fb_linked";
	public static final String KEY_OFFICIAL = "official";
	public static final String KEY_MOD_LEVEL = "mod_level";
	public static final String KEY_NEEDS_USERNAME = "needs_username";
	public static final String KEY_ACCOUNT_CREATED = "created";
	public static final String KEY_REG_ID = "reg_id";
	public static final String KEY_DEVICE_TYPE = "device_type";
	public static final String KEY_LANG = "lang";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_USER_ID = "uid";
	public static final String KEY_FORCE = "force";
	public static final String KEY_ADD = "add";
	public static final String KEY_ABOUT = "about";
	public static final String KEY_LIKE = "like";
	public static final String KEY_LIKES_COUNT = "likes_count";
	public static final String KEY_FB_NAME = "fb_name";
	public static final String KEY_FB_ID = "fb_id";
	public static final String KEY_SEARCH = "search";
	public static final String KEY_FROM = "from";
	public static final String KEY_COUNT = "count";
	public static final String KEY_REACHED_END = "end";
	public static final String KEY_ROOM_GROUP_NAME = "rg_n";
	public static final String KEY_ROOM_NAME = "room_n";
	public static final String KEY_FAVORITE = "fav";
	public static final String KEY_X = "x";
	public static final String KEY_Y = "y";
	public static final String KEY_THREAD_ID = "thread_id";
	public static final String KEY_TYPE = "type";
	public static final String KEY_MESSAGE = "msg";
	public static final String KEY_BADGE_ID = "b_id";
	public static final String KEY_REASON = "reason";
	public static final String KEY_SUSPEND = "suspend";
	public static final String KEY_GIFT_SKU = "sku";
	public static final String KEY_MUTED = "muted";
	public static final String KEY_MUTE_TIME_LEFT = "mute_left";
	public static final String KEY_MUTE_COUNT = "mute_count";
	public static final String KEY_MUTE_COMMENT = "mute_comment";
	public static final String KEY_UPLOAD_SUSPENDED = "upload_suspended";
	public static final String KEY_PM_BUBBLE_USER = "pm_uid_";
	public static final String KEY_ROOM_GROUP_DESCRIPTION = "rg_desc";
	public static final String KEY_ROOM_CAPACITY = "room_cap";
	public static final String KEY_TIME = "time";
	/** A colour target (AssetProviderBase.ColorTarget name), its colour ("rrggbb") and the offered ones (comma list). */
	public static final String KEY_TARGET = "target";
	public static final String KEY_COLOR = "color";
	public static final String KEY_COLORS = "colors";
	public static final String KEY_AURA_TYPE = "auraT";
	public static final String KEY_DISABLED = "disabled";
	public static final String KEY_MINUTES = "minutes";
	public static final String KEY_ACTION = "action";
	public static final String KEY_VALUE = "value";
	/** Board rights of a reported tile's creator, in a board moderation answer. */
	public static final String KEY_THREAD_ABILITY = "thread_ability";
	public static final String KEY_POST_ABILITY = "post_ability";
	public static final String KEY_ORDER_ID = "order";
	public static final String KEY_PURCHASE_TOKEN = "token";
	/** Moderation actions as numbered keys: user ("user_id_", "username_"), "mod_act_", "mod_board_" (board content). */
	public static final String KEY_MOD_ACTION = "mod_act_";
	public static final String KEY_MOD_BOARD = "mod_board_";
	// Users in a list as UserCG reads friends: "user_id_0", "username_0", "avatar_path_0", "auth_type_0", ...;
	// a single user is "uid", "un", "avatar_path", "auth_type".
	public static final String KEY_USERS_ID = "user_id";
	public static final String KEY_USERS_NAME = "username";
	public static final String KEY_USERNAME = "un";
	public static final String KEY_AVAILABLE = "available";
	/** A login with an email (and age) creates the account. */
	public static final String KEY_EMAIL = "email";
	public static final String KEY_AGE = "age";
	// Numbered keys of a room group ("_0", "_1", ...); "rg_n_", "rg_id_" and "img_" as UserCG reads favourites.
	public static final String KEY_RG_NAME = "rg_n_";
	public static final String KEY_RG_ID = "rg_id_";
	public static final String KEY_RG_IMAGE = "img_";
	public static final String KEY_RG_DESCRIPTION = "rg_desc_";
	public static final String KEY_RG_ORDER = "rg_ord_";
	public static final String KEY_RG_USERS = "rg_uc_";
	public static final String KEY_RG_ARTIFICIAL_USERS = "rg_auc_";
	public static final String KEY_RG_FAVORITE = "rg_fav_";
	// Numbered keys of a room.
	public static final String KEY_ROOM_ID = "room_id_";
	public static final String KEY_ROOM_NAMES = "room_n_";
	public static final String KEY_ROOM_USERS = "room_uc_";
	public static final String KEY_ROOM_ARTIFICIAL_USERS = "room_auc_";
	// Numbered keys of a wall thread.
	public static final String KEY_TH_ID = "th_id_";
	public static final String KEY_TH_ORDER = "th_ord_";
	public static final String KEY_TH_NAME = "th_n_";
	public static final String KEY_TH_MESSAGE = "th_msg_";
	public static final String KEY_TH_COLOR = "th_col_";
	public static final String KEY_TH_LIKES = "th_likes_";
	public static final String KEY_TH_POSTS = "th_posts_";
	public static final String KEY_TH_FAVORITE = "th_fav_";
	public static final String KEY_TH_TIME = "th_time_";
	public static final String KEY_TH_IMAGE = "th_img_";
	public static final String KEY_TH_CREATOR_ID = "th_cid_";
	public static final String KEY_TH_CREATOR_NAME = "th_cn_";
	public static final String KEY_TH_WALL_ID = "th_wid_";
	public static final String KEY_TH_WALL_NAME = "th_wn_";
	// Numbered keys of a wall post and of a response ("re_pid_": the post it answers).
	public static final String KEY_PO_ID = "po_id_";
	public static final String KEY_PO_ORDER = "po_ord_";
	public static final String KEY_PO_MESSAGE = "po_msg_";
	public static final String KEY_PO_RESPONSES = "po_resp_";
	public static final String KEY_PO_CREATOR_ID = "po_cid_";
	public static final String KEY_PO_CREATOR_NAME = "po_cn_";
	public static final String KEY_PO_IMAGE = "po_img_";
	public static final String KEY_RE_ID = "re_id_";
	public static final String KEY_RE_POST_ID = "re_pid_";
	public static final String KEY_RE_MESSAGE = "re_msg_";
	public static final String KEY_RE_CREATOR_ID = "re_cid_";
	public static final String KEY_RE_CREATOR_NAME = "re_cn_";
	public static final String KEY_RE_IMAGE = "re_img_";
	// A submitted tile: title (message under "msg"); a post id; a picture's name.
	public static final String KEY_TITLE = "title";
	public static final String KEY_POST_ID = "post_id";
	public static final String KEY_IMAGE = "img";
	/** Numbered feed items: the kind (a feed setting's name, e.g. PREF_FEED_POST_YOUR_TILE) and who did it; its tile,
	 * post and response under the keys above with the same number. */
	public static final String KEY_FD_KIND = "fd_kind_";
	public static final String KEY_FD_USER_ID = "fd_uid_";
	public static final String KEY_FD_USER_NAME = "fd_un_";
	/** A feed setting's name (one of WallManager.FEED_SETTINGS); answers carry each setting under its name. */
	public static final String KEY_SETTING = "setting";
	// A private message: single keys for a push, numbered ("_0", ...) in a thread or an overview.
	public static final String KEY_PM_ID = "pm_id";
	public static final String KEY_PM_FROM = "pm_from";
	public static final String KEY_PM_TO = "pm_to";
	public static final String KEY_PM_MESSAGE = "pm_msg";
	public static final String KEY_PM_TIME = "pm_time";
	public static final String KEY_PM_FROM_NAME = "pm_from_n";
	// Numbered keys of a purchasable ("_0", "_1", ...).
	public static final String KEY_SKU = "sku_";
	public static final String KEY_NAME = "name_";
	public static final String KEY_DESCRIPTION = "desc_";
	public static final String KEY_IS_SUBSCRIPTION = "sub_";
	public static final String KEY_IS_PRODUCT = "prod_";
	/** Read by UserCG; tells that an answer carries avatar info. */
	public static final String KEY_AVATAR_PATH = "avatar_path";
	public static final String KEY_VIP_BADGE_PATH = "vip_badge_path";

	/** Purchasable lists asked for by the VIP popup and the VIP gift popup. */
	public static final String PURCHASABLES_VIP_POPUP = "vip_pop";
	public static final String PURCHASABLES_VIP_GIFT = "vip_gift";

	/** Numbered lists stop here at the latest, as in UserCG. */
	static final int MAX_LIST = 1000;

	EngineController engine;

	/** Cards on one wall page, as the card table measured it. */
	int wallPageSize = 12;

	/** The room asked for last; the join answer makes it the current room. */
	RoomCG pendingJoinRoom;

	public NetManager(EngineController engine) {
		this.engine = engine;
	}

	/**
	 * Returns false when there is no connection manager, else ConnectionManager.send's result.
	 * Every caller here ignores it, so a request made without a connection manager is dropped, not
	 * queued.
	 */
	private boolean send(String cmd, ISFSObject params) {
		if (engine.connectionManager == null) {
			return false;
		}
		return engine.connectionManager.send(cmd, params);
	}

	/**
	 * user must not be null; its id goes under "uid".
	 */
	private static ISFSObject userParams(UserCG user) {
		ISFSObject params = new SFSObject();
		params.putInt(KEY_USER_ID, user.id);
		return params;
	}

	// ---- users ----

	public void getAvatarInfo(UserCG user, boolean force) {
		ISFSObject params = userParams(user);
		params.putBool(KEY_FORCE, force);
		send(CMD_GET_AVATAR_INFO, params);
	}

	public void getAvatarPopupInfo(UserCG user, boolean force) {
		ISFSObject params = userParams(user);
		params.putBool(KEY_FORCE, force);
		send(CMD_GET_AVATAR_POPUP_INFO, params);
	}

	public void getProfileInfo(UserCG user, boolean force) {
		ISFSObject params = userParams(user);
		params.putBool(KEY_FORCE, force);
		send(CMD_GET_PROFILE_INFO, params);
	}

	public void getFriends(UserCG user, boolean force) {
		ISFSObject params = userParams(user);
		params.putBool(KEY_FORCE, force);
		send(CMD_GET_FRIENDS, params);
	}

	public void addFriend(UserCG user, boolean force) {
		ISFSObject params = userParams(user);
		params.putBool(KEY_FORCE, force);
		send(CMD_ADD_FRIEND, params);
	}

	public void removeFriend(UserCG user, boolean force) {
		ISFSObject params = userParams(user);
		params.putBool(KEY_FORCE, force);
		send(CMD_REMOVE_FRIEND, params);
	}

	public void blockUser(UserCG user) {
		send(CMD_BLOCK_USER, userParams(user));
	}

	public void unblockUser(UserCG user) {
		send(CMD_UNBLOCK_USER, userParams(user));
	}

	public void updateLikingUser(UserCG user, boolean like) {
		ISFSObject params = userParams(user);
		params.putBool(KEY_LIKE, like);
		send(CMD_LIKE_USER, params);
	}

	/** Sets the signed-in user's about text. */
	public void setAboutUser(String about) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_ABOUT, about);
		send(CMD_SET_ABOUT, params);
	}

	// ---- Facebook ----

	/**
	 * The Facebook profile is known (told from the Android side): before login it signs in with it (auth type
	 * "fb"), after login it is linked to the account.
	 */
	public void facebookUserInfoGotten(final String name, final String facebookId) {
		// postRunnable moves the work to the render thread, where the connection status is read
		// and requests are sent.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				ConnectionManager cm = engine.connectionManager;
				// With no connection manager the profile info is dropped.
				if (cm == null) {
					return;
				}
				// Once logged in the profile is linked to the account, with a null name or id sent
				// as "".
				if (cm.getStatus() == ConnectionManager.Status.LOGGED_IN) {
					ISFSObject params = new SFSObject();
					params.putUtfString(KEY_FB_NAME, name != null ? name : "");
					params.putUtfString(KEY_FB_ID, facebookId != null ? facebookId : "");
					send(CMD_FB_USER_INFO, params);
				} else if (cm.getStatus() != ConnectionManager.Status.LOGGING_IN) {
					cm.login(facebookId, "", ConnectionManager.AUTH_FACEBOOK);
				}
			}
		});
	}

	/** Called from the Android UI thread: the waiting overlay of the login attempt goes away. */
	public void onFacebookLoginCancelled() {
		SmartLog.log("NetManager onFacebookLoginCancelled", SmartLog.LogFocus.NET_INTENTS);
		// The overlay is owned by the render thread, so the call is posted there.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				engine.stopWaitingOverlay();
			}
		});
	}

	// ---- rooms ----

	public void searchRooms(String search) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_SEARCH, search);
		send(CMD_SEARCH_ROOMS, params);
	}

	public void getTopRoomGroupsCG(int from, int count) {
		ISFSObject params = new SFSObject();
		params.putInt(KEY_FROM, from);
		params.putInt(KEY_COUNT, count);
		send(CMD_GET_TOP_ROOM_GROUPS, params);
	}

	/** Asks for the rooms of a group (the room group popup lists them). */
	public void getRoomGroupInfo(RoomGroupCG roomGroup) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_ROOM_GROUP_NAME, roomGroup.getName());
		send(CMD_GET_ROOM_GROUP_INFO, params);
	}

	public void setFavoriteRoomGroup(RoomGroupCG roomGroup, boolean favorite) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_ROOM_GROUP_NAME, roomGroup.getName());
		params.putBool(KEY_FAVORITE, favorite);
		send(CMD_SET_FAVORITE_ROOM_GROUP, params);
	}

	public void joinRoom(RoomCG room, RoomGroupCG roomGroup) {
		// Only one join is remembered. A second joinRoom before the answer replaces it, and the
		// next join answer is applied to the later room.
		pendingJoinRoom = room;
		if (roomGroup != null) {
			room.setRoomGroup(roomGroup);
		}
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_ROOM_NAME, room.getName());
		// With no group, the group name is sent as "".
		params.putUtfString(KEY_ROOM_GROUP_NAME, roomGroup != null ? roomGroup.getName() : "");
		send(CMD_JOIN_ROOM, params);
	}

	/**
	 * The signed-in user's avatar walks to this spot of the home stage (fractions of its size); the others in the
	 * room hear it as an avatarMoved push.
	 */
	public void moveAvatar(float pctX, float pctY) {
		// The own avatar moves at once rather than on the server's echo, which onExtensionResponse
		// ignores for the signed-in user.
		UserCG self = engine.initializer.getSelf();
		if (self != null && self.avatar != null) {
			self.avatar.moveTo(pctX, pctY);
		}
		ISFSObject params = new SFSObject();
		params.putFloat(KEY_X, pctX);
		params.putFloat(KEY_Y, pctY);
		send(CMD_MOVE_AVATAR, params);
	}

	/** Says a chat line in the current room. */
	public void sendPublicMessage(String message) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_MESSAGE, message);
		send(CMD_SEND_PUBLIC_MESSAGE, params);
	}

	// ---- wall ----

	public void setWallPageSize(int wallPageSize) {
		this.wallPageSize = wallPageSize;
	}

	public int getWallPageSize() {
		return wallPageSize;
	}

	public void getTopThreads(RoomGroupCG roomGroup, int from, int count) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_ROOM_GROUP_NAME, roomGroup != null ? roomGroup.getName() : "");
		params.putInt(KEY_FROM, from);
		params.putInt(KEY_COUNT, count);
		send(CMD_GET_TOP_THREADS, params);
	}

	/** A page of the threads the focused user (else the signed-in user) created, from this order id on. */
	public void getUserCreatedThreads(int from) {
		// The focused user wins over the signed-in one. With neither, nothing is sent. The page
		// size is wallPageSize.
		UserCG user = engine.state.focusUser != null ? engine.state.focusUser : engine.initializer.getSelf();
		if (user == null) {
			return;
		}
		ISFSObject params = userParams(user);
		params.putInt(KEY_FROM, from);
		params.putInt(KEY_COUNT, wallPageSize);
		send(CMD_GET_USER_CREATED_THREADS, params);
	}

	public void setFavoriteThread(WallThread thread, boolean favorite, boolean force) {
		ISFSObject params = new SFSObject();
		params.putInt(KEY_THREAD_ID, thread.getId());
		params.putBool(KEY_FAVORITE, favorite);
		params.putBool(KEY_FORCE, force);
		send(CMD_SET_FAVORITE_THREAD, params);
	}

	/** The tiles the signed-in user liked. */
	public void getFavoriteThreads() {
		send(CMD_GET_FAVORITE_THREADS, new SFSObject());
	}

	/** A page of a tile's posts from this order id on, each with its responses. */
	public void getThreadPosts(WallThread thread, int from, int count) {
		ISFSObject params = new SFSObject();
		params.putInt(KEY_THREAD_ID, thread.getId());
		params.putInt(KEY_FROM, from);
		params.putInt(KEY_COUNT, count);
		send(CMD_GET_THREAD_POSTS, params);
	}

	/** A new tile on the board of the room group; image is the uploaded picture's name ("" for none). */
	public void submitThread(RoomGroupCG roomGroup, String title, String message, String image) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_ROOM_GROUP_NAME, roomGroup != null ? roomGroup.getName() : "");
		params.putUtfString(KEY_TITLE, title);
		params.putUtfString(KEY_MESSAGE, message);
		params.putUtfString(KEY_IMAGE, image);
		send(CMD_SUBMIT_THREAD, params);
	}

	public void submitPost(WallThread thread, String message, String image) {
		ISFSObject params = new SFSObject();
		params.putInt(KEY_THREAD_ID, thread.getId());
		params.putUtfString(KEY_MESSAGE, message);
		params.putUtfString(KEY_IMAGE, image);
		send(CMD_SUBMIT_POST, params);
	}

	public void submitResponse(WallPost post, String message, String image) {
		ISFSObject params = new SFSObject();
		params.putInt(KEY_POST_ID, post.getId());
		params.putUtfString(KEY_MESSAGE, message);
		params.putUtfString(KEY_IMAGE, image);
		send(CMD_SUBMIT_RESPONSE, params);
	}

	/** The creator removes a tile of theirs from its board. */
	public void hideThread(WallThread thread) {
		ISFSObject params = new SFSObject();
		params.putInt(KEY_THREAD_ID, thread.getId());
		send(CMD_HIDE_THREAD, params);
	}

	public void getFeed() {
		send(CMD_GET_FEED, new SFSObject());
	}

	public void getFeedSettings() {
		send(CMD_GET_FEED_SETTINGS, new SFSObject());
	}

	public void setFeedSetting(String setting, boolean on) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_SETTING, setting);
		params.putBool(KEY_VALUE, on);
		send(CMD_SET_FEED_SETTING, params);
	}

	// ---- private messages ----

	public void getPrivateMessagesOverview() {
		send(CMD_GET_PM_OVERVIEW, new SFSObject());
	}

	public void getPrivateMessageThread(UserCG other) {
		send(CMD_GET_PM_THREAD, userParams(other));
	}

	public void setUserCorrespondenceViewed(UserCG other) {
		send(CMD_SET_CORRESPONDENCE_VIEWED, userParams(other));
	}

	public void deleteCorrespondenceHistory(UserCG other) {
		send(CMD_DELETE_CORRESPONDENCE, userParams(other));
	}

	/** Sends a private message; the answer carries it as sent (pm_ keys). */
	public void sendPrivateMessage(UserCG to, String message) {
		ISFSObject params = userParams(to);
		params.putUtfString(KEY_MESSAGE, message);
		send(CMD_SEND_PM, params);
	}

	/** Turns receiving private messages off (or on again) for the signed-in user. */
	public void setPrivateMessagesDisabled(boolean disabled) {
		ISFSObject params = new SFSObject();
		params.putBool(KEY_DISABLED, disabled);
		send(CMD_SET_PM_DISABLED, params);
	}

	/** Users whose name contains the text; the answer lists them as the room join does. */
	public void searchUsers(String search) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_SEARCH, search);
		send(CMD_SEARCH_USERS, params);
	}

	/** Reports a user, or (user null) a board tile, with the ticked reasons. */
	public void report(UserCG user, WallThread thread, String reasons) {
		// A user wins over a tile: the thread id is added only when user is null. With both null,
		// only the reasons go out.
		ISFSObject params = user != null ? userParams(user) : new SFSObject();
		if (user == null && thread != null) {
			params.putInt(KEY_THREAD_ID, thread.getId());
		}
		params.putUtfString(KEY_REASON, reasons);
		send(CMD_REPORT, params);
	}

	public void checkForUpdateBubbles() {
		send(CMD_CHECK_UPDATE_BUBBLES, new SFSObject());
	}

	// ---- VIP and store ----

	/** type: PURCHASABLES_VIP_POPUP or PURCHASABLES_VIP_GIFT. */
	public void getPurchasables(String type) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_TYPE, type);
		send(CMD_GET_PURCHASABLES, params);
	}

	/** Tells the server who the gift being bought is for, with the giver's message. */
	public void registerVipGiftIntent(UserCG giftUser, String message) {
		ISFSObject params = userParams(giftUser);
		params.putUtfString(KEY_MESSAGE, message != null ? message : "");
		// "sku" is sent only when an intended purchase exists.
		StoreManager.StorePurchasable intended = engine.storeManager.getIntendedPurchase();
		if (intended != null) {
			params.putUtfString(KEY_GIFT_SKU, intended.gp_sku);
		}
		send(CMD_REGISTER_VIP_GIFT_INTENT, params);
	}

	public void getVipBadgeList() {
		send(CMD_GET_VIP_BADGES, new SFSObject());
	}

	public void setVipBadge(VipBadgeImage badge) {
		ISFSObject params = new SFSObject();
		params.putInt(KEY_BADGE_ID, badge.getId());
		send(CMD_SET_VIP_BADGE, params);
	}

	/** The colours offered for a VIP colour target. */
	public void getVipColors(AssetProviderBase.ColorTarget target) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_TARGET, target.name());
		send(CMD_GET_VIP_COLORS, params);
	}

	/** Sets a VIP colour; the answer is the user's avatar info with it. */
	public void setVipColor(AssetProviderBase.ColorTarget target, Color color) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_TARGET, target.name());
		// libGDX Color.toString() gives eight hex digits "rrggbbaa"; the first six keep the colour
		// and drop the alpha, so opaque pure red "ff0000ff" is sent as "ff0000".
		params.putUtfString(KEY_COLOR, color.toString().substring(0, 6));
		send(CMD_SET_VIP_COLOR, params);
	}

	/**
	 * An item the store reports owned: the server checks it and grants what it stands for (VIP, or
	 * the registered gift); its answer is the user's avatar info.
	 */
	public void registerPurchase(String sku, String orderId, String token) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_GIFT_SKU, sku);
		params.putUtfString(KEY_ORDER_ID, orderId != null ? orderId : "");
		params.putUtfString(KEY_PURCHASE_TOKEN, token != null ? token : "");
		send(CMD_REGISTER_PURCHASE, params);
	}

	public void setAuraType(int auraType) {
		ISFSObject params = new SFSObject();
		params.putInt(KEY_AURA_TYPE, auraType);
		send(CMD_SET_AURA_TYPE, params);
	}

	// ---- moderation ----

	public void getUserModInfo(UserCG user) {
		send(CMD_GET_USER_MOD_INFO, userParams(user));
	}

	public void modRemoveAvatarPic(UserCG user, String reason) {
		ISFSObject params = userParams(user);
		params.putUtfString(KEY_REASON, reason != null ? reason : "");
		send(CMD_MOD_REMOVE_AVATAR_PIC, params);
	}

	public void modSuspendUpload(UserCG user, boolean suspend, String reason) {
		ISFSObject params = userParams(user);
		params.putBool(KEY_SUSPEND, suspend);
		params.putUtfString(KEY_REASON, reason != null ? reason : "");
		send(CMD_MOD_SUSPEND_UPLOAD, params);
	}

	/** Mutes the user everywhere for the minutes given (0 lifts the mute). */
	public void modMuteUser(UserCG user, int minutes, String reason) {
		ISFSObject params = userParams(user);
		params.putInt(KEY_MINUTES, minutes);
		params.putUtfString(KEY_REASON, reason != null ? reason : "");
		send(CMD_MOD_MUTE, params);
	}

	/** A moderation action ("threadAbility", "postAbility") on a tile's creator. */
	public void modBoardAction(WallThread thread, String action, boolean value, String reason) {
		ISFSObject params = new SFSObject();
		// A missing tile is sent as id -1.
		params.putInt(KEY_THREAD_ID, thread != null ? thread.getId() : -1);
		params.putUtfString(KEY_ACTION, action);
		params.putBool(KEY_VALUE, value);
		params.putUtfString(KEY_REASON, reason != null ? reason : "");
		send(CMD_MOD_BOARD_ACTION, params);
	}

	public void getModActions() {
		send(CMD_GET_MOD_ACTIONS, new SFSObject());
	}

	/** Asks whether a username is free; the answer goes to game.setUsernameAvailability. */
	public void checkUsername(String username) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_USERNAME, username);
		send(CMD_CHECK_USERNAME, params);
	}

	// ---- device ----

	/** Sends the device's type, language and country. */
	public void logInfo(boolean force) {
		ISFSObject params = new SFSObject();
		params.putUtfString(KEY_DEVICE_TYPE, engine.deviceType != null ? engine.deviceType : "");
		params.putUtfString(KEY_LANG, engine.deviceLangIso != null ? engine.deviceLangIso : "");
		params.putUtfString(KEY_COUNTRY, engine.deviceCountryIso != null ? engine.deviceCountryIso : "");
		params.putBool(KEY_FORCE, force);
		send(CMD_LOG_INFO, params);
	}

	// ---- answers ----

	/** An answer or a push from the server, on the render thread. */
	public void onExtensionResponse(String cmd, ISFSObject params) {
		SmartLog.log("NetManager answer " + cmd + " " + params, SmartLog.LogFocus.NET_INTENTS);
		// Any exception a handler throws is logged with the command and dropped, so one malformed
		// answer does not end the render thread. Updates made before the throw stay applied.
		try {
			// The first matching command wins; a command with no branch is only logged.
			if (CMD_GET_AVATAR_INFO.equals(cmd)) {
				onAvatarInfo(params);
			} else if (CMD_GET_AVATAR_POPUP_INFO.equals(cmd) || CMD_GET_PROFILE_INFO.equals(cmd)) {
				UserCG user = answerUser(params);
				// The open profile reloads (and asks again) on an avatar update, so only a changed
				// avatar is told on.
				if (params.containsKey(KEY_AVATAR_PATH) && !params.getUtfString(KEY_AVATAR_PATH).equals(user.avatarPath)) {
					onAvatarInfo(params);
				} else if (params.containsKey(KEY_AVATAR_PATH)) {
					user.updateAvatarInfo(params);
				}
				// Profile info is applied in every case, including when no avatar path came.
				user.updateProfileInfo(params);
				engine.game.updateProfileColors();
			} else if (CMD_GET_FRIENDS.equals(cmd)) {
				answerUser(params).updateFriends(params);
			} else if (CMD_BLOCKED_LIST.equals(cmd)) {
				answerUser(params).updateBlocked(params);
			} else if (CMD_FB_FRIENDS_WITH_APP.equals(cmd)) {
				answerUser(params).updateFacebookFriendsWithApp(params);
			} else if (CMD_FAVORITE_ROOM_GROUPS.equals(cmd)) {
				answerUser(params).updateFavoriteRoomGroups(params);
			} else if (CMD_LIKE_USER.equals(cmd)) {
				if (params.containsKey(KEY_LIKES_COUNT)) {
					// An answer without a count changes nothing.
					answerUser(params).setLikeCount(params.getInt(KEY_LIKES_COUNT));
				}
			} else if (CMD_SET_ABOUT.equals(cmd)) {
				UserCG self = engine.initializer.getSelf();
				if (self != null) {
					self.about = params.getUtfString(KEY_ABOUT);
					engine.game.onAvatarUpdated(self);
				}
			} else if (CMD_CHECK_USERNAME.equals(cmd)) {
				// Boolean.TRUE.equals makes a missing "available" count as taken.
				engine.game.setUsernameAvailability(params.getUtfString(KEY_USERNAME), Boolean.TRUE.equals(params.getBool(KEY_AVAILABLE)));
			} else if (CMD_GET_VIP_BADGES.equals(cmd)) {
				engine.game.onBadgesReceived(params);
			} else if (CMD_SET_VIP_BADGE.equals(cmd)) {
				UserCG self = engine.initializer.getSelf();
				if (self != null && params.containsKey(KEY_VIP_BADGE_PATH)) {
					self.updateProfileInfo(params);
				}
			} else if (CMD_SEND_PM.equals(cmd)) {
				PrivateMessage message = readPrivateMessage(params, "");
				engine.privateMessageManager.addPrivateMessage(message);
				engine.game.addPrivateMessage(message);
				engine.game.onSendingPrivateMessageFinished();
			} else if (CMD_SEARCH_USERS.equals(cmd)) {
				List<UserCG> users = new ArrayList<UserCG>();
				// The first missing "user_id_" index ends the list; the result is handed on even
				// when it is empty.
				for (int i = 0; i < MAX_LIST && params.containsKey(KEY_USERS_ID + "_" + i); i++) {
					users.add(readUser(params, "_" + i));
				}
				engine.game.onSearchedUsersFound(users);
			} else if (CMD_SET_PM_DISABLED.equals(cmd)) {
				// Only turning messages off is reported on; an answer with "disabled" false or
				// missing does nothing here.
				if (Boolean.TRUE.equals(params.getBool(KEY_DISABLED))) {
					engine.game.onPrivateMessagesDisabled();
				}
			} else if (CMD_SET_VIP_COLOR.equals(cmd) || CMD_SET_AURA_TYPE.equals(cmd)) {
				onAvatarInfo(params);
				engine.game.updateProfileColors();
			} else if (CMD_REGISTER_PURCHASE.equals(cmd)) {
				onAvatarInfo(params);
				engine.game.onPurchaseSuccessful();
			} else if (CMD_GET_VIP_COLORS.equals(cmd)) {
				engine.game.onColorsReceived(params);
			} else if (CMD_REGISTER_VIP_GIFT_INTENT.equals(cmd)) {
				// The gift is known to the server: its purchase goes to the store.
				engine.stopWaitingOverlay();
				// The intended purchase is read again when the answer arrives, not when the intent
				// was sent.
				engine.storeManager.attemptPurchase(engine.storeManager.getIntendedPurchase());
			} else if (CMD_MOD_BOARD_ACTION.equals(cmd)) {
				// !Boolean.FALSE.equals treats a missing ability as granted; only an explicit
				// false takes it away.
				engine.game.updateBoardModReportView(!Boolean.FALSE.equals(params.getBool(KEY_THREAD_ABILITY)),
						!Boolean.FALSE.equals(params.getBool(KEY_POST_ABILITY)));
			} else if (CMD_GET_MOD_ACTIONS.equals(cmd)) {
				onModActions(params);
			} else if (CMD_GET_USER_MOD_INFO.equals(cmd) || CMD_MOD_SUSPEND_UPLOAD.equals(cmd) || CMD_MOD_MUTE.equals(cmd)) {
				onUserModInfo(answerUser(params), params);
			} else if (CMD_GET_PURCHASABLES.equals(cmd)) {
				onPurchasables(params);
			} else if (CMD_CHECK_UPDATE_BUBBLES.equals(cmd)) {
				// The bubble keys already end in "_", so the index is appended directly:
				// "pm_uid_0", "pm_uid_1", and so on.
				for (int i = 0; i < MAX_LIST && params.containsKey(KEY_PM_BUBBLE_USER + i); i++) {
					engine.game.addPrivateMessageBubble(params.getInt(KEY_PM_BUBBLE_USER + i));
				}
			} else if (CMD_JOIN_ROOM.equals(cmd)) {
				onRoomJoined(params);
			} else if (CMD_USER_ENTERED_ROOM.equals(cmd) || CMD_USER_LEFT_ROOM.equals(cmd)) {
				RoomCG room = engine.roomManager.getCurrentRoom();
				// An enter or leave push that arrives with no current room is dropped.
				if (room != null) {
					UserCG user = readUser(params, "");
					// Removing first keeps one entry per user: an enter for someone already listed
					// replaces the entry, and a leave just removes it.
					room.getUsers().remove(user);
					if (CMD_USER_ENTERED_ROOM.equals(cmd)) {
						room.getUsers().add(user);
					}
					engine.game.updateRoomHeaderLabel();
				}
			} else if (CMD_PUBLIC_MESSAGE.equals(cmd)) {
				// A missing time falls back to the local clock.
				Long time = params.getLong(KEY_TIME);
				engine.game.addChatMessage(new ChatMessage(answerUser(params), params.getUtfString(KEY_MESSAGE),
						time != null ? time.longValue() : System.currentTimeMillis()));
			} else if (CMD_GET_TOP_ROOM_GROUPS.equals(cmd)) {
				engine.game.onNewRoomGroups(readRoomGroups(params), Boolean.TRUE.equals(params.getBool(KEY_REACHED_END)));
			} else if (CMD_SEARCH_ROOMS.equals(cmd)) {
				engine.game.onNewSearchedRoomGroups(readRoomGroups(params));
			} else if (CMD_GET_ROOM_GROUP_INFO.equals(cmd)) {
				onRoomGroupInfo(params);
			} else if (CMD_GET_TOP_THREADS.equals(cmd)) {
				engine.game.onNewWallThreads(readThreads(params), Boolean.TRUE.equals(params.getBool(KEY_REACHED_END)));
			} else if (CMD_GET_FAVORITE_THREADS.equals(cmd)) {
				// Favourites come in a single answer, so the list is always reported complete.
				engine.game.onFavWallThreads(readThreads(params), true);
			} else if (CMD_GET_THREAD_POSTS.equals(cmd)) {
				onThreadPosts(params);
			} else if (CMD_SUBMIT_THREAD.equals(cmd) || CMD_HIDE_THREAD.equals(cmd)) {
				// The board is fetched again, so it shows the new tile (or no longer the hidden one).
				if (CMD_SUBMIT_THREAD.equals(cmd)) {
					engine.game.onSubmitThreadSuccess();
				}
				engine.game.clearWallCardTable();
				engine.game.goToMainWallTab();
			} else if (CMD_SUBMIT_POST.equals(cmd)) {
				engine.game.onSubmitPostSuccess();
			} else if (CMD_SUBMIT_RESPONSE.equals(cmd)) {
				engine.game.onSubmitResponseSuccess();
			} else if (CMD_GET_FEED.equals(cmd)) {
				onFeed(params);
			} else if (CMD_GET_FEED_SETTINGS.equals(cmd) || CMD_SET_FEED_SETTING.equals(cmd)) {
				// Only settings present in the answer change; the rest keep their local value.
				// Both the full fetch and a single set end in onFeedSettingsSynced.
				for (String setting : WallManager.FEED_SETTINGS) {
					if (params.containsKey(setting)) {
						engine.wallManager.feedSettings.put(setting, params.getBool(setting));
					}
				}
				engine.game.onFeedSettingsSynced();
			} else if (CMD_GET_USER_CREATED_THREADS.equals(cmd)) {
				engine.game.onNewUserCreatedWallThreads(readThreads(params), Boolean.TRUE.equals(params.getBool(KEY_REACHED_END)));
			} else if (CMD_GET_PM_THREAD.equals(cmd)) {
				// Only messages the thread does not hold yet are shown, so a fetch again adds nothing twice.
				List<PrivateMessage> known = engine.privateMessageManager.getMessageThread(params.getInt(KEY_USER_ID)).getMessages();
				for (PrivateMessage message : readPrivateMessages(params)) {
					if (!containsMessage(known, message.getId())) {
						engine.privateMessageManager.addPrivateMessage(message);
						engine.game.addPrivateMessage(message);
					}
				}
			} else if (CMD_GET_PM_OVERVIEW.equals(cmd)) {
				// The overview adds every message without an id check.
				for (PrivateMessage message : readPrivateMessages(params)) {
					engine.privateMessageManager.addPrivateMessage(message);
				}
				engine.game.updatePrivateMessageOverview();
			} else if (CMD_AVATAR_MOVED.equals(cmd)) {
				UserCG user = answerUser(params);
				// The signed-in user's own move comes back too. It is skipped because moveAvatar
				// already moved that avatar locally.
				if (user != engine.initializer.getSelf() && user.avatar != null) {
					user.avatar.moveTo(params.getFloat(KEY_X), params.getFloat(KEY_Y));
				}
			} else if (CMD_NEW_PRIVATE_MESSAGE.equals(cmd)) {
				PrivateMessage message = readPrivateMessage(params, "");
				// A message from a blocked user is dropped before it is stored; the return leaves
				// the whole handler.
				if (message.getFromUser().isBlocked) {
					return;
				}
				engine.privateMessageManager.addPrivateMessage(message);
				engine.game.addPrivateMessage(message);
				// A message from the signed-in user is stored and shown but raises no notice and
				// no bubble.
				if (message.getFromUser() != engine.initializer.getSelf()) {
					engine.game.onNewMessage(message);
					engine.game.addPrivateMessageBubble(message.getFromUser().id);
				}
			} else {
				SmartLog.log("NetManager no handler for " + cmd, SmartLog.LogFocus.NET_INTENTS);
			}
		} catch (Exception e) {
			SmartLog.logError("NetManager answer " + cmd, e);
		}
	}

	/**
	 * The join answer: the room asked for becomes the current room, with its capacity and the users in it
	 * (numbered keys).
	 */
	private void onRoomJoined(ISFSObject params) {
		// The pending room is taken and cleared first. A join answer with no pending room builds a
		// fresh room from the name in the answer.
		RoomCG room = pendingJoinRoom;
		pendingJoinRoom = null;
		if (room == null) {
			room = new RoomCG(engine);
			room.setName(params.getUtfString(KEY_ROOM_NAME));
		}
		// A group set by joinRoom wins over the one named in the answer.
		if (room.getRoomGroup() == null && params.containsKey(KEY_ROOM_GROUP_NAME)) {
			room.setRoomGroup(engine.roomManager.getRoomGroup(params.getUtfString(KEY_ROOM_GROUP_NAME)));
		}
		// A missing capacity gives 0.
		Integer capacity = params.getInt(KEY_ROOM_CAPACITY);
		room.setRoomSfs(new Room(capacity != null ? capacity.intValue() : 0));
		// The user list is rebuilt from the answer alone; contains() drops a user listed twice.
		room.getUsers().clear();
		for (int i = 0; i < MAX_LIST && params.containsKey(KEY_USERS_ID + "_" + i); i++) {
			UserCG user = readUser(params, "_" + i);
			if (!room.getUsers().contains(user)) {
				room.getUsers().add(user);
			}
		}
		// The room becomes current only once its users are in, and roomJoined is called after
		// that.
		engine.roomManager.setCurrentRoom(room);
		engine.game.roomJoined();
	}

	/**
	 * A user under "user_id", "username", "avatar_path", "auth_type" plus suffix ("_0", "_1", ...), or for a single
	 * user "uid", "un", "avatar_path", "auth_type".
	 */
	private UserCG readUser(ISFSObject params, String suffix) {
		// With an empty suffix the id and name come from "uid" and "un"; otherwise from "user_id"
		// and "username" plus the suffix. "avatar_path" and "auth_type" always take the suffix as
		// is, so "_2" reads "avatar_path_2" and "" reads "avatar_path".
		boolean single = suffix.length() == 0;
		UserCG user = engine.initializer.getUser(params.getInt(single ? KEY_USER_ID : KEY_USERS_ID + suffix));
		String name = params.getUtfString(single ? KEY_USERNAME : KEY_USERS_NAME + suffix);
		// A missing name leaves the known one in place.
		if (name != null) {
			user.setUsername(name);
		}
		String avatarPath = params.getUtfString(KEY_AVATAR_PATH + suffix);
		if (avatarPath != null) {
			// The avatar info is stamped with the local clock at reading time.
			user.updateAvatarInfo(avatarPath, params.getUtfString(KEY_AUTH_TYPE + suffix), System.currentTimeMillis());
		}
		return user;
	}

	/** The user an answer is about ("uid"); the signed-in user when absent. */
	private UserCG answerUser(ISFSObject params) {
		if (params.containsKey(KEY_USER_ID)) {
			return engine.initializer.getUser(params.getInt(KEY_USER_ID));
		}
		return engine.initializer.getSelf();
	}

	private void onAvatarInfo(ISFSObject params) {
		UserCG user = answerUser(params);
		user.updateAvatarInfo(params);
		// The open profile rebuilds its slide first, so the slide shown is the one that listens for the new picture.
		engine.game.onAvatarUpdated(user);
		// onAvatarInfoGottenSelf follows the general update, and only for the signed-in user.
		if (user == engine.initializer.getSelf()) {
			engine.game.onAvatarInfoGottenSelf();
		}
	}

	/** Recent moderation actions, one user row each, split into those on users and on board content. */
	private void onModActions(ISFSObject params) {
		List<SlideBase> userActions = new ArrayList<SlideBase>();
		List<SlideBase> boardActions = new ArrayList<SlideBase>();
		// Rows are counted by "mod_act_" + i, and the row's user is read from "user_id_" + i and
		// "username_" + i. A missing or false "mod_board_" puts the row under user actions.
		for (int i = 0; i < MAX_LIST && params.containsKey(KEY_MOD_ACTION + i); i++) {
			UserCG user = readUser(params, "_" + i);
			SlideUser slide = new SlideUser(engine);
			slide.init(user, 0, 0, engine.width, null, true);
			slide.title = user.username + ": " + params.getUtfString(KEY_MOD_ACTION + i);
			(Boolean.TRUE.equals(params.getBool(KEY_MOD_BOARD + i)) ? boardActions : userActions).add(slide);
		}
		// Both lists are handed over every time, empty ones included.
		engine.game.onUserModActionsReceived(userActions, true);
		engine.game.onBoardModActionsReceived(boardActions, true);
	}

	private void onUserModInfo(UserCG user, ISFSObject params) {
		// Each field changes only when present, so the answer to a suspend or a mute leaves the
		// other fields as they were.
		if (params.containsKey(KEY_MUTED)) {
			user.setGlobalMuted(params.getBool(KEY_MUTED));
		}
		if (params.containsKey(KEY_MUTE_TIME_LEFT)) {
			user.setMuteTimeLeft(params.getUtfString(KEY_MUTE_TIME_LEFT));
		}
		if (params.containsKey(KEY_MUTE_COUNT)) {
			user.setMuteCount(params.getInt(KEY_MUTE_COUNT));
		}
		if (params.containsKey(KEY_MUTE_COMMENT)) {
			user.setLastModMuteComment(params.getUtfString(KEY_MUTE_COMMENT));
		}
		if (params.containsKey(KEY_UPLOAD_SUSPENDED)) {
			user.setUploadSuspended(params.getBool(KEY_UPLOAD_SUSPENDED));
		}
		// The board view is refreshed only when the answer carries "thread_ability".
		if (params.containsKey(KEY_THREAD_ABILITY)) {
			engine.game.updateBoardModReportView(params.getBool(KEY_THREAD_ABILITY), params.getBool(KEY_POST_ABILITY));
		}
		engine.game.updateUserModReportView();
	}

	/**
	 * Purchasables as numbered keys (sku_, name_, desc_, sub_, prod_), with the badge a VIP gets under
	 * "vip_badge_path"; handed to the popup that asked (by "type"), and the store is asked for their prices.
	 */
	private void onPurchasables(ISFSObject params) {
		List<StoreManager.StorePurchasable> items = new ArrayList<StoreManager.StorePurchasable>();
		// Items stop at the first missing "sku_" index.
		for (int i = 0; i < MAX_LIST && params.containsKey(KEY_SKU + i); i++) {
			StoreManager.StorePurchasable p = new StoreManager.StorePurchasable();
			p.gp_sku = params.getUtfString(KEY_SKU + i);
			p.name = params.getUtfString(KEY_NAME + i);
			p.description = params.getUtfString(KEY_DESCRIPTION + i);
			p.is_subscription = Boolean.TRUE.equals(params.getBool(KEY_IS_SUBSCRIPTION + i));
			p.is_product = Boolean.TRUE.equals(params.getBool(KEY_IS_PRODUCT + i));
			items.add(p);
		}
		// Prices are requested before the popup receives its list.
		engine.storeManager.getPrices(items);
		VipBadgeImage badge = null;
		if (params.containsKey(KEY_VIP_BADGE_PATH)) {
			String path = params.getUtfString(KEY_VIP_BADGE_PATH);
			badge = new VipBadgeImage(engine);
			badge.setImageName(path);
			engine.assetCacher.loadVipBadgeImage(path, badge);
		}
		// Any type other than "vip_gift", a missing one included, goes to the VIP popup.
		if (PURCHASABLES_VIP_GIFT.equals(params.getUtfString(KEY_TYPE))) {
			engine.game.onVipGiftPopupItemsReceived(items, badge);
		} else {
			engine.game.onVipPopupItemsReceived(items, badge);
		}
	}

	/**
	 * Room groups as numbered keys; each is the shared group of its name, updated in place. A featured image is
	 * loaded only for a group that has none yet.
	 */
	private List<RoomGroupCG> readRoomGroups(ISFSObject params) {
		List<RoomGroupCG> groups = new ArrayList<RoomGroupCG>();
		for (int i = 0; i < MAX_LIST && params.containsKey(KEY_RG_NAME + i); i++) {
			// getRoomGroup by name yields the shared group, so each field present overwrites it in
			// place and absent ones keep their value.
			RoomGroupCG group = engine.roomManager.getRoomGroup(params.getUtfString(KEY_RG_NAME + i));
			if (params.containsKey(KEY_RG_ID + i)) {
				group.setId(params.getInt(KEY_RG_ID + i));
			}
			if (params.containsKey(KEY_RG_DESCRIPTION + i)) {
				group.setDescription(params.getUtfString(KEY_RG_DESCRIPTION + i));
			}
			if (params.containsKey(KEY_RG_ORDER + i)) {
				group.setOrderId(params.getInt(KEY_RG_ORDER + i));
			}
			if (params.containsKey(KEY_RG_USERS + i)) {
				group.setUserCount(params.getInt(KEY_RG_USERS + i));
			}
			if (params.containsKey(KEY_RG_ARTIFICIAL_USERS + i)) {
				group.setArtificialUserCount(params.getInt(KEY_RG_ARTIFICIAL_USERS + i));
			}
			if (params.containsKey(KEY_RG_FAVORITE + i)) {
				group.setFavorite(params.getBool(KEY_RG_FAVORITE + i));
			}
			String imageName = params.getUtfString(KEY_RG_IMAGE + i);
			// An empty image name counts as no picture.
			if (imageName != null && imageName.length() > 0 && group.getFeaturedImage() == null) {
				RoomGroupFeatureImage image = new RoomGroupFeatureImage(engine);
				image.setImageName(imageName);
				engine.assetCacher.loadRoomGroupFeatureImage(imageName, image);
				group.setFeaturedImage(image);
			}
			groups.add(group);
		}
		return groups;
	}

	/** The rooms of a group, for the room group popup; they replace the group's room list. */
	private void onRoomGroupInfo(ISFSObject params) {
		RoomGroupCG group = engine.roomManager.getRoomGroup(params.getUtfString(KEY_ROOM_GROUP_NAME));
		// Without a description in the answer the group keeps the one it had.
		if (params.containsKey(KEY_ROOM_GROUP_DESCRIPTION)) {
			group.setDescription(params.getUtfString(KEY_ROOM_GROUP_DESCRIPTION));
		}
		List<RoomCG> rooms = new ArrayList<RoomCG>();
		// Each room is a new object. The group's list is cleared and refilled below, so rooms
		// missing from the answer disappear from it.
		for (int i = 0; i < MAX_LIST && params.containsKey(KEY_ROOM_NAMES + i); i++) {
			RoomCG room = new RoomCG(engine);
			room.setName(params.getUtfString(KEY_ROOM_NAMES + i));
			if (params.containsKey(KEY_ROOM_ID + i)) {
				room.setId(params.getInt(KEY_ROOM_ID + i));
			}
			if (params.containsKey(KEY_ROOM_USERS + i)) {
				room.setUserCount(params.getInt(KEY_ROOM_USERS + i));
			}
			if (params.containsKey(KEY_ROOM_ARTIFICIAL_USERS + i)) {
				room.setArtificialUserCount(params.getInt(KEY_ROOM_ARTIFICIAL_USERS + i));
			}
			room.setRoomGroup(group);
			rooms.add(room);
		}
		group.rooms.clear();
		group.rooms.addAll(rooms);
		engine.game.updateRoomPopupRooms(rooms, group.getDescription());
	}

	/** Wall threads as numbered keys, new objects each time; the thread image loads through the asset cacher. */
	private List<WallThread> readThreads(ISFSObject params) {
		List<WallThread> threads = new ArrayList<WallThread>();
		for (int i = 0; i < MAX_LIST && params.containsKey(KEY_TH_ID + i); i++) {
			threads.add(readThread(params, i));
		}
		return threads;
	}

	/** The tile under the numbered keys of i; its board (wall) is named by its room group's id and name. */
	private WallThread readThread(ISFSObject params, int i) {
		WallThread thread = new WallThread(engine);
		thread.setId(params.getInt(KEY_TH_ID + i));
		if (params.containsKey(KEY_TH_ORDER + i)) {
			thread.setOrderId(params.getInt(KEY_TH_ORDER + i));
		}
		if (params.containsKey(KEY_TH_NAME + i)) {
			thread.setName(params.getUtfString(KEY_TH_NAME + i));
		}
		if (params.containsKey(KEY_TH_MESSAGE + i)) {
			thread.setMessage(params.getUtfString(KEY_TH_MESSAGE + i));
		}
		if (params.containsKey(KEY_TH_COLOR + i)) {
			thread.setColorHex(params.getUtfString(KEY_TH_COLOR + i));
		}
		if (params.containsKey(KEY_TH_LIKES + i)) {
			thread.setLikeCount(params.getInt(KEY_TH_LIKES + i));
		}
		if (params.containsKey(KEY_TH_POSTS + i)) {
			thread.setPostCount(params.getInt(KEY_TH_POSTS + i));
		}
		if (params.containsKey(KEY_TH_FAVORITE + i)) {
			thread.setFavorite(params.getBool(KEY_TH_FAVORITE + i));
		}
		if (params.containsKey(KEY_TH_TIME + i)) {
			thread.setCreatedTime(params.getLong(KEY_TH_TIME + i));
		}
		if (params.containsKey(KEY_TH_CREATOR_ID + i)) {
			UserCG creator = engine.initializer.getUser(params.getInt(KEY_TH_CREATOR_ID + i));
			if (params.containsKey(KEY_TH_CREATOR_NAME + i)) {
				creator.setUsername(params.getUtfString(KEY_TH_CREATOR_NAME + i));
			}
			thread.setCreator(creator);
		}
		// The board is a new RoomCG per tile. Its name picks the shared room group, which takes
		// the wall id: "th_wid_3" = 17 gives that group id 17.
		if (params.containsKey(KEY_TH_WALL_ID + i)) {
			RoomCG wall = new RoomCG(engine);
			wall.setId(params.getInt(KEY_TH_WALL_ID + i));
			wall.setName(params.getUtfString(KEY_TH_WALL_NAME + i));
			thread.setWall(wall);
			RoomGroupCG group = engine.roomManager.getRoomGroup(wall.getName());
			group.setId(wall.getId());
			wall.setRoomGroup(group);
		}
		readThreadImage(params, i, thread);
		return thread;
	}

	/** The tile's picture under the numbered key of i, if it has one, loaded through the asset cacher. */
	private void readThreadImage(ISFSObject params, int i, WallThread thread) {
		String imageName = params.getUtfString(KEY_TH_IMAGE + i);
		if (imageName != null && imageName.length() > 0) {
			thread.setImageName(imageName);
			ThreadFeatureImage image = new ThreadFeatureImage(engine);
			image.setImageName(imageName);
			engine.assetCacher.loadThreadFeatureImage(imageName, image);
			thread.setThreadFeatureImage(image);
		}
	}

	/**
	 * Posts of the focused tile (numbered keys), each the one it already holds with that id, updated in place, so a
	 * fetch again adds nothing twice; then the responses not yet under their post. The tile's own title, text and
	 * picture come along (a linked tile is known by its ids alone).
	 */
	private void onThreadPosts(ISFSObject params) {
		WallThread thread = engine.wallManager.getFocusWallThread();
		// An answer for a tile that is no longer focused, or that arrives with none focused, is
		// ignored.
		if (thread == null || thread.getId() != params.getInt(KEY_THREAD_ID)) {
			return;
		}
		// The tile's own fields come under index 0 of the thread keys. Its picture is loaded only
		// if it has none yet.
		if (params.containsKey(KEY_TH_NAME + 0)) {
			thread.setName(params.getUtfString(KEY_TH_NAME + 0));
			thread.setMessage(params.getUtfString(KEY_TH_MESSAGE + 0));
			if (thread.getThreadFeatureImage() == null) {
				readThreadImage(params, 0, thread);
			}
		}
		List<WallPost> posts = new ArrayList<WallPost>();
		for (int i = 0; i < MAX_LIST && params.containsKey(KEY_PO_ID + i); i++) {
			// A post already held is reused by id. A new one joins the tile's list before it is
			// read, so responses later in the same answer can find it.
			WallPost post = findPost(thread.getPosts(), params.getInt(KEY_PO_ID + i));
			if (post == null) {
				post = new WallPost(engine);
				thread.getPosts().add(post);
			}
			readPost(params, i, post, thread);
			posts.add(post);
		}
		List<WallResponse> responses = new ArrayList<WallResponse>();
		for (int i = 0; i < MAX_LIST && params.containsKey(KEY_RE_ID + i); i++) {
			// Responses are matched to posts by "re_pid_". A response for a post the tile does not
			// hold, or one already under its post, is skipped.
			WallPost post = findPost(thread.getPosts(), params.getInt(KEY_RE_POST_ID + i));
			if (post != null && !hasResponse(post, params.getInt(KEY_RE_ID + i))) {
				// readResponse does not put the response in the post's list; the collected list
				// goes to the game.
				responses.add(readResponse(params, i, post));
			}
		}
		engine.game.onNewThreadPosts(posts, false);
		engine.game.onNewPostResponses(responses);
	}

	private static WallPost findPost(List<WallPost> posts, int id) {
		for (WallPost post : posts) {
			if (post.getId() == id) {
				return post;
			}
		}
		return null;
	}

	private static boolean hasResponse(WallPost post, int id) {
		for (WallResponse response : post.getResponses()) {
			if (response.getId() == id) {
				return true;
			}
		}
		return false;
	}

	private WallPost readPost(ISFSObject params, int i, WallPost post, WallThread thread) {
		post.setId(params.getInt(KEY_PO_ID + i));
		post.setThread(thread);
		// A missing message sets null. The creator becomes null when no creator id came, since
		// readCreator returns null then.
		post.setMessage(params.getUtfString(KEY_PO_MESSAGE + i));
		if (params.containsKey(KEY_PO_ORDER + i)) {
			post.setOrderId(params.getInt(KEY_PO_ORDER + i));
		}
		if (params.containsKey(KEY_PO_RESPONSES + i)) {
			post.setResponseCount(params.getInt(KEY_PO_RESPONSES + i));
		}
		post.setCreator(readCreator(params, KEY_PO_CREATOR_ID + i, KEY_PO_CREATOR_NAME + i));
		String imageName = params.getUtfString(KEY_PO_IMAGE + i);
		// An image is loaded only for a post that has none, so a reused post keeps its first
		// picture.
		if (imageName != null && imageName.length() > 0 && post.getPostFeatureImage() == null) {
			PostFeatureImage image = new PostFeatureImage(engine);
			image.setImageName(imageName);
			engine.assetCacher.loadPostFeatureImage(imageName, image);
			post.setPostFeatureImage(image);
		}
		return post;
	}

	private WallResponse readResponse(ISFSObject params, int i, WallPost post) {
		WallResponse response = new WallResponse(engine);
		response.setId(params.getInt(KEY_RE_ID + i));
		response.setMessage(params.getUtfString(KEY_RE_MESSAGE + i));
		response.setCreator(readCreator(params, KEY_RE_CREATOR_ID + i, KEY_RE_CREATOR_NAME + i));
		response.setPost(post);
		String imageName = params.getUtfString(KEY_RE_IMAGE + i);
		if (imageName != null && imageName.length() > 0) {
			ResponseFeatureImage image = new ResponseFeatureImage(engine);
			image.setImageName(imageName);
			engine.assetCacher.loadResponseFeatureImage(imageName, image);
			response.setResponseFeatureImage(image);
		}
		return response;
	}

	private UserCG readCreator(ISFSObject params, String idKey, String nameKey) {
		if (!params.containsKey(idKey)) {
			// null when the answer names no creator for this item.
			return null;
		}
		UserCG user = engine.initializer.getUser(params.getInt(idKey));
		if (params.containsKey(nameKey)) {
			user.setUsername(params.getUtfString(nameKey));
		}
		return user;
	}

	/**
	 * The feed: one slide per numbered item, with the tile, post and response it is about; then the count, which
	 * marks the feed fetched.
	 */
	private void onFeed(ISFSObject params) {
		int i = 0;
		// A feed item's tile, post and response share its index: item 2 has its tile under
		// "th_id_2", its post under "po_id_2" and its response under "re_id_2". A post is read
		// only with a tile, and a response only with a post.
		for (; i < MAX_LIST && params.containsKey(KEY_FD_KIND + i); i++) {
			WallThread thread = params.containsKey(KEY_TH_ID + i) ? readThread(params, i) : null;
			// These posts are new objects handed to the slide; they are not added to the tile's
			// post list.
			WallPost post = thread != null && params.containsKey(KEY_PO_ID + i) ? readPost(params, i, new WallPost(engine), thread) : null;
			WallResponse response = post != null && params.containsKey(KEY_RE_ID + i) ? readResponse(params, i, post) : null;
			SlideFeed slide = new SlideFeed(engine);
			slide.init(params.getUtfString(KEY_FD_KIND + i), readCreator(params, KEY_FD_USER_ID + i, KEY_FD_USER_NAME + i), thread, post, response);
			engine.game.onNewFeedSlide(slide);
		}
		// After the loop i is the number of items read: three items give 3, and an empty feed
		// gives 0, which is still passed on.
		engine.game.feedSlidesCallback(i);
	}

	private static boolean containsMessage(List<PrivateMessage> messages, int id) {
		for (PrivateMessage m : messages) {
			if (m.getId() == id) {
				return true;
			}
		}
		return false;
	}

	private List<PrivateMessage> readPrivateMessages(ISFSObject params) {
		List<PrivateMessage> messages = new ArrayList<PrivateMessage>();
		for (int i = 0; i < MAX_LIST && params.containsKey(KEY_PM_ID + "_" + i); i++) {
			messages.add(readPrivateMessage(params, "_" + i));
		}
		return messages;
	}

	/** One private message under keys ending in suffix ("" for a push, "_0", "_1", ... in a list). */
	private PrivateMessage readPrivateMessage(ISFSObject params, String suffix) {
		// Private message keys do not end in "_", so list entries use "_" + i: the first is
		// "pm_id_0", "pm_from_0", and so on.
		UserCG from = engine.initializer.getUser(params.getInt(KEY_PM_FROM + suffix));
		UserCG to = engine.initializer.getUser(params.getInt(KEY_PM_TO + suffix));
		// The sender's name is updated only when the answer carries it.
		if (params.containsKey(KEY_PM_FROM_NAME + suffix)) {
			from.setUsername(params.getUtfString(KEY_PM_FROM_NAME + suffix));
		}
		// A missing time falls back to the local clock.
		Long time = params.getLong(KEY_PM_TIME + suffix);
		return new PrivateMessage(params.getInt(KEY_PM_ID + suffix), from, to,
				params.getUtfString(KEY_PM_MESSAGE + suffix), time != null ? time.longValue() : System.currentTimeMillis());
	}
}
