package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.briradex.engine.network.PrefType;

/**
 * The user's settings and the counters behind the reminder popups. Everything is kept in the
 * libGDX preferences named PREFS_NAME; on Android these are the SharedPreferences of that name,
 * so the background services (MessageReceivingService, TimedMessageService) read the same keys.
 */
public class UserPrefs {

	/**
	 * The stored settings and counters live under this exact name; a different string would start
	 * from empty settings.
	 */
	public static final String PREFS_NAME = "com.drarora.chat.rooms.test.prefsGeneral";

	/**
	 * Milliseconds, as longs, so they compare directly with System.currentTimeMillis(). For
	 * example, 2 * DAY is 172,800,000.
	 */
	static final long HOUR = 60L * 60L * 1000L;
	static final long DAY = 24L * HOUR;

	/** Fading fragment opens between two review reminders, and the most reminders ever shown. */
	static final int REVIEW_OPENS = 40;
	static final int REVIEW_MAX_SHOWS = 5;
	/** Fading fragment opens between two Facebook invite reminders. */
	static final int FB_INVITE_OPENS = 60;
	/** Fading fragment opens between two upgrade reminders. */
	static final int UPGRADE_OPENS = 25;

	EngineController engine;
	Preferences prefs;

	/** 0 for a plain user; 1 and above unlock the moderator tools (set from the login answer). */
	public int moderatorLevel;

	public UserPrefs(EngineController engine) {
		this.engine = engine;
		moderatorLevel = 0;
	}

	/**
	 * The preferences are opened on first use, since the engine (and this object) can be built
	 * before libGDX has set Gdx.app.
	 */
	Preferences getPrefs() {
		if (prefs == null) {
			prefs = Gdx.app.getPreferences(PREFS_NAME);
		}
		return prefs;
	}

	/**
	 * Stored under prefType.name(). Notifications and vibration are on until turned off (the
	 * services read them with true as default); the other settings start off.
	 */
	public boolean getTogglableSetting(PrefType prefType) {
		return getPrefs().getBoolean(prefType.name(), getDefault(prefType));
	}

	public void toggleSetting(PrefType prefType) {
		// Reads with the same default as the getter, so the first toggle of PM_NOTIFICATION or
		// VIBRATION turns it off.
		boolean value = !getTogglableSetting(prefType);
		getPrefs().putBoolean(prefType.name(), value);
		// Flushed at once so the new value is on storage before anything else reads the
		// preferences.
		getPrefs().flush();
		SmartLog.log("UserPrefs toggleSetting " + prefType.name() + " -> " + value);
	}

	private static boolean getDefault(PrefType prefType) {
		// Keep this in step with the true default the services read these keys with, or the app
		// and the services would disagree on a fresh install.
		return prefType == PrefType.PM_NOTIFICATION || prefType == PrefType.VIBRATION;
	}

	/**
	 * Records the time of a sign-in as "lastLogin" (ms since the epoch). TimedMessageService
	 * reads it to tell how long the user has been away.
	 */
	public void recordLogin() {
		// Uses the device clock, so a changed clock shifts how long the user seems away.
		getPrefs().putLong("lastLogin", System.currentTimeMillis());
		getPrefs().flush();
	}

	/** Keeps the account of a successful email sign-in, so the next start signs in by itself. */
	public void storeAccount(String username, String password) {
		// A later sign-in overwrites both values.
		getPrefs().putString("username", username);
		getPrefs().putString("password", password);
		getPrefs().flush();
	}

	/** The stored username, or "" when no account was stored. */
	public String getStoredUsername() {
		return getPrefs().getString("username", "");
	}

	public String getStoredPassword() {
		return getPrefs().getString("password", "");
	}

	/**
	 * True while this build shows ads, which the upgrade offers to remove ("Ad Free" menu entry,
	 * upload-picture upgrade popup).
	 */
	public boolean shouldShowUpgradeRequest() {
		// Without a devManager, no upgrade request is shown.
		return engine.devManager != null && engine.devManager.adsEnabled;
	}

	/**
	 * Called on every fading fragment open, before the other reminder checks: counts the open,
	 * then answers true at most every REVIEW_OPENS opens and two days apart, REVIEW_MAX_SHOWS times
	 * in all. A true answer is recorded as shown.
	 */
	public boolean checkShouldShowReviewReminder() {
		// This is the only place fragmentOpens grows. The invite and upgrade checks read the count
		// as left here, so this must run first on each open.
		int opens = getPrefs().getInteger("fragmentOpens", 0) + 1;
		getPrefs().putInteger("fragmentOpens", opens);
		boolean show = false;
		int shows = getPrefs().getInteger("reviewReminderShows", 0);
		// On a fresh install reviewReminderTime is 0, so only the open count holds the first
		// reminder back. With no earlier show, the first comes at open 40; after a show at open
		// 40, the next comes no sooner than open 80 and two days later.
		if (shows < REVIEW_MAX_SHOWS
				&& opens - getPrefs().getInteger("reviewReminderOpens", 0) >= REVIEW_OPENS
				&& System.currentTimeMillis() - getPrefs().getLong("reviewReminderTime", 0) >= 2 * DAY) {
			show = true;
			getPrefs().putInteger("reviewReminderShows", shows + 1);
			getPrefs().putInteger("reviewReminderOpens", opens);
			getPrefs().putLong("reviewReminderTime", System.currentTimeMillis());
		}
		// Flushed even when nothing is shown, so the open count survives a restart.
		getPrefs().flush();
		return show;
	}

