/*
 * Connects the engine's ActionResolver calls to Android. Each method casts the stored context to
 * MainActivity and then does one of three things: delegates to that activity or its engine, calls
 * the activity's Facebook or billing helper, or builds an Intent and starts it for result with a
 * fixed request code. Share, rate, link and SMS methods open ACTION_SEND choosers or ACTION_VIEW
 * and SENDTO intents, and several of them retry when ActivityNotFoundException is thrown. The ad
 * methods check the engine's devManager.adsEnabled flag before acting. Price lookup runs on an
 * AsyncTask, and asset cleanup is handed to AssetClearingService; many admin and platform hooks
 * have empty bodies here.
 */
package com.briradex.android;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallResponseAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.assets.CacheItem;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.interfacing.ActionResolver;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.orm.UserTrackerWrapper;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Although the class extends MainActivity, each method here reaches the running activity through
 * appContext rather than through its own inherited state.
 */
@SuppressLint("ValidFragment")
public class ActionResolverAndroid extends MainActivity implements ActionResolver {

	/**
	 * This must be the running MainActivity: almost every method casts it, so any other Context
	 * makes the first such call throw ClassCastException.
	 */
	Context appContext;
	SharedPreferences prefs;
	Handler uiThread = new Handler();

	public ActionResolverAndroid (Context context){
		this.appContext = context;
	}

