/*
 * Robolectric tests of the app's Android services. Push broadcasts are sent through push, and the
 * notification they post is read back from the notification manager. The message receiving, asset
 * clearing and timed message services are run directly. Before each test, local broadcasts are
 * reset. Settings written into GENERAL_PREFS turn private message notifications or vibration off,
 * and the tests check the effect.
 */
package com.briradex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.FurryFandomApp.R;
import com.briradex.engine.network.PrefType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AndroidServicesTest {
	private static final String GENERAL_PREFS = "com.drarora.chat.rooms.test.prefsGeneral";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clears the LocalBroadcastManager singleton, so an activity from an earlier test receives no
	 * broadcasts.
	 */
	@Before
	public void noActivityInFront() {
		Harness.freshLocalBroadcasts();
	}

	/**
	 * keyValues alternates key and value, so an odd count fails on keyValues[i + 1]. The result is
	 * the notification posted under id R.string.notification_number, or null when none was posted.
	 */
	private Notification push(String... keyValues) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("from", "sender");
		for (int i = 0; i < keyValues.length; i += 2) {
			intent.putExtra(keyValues[i], keyValues[i + 1]);
		}
		app.sendBroadcast(intent);
		// The receiver only runs once the main looper is idled, so without this call no
		// notification would be found yet.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(R.string.notification_number);
	}

	@Test
	public void generalPushPostsItsTitleTextAndLikedIcon() {
		Notification n = push("type", "general", "forceTitle", "Ann liked you!", "forceMessage", "Go see");
		assertEquals("Ann liked you!", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Go see", n.extras.getString(Notification.EXTRA_TEXT));
		// With forceTitle set, the liked icon is used; without a title, the next push gets the
		// chat icon.
		assertEquals(R.drawable.ic_notif_liked_sm, n.getSmallIcon().getResId());
		n = push("type", "general", "forceMessage", "No title");
		assertEquals("No title", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_notif_chat_sm, n.getSmallIcon().getResId());
	}

	@Test
	public void pmPushOpensMainActivityOnThePrivateMessage() {
		Notification n = push("type", "pm", "user_id_other", "0042", "forceTitle", "Bob", "forceMessage", "hi");
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("pm_goal", false));
		// The sender id "0042" reaches the opening intent as "42", with its leading zeros dropped.
		assertEquals("42", open.getStringExtra("user_id_other"));
		assertEquals(R.drawable.ic_notif_chat_sm, n.getSmallIcon().getResId());
	}

	@Test
	public void defaultMessagePostsTheAlertBetweenHashes() {
		// The default extra splits on '#': the piece after the first '#' is the title and the next
		// piece is the text.
		Notification n = push("default", "x#Hello#Body text#");
		assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Body text", n.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void pushesAreNotPostedWhenPrivateMessageNotificationsAreOff() {
		// commit writes the setting at once, so it is in place before the push. With
		// PM_NOTIFICATION off, general pushes are not posted either.
		app.getSharedPreferences(GENERAL_PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean(PrefType.PM_NOTIFICATION.name(), false).commit();
		assertNull(push("type", "general", "forceTitle", "T", "forceMessage", "M"));
		assertNull(push("type", "pm", "user_id_other", "7", "forceTitle", "T", "forceMessage", "M"));
	}

	@Test
	public void pushesVibrateWhileVibrateNotificationsIsOnOnly() {
		// With vibration on, both kinds of push carry a five-entry vibrate pattern; once VIBRATION
		// is false, the pattern is null.
		assertEquals(5, push("type", "general", "forceTitle", "T", "forceMessage", "M").vibrate.length);
		assertEquals(5, push("type", "pm", "user_id_other", "7", "forceTitle", "T", "forceMessage", "M").vibrate.length);
		app.getSharedPreferences(GENERAL_PREFS, Context.MODE_PRIVATE).edit().putBoolean(PrefType.VIBRATION.name(), false).commit();
		assertNull(push("type", "general", "forceTitle", "T", "forceMessage", "M").vibrate);
		assertNull(push("type", "pm", "user_id_other", "7", "forceTitle", "T", "forceMessage", "M").vibrate);
	}

	@Test
	public void messageReceivingServiceRegistersForPushOnCreate() throws Exception {
		Robolectric.setupService(MessageReceivingService.class);
		SharedPreferences sns = app.getSharedPreferences("com.drarora.chat.rooms.test.snsPrefs", Context.MODE_PRIVATE);
		// The registration id may be stored later, so the test polls up to 100 times at 50 ms each
		// (about 5 s), idling the looper each round.
		for (int i = 0; i < 100 && !sns.contains("gcmRegId"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(sns.getString("gcmRegId", "").length() > 0);
		assertEquals(1, sns.getInt("versionCode", -1));
	}

	@Test
	public void assetClearingServiceDeletesFoldersOnlyPastTheLimit() throws Exception {
		File dir = new File(app.getCacheDir(), "assets1");
		dir.mkdirs();
		// A 2 MB file is written: the folder stays under a 5 MB limit and is deleted under a 1 MB
		// limit.
		FileOutputStream out = new FileOutputStream(new File(dir, "big.png"));
		out.write(new byte[2 * 1024 * 1024]);
		out.close();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(dir.getPath());

		Intent intent = new Intent(app, AssetClearingService.class);
		intent.putStringArrayListExtra("assetPaths", paths);
		intent.putExtra("maxMB", 5);
		// handleIntent runs the service's work on the test thread, so the folder check right after
		// it sees the result.
		Robolectric.buildIntentService(AssetClearingService.class, intent).create().handleIntent();
		assertTrue(dir.exists());

		intent.putExtra("maxMB", 1);
		Robolectric.buildIntentService(AssetClearingService.class, intent).create().handleIntent();
		assertFalse(dir.exists());
	}

	@Test
	public void timedMessageServiceSetsTheAlertAfterThreeDaysAway() {
		SharedPreferences prefs = app.getSharedPreferences(GENERAL_PREFS, Context.MODE_PRIVATE);
		long day = 24L * 60 * 60 * 1000;
		// A last login two days ago sets no alert, and four days ago sets it, so the limit lies
		// between two and four days.
		prefs.edit().putLong("lastLogin", System.currentTimeMillis() - 2 * day).commit();
		Robolectric.setupService(TimedMessageService.class);
		assertFalse(prefs.getBoolean("basicAlert", false));

		prefs.edit().putLong("lastLogin", System.currentTimeMillis() - 4 * day).commit();
		assertNotNull(Robolectric.setupService(TimedMessageService.class));
		assertTrue(prefs.getBoolean("basicAlert", false));
	}
}