	/**
	 * For users signed in with Facebook who have not invited anyone yet: true at most every
	 * FB_INVITE_OPENS fragment opens and a week apart. A true answer is recorded as shown.
	 */
	public boolean shouldShowFacebookInvite() {
		// Checked first, so users who have invited never reach the counters.
		if (getPrefs().getBoolean("hasInvited", false)) {
			return false;
		}
		if (engine.connectionManager == null || !engine.connectionManager.hasFbAuthOrLink()) {
			return false;
		}
		int opens = getPrefs().getInteger("fragmentOpens", 0);
		// Nothing is recorded on a false answer. With the defaults of 0, the first invite can come
		// at open 60.
		if (opens - getPrefs().getInteger("fbInviteReminderOpens", 0) >= FB_INVITE_OPENS
				&& System.currentTimeMillis() - getPrefs().getLong("fbInviteReminderTime", 0) >= 7 * DAY) {
			getPrefs().putInteger("fbInviteReminderOpens", opens);
			getPrefs().putLong("fbInviteReminderTime", System.currentTimeMillis());
			getPrefs().flush();
			return true;
		}
		return false;
	}

	/** Remembers that the user has invited friends, which ends the Facebook invite reminders. */
	public void setHasInvited() {
		getPrefs().putBoolean("hasInvited", true);
		getPrefs().flush();
	}

	/**
	 * While shouldShowUpgradeRequest holds: true at most every UPGRADE_OPENS fragment opens and a
	 * day apart. A true answer is recorded and moves getWhichUpgradeToShow to the other message.
	 */
	public boolean checkShouldShowUpgradeReminder() {
		if (!shouldShowUpgradeRequest()) {
			return false;
		}
		int opens = getPrefs().getInteger("fragmentOpens", 0);
		if (opens - getPrefs().getInteger("upgradeReminderOpens", 0) >= UPGRADE_OPENS
				&& System.currentTimeMillis() - getPrefs().getLong("upgradeReminderTime", 0) >= DAY) {
			getPrefs().putInteger("upgradeReminderOpens", opens);
			getPrefs().putLong("upgradeReminderTime", System.currentTimeMillis());
			// Only this count moves getWhichUpgradeToShow.
			getPrefs().putInteger("upgradeReminderShows", getPrefs().getInteger("upgradeReminderShows", 0) + 1);
			getPrefs().flush();
			return true;
		}
		return false;
	}

	/** 0 or 1: the two upgrade messages take turns, starting with 0 on the first reminder. */
	public int getWhichUpgradeToShow() {
		int shows = getPrefs().getInteger("upgradeReminderShows", 0);
		// Shows 1, 2, 3, 4 give 0, 1, 0, 1. With no show yet, the answer is 0 as well.
		return shows > 0 ? (shows - 1) % 2 : 0;
	}

	/** The message sent with a Facebook invite to one friend: the share text and the app link. */
	public String getFacebookInviteIndividualString() {
		String link = engine.specializer != null && engine.specializer.linkForSharing != null
				? engine.specializer.linkForSharing : "";
		// With no specializer or link, the share text is sent alone.
		return engine.languageManager.getLang("SHARE_SMS_LANGUAGE") + link;
	}

	/** Set once the board content rules were agreed to (before the first tile, post or response). */
	public boolean getHasAgreedToWallContentTerms() {
		return getPrefs().getBoolean("agreedWallContentTerms", false);
	}

	public void setHasAgreedToWallContentTerms(boolean agreed) {
		getPrefs().putBoolean("agreedWallContentTerms", agreed);
		getPrefs().flush();
	}

	public boolean getHasAgreedToProfilePhotoTerms() {
		return getPrefs().getBoolean("agreedProfilePhotoTerms", false);
	}

	public void setHasAgreedToProfilePhotoTerms(boolean agreed) {
		getPrefs().putBoolean("agreedProfilePhotoTerms", agreed);
		getPrefs().flush();
	}

	/** Whether the user accepted the chat rules (asked before the first chat line goes out). */
	public boolean getHasAgreedToChatRules() {
		return getPrefs().getBoolean("agreedChatRules", false);
	}

	public void setHasAgreedToChatRules(boolean agreed) {
		getPrefs().putBoolean("agreedChatRules", agreed);
		getPrefs().flush();
	}

	/** Whether achievements may be posted to the user's Facebook wall; off until allowed. */
	public boolean getAllowFacebookWallPosts() {
		return getPrefs().getBoolean("allowFacebookWallPosts", false);
	}
}
