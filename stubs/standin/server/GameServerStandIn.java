// Stand-in of the game's server (the real server is not available): a plain in-process server behind the SmartFox replacement's Transport.
package standin.server;

import com.briradex.engine.network.NetManager;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.SmartFox;
import sfs2x.client.Transport;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.User;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LoginRequest;

/**
 * Data lives in memory, seeded once per JVM from the JSON file named by the system property "drarora.server.data"
 * (default: the sample file beside this class, read relative to the working directory). Every client connection is
 * one instance (a session); what requests change stays in the shared data, so later answers show it. A login that
 * carries an email creates the account (refused when the username is held); any other needs the password.
 */
public class GameServerStandIn implements Transport {

	public static final String DATA_PROPERTY = "drarora.server.data";
	public static final String DEFAULT_DATA = "stubs/standin/server/sample-data.json";

	private static final Map<String, Map<String, Object>> stores = new HashMap<String, Map<String, Object>>();
	private static final List<GameServerStandIn> sessions = new ArrayList<GameServerStandIn>();

	private Map<String, Object> data;
	private SmartFox client;
	private Map<String, Object> self;
	private Map<String, Object> room;

	@Override
	public boolean connect(String host, int port, SmartFox client) {
		String path = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
		synchronized (stores) {
			data = stores.get(path);
			if (data == null) {
				try {
					data = new ObjectMapper().readValue(new File(path), Map.class);
				} catch (Exception e) {
					throw new RuntimeException("server data " + new File(path).getAbsolutePath(), e);
				}
				stores.put(path, data);
			}
			sessions.add(this);
		}
		this.client = client;
		return true;
	}

	@Override
	public void send(IRequest request) {
		synchronized (stores) {
			String cmd = request.getCommand();
			ISFSObject in = request.getParams();
			if (LoginRequest.COMMAND.equals(cmd)) {
				login(in);
			} else if (self != null || NetManager.CMD_CHECK_USERNAME.equals(cmd)) {
				handle(cmd, in);
			}
		}
	}

