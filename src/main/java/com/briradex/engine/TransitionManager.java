package com.briradex.engine;

import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.ScreenBase;
import com.drarora.ui.fragments.ReportFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the screen (transitionTo) and keeps what the next screens and fragments need: report and
 * hide targets, the user a profile opens on, the interstitial count, and deeplinks that arrive
 * before the home screen is up (they run from update() once it is).
 */
public class TransitionManager {

	/** Every this many fading fragment opens, an interstitial is offered (when ads are on). */
	public static final int OPENS_PER_INTERSTITIAL = 8;

	EngineController engine;

	/** Screens visited, oldest first (login screens are dropped once home is reached). */
	public List<EngineController.EngineStateType> history = new ArrayList<EngineController.EngineStateType>();

	ReportFragment.ReportTarget reportTarget;
	ReportFragment.ReportTarget hideTarget;
	UserCG focusUserNext;

	int opensSinceInterstitial;
	boolean interstitialShowing;

	// written from the Android thread, read on the render thread
	volatile int pendingPMUserId = -1;
	/**
	 * -1 means nothing pending. Thread and post deeplinks share these fields, so a later schedule
	 * overwrites an earlier one.
	 */
	volatile int pendingThreadWallId = -1;
	volatile int pendingThreadId = -1;
	volatile int pendingPostId = -1;
	volatile boolean threadDeeplinkPending;
	volatile boolean postDeeplinkPending;

	public TransitionManager(EngineController engine) {
		this.engine = engine;
	}

	/**
	 * Shows the screen of the given state: the old screen is told (preclose, close), the game is told,
	 * then the new screen becomes the base group and opens. Going to the screen already shown does
	 * nothing unless force is set, which reopens it.
	 */
	public void transitionTo(EngineController.EngineStateType stateType, boolean force) {
		ScreenBase target = engine.game.getScreen(stateType);
		ScreenBase current = engine.state.getScreen();
		if (target == null) {
			SmartLog.log("TransitionManager transitionTo: no screen for " + stateType.name());
			return;
		}
		// Same screen and same state type is a no-op unless forced. The same screen under a
		// different type still goes through.
		if (target == current && engine.state.stateType == stateType && !force) {
			return;
		}
		SmartLog.log("TransitionManager transitionTo: " + stateType.name());
		// The old screen gets preclose before the game is told and close after. Neither is called
		// when the target is the current screen, so a forced reopen only calls open.
		if (current != null && current != target) {
			current.preclose();
		}
		engine.game.onScreenTransition(stateType);
		if (current != null && current != target) {
			current.close();
		}
		// Only consecutive repeats collapse: A, A records one entry, but A, B, A records three.
		if (history.isEmpty() || history.get(history.size() - 1) != stateType) {
			history.add(stateType);
		}
		// The type is passed explicitly, so no screen-to-type lookup happens.
		engine.state.setBaseGroup(target, stateType);
		// Colours are set after the state type and before open, so the screen opens with them.
		engine.specializer.setColorsBasedOnStateSeed();
		target.open();
	}

	/** The login screens are left behind for good once the home screen is up. */
	public void removeLoginStates() {
		// Walks backward so removing an entry does not shift the ones still to check.
		for (int i = history.size() - 1; i >= 0; i--) {
			EngineController.EngineStateType t = history.get(i);
			if (t == EngineController.EngineStateType.LOGIN_WAIT || t == EngineController.EngineStateType.LOGIN_MAIN
					|| t == EngineController.EngineStateType.LOGIN_TYPE || t == EngineController.EngineStateType.LOGIN_EXISTING
					|| t == EngineController.EngineStateType.AVATAR_BIRTHDAY
					|| t == EngineController.EngineStateType.USERNAME_SELECTION) {
				history.remove(i);
			}
		}
	}

	public void setReportTarget(ReportFragment.ReportTarget target) {
		reportTarget = target;
	}

	public ReportFragment.ReportTarget getReportTarget() {
		return reportTarget;
	}

	public void setHideTarget(ReportFragment.ReportTarget target) {
		hideTarget = target;
	}

