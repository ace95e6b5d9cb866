/*
 * Robolectric tests that start MainActivity through a Harness and check how the engine works with
 * outside services. They cover store purchases, Facebook login and invites, app links into boards
 * and posts, the push id, notifications, share, rate and SMS intents, the keyboard bridge, ads,
 * tracking and the background reminder alarm. Each test first calls start or startSignedIn, which
 * builds a fresh Harness and keeps its activity's EngineController in the fields the test body
 * reads. Work the engine queues for its render loop only runs once frames are pumped or home() is
 * reached, so most assertions follow such a step.
 */
package com.briradex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.FurryFandomApp.R;
import com.badlogic.gdx.Gdx;
import com.briradex.android.util.IabHelper;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.input.InputCallback;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.NetManager;
import com.briradex.engine.orm.GraphUserNq;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.ThreadFeatureImage;
import com.drarora.GameProvider;
import com.drarora.ui.fragments.FriendsFragment;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntegrationsTest {
	/**
	 * Replaced by each start call, so nothing carries over from an earlier test.
	 */
	private Harness harness;
	private EngineController engine;

	/**
	 * Starts with no stored account, so the app stays on the sign-in path.
	 */
	private void start(Intent intent) {
		harness = new Harness(intent);
		engine = harness.activity.engine;
	}

	/** Starts with the server stand-in's sample account stored, so the start signs in by itself. */
	private void startSignedIn(Intent intent) {
		// Signs in as the sample user "sam", and the intent is delivered as the launch intent,
		// which lets app-link tests start from a link.
		harness = Harness.signedIn("sam", "sample1", intent);
		engine = harness.activity.engine;
	}

	/**
	 * Scans every ShadowLog entry so far for a substring and skips entries with a null message;
	 * the log accumulates, so a match can come from any earlier step of the same test.
	 */
	private boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg != null && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the SKU and the product flag are set, which is all the purchase paths under test read
	 * here.
	 */
	private StoreManager.StorePurchasable purchasable(String sku) {
		StoreManager.StorePurchasable p = new StoreManager.StorePurchasable();
		p.gp_sku = sku;
		p.is_product = true;
		return p;
	}

	@Test
	public void itemMarkedOwnedBeforeTheStartReachesTheStoreOnceTheHomeScreenIsUp() {
		// Marking the SKU owned before the activity exists lets the startup inventory query find
		// it, and the asserts show it is queued (size 1) rather than delivered, then handed to
		// StoreManager once home() runs, after which the intended purchase is cleared and the
		// queue is empty.
		IabHelper.markOwnedForTest(IabHelper.ITEM_TYPE_INAPP, "coins_test");
		startSignedIn(new Intent());
		assertEquals(1, harness.activity.queuedGooglePlayPurchaseItems.size());
		assertNotNull(harness.activity.mBroadcastReceiver);
		engine.storeManager.setIntendedPurchase(purchasable("coins_test"));
		harness.home();
		assertTrue(logged("StoreManager onFoundInventoryItemGooglePlay sku: coins_test"));
		assertNull(engine.storeManager.getIntendedPurchase());
		assertTrue(harness.activity.queuedGooglePlayPurchaseItems.isEmpty());
		assertFalse(harness.activity.currentlyPreconsumingProductGp);
	}

	@Test
	public void vipBuyEndsUnpaidRemovesTheOverlayAndGrantsNothing() {
		start(new Intent());
		// vip_month was never marked owned, so the purchase ends in an IAB error; unlike the owned
		// case, the intended purchase is kept and no inventory item is reported.
		engine.storeManager.attemptPurchase(purchasable("vip_month"));
		harness.frames(3);
		assertTrue(logged("GP IAB Error: Error purchasing"));
		assertFalse(engine.isWaitingOverlay());
		assertFalse(logged("onFoundInventoryItemGooglePlay"));
		assertEquals("vip_month", engine.storeManager.getIntendedPurchase().gp_sku);
	}

	@Test
	public void facebookLoginEndsCancelledAndShareAndInviteCannotShow() {
		start(new Intent());
		// An overlay is started first, so the test can check that the cancelled login takes it
		// down again.
		engine.startWaitingOverlay("signing in");
		engine.actionResolver.signUpFacebook();
		harness.frames(3);
		assertEquals("facebook action cancelled", ShadowToast.getTextOfLatestToast());
		assertFalse(engine.isWaitingOverlay());

		// After the cancelled login, share and invite start no activity; the frame-id check shows
		// at least three frames still ran, so neither call stopped the loop.
		engine.actionResolver.shareLink("https://example.org/x", "", "Title", "Text", false);
		engine.actionResolver.doInviteFriend("123");
		long frame = Gdx.graphics.getFrameId();
		harness.frames(3);
		assertNull(shadowOf(harness.activity).getNextStartedActivity());
		assertTrue(Gdx.graphics.getFrameId() >= frame + 3);
	}

	@Test
	public void facebookInviteSendsARequestToTheFriendPickedInTheList() {
		startSignedIn(new Intent());
		harness.home();
		final String[] to = new String[1];
		// This dialog's canShow reads the request's private "to" field and returns false, so the
		// recipient is recorded and no dialog is shown.
		harness.activity.facebookHelper.requestDialog = new GameRequestDialog(harness.activity) {
			@Override
			public boolean canShow(GameRequestContent content) {
				to[0] = Harness.field(content, "to");
				return false;
			}
		};
		// A single friend with facebookId fb-77 is fed straight into the friends list, so the
		// first row in the invite list is Ann.
		GraphUserNq ann = new GraphUserNq();
		ann.name = "Ann";
		ann.facebookId = "fb-77";
		engine.initializer.initFriendsList(Arrays.asList(ann));
		engine.game.openFragment(EngineController.FragmentStateType.FRIENDS, false);
		// Forty frames let the fragment open before it is tapped; the taps then open the third
		// tab, the Facebook invite, the first row and send, in that order.
		harness.frames(40);
		FriendsFragment friends = (FriendsFragment) engine.game.getFragment(EngineController.FragmentStateType.FRIENDS);
		harness.tap(friends.tab3);
		harness.tap(friends, "inviteFacebook");
		harness.tap(Harness.<List<Button>>field(friends, "rows").get(0));
		harness.tap(friends, "inviteSend");
		assertEquals("fb-77", to[0]);
	}

	@Test
	public void appLinkToAThreadOpensItsNamedBoardWhereANewTileIsStoredOnceTheHomeScreenIsUp() {
		// The link names thread 2 (tid.2); the extra marks the intent as coming from a browser.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/t/chat-wid.2-tid.2-"));
		link.putExtra("com.android.browser.application_id", "browser");
		startSignedIn(link);
		// The link stays pending while the home screen is not yet initialized; home() resolves it
		// and clears the pending flag.
		assertTrue(engine.transitionManager.isThreadDeeplinkPending());
		assertFalse(engine.game.isHomeScreenInitialized());

		harness.home();
		GameProvider game = (GameProvider) engine.game;
		assertEquals(EngineController.EngineStateType.WALL, engine.state.stateType);
		assertEquals("Viewing Music board", engine.alertManager.getLastAlert());
		assertEquals(2, engine.wallManager.getFocusWallThread().getId());
		assertEquals("Song of the day", engine.wallManager.getFocusWallThread().getName());
		assertEquals("Post one song you like.", engine.wallManager.getFocusWallThread().getMessage());
		assertEquals("Anything by the Beatles.", engine.wallManager.getFocusWallThread().getPosts().get(0).getMessage());
		assertTrue(engine.fragmentManager.fragments.contains(game.wallOverviewFragment));
		assertFalse(engine.transitionManager.isThreadDeeplinkPending());
		// the favourite board carries its id
		assertEquals(1, engine.initializer.getSelf().favorites.get(0).getId());

		// Tab 1 lists all threads, whose last active order id starts at 0.
		harness.tap(game.wallOverviewFragment.tab1);
		assertEquals(0, game.wallOverviewFragment.allThreadsTable.getLastActiveOrderId());
		// Content terms are agreed first, so the create tap runs in the agreed state.
		engine.userPrefs.setHasAgreedToWallContentTerms(true);
		harness.tap(game.wallOverviewFragment.create);
		game.newThreadFragment.titleField.setContent("Linked tile");
		game.newThreadFragment.messageField.setContent("Hello music");
		harness.tap(game.newThreadFragment.submit);
		// Thirty frames let the submit reach the server, which stores the new thread under the
		// focused board's group, "Music".
		harness.frames(30);
		assertEquals("Music", Harness.server("threads").get(0).get("group"));
		assertEquals("Linked tile", Harness.server("threads").get(0).get("name"));
	}

	@Test
	public void appLinkToAPostOpensItsBoardOnThatPostAndALinkToAnotherTilesPostShowsThatTileWithItsPicture() {
		// Links to post 3 in thread 2; after home() the board and the post are both focused.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/p/x-wid.2-tid.2-pid.3-"));
		link.putExtra("com.android.browser.application_id", "browser");
		startSignedIn(link);
		harness.home();
		assertEquals(EngineController.EngineStateType.WALL, engine.state.stateType);
		assertEquals("Music", engine.wallManager.getFocusRoomGroup().getName());
		assertEquals(3, engine.wallManager.getFocusWallPost().getId());
		assertEquals(2, engine.wallManager.getFocusWallThread().getId());
		assertFalse(engine.transitionManager.isPostDeeplinkPending());
		// Thread 2 has no feature picture, unlike the Welcome thread linked next.
		assertNull(engine.wallManager.getFocusWallThread().getThreadFeatureImage());

		// a link to a post on the Welcome tile while the Music tile's posts show
		link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/p/x-wid.1-tid.1-pid.2-"));
		link.putExtra("com.android.browser.application_id", "browser");
		// A second link arrives while the app is already on the wall, so it comes through
		// onNewIntent rather than the start.
		harness.activity.onNewIntent(link);
		harness.frames(30);
		assertEquals("Welcome", engine.wallManager.getFocusWallThread().getName());
		assertEquals(2, engine.wallManager.getFocusWallPost().getId());
		// Reads the overview fragment's private post list; the linked post is the second one,
		// index 1.
		List<WallPost> shown = Harness.field(((GameProvider) engine.game).wallOverviewFragment, "posts");
		assertEquals("Hello from kim!", shown.get(1).getMessage());
		// the linked tile's picture comes with its posts and loads as a board tile's does
		ThreadFeatureImage picture = engine.wallManager.getFocusWallThread().getThreadFeatureImage();
		assertEquals("roomGroup/lounge.png", picture.getImageName());
		// More frames let the feature picture download and load as a texture.
		harness.frames(30);
		assertTrue(picture.isLoaded && picture.texture != null);
		// The first entry of picPosts is null.
		assertNull(Harness.<List<Object>>field(((GameProvider) engine.game).wallOverviewFragment, "picPosts").get(0));
	}

	@Test
	public void thePushIdTheDeviceStoredReachesTheServerOnceSignedIn() {
		// The registration id is written into the prefs file before the activity starts, so the
		// start finds it and, once signed in, sends it; the server's user record keeps it under
		// the CMD_SET_GCM_REG_ID key.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.drarora.chat.rooms.test.snsPrefs", Context.MODE_PRIVATE).edit()
				.putString("gcmRegId", "reg-42").commit();
		startSignedIn(new Intent());
		harness.home();
		assertEquals("reg-42", Harness.server("users").get(0).get(NetManager.CMD_SET_GCM_REG_ID));
	}

	@Test
	public void pmNotificationTappedInTheBackgroundOpensThatThreadOnResume() {
		startSignedIn(new Intent());
		harness.home();
		// With the activity paused, the tap's extras are held in scheduledIntakeExtras, and
		// onResume takes them out (null again) and acts on them.
		harness.activity.onPause();
		Intent tap = new Intent(harness.activity, MainActivity.class);
		tap.putExtra("pm_goal", true);
		// The user id arrives as the string "42" and is read back as the number 42.
		tap.putExtra("user_id_other", "42");
		harness.activity.onNewIntent(tap);
		assertNotNull(harness.activity.scheduledIntakeExtras);

		harness.activity.onResume();
		assertNull(harness.activity.scheduledIntakeExtras);
		harness.frames(5);
		assertEquals(42, engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUserId());
		assertTrue(engine.fragmentManager.fragments.contains(((GameProvider) engine.game).privateMessagesFragment));
	}

	@Test
	public void noNotificationIsPostedWhileMainActivityIsInFront() {
		start(new Intent());
		// The same push broadcast is sent twice; it is only posted as a notification after onPause
		// has moved the activity out of the front.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("from", "sender");
		push.putExtra("type", "general");
		push.putExtra("forceTitle", "T");
		push.putExtra("forceMessage", "M");
		NotificationManager manager = (NotificationManager) harness.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		harness.activity.sendBroadcast(push);
		// Idling the main looper runs the broadcast receiver before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(manager).getNotification(R.string.notification_number));

		harness.activity.onPause();
		harness.activity.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(manager).getNotification(R.string.notification_number));
	}

	@Test
	public void shareRatePolicyDownloadAndSmsLinksStartTheirActivities() {
		start(new Intent());
		engine.specializer.linkForSharing = "https://example.org/get";
		engine.actionResolver.startShare("Come chat", "Title");
		// The started intent is a chooser, so the actual share intent is read from its
		// EXTRA_INTENT.
		Intent share = shadowOf(harness.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Title Come chat\nhttps://example.org/get", share.getStringExtra(Intent.EXTRA_TEXT));

		engine.actionResolver.startRate();
		assertEquals(engine.specializer.deeplinkForRating, shadowOf(harness.activity).getNextStartedActivity().getDataString());
		engine.actionResolver.goToPolicyLink("https://example.org/policy");
		assertEquals("https://example.org/policy", shadowOf(harness.activity).getNextStartedActivity().getDataString());
		// The argument is appended to the download link, so the data string ends with "&x=1".
		engine.actionResolver.goToDownloadLink("&x=1");
		assertTrue(shadowOf(harness.activity).getNextStartedActivity().getDataString().endsWith("&x=1"));

		// The SMS goes to an "sms:" uri with the number, and its body ends with the sharing link.
		engine.actionResolver.sendSms("5551234");
		Intent sms = shadowOf(harness.activity).getNextStartedActivity();
		assertEquals("sms:5551234", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("https://example.org/get"));
	}

	@Test
	public void keyboardBridgeFeedsTheFocusedFieldPastesAndSubmitsOnEnter() {
		start(new Intent());
		final boolean[] submitted = new boolean[1];
		// The field is built directly rather than found on a screen; it accepts paste, and its
		// callback flags the submit.
		InputField field = new InputField(engine);
		field.setTakesPaste(true);
		field.registerCallback(new InputCallback() {
			@Override
			public void onSubmit() {
				submitted[0] = true;
			}
		});
		// Giving focus raises the soft keyboard through the InputMethodManager.
		field.giveFocus();
		InputMethodManager imm = (InputMethodManager) harness.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		// Text typed into the activity's inputTaker only reaches the field on its next
		// updateInput.
		harness.activity.inputTaker.setText("hello");
		field.updateInput(0, false);
		assertEquals("hello", field.getContent());

		ClipboardManager clipboard = (ClipboardManager) harness.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard text " there" is appended to "hello", giving "hello there", and the result
		// is written back into inputTaker too.
		clipboard.setPrimaryClip(ClipData.newPlainText("", " there"));
		engine.inputManager.requestPaste();
		field.updateInput(0, false);
		assertEquals("hello there", field.getContent());
		assertEquals("hello there", harness.activity.inputTaker.getText().toString());

		// The Done editor action is picked up as a submit on the next updateInput.
		harness.activity.inputTaker.onEditorAction(EditorInfo.IME_ACTION_DONE);
		field.updateInput(0, false);
		assertTrue(submitted[0]);
	}

	@Test
	public void adsRunWithoutAnAdStayOffWhenDisabledAndTrackingReachesTheTracker() {
		start(new Intent());
		// With ads enabled but no interstitial loaded, showing one only gives the not-ready toast.
		engine.devManager.adsEnabled = true;
		engine.actionResolver.loadBannerAd();
		engine.actionResolver.showInterstitialAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Interstitial ad was not ready to be shown.", ShadowToast.getTextOfLatestToast());

		// With ads disabled, neither call gives a toast, and asking for the banner to show leaves
		// the AdView GONE.
		engine.devManager.adsEnabled = false;
		ShadowToast.reset();
		engine.actionResolver.showInterstitialAd();
		engine.actionResolver.setAdVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertEquals(View.GONE, findAdView(harness.activity.layout).getVisibility());

		engine.actionResolver.trackScreen("HOME_SCREEN");
		engine.actionResolver.trackEvent("cat", "act", "lab");
		// The tracker keeps the last screen name, and each event hit stores its action under
		// "&ea".
		assertEquals("HOME_SCREEN", harness.activity.consolidatedTracker.screenName);
		assertEquals("act", harness.activity.consolidatedTracker.hits.get(harness.activity.consolidatedTracker.hits.size() - 1).get("&ea"));
	}

	/**
	 * Searches only the direct children of the group and returns the first AdView, or null if
	 * there is none.
	 */
	private AdView findAdView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof AdView) {
				return (AdView) group.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void goingToTheBackgroundSetsTheReminderWhichNotifiesAfterThreeDaysAway() {
		startSignedIn(new Intent());
		harness.home();
		harness.activity.onPause();
		harness.activity.onStop();
		// Pausing and stopping schedules one alarm; the delta of 60000 ms allows for time passing
		// between scheduling and the check.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) harness.activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60000);
		// three days on, the service the alarm starts finds the last sign-in that long ago
		Harness.prefs().edit().putLong("lastLogin", Harness.prefs().getLong("lastLogin", 0) - 3 * AlarmManager.INTERVAL_DAY - 1).commit();
		// The service is built from the intent inside the alarm's PendingIntent, and create alone
		// posts the reminder under id R.string.notification_number.
		Robolectric.buildService(TimedMessageService.class, shadowOf(alarm.operation).getSavedIntent()).create();
		NotificationManager manager = (NotificationManager) harness.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(manager).getNotification(R.string.notification_number);
		assertEquals(harness.activity.getString(R.string.reminder_title), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(harness.activity.getString(R.string.reminder_text), n.extras.getString(Notification.EXTRA_TEXT));
	}
}
