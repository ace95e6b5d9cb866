package com.briradex.engine;

import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.element.CardTable;

import java.util.HashMap;
import java.util.Map;

/**
 * The boards: which room group's board is shown, and which thread, post and response in it have the focus.
 * Card tables start their lists here; the answers come back through the game.
 */
public class WallManager {

	EngineController engine;

	RoomGroupCG focusRoomGroup;
	WallThread focusWallThread;
	WallPost focusWallPost;
	WallResponse focusWallResponse;
	/** Order id the last initial list was asked from (0 after loadInitialRoomGroups). */
	int threadIndex;

	/** Kinds of board events the feed can tell of, each a setting (and its caption's language key). */
	public static final String[] FEED_SETTINGS = {
			"PREF_FEED_TILE_LIKED_ROOM", "PREF_FEED_TILE_CURRENT_ROOM", "PREF_FEED_TILE_FRIEND",
			"PREF_FEED_POST_YOUR_TILE", "PREF_FEED_POST_LIKED_TILE", "PREF_FEED_POST_AFTER_POST",
			"PREF_FEED_RESPONSE_YOUR_POST", "PREF_FEED_RESPONSE_AFTER_RESPONSE", "PREF_FEED_LIKE_YOUR_TILE",
			"PREF_FEED_LIKE_YOUR_POST", "PREF_FEED_LIKE_YOUR_RESPONSE", "PREF_FEED_LIKE_YOUR_PROFILE",
			"PREF_FEED_FRIENDED"};
	/** The feed settings as the server last told them; a setting not told yet is on. */
	public final Map<String, Boolean> feedSettings = new HashMap<String, Boolean>();

	public WallManager(EngineController engine) {
		this.engine = engine;
	}

	/**
	 * Asks the server for the first page of a card table: the top room groups for a ROOMS table,
	 * the focused user's own threads for a user-created THREADS table, else the top threads of the
	 * focused room group. The page is the table's page size (set when it opened).
	 */
	public void loadInitialRoomGroups(CardTable table) {
		// Every initial list starts again from order 0, whichever kind it is.
		threadIndex = 0;
		if (table.tableType == CardTable.CardTableType.ROOMS) {
			engine.netManager.getTopRoomGroupsCG(0, table.getCurrentPageCards());
		} else if (table.isUserTileCreatedList()) {
			// This request takes only the start index, without the table's page size.
			engine.netManager.getUserCreatedThreads(0);
		} else {
			engine.netManager.getTopThreads(focusRoomGroup, 0, table.getCurrentPageCards());
		}
	}

	public int getThreadIndex() {
		return threadIndex;
	}

	/**
	 * The board tab: the board shown is the one of the room the user is in (when in one), opened
	 * with no thread or post in focus.
	 */
	public void onWallButtonClicked() {
		RoomCG room = engine.roomManager.getCurrentRoom();
		// Outside a room, or in a room without a group, the board that was focused before stays.
		if (room != null && room.getRoomGroup() != null) {
			focusRoomGroup = room.getRoomGroup();
		}
		// Clearing these makes the board open at its thread list rather than at an old thread or
		// post.
		focusWallThread = null;
		focusWallPost = null;
		threadIndex = 0;
	}

	/** A thread was opened from its card: no post of it has the focus yet. */
	public void onThreadClicked() {
		focusWallPost = null;
	}

	public boolean isFeedSettingOn(String setting) {
		// A missing entry (not told yet) counts as on; only an explicit false turns a setting off.
		return !Boolean.FALSE.equals(feedSettings.get(setting));
	}

	/**
	 * Shares a thread: an automatic share goes straight to Facebook; otherwise the share picker
	 * opens on it and the user picks the way (share).
	 */
	public void shareTile(WallThread thread, boolean automatic) {
		if (thread == null) {
			return;
		}
		// Set before either branch, because the picker is opened without the thread and this focus
		// is the only place it is kept.
		focusWallThread = thread;
		if (automatic) {
			// An automatic share always takes the Facebook path.
			share(thread, true);
		} else {
			engine.game.openFragment(EngineController.FragmentStateType.SHARE_PICKER, false);
		}
	}

	/** Shares through Facebook or the device's share chooser; the link is the app's sharing link. */
	public void share(WallThread thread, boolean facebook) {
		// A missing link, name or message is sent as empty text rather than null.
		String link = engine.specializer.linkForSharing != null ? engine.specializer.linkForSharing : "";
		String title = thread.getName() != null ? thread.getName() : "";
		String description = thread.getMessage() != null ? thread.getMessage() : "";
		if (facebook) {
			engine.actionResolver.shareLink(link, "", title, description, true);
		} else {
			engine.actionResolver.shareLinkNonFB(link, "", title, description);
		}
	}

	public RoomGroupCG getFocusRoomGroup() {
		return focusRoomGroup;
	}

	public void setFocusRoomGroup(RoomGroupCG focusRoomGroup) {
		this.focusRoomGroup = focusRoomGroup;
	}

	public WallThread getFocusWallThread() {
		return focusWallThread;
	}

	public void setFocusWallThread(WallThread focusWallThread) {
		this.focusWallThread = focusWallThread;
	}

	public WallPost getFocusWallPost() {
		return focusWallPost;
	}

	public void setFocusWallPost(WallPost focusWallPost) {
		this.focusWallPost = focusWallPost;
	}

	public WallResponse getFocusWallResponse() {
		return focusWallResponse;
	}

	public void setFocusWallResponse(WallResponse focusWallResponse) {
		this.focusWallResponse = focusWallResponse;
	}
}