	private void login(ISFSObject in) {
		String name = in.getUtfString("un").trim();
		String auth = in.getUtfString(NetManager.KEY_AUTH_TYPE);
		Map<String, Object> user = "fb".equals(auth) ? find("users", "fb_id", name) : userByName(name);
		boolean created = in.containsKey(NetManager.KEY_EMAIL) && user == null && name.length() >= 3;
		if (created) {
			user = new LinkedHashMap<String, Object>();
			user.put("id", nextId("users"));
			user.put("name", name);
			user.put("password", in.getUtfString("pw"));
			user.put("email", in.getUtfString(NetManager.KEY_EMAIL));
			user.put("age", in.getInt(NetManager.KEY_AGE));
			list("users").add(user);
		} else if (user == null || in.containsKey(NetManager.KEY_EMAIL) || (!"fb".equals(auth) && !in.getUtfString("pw").equals(user.get("password")))) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("errorMessage", user == null ? "Unknown account" : in.containsKey(NetManager.KEY_EMAIL) ? "Username taken" : "Wrong password");
			client.dispatchEvent(new SFSEvent(SFSEvent.LOGIN_ERROR, args));
			return;
		}
		// a sign-in on a signed-in session first takes its previous user out of the room
		leave();
		for (GameServerStandIn s : new ArrayList<GameServerStandIn>(sessions)) {
			if (s != this && s.self == user) {
				// the same user signing in again replaces the older session
				s.leave();
				sessions.remove(s);
			}
		}
		self = user;
		ISFSObject out = new SFSObject();
		out.putUtfString(NetManager.KEY_AUTH_TYPE, auth);
		out.putBool(NetManager.KEY_FB_LINKED, str(user, "fb_id").length() > 0);
		out.putBool(NetManager.KEY_OFFICIAL, Boolean.TRUE.equals(user.get("official")));
		out.putInt(NetManager.KEY_MOD_LEVEL, num(user, "mod_level"));
		out.putBool(NetManager.KEY_ACCOUNT_CREATED, created);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("user", new User(num(user, "id"), str(user, "name")));
		args.put("data", out);
		client.dispatchEvent(new SFSEvent(SFSEvent.LOGIN, args));
		answer(NetManager.CMD_FAVORITE_ROOM_GROUPS, groups(favorites(), 0, 1000));
		answer(NetManager.CMD_BLOCKED_LIST, users(ids(self, "blocked"), "blocked_id_"));
		// Like a zone's default room: the user starts in the first room of the first group.
		Map<String, Object> group = list("roomGroups").get(0);
		join(group, maps(group, "rooms").get(0));
	}

	/** Answers an extension request (under its own command) when it has an answer. */
	private void handle(String cmd, ISFSObject in) {
		ISFSObject out = new SFSObject();
		Map<String, Object> user = in.containsKey(NetManager.KEY_USER_ID) ? find("users", "id", in.getInt(NetManager.KEY_USER_ID)) : self;
		Map<String, Object> group = in.containsKey(NetManager.KEY_ROOM_GROUP_NAME) ? find("roomGroups", "name", in.getUtfString(NetManager.KEY_ROOM_GROUP_NAME)) : null;
		int from = in.containsKey(NetManager.KEY_FROM) ? in.getInt(NetManager.KEY_FROM) : 0;
		int count = in.containsKey(NetManager.KEY_COUNT) ? in.getInt(NetManager.KEY_COUNT) : 1000;
		if (NetManager.CMD_CHECK_USERNAME.equals(cmd)) {
			String name = in.getUtfString(NetManager.KEY_USERNAME);
			out.putUtfString(NetManager.KEY_USERNAME, name);
			out.putBool(NetManager.KEY_AVAILABLE, name.trim().length() >= 3 && userByName(name.trim()) == null);
		} else if (NetManager.CMD_SET_GCM_REG_ID.equals(cmd) || NetManager.CMD_SET_ADM_REG_ID.equals(cmd)) {
			self.put(cmd, in.getUtfString(NetManager.KEY_REG_ID));
			return;
		} else if (NetManager.CMD_LOG_INFO.equals(cmd)) {
			self.put("device", in.getUtfString(NetManager.KEY_DEVICE_TYPE) + " " + in.getUtfString(NetManager.KEY_LANG) + " " + in.getUtfString(NetManager.KEY_COUNTRY));
			return;
		} else if (user == null) {
			return;
		} else if (NetManager.CMD_GET_AVATAR_INFO.equals(cmd)) {
			avatar(out, user);
		} else if (NetManager.CMD_GET_AVATAR_POPUP_INFO.equals(cmd) || NetManager.CMD_GET_PROFILE_INFO.equals(cmd)) {
			avatar(out, user);
			out.putInt("friend_count", ids(user, "friends").size());
			out.putInt(NetManager.KEY_LIKES_COUNT, ids(user, "likes").size());
			out.putUtfString(NetManager.KEY_ABOUT, str(user, "about"));
		} else if (NetManager.CMD_GET_FRIENDS.equals(cmd) || NetManager.CMD_ADD_FRIEND.equals(cmd) || NetManager.CMD_REMOVE_FRIEND.equals(cmd)) {
			if (!NetManager.CMD_GET_FRIENDS.equals(cmd)) {
				toggle(self, "friends", user.get("id"), NetManager.CMD_ADD_FRIEND.equals(cmd));
				user = self;
			}
			out = users(ids(user, "friends"), "friend_id_");
			out.putInt(NetManager.KEY_USER_ID, num(user, "id"));
			cmd = NetManager.CMD_GET_FRIENDS;
		} else if (NetManager.CMD_BLOCK_USER.equals(cmd) || NetManager.CMD_UNBLOCK_USER.equals(cmd)) {
			toggle(self, "blocked", user.get("id"), NetManager.CMD_BLOCK_USER.equals(cmd));
			answer(NetManager.CMD_BLOCKED_LIST, users(ids(self, "blocked"), "blocked_id_"));
			return;
		} else if (NetManager.CMD_LIKE_USER.equals(cmd)) {
			toggle(user, "likes", self.get("id"), in.getBool(NetManager.KEY_LIKE));
			out.putInt(NetManager.KEY_USER_ID, num(user, "id"));
			out.putInt(NetManager.KEY_LIKES_COUNT, ids(user, "likes").size());
		} else if (NetManager.CMD_SET_ABOUT.equals(cmd)) {
			self.put("about", in.getUtfString(NetManager.KEY_ABOUT));
			out.putUtfString(NetManager.KEY_ABOUT, str(self, "about"));
		} else if (NetManager.CMD_FB_USER_INFO.equals(cmd)) {
			self.put("fb_id", in.getUtfString(NetManager.KEY_FB_ID));
			return;
		} else if (NetManager.CMD_SEARCH_ROOMS.equals(cmd)) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : list("roomGroups")) {
				if (str(g, "name").toLowerCase().contains(in.getUtfString(NetManager.KEY_SEARCH).toLowerCase())) {
					found.add(g);
				}
			}
			out = groups(found, 0, 1000);
		} else if (NetManager.CMD_GET_TOP_ROOM_GROUPS.equals(cmd)) {
			out = groups(list("roomGroups"), from, count);
			out.putBool(NetManager.KEY_REACHED_END, from + count >= list("roomGroups").size());
		} else if (NetManager.CMD_SET_FAVORITE_ROOM_GROUP.equals(cmd) && group != null) {
			toggle(self, "favorites", group.get("name"), in.getBool(NetManager.KEY_FAVORITE));
			answer(NetManager.CMD_FAVORITE_ROOM_GROUPS, groups(favorites(), 0, 1000));
			return;
		} else if (NetManager.CMD_GET_ROOM_GROUP_INFO.equals(cmd) && group != null) {
			out.putUtfString(NetManager.KEY_ROOM_GROUP_NAME, str(group, "name"));
			out.putUtfString(NetManager.KEY_ROOM_GROUP_DESCRIPTION, str(group, "description"));
			List<Map<String, Object>> rooms = maps(group, "rooms");
			for (int i = 0; i < rooms.size(); i++) {
				out.putInt(NetManager.KEY_ROOM_ID + i, num(rooms.get(i), "id"));
				out.putUtfString(NetManager.KEY_ROOM_NAMES + i, str(rooms.get(i), "name"));
				out.putInt(NetManager.KEY_ROOM_USERS + i, ids(rooms.get(i), "users").size());
			}
		} else if (NetManager.CMD_JOIN_ROOM.equals(cmd) && group != null) {
			Map<String, Object> r = null;
			for (Map<String, Object> each : maps(group, "rooms")) {
				r = each.get("name").equals(in.getUtfString(NetManager.KEY_ROOM_NAME)) ? each : r;
			}
			if (r != null) {
				join(group, r);
			}
			return;
		} else if (NetManager.CMD_MOVE_AVATAR.equals(cmd)) {
			self.put("x", in.getFloat(NetManager.KEY_X));
			self.put("y", in.getFloat(NetManager.KEY_Y));
			out.putInt(NetManager.KEY_USER_ID, num(self, "id"));
			out.putFloat(NetManager.KEY_X, in.getFloat(NetManager.KEY_X));
			out.putFloat(NetManager.KEY_Y, in.getFloat(NetManager.KEY_Y));
			toRoom(NetManager.CMD_AVATAR_MOVED, out);
			return;
		} else if (NetManager.CMD_SEND_PUBLIC_MESSAGE.equals(cmd)) {
			// The room hears the line, the sender too; nobody hears a muted user.
			if (Boolean.TRUE.equals(self.get("muted"))) {
				return;
			}
			out.putInt(NetManager.KEY_USER_ID, num(self, "id"));
			out.putUtfString(NetManager.KEY_MESSAGE, in.getUtfString(NetManager.KEY_MESSAGE));
			out.putLong(NetManager.KEY_TIME, System.currentTimeMillis());
			cmd = NetManager.CMD_PUBLIC_MESSAGE;
			toRoom(cmd, out);
		} else if (NetManager.CMD_GET_TOP_THREADS.equals(cmd) || NetManager.CMD_GET_USER_CREATED_THREADS.equals(cmd)) {
			List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : list("threads")) {
				if ((NetManager.CMD_GET_TOP_THREADS.equals(cmd) ? group == null || group.get("name").equals(t.get("group")) : t.get("creator").equals(user.get("id")))
						&& !Boolean.TRUE.equals(t.get("hidden"))) {
					threads.add(t);
				}
			}
			for (int i = from; i < threads.size() && i < from + count; i++) {
				thread(out, threads.get(i), i - from, i);
			}
			out.putBool(NetManager.KEY_REACHED_END, from + count >= threads.size());
		} else if (NetManager.CMD_SET_FAVORITE_THREAD.equals(cmd)) {
			Map<String, Object> t = find("threads", "id", in.getInt(NetManager.KEY_THREAD_ID));
			if (t != null && ids(t, "favorites").contains(self.get("id")) != in.getBool(NetManager.KEY_FAVORITE)) {
				toggle(t, "favorites", self.get("id"), in.getBool(NetManager.KEY_FAVORITE));
				t.put("likes", num(t, "likes") + (in.getBool(NetManager.KEY_FAVORITE) ? 1 : -1));
			}
			return;
		} else if (board(cmd, in, out)) {
			return;
		} else if (NetManager.CMD_GET_PM_OVERVIEW.equals(cmd) || NetManager.CMD_GET_PM_THREAD.equals(cmd)) {
			Map<Object, Map<String, Object>> last = new LinkedHashMap<Object, Map<String, Object>>();
			List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : list("messages")) {
				Object other = m.get("from").equals(self.get("id")) ? m.get("to") : m.get("to").equals(self.get("id")) ? m.get("from") : null;
				if (other != null && (NetManager.CMD_GET_PM_OVERVIEW.equals(cmd) || other.equals(user.get("id")))) {
					shown.add(m);
					last.put(other, m);
				}
			}
			messages(out, NetManager.CMD_GET_PM_OVERVIEW.equals(cmd) ? new ArrayList<Map<String, Object>>(last.values()) : shown);
			out.putInt(NetManager.KEY_USER_ID, num(user, "id"));
		} else if (NetManager.CMD_SET_CORRESPONDENCE_VIEWED.equals(cmd) || NetManager.CMD_DELETE_CORRESPONDENCE.equals(cmd)) {
			for (Map<String, Object> m : new ArrayList<Map<String, Object>>(list("messages"))) {
				if (m.get("from").equals(user.get("id")) && m.get("to").equals(self.get("id"))) {
					m.put("viewed", true);
				}
				if (NetManager.CMD_DELETE_CORRESPONDENCE.equals(cmd) && (m.get("from").equals(user.get("id")) || m.get("to").equals(user.get("id")))
						&& (m.get("from").equals(self.get("id")) || m.get("to").equals(self.get("id")))) {
					list("messages").remove(m);
				}
			}
			return;
		} else if (NetManager.CMD_CHECK_UPDATE_BUBBLES.equals(cmd)) {
			List<Object> senders = new ArrayList<Object>();
			for (Map<String, Object> m : list("messages")) {
				if (m.get("to").equals(self.get("id")) && !Boolean.TRUE.equals(m.get("viewed")) && !senders.contains(m.get("from"))) {
					out.putInt(NetManager.KEY_PM_BUBBLE_USER + senders.size(), num(m, "from"));
					senders.add(m.get("from"));
				}
			}
		} else if (NetManager.CMD_GET_PURCHASABLES.equals(cmd)) {
			int i = 0;
			for (Map<String, Object> p : list("purchasables")) {
				if (p.get("type").equals(in.getUtfString(NetManager.KEY_TYPE))) {
					out.putUtfString(NetManager.KEY_SKU + i, str(p, "sku"));
					out.putUtfString(NetManager.KEY_NAME + i, str(p, "name"));
					out.putUtfString(NetManager.KEY_DESCRIPTION + i, str(p, "description"));
					out.putBool(NetManager.KEY_IS_SUBSCRIPTION + i, Boolean.TRUE.equals(p.get("subscription")));
					out.putBool(NetManager.KEY_IS_PRODUCT + i++, Boolean.TRUE.equals(p.get("product")));
				}
			}
			out.putUtfString(NetManager.KEY_TYPE, in.getUtfString(NetManager.KEY_TYPE));
		} else if (NetManager.CMD_REGISTER_VIP_GIFT_INTENT.equals(cmd)) {
			self.put("giftIntent", user.get("id") + " " + in.getUtfString(NetManager.KEY_GIFT_SKU) + " " + in.getUtfString(NetManager.KEY_MESSAGE));
		} else if (NetManager.CMD_GET_VIP_BADGES.equals(cmd)) {
			List<Map<String, Object>> badges = list("badges");
			for (int i = 0; i < badges.size(); i++) {
				out.putInt("b_id_" + i, num(badges.get(i), "id"));
				out.putUtfString("b_nm_" + i, str(badges.get(i), "name"));
				out.putUtfString("b_pth_" + i, str(badges.get(i), "path"));
			}
		} else if (NetManager.CMD_SET_VIP_BADGE.equals(cmd)) {
			Map<String, Object> badge = find("badges", "id", in.getInt(NetManager.KEY_BADGE_ID));
			if (badge == null) {
				return;
			}
			self.put("badge", badge.get("path"));
			out.putUtfString(NetManager.KEY_VIP_BADGE_PATH, str(badge, "path"));
		} else if (NetManager.CMD_GET_USER_MOD_INFO.equals(cmd) || NetManager.CMD_MOD_SUSPEND_UPLOAD.equals(cmd) || NetManager.CMD_MOD_REMOVE_AVATAR_PIC.equals(cmd)) {
			if (!NetManager.CMD_GET_USER_MOD_INFO.equals(cmd) && num(self, "mod_level") <= 0) {
				return;
			} else if (NetManager.CMD_MOD_REMOVE_AVATAR_PIC.equals(cmd)) {
				user.put("avatar_path", "");
				avatar(out, user);
				cmd = NetManager.CMD_GET_AVATAR_INFO;
			} else {
				if (NetManager.CMD_MOD_SUSPEND_UPLOAD.equals(cmd)) {
					user.put("upload_suspended", in.getBool(NetManager.KEY_SUSPEND));
				}
				out.putInt(NetManager.KEY_USER_ID, num(user, "id"));
				out.putBool(NetManager.KEY_MUTED, Boolean.TRUE.equals(user.get("muted")));
				out.putInt(NetManager.KEY_MUTE_COUNT, num(user, "mute_count"));
				out.putBool(NetManager.KEY_UPLOAD_SUSPENDED, Boolean.TRUE.equals(user.get("upload_suspended")));
				out.putBool(NetManager.KEY_THREAD_ABILITY, !Boolean.FALSE.equals(user.get("threadAbility")));
				out.putBool(NetManager.KEY_POST_ABILITY, !Boolean.FALSE.equals(user.get("postAbility")));
			}
		} else if (NetManager.CMD_SEND_PM.equals(cmd)) {
			// Kept, answered to the sender as sent and pushed to the receiver's sessions. One to a user who turned
			// messages off or blocked the sender is only answered as sent (under an id of its own, below 0).
			boolean refused = Boolean.TRUE.equals(user.get("pm_disabled")) || ids(user, "blocked").contains(self.get("id"));
			data.put("refused_pms", num(data, "refused_pms") + (refused ? 1 : 0));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", refused ? -num(data, "refused_pms") : nextId("messages"));
			m.put("from", self.get("id"));
			m.put("to", user.get("id"));
			m.put("message", in.getUtfString(NetManager.KEY_MESSAGE));
			m.put("time", System.currentTimeMillis());
			if (!refused) {
				list("messages").add(m);
			}
			pm(out, m, "");
			for (GameServerStandIn s : sessions) {
				if (s.self == user && !refused) {
					s.answer(NetManager.CMD_NEW_PRIVATE_MESSAGE, out);
				}
			}
		} else if (NetManager.CMD_SEARCH_USERS.equals(cmd)) {
			List<Object> found = new ArrayList<Object>();
			for (Map<String, Object> u : list("users")) {
				if (u != self && str(u, "name").toLowerCase().contains(in.getUtfString(NetManager.KEY_SEARCH).toLowerCase())) {
					found.add(u.get("id"));
				}
			}
			out = users(found, NetManager.KEY_USERS_ID + "_");
		} else if (NetManager.CMD_SET_PM_DISABLED.equals(cmd)) {
			self.put("pm_disabled", in.getBool(NetManager.KEY_DISABLED));
			out.putBool(NetManager.KEY_DISABLED, Boolean.TRUE.equals(self.get("pm_disabled")));
		} else if (NetManager.CMD_REPORT.equals(cmd)) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("by", self.get("id"));
			r.put(in.containsKey(NetManager.KEY_THREAD_ID) ? "thread" : "user", in.containsKey(NetManager.KEY_THREAD_ID) ? in.getInt(NetManager.KEY_THREAD_ID) : user.get("id"));
			r.put("reason", in.getUtfString(NetManager.KEY_REASON));
			list("reports").add(r);
			return;
		} else if (num(self, "mod_level") <= 0 && (NetManager.CMD_MOD_MUTE.equals(cmd) || NetManager.CMD_MOD_BOARD_ACTION.equals(cmd)
				|| NetManager.CMD_GET_MOD_ACTIONS.equals(cmd))) {
			return;
		} else if (NetManager.CMD_MOD_MUTE.equals(cmd)) {
			int minutes = in.getInt(NetManager.KEY_MINUTES);
			user.put("muted", minutes > 0);
			user.put("mute_count", num(user, "mute_count") + (minutes > 0 ? 1 : 0));
			user.put("mute_comment", in.getUtfString(NetManager.KEY_REASON));
			modLog(user, minutes > 0 ? "muted " + minutes + " min" : "unmuted", false);
			out.putInt(NetManager.KEY_USER_ID, num(user, "id"));
			out.putBool(NetManager.KEY_MUTED, minutes > 0);
			out.putInt(NetManager.KEY_MUTE_COUNT, num(user, "mute_count"));
			out.putUtfString(NetManager.KEY_MUTE_COMMENT, str(user, "mute_comment"));
		} else if (NetManager.CMD_MOD_BOARD_ACTION.equals(cmd)) {
			Map<String, Object> t = find("threads", "id", in.getInt(NetManager.KEY_THREAD_ID));
			if (t == null) {
				return;
			}
			Map<String, Object> creator = find("users", "id", t.get("creator"));
			String action = in.getUtfString(NetManager.KEY_ACTION);
			if ("hide".equals(action)) {
				list("threads").remove(t);
			} else {
				creator.put(action, in.getBool(NetManager.KEY_VALUE));
			}
			modLog(creator, action + " " + str(t, "name"), true);
			out.putBool(NetManager.KEY_THREAD_ABILITY, !Boolean.FALSE.equals(creator.get("threadAbility")));
			out.putBool(NetManager.KEY_POST_ABILITY, !Boolean.FALSE.equals(creator.get("postAbility")));
			cmd = NetManager.CMD_MOD_BOARD_ACTION;
		} else if (NetManager.CMD_GET_MOD_ACTIONS.equals(cmd)) {
			List<Object> who = new ArrayList<Object>();
			for (Map<String, Object> a : list("modActions")) {
				who.add(a.get("user"));
			}
			out = users(who, NetManager.KEY_USERS_ID + "_");
			for (int i = 0; i < who.size(); i++) {
				out.putUtfString(NetManager.KEY_MOD_ACTION + i, str(list("modActions").get(i), "action"));
				out.putBool(NetManager.KEY_MOD_BOARD + i, Boolean.TRUE.equals(list("modActions").get(i).get("board")));
			}
		} else if (NetManager.CMD_REGISTER_PURCHASE.equals(cmd)) {
			// The store's word is taken: a VIP item grants VIP to the buyer, a gift to the user of the registered gift intent.
			Map<String, Object> item = find("purchasables", "sku", in.getUtfString(NetManager.KEY_GIFT_SKU));
			if (item == null) {
				return;
			}
			Map<String, Object> to = self;
			if ("vip_gift".equals(item.get("type"))) {
				to = str(self, "giftIntent").length() > 0 ? find("users", "id", Integer.valueOf(str(self, "giftIntent").split(" ")[0])) : null;
				self.remove("giftIntent");
			}
			if (to == null) {
				return;
			}
			to.put("vip", true);
			if (str(to, "badge").length() == 0) {
				to.put("badge", list("badges").get(0).get("path"));
			}
			avatar(out, self);
		} else if (NetManager.CMD_GET_VIP_COLORS.equals(cmd)) {
			out.putUtfString(NetManager.KEY_TARGET, in.getUtfString(NetManager.KEY_TARGET));
			out.putUtfString(NetManager.KEY_COLORS, str(data, "vipColors"));
		} else if (!Boolean.TRUE.equals(self.get("vip")) && (NetManager.CMD_SET_VIP_COLOR.equals(cmd) || NetManager.CMD_SET_AURA_TYPE.equals(cmd))) {
			// VIP only: nothing is granted to a user without it.
			return;
		} else if (NetManager.CMD_SET_VIP_COLOR.equals(cmd) || NetManager.CMD_SET_AURA_TYPE.equals(cmd)) {
			String target = in.containsKey(NetManager.KEY_TARGET) ? in.getUtfString(NetManager.KEY_TARGET) : NetManager.KEY_AURA_TYPE;
			self.put(VIP_KEYS.containsKey(target) ? VIP_KEYS.get(target) : target,
					in.containsKey(NetManager.KEY_COLOR) ? in.getUtfString(NetManager.KEY_COLOR) : in.getInt(NetManager.KEY_AURA_TYPE));
			avatar(out, self);
		} else {
			return;
		}
		answer(cmd, out);
	}

	/** The avatar info keys of the VIP colours, by colour target. */
	private static final Map<String, String> VIP_KEYS = new HashMap<String, String>();
	static {
		VIP_KEYS.put("VIP_USERNAME", "unC");
		VIP_KEYS.put("VIP_USERNAME_PROFILE", "unProfC");
		VIP_KEYS.put("VIP_CHAT", "chatC");
		VIP_KEYS.put("VIP_AURA", "auraC");
		VIP_KEYS.put("VIP_BOARD_POST_BOX", "poBoC");
		VIP_KEYS.put("VIP_PM_BOX", "pmBoC");
	}

	/** Keeps a moderator's action for the moderation overview. */
	private void modLog(Map<String, Object> user, String action, boolean board) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("user", user.get("id"));
		a.put("action", action);
		a.put("board", board);
		list("modActions").add(0, a);
	}

	/** One private message under keys ending in suffix. */
	private void pm(ISFSObject out, Map<String, Object> m, String suffix) {
		out.putInt(NetManager.KEY_PM_ID + suffix, num(m, "id"));
		out.putInt(NetManager.KEY_PM_FROM + suffix, num(m, "from"));
		out.putInt(NetManager.KEY_PM_TO + suffix, num(m, "to"));
		out.putUtfString(NetManager.KEY_PM_MESSAGE + suffix, str(m, "message"));
		out.putLong(NetManager.KEY_PM_TIME + suffix, ((Number) m.get("time")).longValue());
		out.putUtfString(NetManager.KEY_PM_FROM_NAME + suffix, str(find("users", "id", m.get("from")), "name"));
	}

	/** Moves the session's user into the room: the room's others hear it, the user gets the join answer. */
	private void join(Map<String, Object> group, Map<String, Object> r) {
		leave();
		// a user the seed data lists in a room is in no other
		for (Map<String, Object> g : list("roomGroups")) {
			for (Map<String, Object> each : maps(g, "rooms")) {
				ids(each, "users").remove(self.get("id"));
			}
		}
		room = r;
		ISFSObject who = new SFSObject();
		avatar(who, self);
		toRoom(NetManager.CMD_USER_ENTERED_ROOM, who);
		toggle(room, "users", self.get("id"), true);
		ISFSObject out = users(ids(room, "users"), NetManager.KEY_USERS_ID + "_");
		out.putUtfString(NetManager.KEY_ROOM_NAME, str(room, "name"));
		out.putUtfString(NetManager.KEY_ROOM_GROUP_NAME, str(group, "name"));
		out.putInt(NetManager.KEY_ROOM_CAPACITY, num(room, "capacity"));
		answer(NetManager.CMD_JOIN_ROOM, out);
	}

	private void leave() {
		if (room != null) {
			ids(room, "users").remove(self.get("id"));
			ISFSObject who = new SFSObject();
			avatar(who, self);
			toRoom(NetManager.CMD_USER_LEFT_ROOM, who);
			room = null;
		}
	}

	private void toRoom(String cmd, ISFSObject out) {
		for (GameServerStandIn s : sessions) {
			if (s != this && s.room == room && s.self != null) {
				s.answer(cmd, out);
			}
		}
	}

	private void answer(String cmd, ISFSObject params) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("cmd", cmd);
		args.put("params", params);
		client.dispatchEvent(new SFSEvent(SFSEvent.EXTENSION_RESPONSE, args));
	}

	private void avatar(ISFSObject out, Map<String, Object> user) {
		out.putInt(NetManager.KEY_USER_ID, num(user, "id"));
		out.putUtfString(NetManager.KEY_USERNAME, str(user, "name"));
		out.putUtfString(NetManager.KEY_AVATAR_PATH, str(user, "avatar_path"));
		out.putUtfString(NetManager.KEY_AUTH_TYPE, str(user, "fb_id").length() > 0 ? "fb" : "email");
		if (str(user, "badge").length() > 0) {
			out.putUtfString(NetManager.KEY_VIP_BADGE_PATH, str(user, "badge"));
		}
		if (Boolean.TRUE.equals(user.get("vip"))) {
			out.putBool("hvp", true);
			for (String key : VIP_KEYS.values()) {
				if (user.get(key) != null) {
					out.putUtfString(key, str(user, key));
				}
			}
			if (user.get(NetManager.KEY_AURA_TYPE) != null) {
				out.putInt(NetManager.KEY_AURA_TYPE, num(user, NetManager.KEY_AURA_TYPE));
			}
		}
	}

	/** The upload stand-in tells of a user's new profile picture: its path becomes the user's avatar_path. */
	public static void setAvatarPath(int userId, String path) {
		synchronized (stores) {
			for (Map<String, Object> data : stores.values()) {
				for (Map<String, Object> user : maps(data, "users")) {
					if (num(user, "id") == userId) {
						user.put("avatar_path", path);
					}
				}
			}
		}
	}

	/** Users as numbered keys: "username_i", idKey + i, "avatar_path_i", "auth_type_i". */
	private ISFSObject users(List<Object> ids, String idKey) {
		ISFSObject out = new SFSObject();
		for (int i = 0; i < ids.size(); i++) {
			Map<String, Object> u = find("users", "id", ids.get(i));
			out.putUtfString(NetManager.KEY_USERS_NAME + "_" + i, str(u, "name"));
			out.putInt(idKey + i, num(u, "id"));
			out.putUtfString(NetManager.KEY_AVATAR_PATH + "_" + i, str(u, "avatar_path"));
			out.putUtfString(NetManager.KEY_AUTH_TYPE + "_" + i, str(u, "fb_id").length() > 0 ? "fb" : "email");
		}
		return out;
	}

	private ISFSObject groups(List<Map<String, Object>> groups, int from, int count) {
		ISFSObject out = new SFSObject();
		for (int i = from; i < groups.size() && i < from + count; i++) {
			Map<String, Object> g = groups.get(i);
			int users = 0;
			for (Map<String, Object> r : maps(g, "rooms")) {
				users += ids(r, "users").size();
			}
			out.putUtfString(NetManager.KEY_RG_NAME + (i - from), str(g, "name"));
			out.putInt(NetManager.KEY_RG_ID + (i - from), num(g, "id"));
			out.putUtfString(NetManager.KEY_RG_IMAGE + (i - from), str(g, "image"));
			out.putUtfString(NetManager.KEY_RG_DESCRIPTION + (i - from), str(g, "description"));
			out.putInt(NetManager.KEY_RG_ORDER + (i - from), i);
			out.putInt(NetManager.KEY_RG_USERS + (i - from), users);
			out.putBool(NetManager.KEY_RG_FAVORITE + (i - from), ids(self, "favorites").contains(g.get("name")));
		}
		return out;
	}

	private void messages(ISFSObject out, List<Map<String, Object>> messages) {
		for (int i = 0; i < messages.size(); i++) {
			pm(out, messages.get(i), "_" + i);
		}
	}

	private List<Map<String, Object>> favorites() {
		List<Map<String, Object>> favorites = new ArrayList<Map<String, Object>>();
		for (Object name : ids(self, "favorites")) {
			favorites.add(find("roomGroups", "name", name));
		}
		return favorites;
	}

	private Map<String, Object> userByName(String name) {
		for (Map<String, Object> u : list("users")) {
			if (str(u, "name").equalsIgnoreCase(name)) {
				return u;
			}
		}
		return null;
	}

	private List<Map<String, Object>> list(String key) {
		return maps(data, key);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> maps(Map<String, Object> owner, String key) {
		return (List<Map<String, Object>>) (List<?>) ids(owner, key);
	}

	/** A list field of a record (ids, names), made empty when absent. */
	@SuppressWarnings("unchecked")
	private static List<Object> ids(Map<String, Object> owner, String key) {
		if (!(owner.get(key) instanceof List)) {
			owner.put(key, new ArrayList<Object>());
		}
		return (List<Object>) owner.get(key);
	}

	private static void toggle(Map<String, Object> owner, String key, Object value, Boolean add) {
		ids(owner, key).remove(value);
		if (Boolean.TRUE.equals(add)) {
			ids(owner, key).add(value);
		}
	}

	private Map<String, Object> find(String listKey, String field, Object value) {
		for (Map<String, Object> m : list(listKey)) {
			if (value != null && value.equals(m.get(field))) {
				return m;
			}
		}
		return null;
	}

	private int nextId(String listKey) {
		int max = 0;
		for (Map<String, Object> m : list(listKey)) {
			max = Math.max(max, num(m, "id"));
		}
		return max + 1;
	}

	private static int num(Map<String, Object> m, String key) {
		return m.get(key) instanceof Number ? ((Number) m.get(key)).intValue() : 0;
	}

	private static String str(Map<String, Object> m, String key) {
		return m.get(key) != null ? m.get(key).toString() : "";
	}

	// ---- boards and feed ----

	/** A tile under the numbered keys of i (order id order), with its board's room group as its wall. */
	private void thread(ISFSObject out, Map<String, Object> t, int i, int order) {
		Map<String, Object> creator = find("users", "id", t.get("creator"));
		Map<String, Object> g = find("roomGroups", "name", t.get("group"));
		out.putInt(NetManager.KEY_TH_ID + i, num(t, "id"));
		out.putInt(NetManager.KEY_TH_ORDER + i, order);
		out.putUtfString(NetManager.KEY_TH_NAME + i, str(t, "name"));
		out.putUtfString(NetManager.KEY_TH_MESSAGE + i, str(t, "message"));
		out.putUtfString(NetManager.KEY_TH_COLOR + i, str(t, "color"));
		out.putInt(NetManager.KEY_TH_LIKES + i, num(t, "likes"));
		out.putInt(NetManager.KEY_TH_POSTS + i, num(t, "posts"));
		out.putBool(NetManager.KEY_TH_FAVORITE + i, ids(t, "favorites").contains(self.get("id")));
		out.putLong(NetManager.KEY_TH_TIME + i, ((Number) t.get("time")).longValue());
		out.putInt(NetManager.KEY_TH_CREATOR_ID + i, num(creator, "id"));
		out.putUtfString(NetManager.KEY_TH_CREATOR_NAME + i, str(creator, "name"));
		out.putInt(NetManager.KEY_TH_WALL_ID + i, num(g, "id"));
		out.putUtfString(NetManager.KEY_TH_WALL_NAME + i, str(g, "name"));
		out.putUtfString(NetManager.KEY_TH_IMAGE + i, str(t, "image"));
	}

	private void post(ISFSObject out, Map<String, Object> p, int i, int order) {
		int responses = 0;
		for (Map<String, Object> r : list("responses")) {
			responses += p.get("id").equals(r.get("post")) ? 1 : 0;
		}
		out.putInt(NetManager.KEY_PO_ID + i, num(p, "id"));
		out.putInt(NetManager.KEY_PO_ORDER + i, order);
		out.putUtfString(NetManager.KEY_PO_MESSAGE + i, str(p, "message"));
		out.putInt(NetManager.KEY_PO_RESPONSES + i, responses);
		out.putInt(NetManager.KEY_PO_CREATOR_ID + i, num(p, "creator"));
		out.putUtfString(NetManager.KEY_PO_CREATOR_NAME + i, str(find("users", "id", p.get("creator")), "name"));
		out.putUtfString(NetManager.KEY_PO_IMAGE + i, str(p, "image"));
	}

	private void response(ISFSObject out, Map<String, Object> r, int i) {
		out.putInt(NetManager.KEY_RE_ID + i, num(r, "id"));
		out.putInt(NetManager.KEY_RE_POST_ID + i, num(r, "post"));
		out.putUtfString(NetManager.KEY_RE_MESSAGE + i, str(r, "message"));
		out.putInt(NetManager.KEY_RE_CREATOR_ID + i, num(r, "creator"));
		out.putUtfString(NetManager.KEY_RE_CREATOR_NAME + i, str(find("users", "id", r.get("creator")), "name"));
		out.putUtfString(NetManager.KEY_RE_IMAGE + i, str(r, "image"));
	}

	/** A tile's posts in the order written. */
	private List<Map<String, Object>> posts(Object threadId) {
		List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : list("posts")) {
			if (p.get("thread").equals(threadId)) {
				posts.add(p);
			}
		}
		return posts;
	}

	/** New content by the session's user, kept with the next id of its list. */
	private Map<String, Object> add(String listKey, ISFSObject in) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", nextId(listKey));
		m.put("creator", self.get("id"));
		m.put("message", in.getUtfString(NetManager.KEY_MESSAGE));
		m.put("image", in.getUtfString(NetManager.KEY_IMAGE));
		m.put("time", System.currentTimeMillis());
		list(listKey).add(m);
		return m;
	}

	/**
	 * Board and feed requests: tiles liked, a tile's posts with their responses, new tiles, posts and responses, a
	 * creator hiding a tile, the feed (the session user's items of the kinds their feed settings leave on) and the
	 * feed settings. False for any other request.
	 */
	private boolean board(String cmd, ISFSObject in, ISFSObject out) {
		Map<String, Object> settings = self.get("feed_settings") instanceof Map ? cast(self.get("feed_settings")) : new LinkedHashMap<String, Object>();
		self.put("feed_settings", settings);
		Object threadId = in.containsKey(NetManager.KEY_THREAD_ID) ? in.getInt(NetManager.KEY_THREAD_ID) : null;
		if (NetManager.CMD_GET_FAVORITE_THREADS.equals(cmd)) {
			int i = 0;
			for (Map<String, Object> t : list("threads")) {
				if (ids(t, "favorites").contains(self.get("id")) && !Boolean.TRUE.equals(t.get("hidden"))) {
					thread(out, t, i, i++);
				}
			}
		} else if (NetManager.CMD_GET_THREAD_POSTS.equals(cmd)) {
			// The tile itself comes along, as a link names it by its ids alone.
			Map<String, Object> t = find("threads", "id", threadId);
			if (t != null) {
				thread(out, t, 0, 0);
			}
			List<Map<String, Object>> posts = posts(threadId);
			int from = in.getInt(NetManager.KEY_FROM);
			int r = 0;
			for (int i = from; i < posts.size() && i < from + in.getInt(NetManager.KEY_COUNT); i++) {
				post(out, posts.get(i), i - from, i);
				for (Map<String, Object> each : list("responses")) {
					if (posts.get(i).get("id").equals(each.get("post"))) {
						response(out, each, r++);
					}
				}
			}
			out.putInt(NetManager.KEY_THREAD_ID, (Integer) threadId);
		} else if ((NetManager.CMD_SUBMIT_THREAD.equals(cmd) || NetManager.CMD_SUBMIT_POST.equals(cmd))
				&& Boolean.FALSE.equals(self.get(NetManager.CMD_SUBMIT_THREAD.equals(cmd) ? "threadAbility" : "postAbility"))) {
			// A user whose ability a moderator removed creates nothing; the answer ends the sender's form.
		} else if (NetManager.CMD_SUBMIT_THREAD.equals(cmd)) {
			Map<String, Object> t = add("threads", in);
			t.put("group", in.getUtfString(NetManager.KEY_ROOM_GROUP_NAME));
			t.put("name", in.getUtfString(NetManager.KEY_TITLE));
			t.put("color", "2fadf8");
			// Newest first on its board.
			list("threads").remove(t);
			list("threads").add(0, t);
		} else if (NetManager.CMD_SUBMIT_POST.equals(cmd)) {
			add("posts", in).put("thread", threadId);
			Map<String, Object> t = find("threads", "id", threadId);
			t.put("posts", num(t, "posts") + 1);
		} else if (NetManager.CMD_SUBMIT_RESPONSE.equals(cmd)) {
			add("responses", in).put("post", in.getInt(NetManager.KEY_POST_ID));
		} else if (NetManager.CMD_HIDE_THREAD.equals(cmd)) {
			Map<String, Object> t = find("threads", "id", threadId);
			if (t == null || !t.get("creator").equals(self.get("id"))) {
				return true;
			}
			t.put("hidden", true);
		} else if (NetManager.CMD_GET_FEED.equals(cmd)) {
			int i = 0;
			for (Map<String, Object> f : list("feed")) {
				if (f.get("user").equals(self.get("id")) && !Boolean.FALSE.equals(settings.get(f.get("kind")))) {
					Map<String, Object> r = find("responses", "id", f.get("response"));
					Map<String, Object> p = find("posts", "id", r != null ? r.get("post") : f.get("post"));
					Map<String, Object> t = find("threads", "id", p != null ? p.get("thread") : f.get("thread"));
					out.putUtfString(NetManager.KEY_FD_KIND + i, str(f, "kind"));
					out.putInt(NetManager.KEY_FD_USER_ID + i, num(f, "by"));
					out.putUtfString(NetManager.KEY_FD_USER_NAME + i, str(find("users", "id", f.get("by")), "name"));
					if (t != null) {
						thread(out, t, i, 0);
					}
					if (p != null) {
						post(out, p, i, posts(p.get("thread")).indexOf(p));
					}
					if (r != null) {
						response(out, r, i);
					}
					i++;
				}
			}
		} else if (NetManager.CMD_GET_FEED_SETTINGS.equals(cmd) || NetManager.CMD_SET_FEED_SETTING.equals(cmd)) {
			if (NetManager.CMD_SET_FEED_SETTING.equals(cmd)) {
				settings.put(in.getUtfString(NetManager.KEY_SETTING), in.getBool(NetManager.KEY_VALUE));
			}
			for (Map.Entry<String, Object> e : settings.entrySet()) {
				out.putBool(e.getKey(), (Boolean) e.getValue());
			}
		} else {
			return false;
		}
		answer(cmd, out);
		return true;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object map) {
		return (Map<String, Object>) map;
	}
}