	public ReportFragment.ReportTarget getHideTarget() {
		return hideTarget;
	}

	/** The user the next profile opens on. */
	public void setFocusUserNext(UserCG user) {
		focusUserNext = user;
	}

	/**
	 * Counts a fading fragment open; every OPENS_PER_INTERSTITIAL-th one shows an interstitial when
	 * ads are enabled. True when one was asked to show.
	 */
	public boolean checkInterstitialShow() {
		// Opens while an interstitial shows are not counted. The 8th counted open shows one and
		// resets the count to 0.
		if (!engine.devManager.adsEnabled || interstitialShowing) {
			return false;
		}
		opensSinceInterstitial++;
		if (opensSinceInterstitial >= OPENS_PER_INTERSTITIAL) {
			opensSinceInterstitial = 0;
			interstitialShowing = true;
			engine.actionResolver.showInterstitialAd();
			return true;
		}
		return false;
	}

	/** The platform closed the interstitial. */
	public void setInterstitialFinished() {
		interstitialShowing = false;
	}

	/** A push asked for a private-message thread; opened once the home screen is up. */
	public void schedulePMView(int userIdOther) {
		pendingPMUserId = userIdOther;
	}

	/** An app link asked for a wall post; kept until the home screen is up and its board is known. */
	public void schedulePostDeeplink(int wallId, int threadId, int postId) {
		// A post schedule leaves threadDeeplinkPending as it was; openDeeplink prefers the post
		// when both are set.
		pendingThreadWallId = wallId;
		pendingThreadId = threadId;
		pendingPostId = postId;
		postDeeplinkPending = true;
	}

	/** An app link asked for a wall thread; kept until the home screen is up and its board is known. */
	public void scheduleThreadDeeplink(int wallId, int threadId) {
		pendingThreadWallId = wallId;
		pendingThreadId = threadId;
		threadDeeplinkPending = true;
	}

	public boolean isThreadDeeplinkPending() {
		return threadDeeplinkPending;
	}

	public boolean isPostDeeplinkPending() {
		return postDeeplinkPending;
	}

	/** Marks the pending thread/post deeplink as handled. */
	public void clearDeeplink() {
		threadDeeplinkPending = false;
		postDeeplinkPending = false;
	}

	/** Runs scheduled views once the home screen exists. Render thread. */
	public void update(float delta) {
		if (engine.game == null || !engine.game.isHomeScreenInitialized()) {
			return;
		}
		// Copied and reset before opening so the next frame does not open it again.
		if (pendingPMUserId >= 0) {
			int userId = pendingPMUserId;
			pendingPMUserId = -1;
			engine.game.openPMThread(userId);
		}
		// Waits, rechecked each frame, until the board's group is known. getRoomGroup asks the
		// server once meanwhile.
		if ((threadDeeplinkPending || postDeeplinkPending) && engine.roomManager.getRoomGroup(pendingThreadWallId) != null) {
			openDeeplink();
		}
	}

	/**
	 * Opens the linked thread (or post) on its board: the wall screen comes up with them in focus and
	 * the wall overview shows the thread's posts.
	 */
	void openDeeplink() {
		// Read before clearDeeplink clears it. Both flags are cleared before opening so update()
		// does not repeat the link.
		boolean post = postDeeplinkPending;
		clearDeeplink();
		// Thread, wall and post are built from ids alone; no other fields are set.
		WallThread thread = new WallThread(engine);
		thread.setId(pendingThreadId);
		RoomCG wall = new RoomCG(engine);
		wall.setId(pendingThreadWallId);
		thread.setWall(wall);
		if (post) {
			WallPost wallPost = new WallPost(engine);
			wallPost.setId(pendingPostId);
			wallPost.setThread(thread);
			engine.game.onWallPostClicked(wallPost);
		} else {
			// The focus group is set before the transition so the wall screen opens on it.
			engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(pendingThreadWallId));
			transitionTo(EngineController.EngineStateType.WALL, false);
			engine.game.onThreadClicked(thread, engine.width / 2, engine.height / 2, 0, 0);
		}
	}
}