	@Override
	public void startShare(String shareBody, String title){

		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The shared text is the title, a space, the body, a newline and the sharing link. For
		// example, title "Quiz" and body "Beat my score" give "Quiz Beat my score\n" followed by
		// the link, while the subject holds the title alone.
		String fullLink = shareBody + "\n" + ((MainActivity)appContext).engine.specializer.linkForSharing;
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, title + " " + fullLink);
		// Request code 1001 identifies this share in the activity's result callback;
		// shareLinkNonFB reuses the same code.
		sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((MainActivity)appContext).startActivityForResult(
				Intent.createChooser(sharingIntent, "Share via"), 1001);  

	}

	@Override
	public void startFollow(){

	}

	@Override
	public void startRate(){
        // The deeplink is tried first under request code 1003. Only when no installed app can
        // handle it does the catch below open linkForRating instead, so both paths report under
        // the same code.
        Uri uri = Uri.parse(((MainActivity)appContext).engine.specializer.deeplinkForRating);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ((MainActivity)appContext).startActivityForResult(goToMarket, 1003);
        } catch (ActivityNotFoundException e) {
            // no app handles the deeplink, fall back to the plain rating link
            Intent new2market = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(((MainActivity)appContext).engine.specializer.linkForRating));
            new2market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((MainActivity)appContext).startActivityForResult(new2market, 1003);
        }
	}

	/*
	 * Returns the email address provided by the activity
	 */
	@Override
	public String getEmail(){
		return ((MainActivity) appContext).getEmail();
	}
	/*
	 * Starts the facebook sign up
	 */
	@Override
	public void signUpFacebook(){
		((MainActivity) appContext).signUpFacebook();
	}		


	/*
	 * Invites a friend by facebook id
	 */
	@Override
	public void doInviteFriend(String facebookId){
		((MainActivity) appContext).inviteFriend(facebookId);
	}

	/*
	 * Shares the game on facebook when the user has a facebook auth or link
	 */
	@Override
	public void shareGame(String message){
        // Without a Facebook auth or link this call does nothing; shareAchievementManual uses the
        // opposite test.
        if (((MainActivity)appContext).engine.connectionManager.hasFbAuthOrLink()){
		    ((MainActivity) appContext).shareTheGame(message);
        }
	}

	/*
	 * Strips the fb/ prefix from the facebook id; the result is not used
	 */
	@Override
	public void getFacebookPicUrl(String facebookId){
		facebookId = facebookId.replace("fb/", "");
	}
	/*
	 * Retrieves the facebook profile pic bytes for the friend's facebook id
	 */
	@Override
	public void getFacebookPicBytes(String facebookId, CacheItem item){
		// Ids may arrive prefixed, so "fb/12345" becomes "12345"; String.replace removes every
		// occurrence of "fb/", not only a leading one.
		facebookId = facebookId.replace("fb/", "");
		((MainActivity) appContext).getPictureBytes(facebookId, item);
	}

	@Override
	public void getPhoneContacts(){
		((MainActivity) appContext).getContacts();
	}

	@Override
	public void sendSms(String message){
		// The message argument becomes the recipient (the scheme-specific part of the sms URI).
		// The body is the localized SHARE_SMS_LANGUAGE text with the sharing link appended
		// directly, with no separator.
		String link = ((MainActivity)appContext).engine.languageManager.getLang("SHARE_SMS_LANGUAGE") + ((MainActivity)appContext).engine.specializer.linkForSharing;
		try {
			// The invite reward is granted as soon as startActivityForResult returns, before
			// anything is sent; it is skipped only when the start throws.
			Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", message, null));
			smsIntent.putExtra("sms_body", link);
			((MainActivity)appContext).startActivityForResult(smsIntent, 1010);

			((MainActivity)appContext).engine.initializer.rewardForInvites();

		} catch (ActivityNotFoundException e) {
			// This fallback runs when no app handles the sms VIEW intent: an smsto SENDTO intent
			// with the MMS-SMS type under the same request code 1010. If that also fails, only an
			// analytics error event is tracked and no reward is given.
			try {
				Uri uri = Uri.parse("smsto:" + message);
				Intent smsToIntent = new Intent(Intent.ACTION_SENDTO, uri);
				smsToIntent.putExtra("sms_body", link);
				smsToIntent.setType("vnd.android-dir/mms-sms");
				((MainActivity)appContext).startActivityForResult(smsToIntent, 1010);

				((MainActivity)appContext).engine.initializer.rewardForInvites();

			} catch (ActivityNotFoundException e2) {
				((MainActivity) appContext).engine.actionResolver.trackEvent("error", "sms sharing error", e2.toString());
			}
		} catch(Exception ex){
			((MainActivity) appContext).engine.actionResolver.trackEvent("error", "sms sharing error", ex.toString());
		}
	}

	/*
	 * Sends an anaylytics event
	 */
	@Override
	public void trackEvent(String cat, String action, String label){
		((MainActivity) appContext).trackEventAnalytics(cat, action, label);
	}
	/*
	 * Sends an analytics screen notice
	 */
	@Override
	public void trackScreen(String scrName){
		((MainActivity) appContext).trackScreenAnalytics(scrName);
	}
	/*
	 * Toggles the dev view
	 */
	@Override
	public void toggleDevViewVisibiity(){
		((MainActivity) appContext).toggleDevView();
	}
	/*
	 * Checks the SNS registration ids
	 */
	@Override
	public void checkSnsReg(){
		((MainActivity) appContext).checkSnsRegIds();
	}
	/*
	 * Shares the achievement text via the system chooser when the user has no
	 * facebook auth or link
	 */
	@Override
	public void shareAchievementManual(String title, String blurb,
			String link) {
        // Only users without a Facebook auth or link get this chooser share; for everyone else the
        // method does nothing.
        if (!((MainActivity)appContext).engine.connectionManager.hasFbAuthOrLink()){
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The text is the blurb, a newline, a fixed invitation sentence and the configured
            // sharing link; the subject holds the title, and the chooser reports under request
            // code 1013.
            String fullLink = blurb + "\nPlay trivia with me! Get it here " + ((MainActivity)appContext).engine.specializer.linkForSharing;
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, fullLink);
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((MainActivity)appContext).startActivityForResult(
                    Intent.createChooser(sharingIntent, "Share via"), 1013);
        }
	}
	/*
	 * Checks the facebook wall post preference and facebook link; nothing is posted
	 */
	@Override
	public void shareAchievementAutomatic(String title, String blurb,
			String link) {
		if (((MainActivity)appContext).engine.userPrefs.getAllowFacebookWallPosts()){
            if (((MainActivity)appContext).engine.connectionManager.hasFbAuthOrLink()){

            }
        }
	}
	/*
	 * Sets the visibility of the banner ad, forced off when ads are disabled
	 */
	@Override
	public void setAdVisibility(boolean visible){
        // If reading devManager.adsEnabled throws, the exception is swallowed and the caller's
        // requested visibility is applied unchanged; only a readable false flag forces the ad
        // hidden.
        try {
            if (!((MainActivity) appContext).engine.devManager.adsEnabled){
                visible = false;
            }
        } catch (Exception er){

        }
		((MainActivity) appContext).doSetAdVisibility(visible);
	}
	/*
	 * Shows the interstitial ad unless ads are disabled
	 */
	@Override
	public void showInterstitialAd(){
        // Same pattern as setAdVisibility: a failure while reading the flag lets the interstitial
        // show, and only an explicit adsEnabled false suppresses it.
        try {
            if (!((MainActivity) appContext).engine.devManager.adsEnabled){
                return;
            }
        } catch (Exception er){

        }
		((MainActivity) appContext).showInterstitial();
	}

	/*
	 * Loads the next interstitial ad when ads are enabled
	 */
	@Override
	public void loadNextInterstitialAd(){
        // Unlike the two methods above, this has no try block, so an exception while reading the
        // flag reaches the caller.
        if (((MainActivity) appContext).engine.devManager.adsEnabled){
            ((MainActivity) appContext).loadInterstitial();
        }
    }

	/*
	 * Signs out of facebook
	 */
	@Override
	public void signOutFacebook(){
		((MainActivity) appContext).doSignOutFacebook();
	}

	@Override
	public void checkKeyboardHeight(){

	}

	/*
	 * Gives the engine the Android package name.
	 */
	@Override
	public String getAndroidPackageName(){
		return ((MainActivity) appContext).PACKAGE_NAME;
	}

	/*
	 * Attempts to purchase the item sku 
	 */
	@Override
	public void attemptPurchase(StoreManager.StorePurchasable purch){

		
		// Both sides of each test are string literals, so the first branch is never taken and the
		// purchase always goes to buyProductGooglePlay with the item's Google Play sku and
		// subscription flag.
		if ("google_play".equalsIgnoreCase("amazon")){

		} else if ("google_play".equalsIgnoreCase("google_play")){
			((MainActivity) appContext).buyProductGooglePlay(purch.gp_sku, purch.is_subscription); 
		}
	}
	@Override
	public void onEngineReadyForInventory(){
		((MainActivity) appContext).onEngineReadyForInventory();
	}

	@Override
	public void getSkuPrices(final String subsItem, final ArrayList<String> inappItems) {
		// The billing query runs in doInBackground, off the main thread; onPostExecute then passes
		// the helper's latest price wrappers to the store manager on the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// mError is "" on success and null after an exception, but it only appears in the
				// log line. onPostExecute reports prices in both cases, so a failed query delivers
				// whatever getLatestPriceWrappers already holds.
				String mError = "";

				try {
					((MainActivity) appContext).mHelper.getPricesDev2(appContext.getPackageName(), subsItem, inappItems);
				} catch (Exception e) {
					Log.e("GUM", "getSkuPrices ERROR " + e.getCause());
					mError = null;
				}

				return mError;
			}

			@Override
			protected void onPostExecute(String mError) {
				Log.i("GUM","getSkuPrices: "+mError);
				((MainActivity) appContext).engine.storeManager.onPricesFound(((MainActivity) appContext).mHelper.getLatestPriceWrappers());
			}
		}.execute();
	}
	@Override
	public void consumeProduct(String itemSku){
		((MainActivity) appContext).consumeProductGooglePlay(itemSku);
	}
	@Override
	public int pushMessageKindle(PushMessage pm){
		return 0;
	}
	@Override
	public int pushMessageAndroid(PushMessage pm){
		return 0;
	}
	@Override
	public void setHomescreenBadgeCount(int msgThreads){
		((MainActivity) appContext).setBadgeCount(msgThreads);
	}

	@Override
	public void goToPolicyLink(String url){

        // Opens the url in whichever app handles ACTION_VIEW, under request code 1203.
        Uri uri = Uri.parse(url);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ((MainActivity)appContext).startActivityForResult(goToMarket, 1203);
        } catch (ActivityNotFoundException e) {
            Intent new2market = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            new2market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((MainActivity)appContext).startActivityForResult(new2market, 1203);
        }
	}
	@Override
	public void goToDownloadLink(String stack){
        // The target is the store link prefix from Constants with stack appended as is, launched
        // under request code 1204; goToLink below uses the same code.
        Uri uri = Uri.parse(Constants.getStoreLink() + stack);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ((MainActivity)appContext).startActivityForResult(goToMarket, 1204);
        } catch (ActivityNotFoundException e) {
            Intent new2market = new Intent(Intent.ACTION_VIEW,
                    uri);
            new2market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((MainActivity)appContext).startActivityForResult(new2market, 1204);
        }
	}
	@Override
	public void adminUuidLookup(String uuid){
		
	}
	@Override
	public void adminIdLookup(String user){
		
	}

	@Override
	public void adminTopUserFlagsLookup(AdminController.FlagType flagType,
			int userId) {
		
	}
	@Override
	public void adminBanUserUuid(UserTrackerWrapper utw, String banReason){
		
	}
	@Override
	public void adminBanUserEmail(UserTrackerWrapper utw, String banReason){
		
	}
	@Override
	public void adminBanUserSerial(UserTrackerWrapper utw, String banReason){
		
	}
	@Override
	public void adminBanUserImei(UserTrackerWrapper utw, String banReason){
		
	}
	@Override
	public void adminDeleteUser(int userId){
		
	}

	@Override
	public void adminBanUserFingerprint(UserTrackerWrapper utw,
			String banReason) {
		
	}
	@Override
	public void adminBanUserDeviceModel(UserTrackerWrapper utw,
			String banReason) {
		
	}
	@Override
	public void adminReloadBanCache(){
		
	}
	@Override
	public void adminDestroyQueryManager(){
		
	}
	@Override
	public void onDestroyPlatform(){
		
	}
	@Override
	public void loadBannerAd(){
		((MainActivity) appContext).resizeAdView(false);
	}

	@Override
	public void adminTopPostFlagsLookup(AdminController.FlagType flagType, int userId) {
		
	}

	@Override
	public void adminTopThreadFlagsLookup(AdminController.FlagType flagType, int userId) {
		
	}

	@Override
	public int adminPushMessage(PushMessage pm) {
		return 0;
	}

	@Override
	public void adminDeleteReport(AdminController.FlagType flagType, int reportId) {
		
	}
	@Override
	public void populateUserMessagesAndPush(boolean pushOnly){
		
	}
		
	@Override
	public void populateRegInfoUserGroup(List<PushMessage> users, List<Integer> sns_groups){
		
	}
	@Override
	public void adminAutoHiddenThreadLookup(int limit){
		
	}
	@Override
	public void adminAutoHiddenPostLookup(int limit){
		
	}
	@Override
	public void adminAutoHiddenResponseLookup(int limit){
		
	}
	@Override
	public void adminAllThreadLookup(int limit, List<Integer> dontHide, int forumId,
			int topiccatId, boolean usersOnly, boolean localOnly){
		
	}
	@Override
	public void adminAllPostLookup(int limit, List<Integer> dontHide, int forumId,
			int topiccatId, boolean usersOnly, boolean localOnly){
		
	}
	@Override
	public void adminAllResponseLookup(int limit, List<Integer> dontHide, int forumId,
			int topiccatId, boolean usersOnly, boolean localOnly){
		
	}
	@Override
	public void adminUserAutoPicsLookup(int limit){
		
	}
	@Override
	public void adminLookupUserAvatar(UserCGAdmin user){
		
	}
	@Override
	public void adminIdResponseLookup(String responseId, String forumId, String topicId, String threadId) {
		
	}
	@Override
	public void adminTopResponseFlagsLookup(AdminController.FlagType flagType, int userId) {
		
	}

	@Override
	public void adminDeletePic(int picId) {
		
	}

	@Override
	public void adminDeleteAllAutoPicRemovals() {
		
	}

	@Override
	public void adminHideResponseManual(WallResponseAdmin response) {
		
	}

	@Override
	public void adminHidePostManual(WallPostAdmin post) {
		
	}

	@Override
	public void adminHideThreadManual(WallThreadAdmin wt) {
		
	}

	@Override
	public void adminGetStarterLists() {
		
	}

	@Override
	public void adminIdPostLookup(String postId, String forumId, String topicId) {
		
	}

	@Override
	public void adminIdThreadLookup(String threadId, String forumId) {
		
	}
	@Override
	public void checkFacebookLoggedIn(){
		((MainActivity) appContext).facebookHelper.checkLoggedIn();
	}
	@Override
	public void shareLink(final String sharingLink, final String imageLink, final String title, final String description, final boolean automatic) {
		((MainActivity) appContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
                ((MainActivity) appContext).facebookHelper.doShareLink(sharingLink, imageLink, title, description, automatic);
			}
		});
	}
	@Override
	public void disconnectFacebook() {
		((MainActivity) appContext).facebookHelper.logoutClicked();
	}
	@Override
	public void getAutoSuggestion(String input){

	}
	@Override
	public void queryInventoryFromCore(){
		((MainActivity) appContext).queryInventoryGooglePlaySafe();
	}
	@Override
	public void releasePreconsumeBlockGP(){
		((MainActivity) appContext).doReleasePreconsumeBlockGP();
	}
	@Override
	public void sendAssetCheckerPathsToBackgroundThread(ArrayList<String> paths, int maxMB){
		// The extra keys "assetPaths" and "maxMB" must match what
		// AssetClearingService.onHandleIntent reads; the service does the size check and deletion
		// on its own worker thread.
		Intent intent =new Intent(((MainActivity) appContext), AssetClearingService.class);
		intent.putStringArrayListExtra("assetPaths", paths);
		intent.putExtra("maxMB", maxMB);
		((MainActivity) appContext).startService(intent);
	}

	@Override
	public void persistDesktopDimens(int windowWidth, int windowHeight){

	}

	@Override
	public void adminNameLookup(final String name) {

	}

    @Override
    public boolean checkInternetConnection() {
        return false;
    }

    @Override
	public void requestSoftkeyFocus(final boolean isPassword) {
		((MainActivity) appContext).doFocusSoftkeyInput(isPassword);
	}

    @Override
    public void writeJpeg(FileHandle file, Pixmap pixmap) {
        // Converts the libGDX Pixmap into an Android Bitmap one pixel at a time, then writes it to
        // the file handle as JPEG.
        int width = pixmap.getWidth();
        int height = pixmap.getHeight();

        int[] pixels = new int[width*height];

        // Pixels are stored row-major at i*width+j, with i as row and j as column; for example,
        // with width 4 the pixel at column 2, row 1 lands at index 6.
        for(int i=0; i<height; i++) {
            for(int j=0; j<width; j++) {
                int col = pixmap.getPixel(j, i);

                // pixmap pixels are RGBA8888, the bitmap expects ARGB
                int a = col & 0x000000ff;
                // The unsigned shift >>> avoids sign extension when red has its top bit set, so
                // each channel stays in 0 to 255.
                int b = (col >>> 8) & 0X000000ff;
                int g = (col >>> 16) & 0X000000ff;
                int r = (col >>> 24) & 0X000000ff;


                // Repacks the pixel as ARGB. For col 0x11223344, r=0x11, g=0x22, b=0x33 and
                // a=0x44, so argb becomes 0x44112233. Shifts bind tighter than &, which binds
                // tighter than |, so each mask applies to an already shifted channel.
                int argb = a << 24 | 0x00ffffff & r << 16 | 0x000ff00 & g << 8 | 0x000000ff & b;
                // its a 1D array matrix

                pixels[i*width+j] = argb;
            }
        }

        // ARGB_8888 matches the packed layout above; JPEG stores no alpha, so compress drops that
        // channel.
        Bitmap outBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

        // write(false) overwrites the file; the stream is closed once written.
        java.io.OutputStream os = file.write(false);
        // Quality 95 on a 0 to 100 scale.
        outBitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        com.badlogic.gdx.utils.StreamUtils.closeQuietly(os);
    }

	@Override
	public void getClipboardContents(final EngineController engine) {
		((MainActivity) appContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs inside the UI-thread Runnable; a null clip becomes an empty string, so the
				// startsWith check below cannot throw.
				CharSequence clip = ((ClipboardManager) ((MainActivity) appContext).getSystemService(Context.CLIPBOARD_SERVICE)).getText();
				String contents = clip == null ? "" : clip.toString();
				// content uris are not pasted as text
				String pasted = contents.startsWith("content://") ? "" : contents;
				engine.inputManager.onPasteContentGrabbed(pasted);
			}
		});
	}

	@Override
	public void setInputContentsFromApp(final String contents, final int maxChars) {
		((MainActivity) appContext).doSetInputContentsFromApp(contents, maxChars);
	}
    @Override
    public void setCursorPositionFromTouch(final int cursor) {
        ((MainActivity) appContext).doSetCursorPositionFromTouch(cursor);
    }

	@Override
	public void adminMuteUser(UserTrackerWrapper utw, int duration, boolean mute) {

	}

	@Override
	public void adminScramblePassword(UserTrackerWrapper utw) {

	}

	@Override
	public void adminModMutedUsersLookup(int limit) {

	}

	@Override
	public void adminModPicRemovedUsersLookup(int limit) {

	}

	@Override
	public void goToLink(String url) {
		// Same launch as goToPolicyLink but under request code 1204, the code goToDownloadLink
		// also uses, so results from these two cannot be told apart by code.
		Uri uri = Uri.parse(url);

		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			((MainActivity)appContext).startActivityForResult(goToMarket, 1204);
		} catch (ActivityNotFoundException e) {
			Intent new2market = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			new2market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((MainActivity)appContext).startActivityForResult(new2market, 1204);
		}
	}

	@Override
	public void shareLinkNonFB(String link, String imageLink, String title, String description) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Title, description and link go on separate lines; for example, "A", "B" and "L" give
        // "A\nB\nL".
        String fullLink = title + "\n" + description + "\n" + link;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, fullLink);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((MainActivity)appContext).startActivityForResult(
                Intent.createChooser(sharingIntent, "Share via"), 1001);
	}

	/**
	 * upload the file to server
	 */
	@Override
	public boolean uploadSfsFile(File selectedImageFile, String requestURL, String paramName) {
        // Returns true only when the server answers with a success status.
        try {
            // The file is sent as a single multipart part named "file", in browser-compatible
            // mode.
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addPart("file", new FileBody(selectedImageFile));
            HttpEntity entity = builder.build();

            // A new DefaultHttpClient is created per call, and the finally block shuts down its
            // connection manager whatever the outcome, including after the returns inside the try.
            HttpClient httpClient = new DefaultHttpClient();
            try{
                HttpPost httpPost = new HttpPost(requestURL);
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                // Any status below 300 counts as success, such as 200 or 204. Redirects and error
                // codes take the false branch, as does a null response.
                if (response != null && response.getStatusLine().getStatusCode() < 300){
                    // The alert is shown only when the engine and its alert manager exist.
                    if (((MainActivity) appContext).engine != null){
                        if (((MainActivity) appContext).engine.alertManager != null){
                            ((MainActivity) appContext).engine.alertManager.alert(((MainActivity) appContext).engine.languageManager.getLang("ALERT_PIC_UPLOADED"));
                        }
                    }
                    return true;
                } else {
                    Log.e("GUM", "ActionResolver uploadSfsFile response is null");
                    return false;
                }
            } catch (Exception e){
                // An exception during the request is logged here, and the method then falls
                // through to the final return false. The outer catch handles failures while
                // building the entity.
                Log.e("GUM", "ActionResolver uploadSfsFile exception: " + e.getCause());
                Log.e("GUM", "ActionResolver uploadSfsFile exception: " + e.getMessage());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        } catch (Exception e){
            Log.e("GUM", "ActionResolver uploadSfsFile exception: " + e.getCause());
            Log.e("GUM", "ActionResolver uploadSfsFile exception: " + e.getMessage());
            return false;

        }
        return  false;
	}


	@Override
	public void getImagePathForPhotoEdit(){

        Intent intent;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            Log.i("GUM", "sdk <kk, " + Build.VERSION.SDK_INT);

        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            Log.i("GUM", "sdk >=kk, " + Build.VERSION.SDK_INT);
        }
        ((MainActivity) appContext).startActivityForResult(
                intent, GET_IMAGE_CODE);
	}
	
}
