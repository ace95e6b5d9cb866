/*
 * MainActivity hosts a libGDX EngineController game in a RelativeLayout, together with a banner ad
 * and a tiny off-screen EditText that passes soft-keyboard input to the engine. onCreate runs
 * startup in a fixed order: preferences, Kindle detection (which picks the push service and the
 * engine's device type), Google Play billing setup when that provider is selected, engine
 * creation, views, analytics trackers, the Facebook helper, device logging and ads. Inventory
 * queries are serialized by three flags (querying, preconsuming, consuming), and purchases found
 * before engine.storeManager exists are queued until onEngineReadyForInventory replays them. Push
 * extras and deep links go through pushIntake; while the activity is in the background they are
 * held and replayed in onResume. Most methods called by the engine post their work to the UI
 * thread with runOnUiThread.
 */
package com.briradex.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FurryFandomApp.R;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.briradex.android.util.IabBroadcastReceiver;
import com.briradex.android.util.IabHelper;
import com.briradex.android.util.IabResult;
import com.briradex.android.util.Inventory;
import com.briradex.android.util.Purchase;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.CacheItem;
import com.briradex.engine.orm.PhoneContact;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

import android.support.v4.content.LocalBroadcastManager;

/**
 * The static initializer loads the native gdx library when the class loads, so libGDX native code
 * is available before onCreate builds the game view. Implementing IabBroadcastListener means the
 * IabBroadcastReceiver that IabSetupListener registers calls receivedBroadcast on this activity.
 */
public class MainActivity extends AndroidApplication implements IabBroadcastReceiver.IabBroadcastListener { static { System.loadLibrary("gdx"); }
	  private static final ObjectMapper objectMapper = new ObjectMapper();
	  /**
	   * Log tag used by the static helpers logError and logStackTrace and by most instance
	   * logging; printKeyHash logs under its own tags.
	   */
	  private static final String TAG = "GUM";
	  public static int GENERAL_TRACKER = 0;
	  /**
	   * The field is static, so it is shared by every instance. It starts true, onResume sets it
	   * false, and onPause, onStop and onDestroy set it back to true. pushIntake reads it to
	   * choose between handling extras now and storing them for the next onResume.
	   */
	  public static Boolean inBackground = true;
	  public EngineController engine;
	  SharedPreferences snsPrefs;
	  SharedPreferences genPrefs;
	  /**
	   * Becomes true when the "fbdl" preference was saved on an earlier launch or when
	   * startAnalyticsFacebookTracking runs. initTrackers creates facebookTracker only while this
	   * is true.
	   */
	  boolean trackFacebookConversion;
	  private AdView adView;
	  private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	  /**
	   * Last banner visibility that was requested. doSetAdVisibility compares a new request
	   * against it and touches the AdView only when the value changes.
	   */
	  private boolean adVisible;
	  /**
	   * Set only for the model named exactly "Kindle Fire". initPushMessaging starts no ADM
	   * service for it.
	   */
	  public boolean IS_KINDLE_1ST_GEN;
	  /**
	   * Set by checkIfKindle. It picks ADM or MessageReceivingService in initPushMessaging,
	   * "KINDLE" or "ANDROID" as the engine device type, the registration id key in
	   * checkSnsRegIds, and whether onActivityResult passes results to the billing helper.
	   */
	  public boolean IS_KINDLE;
	  /**
	   * True when the ADM messaging class can be loaded at runtime. It is checked only on Kindle
	   * devices before the ADM service is started.
	   */
	  public boolean ADMAvailable;
	  /**
	   * API level of the running device, recorded in generateDisplayMetrics.
	   */
	  public int sdk;	  
	  View gameView;
	  public enum TrackerName {
	      CONSOLIDATED_TRACKER,
	      FACEBOOK_TRACKER,
	  }
	  RelativeLayout layout;
	  public String PACKAGE_NAME;
	  LinearLayout.LayoutParams gameParams;
	  RelativeLayout.LayoutParams adParams;
	  /**
	   * Rebuilt from scratch on each getContactsAsync run, on a background thread, and then handed
	   * to engine.initializer.
	   */
	  private List<PhoneContact> phoneContacts;
	  DeviceUuidFactory deviceUuidFactory;
	  private boolean testVersion;
	  /**
	   * Push extras that arrived while inBackground was true. onResume replays them through
	   * pushIntake and then clears the field, so each stored bundle is handled once. A newer
	   * bundle replaces an older one that has not been replayed yet.
	   */
	  Bundle scheduledIntakeExtras;
	  /**
	   * Path of an image picked in the gallery. onActivityResult stores it with its rotation, and
	   * onResume delivers it to engine.assetUploader and then clears it.
	   */
	  private String scheduledImagePath;
	  private int scheduledImageOrientation;
	  /**
	   * onCreate sets it true. While it is false, getTracker returns null and the analytics
	   * helpers skip sending.
	   */
	  boolean shouldTrack;
	  private TextView textView1;
	  private TextView textView2;
	  private TextView textView3;
	  private TextView textView4;
	  Context mContext;
	  /**
	   * Read from the "isFirstInstall" preference before onCreate writes false to it, so it is
	   * true only on the first launch after install. It is passed to FacebookHelper.initFacebook.
	   */
	  public boolean isFirstOpenSinceInstall;
	  
	  // Hands pushed extras over to pushIntake
	  private BroadcastReceiver receiver = new BroadcastReceiver() {
		  // Registered for CustomBroadcast.GENERAL_ACTION through LocalBroadcastManager in
		  // onResume and removed in onPause, so it receives broadcasts only while the activity is
		  // in the foreground.
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  Log.d(TAG, "MainActivity BroadcastReceiver onReceive()");
			  Bundle extras = intent.getExtras();
			  // Passes the broadcast's extras straight to pushIntake. Because the receiver is
			  // registered only after onResume sets inBackground to false, these extras are
			  // normally handled right away rather than stored.
			  pushIntake(extras, false);
		  }
	  };
	  
	  FacebookHelper facebookHelper;
	  	  
	  static final int TANK_MAX = 4;
	  int mTank;
	  /**
	   * Request code that onActivityResult matches to treat a result as a gallery image pick.
	   */
	  public final int GET_IMAGE_CODE = 1055;
	  
	//Google Tracker
	  Tracker appTracker;
	  private LinearLayout linLayoutFb;
	  private LinearLayout linLayoutInput;
	  EditText inputTaker;
	  /**
	   * Screen height and width in density-independent pixels, computed by generateDisplayMetrics.
	   * Comparing the two decides landscape or portrait for the banner layout.
	   */
	  int dpHeight;
	  int dpWidth;
	  int adWidth;
	  /**
	   * Banner height in physical pixels: 90 or 50 dp scaled by density in portrait, and 0 in
	   * landscape.
	   */
	  int adHeight;
	  /**
	   * Updated by the interstitial's AdListener when a load succeeds or fails.
	   */
	  private boolean interstitialLoaded;
	  /**
	   * Set just before an interstitial is shown. The ad covers the activity, so the next onResume
	   * reads this as the ad closing: it loads the next ad, clears the flag and tells
	   * transitionManager.
	   */
	  private boolean showingInterstitialAd;
	  private InterstitialAd interstitialAd;
	  
	  //Analytics stuff
	  HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	  /**
	   * Created by initTrackers whenever tracking is on. The analytics helpers use it without a
	   * null check, so initTrackers must have run first.
	   */
	  Tracker consolidatedTracker;
	  /**
	   * Stays null until a Facebook conversion is detected, which is why every use of it checks
	   * for null.
	   */
	  Tracker facebookTracker;
	  float density;
	  LinearLayout libgdxLayerLayout;
	  private String email;

	  
	  // Does the user have the premium upgrade?
	  boolean mIsPremium = false;

	  // Does the user have an active subscription to the infinite gas plan?
	  boolean mSubscribedToInfiniteGas = false;

	  // Will the subscription auto-renew?
	  boolean mAutoRenewEnabled = false;

	  String mInfiniteGasSku = "";

	  String mFirstChoiceSku = "";
	  String mSecondChoiceSku = "";

	  //used for GooglePlay
	  boolean currentlyQueryingInventoryGP;
	  /**
	   * Set when an owned non-subscription item is found in inventory. It blocks
	   * queryInventoryGooglePlaySafe until the engine calls doReleasePreconsumeBlockGP, so the
	   * same item is not reported again while it is still being handled.
	   */
	  boolean currentlyPreconsumingProductGp;
	  /**
	   * Set when a purchase flow is launched. From then on, every onResume in this session queries
	   * the inventory again.
	   */
	  boolean somethingPurchasedThisSession;
	  /**
	   * Set by consumeProductGooglePlay and cleared by mConsumeFinishedListener. It blocks
	   * inventory queries while a consume is in flight.
	   */
	  boolean currentlyConsumingProductGP;
	  /**
	   * Created and registered by IabSetupListener after billing setup succeeds, and unregistered
	   * in onDestroy.
	   */
	  IabBroadcastReceiver mBroadcastReceiver;
	  // SKUs for our products: the premium upgrade (non-consumable)
	    static final String SKU_PREMIUM = "premium";
	    // SKU for our subscription (infinite gas)
	    static final String SKU_INFINITE_GAS_MONTHLY = "infinite_gas_monthly";
	    static final String SKU_INFINITE_GAS_YEARLY = "infinite_gas_yearly";
	    // SKU for gas
	    static final String SKU_GAS = "gas";

	    // (arbitrary) request code for the purchase flow
	    static final int RC_REQUEST = 10001;

	    // The helper object
	    IabHelper mHelper;

	    /**
	     * Most recent successful inventory. consumeProductGooglePlay looks up the purchase to
	     * consume here, so a consume depends on an earlier successful query.
	     */
	    Inventory lastInventory;
	    
	    /**
	     * Purchases found while engine or engine.storeManager did not exist yet. Both lists are
	     * created in initIABGoogle and stay null when Google Play billing is not the provider.
	     */
	    List<Purchase> queuedGooglePlayPurchaseItems;
	    List<Purchase> queuedGooglePlayPurchaseSubscriptions;
	    
	    //Used for launching a purchase
    	String mSelectedSubscriptionPeriod = "";
		
	    // Listener that's called when we finish querying the items and subscriptions we own
	    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	        // Owned in-app SKUs are processed first, then subscriptions. Each owned SKU goes
	        // through processInventory, which either reports it to the store manager or queues it.
	        public void onQueryInventoryFinished(IabResult result, Inventory inventory) { 
	           Log.d(TAG, "MainActivity QueryInventoryFinishedListenner");
	          
	           // Cleared before any other check, so a failed result or a disposed helper does not
	           // leave later queries blocked.
	           currentlyQueryingInventoryGP = false;
	           
	           Log.d(TAG, "MainActivity QueryInventoryFinishedListenner result==null: " + (result == null));
	            // onDestroy sets mHelper to null, so a result that arrives after the activity is
	            // destroyed is ignored.
	            if(mHelper != null) { 
	            	
	            	// On failure the error is only logged: lastInventory keeps its earlier value
	            	// and the transaction overlay is not removed here.
	            	if (result.isFailure()) { 
	            		complain("Failed to query inventory: " + result);
	           
	            	} else {
	            		String itemType;
	            		
	            		// Passing false as isSubscription marks these SKUs as one-time items,
	            		// which processInventory treats as needing preconsume handling.
	            		itemType = IabHelper.ITEM_TYPE_INAPP;
	            		for (String sku : inventory.getAllOwnedSkus(itemType)) {
	            			processInventory(sku, inventory, false);
	            		}
	            		// Subscriptions are passed with isSubscription true, so they do not set
	            		// the preconsume block.
	            		itemType = IabHelper.ITEM_TYPE_SUBS;
	            		for (String sku : inventory.getAllOwnedSkus(itemType)) {
	            			processInventory(sku, inventory, true);
	            		}
	            		
	            		// Stored only after every owned SKU has been processed, so a consume that
	            		// runs later can find these purchases.
	            		lastInventory = inventory;
	            		
	            		// Removes the transaction overlay that doBuyProductGooglePlay showed
	            		// before launching the purchase flow.
	            		setWaitScreen(false);
		            }
		         }
		    }
	    };
	    
	    /**
	     * Fallback user id that doBuyProductGooglePlay and verifyDeveloperPayload use when
	     * engine.connectionManager cannot supply one. Both methods use the same fallback, so their
	     * payload strings still match.
	     */
	    int defPaLdId = 44657;
	    
	    /**
	     * Called once the engine has finished with a found one-time item. It only clears the flag
	     * and does not start a query; the next query waits for a broadcast, a purchase or an
	     * onResume after a purchase.
	     */
	    public void doReleasePreconsumeBlockGP() {
	    	currentlyPreconsumingProductGp = false;
	    }
	    
	    /**
	     * Facebook conversion tracking is started only when it is not already active and the link
	     * contains "cgdl=fbad"; any other link returns without tracking. The referrer query value
	     * is then sent as campaign data.
	     */
	    public void onFacebookDeferredDeeplinkDetected(Uri targetUri) {
	    	Log.d(TAG, "MainActivity onFacebookDeferredDeeplinkDetected");
	    	Log.d(TAG, "MainActivity onFacebookDeferredDeeplinkDetected inBackground: " + inBackground);
	    	String targetUrlString = targetUri.toString();
	    	if (trackFacebookConversion == false || facebookTracker == null) {
	    		String searchStr = "cgdl=fbad";
	    		if (targetUrlString.contains(searchStr)) {
	    			startAnalyticsFacebookTracking();
	    		} else {
	    			return;
	    		}
	    	}
	    	
	    	try {
		    	String searchStr = "&referrer=";
		    	int rStart = targetUrlString.indexOf(searchStr);
			    if (rStart >= 0) {
			    	rStart += searchStr.length();
			    	
			    	int rEnd = targetUrlString.indexOf("&", rStart);
			    	if (rEnd < 0) {
			    		rEnd = targetUrlString.length();
			    	}
			    	String refString = targetUrlString.substring(rStart, rEnd);
			        Log.d(TAG, "MainActivity onFacebookDeferredDeeplinkDetected refString: " + refString);
			        trackCampaignSource(refString);
			        
			    } 
	    	} catch (Exception e) {
	    		logError("error extracting campaign referrer", e);
	    	}
	    }
	    /**
	     * Startup order matters: window features are requested before super.onCreate, preferences
	     * are loaded before they are read, and Kindle detection runs before the push and engine
	     * setup that branch on it.
	     */
	    @SuppressLint("NewApi")
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	    	// requestWindowFeature must be called before any content is set, so this runs before
	    	// anything else in onCreate.
	    	hideTitleBars();
	      super.onCreate(savedInstanceState);
	      Log.d(TAG, "MainActivity onCreate()");
	      mContext = getApplicationContext();
	      PACKAGE_NAME = getApplicationContext().getPackageName();
	      testVersion = false;
	      shouldTrack = true;
	      isFirstOpenSinceInstall = true;
	      // genPrefs is null on a new instance, so it is loaded here before "isFirstInstall" is
	      // read.
	      if (genPrefs == null) {
	    	  initGenPrefs();
	      }
	      isFirstOpenSinceInstall = genPrefs.getBoolean("isFirstInstall", true);
	      // Must run before initPushMessaging and initGame, which both branch on IS_KINDLE.
	      checkIfKindle();
	      // Starts an asynchronous lookup; email is "" until it finishes.
	      findEmail();
	      initPushMessaging();
	      if (SupportedOptions.BILLING_PROVIDER.equalsIgnoreCase(SupportedOptions.KINDLE_PROVIDER)) {
	    	  
	      } else if(SupportedOptions.BILLING_PROVIDER.equalsIgnoreCase(SupportedOptions.GOOGLE_PLAY_PROVIDER)) {
	    	  // Setup errors are logged and swallowed so the rest of startup still runs; billing
	    	  // continues asynchronously in IabSetupListener.
	    	  try {
	    	  	initIABGoogle(savedInstanceState);
	    	}
	    	  catch (Exception e){
	    		  Log.e(TAG, Log.getStackTraceString(e.getCause()));
	    	  }
	      }
	      // The engine has to exist before initViews, because initializeForView wraps it in the
	      // game view.
	      initGame();
	      initViews();
	      // Holds the push registration ids that checkSnsRegIds reads.
	      snsPrefs = getSharedPreferences("com.drarora.chat.rooms.test.snsPrefs",
	          Context.MODE_MULTI_PROCESS);
	      initGenPrefs();
	      // Runs after genPrefs is loaded because initTrackers reads the saved "fbdl" flag.
	      initTrackers();
	      
	      String appId = this.getResources().getString(R.string.app_id);
	      // Either of the two Facebook packages counts as the Facebook app being installed.
	      boolean facebookExists = isPackageExisted(this.mContext, "com.facebook.android");
	      boolean katanaExists = isPackageExisted(this.mContext, "com.facebook.katana");
	      if (katanaExists) {
	    	  facebookExists = true;
	      }
	      
	      // FacebookHelper is given the engine, so it has to be created after initGame.
	      facebookHelper = new FacebookHelper(engine, this.mContext);
	      facebookHelper.initFacebook(savedInstanceState, this.mContext, this, isFirstOpenSinceInstall, appId, facebookExists);
	     
	      // Tells Java networking to prefer IPv4 addresses for connections opened from now on.
	      System.setProperty("java.net.preferIPv6Addresses", "false");
	      logDeviceInfo();
	      initAds();
	      // Written last so that isFirstOpenSinceInstall stays true for the whole first launch.
	      // commit writes synchronously, so the next launch reads false.
	      SharedPreferences.Editor editor = genPrefs.edit();
	      editor.putBoolean("isFirstInstall", false);
	      editor.commit();
	      }
	  
	  /**
	   * Opens the shared general preferences in multi-process mode. It is also called on demand
	   * when genPrefs is still null, as in startAnalyticsFacebookTracking.
	   */
	  public void initGenPrefs() {
		  genPrefs = getSharedPreferences("com.drarora.chat.rooms.test.appPrefs",
		          Context.MODE_MULTI_PROCESS);
	  }
	  
	  // Logs and returns the Base64 SHA hash of the app's signing certificate
	  public static String printKeyHash(Activity context) {
		  // Each signing certificate is hashed in turn, so with several signatures only the last
		  // hash is returned. If anything fails the method returns null. Base64.DEFAULT adds a
		  // line break to the encoded text.
		  String keyHash = null;
		  try {
			  String packageName = context.getApplicationContext().getPackageName();
			  PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			  Log.e("Package Name=", context.getApplicationContext().getPackageName());
			  for (Signature signature : info.signatures) {
				  MessageDigest md = MessageDigest.getInstance("SHA");
				  md.update(signature.toByteArray());
				  keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				  Log.e("Key Hash:", keyHash);
				  Log.e("Key Hash:", "Facebook Key Hash:" + keyHash);
			  }
		  } catch (PackageManager.NameNotFoundException e) {
			  Log.e("Name not found", e.toString());
		  } catch (NoSuchAlgorithmException e) {
			  Log.e("No such an algorithm", e.toString());
		  } catch (Exception e) {
			  Log.e("Exception", e.toString());
		  }
		  return keyHash;
	  }
	  
	  /**
	   * A NameNotFoundException means the package is not installed, so the result stays false. Any
	   * other error is logged and also gives false.
	   */
	  public static boolean isPackageExisted(Context context, String targetPackage){
		  boolean exists = false;
		  try {
			  PackageManager pm=context.getPackageManager();
			  try {
				  pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
				  exists = true;
			  } catch (PackageManager.NameNotFoundException e) {
			  }
		  } catch (Exception e2) {
			  logError("Error checking package exists", e2);
		  }
		  return exists;
	    }
	  
	  /**
	   * Kindle devices use the ADM handler only when they are not first generation and the ADM
	   * class is present; other Kindles start no push service at all. Non-Kindle devices always
	   * start MessageReceivingService.
	   */
	  public void initPushMessaging() {
		  Log.d(TAG, "MainActivity initPushMessaging()");
		  if (IS_KINDLE) {
			  if ((IS_KINDLE_1ST_GEN == false) && (ADMAvailable)) {
				      Intent intent = new Intent(this, ADMMessageHandler.class);
				      startService(intent);
			  }
		  } else {
			  Intent intent = new Intent(this, MessageReceivingService.class );
		      startService(intent);
		  }
	  }
	  
	  
	  /**
	   * The lookup runs in an AsyncTask. onPostExecute stores the result on the UI thread, so
	   * email is "" while the lookup is pending and null if doFindEmail threw.
	   */
	  public void findEmail() {
		  email = "";
		  new AsyncTask<Void, Void, String>() {
				@Override
			    protected String doInBackground(Void... voids) {
					String result = null;
					try {
						result = doFindEmail();
						
			        } catch (Exception e) {
			            Log.e(TAG, "MainActivity findEmail Exception: " + e.getMessage());
			            e.printStackTrace();
			        }
			        return result;
			    }

			    @Override
			    protected void onPostExecute(String result) {
			    	email = result;
			    }

			}.execute();
		  
	  }
	  
	  
	  /**
	   * Returns the first account name that matches the email address pattern, or "" if none
	   * match. Later matches are counted but ignored.
	   */
	  private String doFindEmail() {
		  String emailOut = "";
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	        AccountManager accountManager = AccountManager.get(getApplicationContext()); 
	        Account[] accounts = accountManager.getAccounts();
	        int emailCount = 0;
	        for (Account account : accounts) {
	            if (emailPattern.matcher(account.name).matches()) {
	                String possibleEmail = account.name;
	                if (emailCount == 0) {
	                	emailOut = possibleEmail;
	                }
	                emailCount++;
	            }
	        }
	        return emailOut;
	  }
	  
	  /**
	   * The queues are created before setup starts so processInventory can fall back to them.
	   * Setup finishes asynchronously in IabSetupListener, which registers the billing broadcast
	   * receiver and runs the first inventory query.
	   */
	  public void initIABGoogle(Bundle savedInstanceState) {
		  queuedGooglePlayPurchaseItems = new ArrayList<Purchase>();
		  queuedGooglePlayPurchaseSubscriptions = new ArrayList<Purchase>();
		  mHelper = new IabHelper(this);
		  mHelper.startSetup(new IabSetupListener(this));
	  }
	  
	  /**
	   * Writes the message, cause, exception message and every stack frame, one frame per line, to
	   * the error log.
	   */
	  public static void logError(String msg, Exception e) {
		  StringBuilder sb = new StringBuilder();
		  for (StackTraceElement stackTraceElement : e.getStackTrace()){
		            sb.append(stackTraceElement.toString());
		            sb.append("\n");
		   }
	      Log.e(TAG, msg);
	      Log.e(TAG, "Exception cause: " + e.getCause());
	      Log.e(TAG, "Exception message: " + e.getMessage());
	      Log.e(TAG, "Exception Trace: " + sb.toString());
	 
	  }
	  
	  /**
	   * Logs the current thread's stack, including the frames of this method and of
	   * Thread.getStackTrace.
	   */
	  public static void logStackTrace(String tag) {
		  try {
			  Log.d(TAG, tag);
			  StackTraceElement[] stackTrace =    Thread.currentThread().getStackTrace();
			  for (int i = 0; i < stackTrace.length; i++) {
				  Log.d(TAG, "trace: " + stackTrace[i].getClassName() + "." + stackTrace[i].getMethodName() + ":" + stackTrace[i].getLineNumber());
			  }
		  	} catch (Exception e) {
		  		Log.e(TAG, "MainActivity ERROR logging stack trace");
		  	}
	  }
	  
	  /**
	   * A query goes ahead only when a helper exists and no query, preconsume or consume is in
	   * progress. A denied call is dropped and not retried. The querying flag is set before the
	   * work is posted, so a second call made before the post runs is also refused.
	   */
	  public void queryInventoryGooglePlaySafe() {
		  if (mHelper == null) {
			  return;
		  }
		  if (currentlyQueryingInventoryGP) {
			  Log.d(TAG, "MainActivity queryInventoryGooglePlaySafe() query denied, currentlyQueryingInventoryGP");
			  return;
		  }
		  if (currentlyPreconsumingProductGp) {
			  Log.d(TAG, "MainActivity queryInventoryGooglePlaySafe() query denied, currentlyPreconsumingProductGp");
			  return;
		  }
		  if (currentlyConsumingProductGP) {
			  Log.d(TAG, "MainActivity queryInventoryGooglePlaySafe() query denied, currentlyConsumingProductGP");
			  return;
		  }
		  currentlyQueryingInventoryGP = true;
		  runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	try {
		            mHelper.queryInventoryAsync(mGotInventoryListener);
		        	} catch (Exception e) {
		        		logError("MainActivity queryInventoryGooglePlaySafe() error trace ", e);
		        	}
		        }
		    });
	  }
	    
	  /**
	   * The consuming flag is set right away, on the caller's thread, so inventory queries are
	   * blocked until mConsumeFinishedListener clears it. The purchase is looked up in
	   * lastInventory only when the posted runnable runs on the UI thread.
	   */
	  public void consumeProductGooglePlay(final String SKU) {
		  Log.d(TAG, "MainActivity consumeProductGooglePlay() uiThread");
		  currentlyConsumingProductGP = true;
		  try {
			  runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
			        	mHelper.consumeAsync(lastInventory.getPurchase(SKU), mConsumeFinishedListener);
			        } 	        	
			    });
		  } catch (Exception e) {
			  logError("Error Consuming Google Play Product ", e);
		  }
	  }
	    
	  /**
	   * Only purchases whose state is 0 are handled. One-time items set the preconsume block
	   * before being reported. The store manager receives isSubscription and its negation. When
	   * engine or storeManager is missing, the purchase is queued for onEngineReadyForInventory
	   * instead.
	   */
	  public void processInventory(String sku, Inventory inventory, boolean isSubscription) {
		Purchase purchase = inventory.getPurchase(sku);
		if (purchase != null && purchase.getPurchaseState() == 0) {
			boolean stateHandled = false;
		    //user owns this item...
			//block further inventory queries until this non-subscription item has been handled
			if (isSubscription == false) {
				currentlyPreconsumingProductGp = true;
			}
			if (engine != null) {
				if (engine.storeManager != null) {
					String orderId = getSafeOrderId(purchase);
					engine.storeManager.onFoundInventoryItemGooglePlay(purchase.getSku(), purchase.getDeveloperPayload(), orderId, isSubscription, !isSubscription, purchase.getToken());
					stateHandled = true;
				}
			}
			if (stateHandled != true) {
				queueFoundPurchaseGooglePlay(purchase, isSubscription);
			}
		}
	}
	  
	  /**
	   * When the order id is empty, the purchase signature is used in its place and capped in
	   * length. For example, a 250-character signature becomes its first 198 characters, while a
	   * 150-character one is kept whole.
	   */
	  private String getSafeOrderId(Purchase inAppPurchase) {
		  String orderId = inAppPurchase.getOrderId();
		  if (orderId.length() < 1) {
			  //fall back if no order id
			  orderId = inAppPurchase.getSignature();
			  if (orderId.length() > 199) {
				  orderId = orderId.substring(0, 198);
			  }
		  }
		  return orderId;
	  }
	  
	  /**
	   * Purchases go to the item or subscription queue by type. The contains check keeps a
	   * purchase that is found by repeated queries from being queued twice.
	   */
	  public void queueFoundPurchaseGooglePlay(Purchase inAppPurchase, boolean isSubscription) {
			if (isSubscription == false) {
				if (queuedGooglePlayPurchaseItems.contains(inAppPurchase) == false) {
					queuedGooglePlayPurchaseItems.add(inAppPurchase);
				}
			} else {
				if (queuedGooglePlayPurchaseSubscriptions.contains(inAppPurchase) == false) {
					queuedGooglePlayPurchaseSubscriptions.add(inAppPurchase);
				}
			}
		}
	  
	  /**
	   * Replays queued in-app items first and then subscriptions, with the same flags
	   * processInventory would have passed, and then empties both queues. If the queues or the
	   * store manager are not ready, it returns and keeps the queues. The two lists are created
	   * together, so checking one for null covers both.
	   */
	  public void onEngineReadyForInventory() {
		  if (queuedGooglePlayPurchaseItems == null || engine == null || engine.storeManager == null) {
			  return;
		  }
		  for (Purchase purchase : queuedGooglePlayPurchaseItems) {
			  engine.storeManager.onFoundInventoryItemGooglePlay(purchase.getSku(), purchase.getDeveloperPayload(), getSafeOrderId(purchase), false, true, purchase.getToken());
		  }
		  for (Purchase purchase : queuedGooglePlayPurchaseSubscriptions) {
			  engine.storeManager.onFoundInventoryItemGooglePlay(purchase.getSku(), purchase.getDeveloperPayload(), getSafeOrderId(purchase), true, false, purchase.getToken());
		  }
		  queuedGooglePlayPurchaseItems.clear();
		  queuedGooglePlayPurchaseSubscriptions.clear();
	  }

	  		    
	    /**
	     * Called by the billing broadcast receiver when purchases change outside the app. The
	     * query still goes through the guards in queryInventoryGooglePlaySafe.
	     */
	    @Override
		public void receivedBroadcast() {
	    	// Received a broadcast notification that the inventory of items has changed
	        queryInventoryGooglePlaySafe();
		}


		// Listener that's called when we finish a purchase
	    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        // A failure or a payload mismatch logs the error, removes the overlay and stops,
	        // without a query. A success reports the conversion, queries inventory again so
	        // processInventory hands the new purchase to the store manager, and then notifies the
	        // game. Any exception during verification counts as a failed verification.
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	            if(mHelper != null) {
	            	try {
		                if (result.isFailure()) {
		                    complain("Error purchasing: " + result);
		                    setWaitScreen(false);
		                    return;
		                }
		                // The payload is checked against the same "p"-prefixed mangled user id
		                // that doBuyProductGooglePlay attached when it launched the flow.
		                if (!verifyDeveloperPayload(purchase)) {
		                    complain("Error purchasing. Authenticity verification failed.");
		                    setWaitScreen(false);
		                    return;
		                }
	            	} catch (Exception e) {
	            		logError("Error onIabPurchaseFinished ", e);
	            		complain("Error purchasing. Authenticity verification failed.");
	            		setWaitScreen(false);
	            		return;
	            	}
	                // A failure while reporting the conversion is only logged, so the inventory
	                // refresh and the game callback below still run.
	                try {
		                if (result.isSuccess()) {
		                	
		                	AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
		                	        "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "4.00", true);
		                }
	               } catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage());
					Log.e(TAG, e.toString());
					logError("Error onIabPurchaseFinished ", e);
				}

	               // This query is what delivers the new purchase to the store manager. It is
	               // skipped if another query, preconsume or consume is active at this moment.
	               queryInventoryGooglePlaySafe();
	               if (engine != null) {
	            	   engine.game.onPurchaseSuccessful();
	               }
	            };
	        }
	    };

	    // Called when consumption is complete
	    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	        // The consume flag is cleared before anything else, so the query block lifts even when
	        // consumption fails or the helper was disposed. A success is only logged here.
	        public void onConsumeFinished(Purchase purchase, IabResult result) {
	           currentlyConsumingProductGP = false;
	            if(mHelper != null) {
		            if (result.isSuccess()) {
		                Log.d(TAG, "Consumption successful. Provisioning.");
		            }
		            else {
		                complain("Error while consuming: " + result);
		            }
	            }
	        }
	    };

	 
	  /**
	   * The flow is launched from the UI thread. The helper is checked again inside
	   * doBuyProductGooglePlay because it may be disposed before the posted runnable runs.
	   */
	  public void buyProductGooglePlay(final String SKU, final boolean isSubscription) {
			  Log.d(TAG, "MainActivity buyProductGooglePlay() uiThread");
			if (mHelper != null) {
			  runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
			        	doBuyProductGooglePlay(SKU, isSubscription);
			  } 	        	
			    });
			}
		}
	  
	  /**
	   * The transaction overlay goes up before the flow is launched, and the inventory listener or
	   * a purchase failure takes it down. The developer payload is "p" followed by the mangled
	   * user id; for example, id 1234 gives "1234", then "QZBr", so the payload is "pQZBr". If
	   * reading the id throws, the error is logged and no flow is launched.
	   */
	  private void doBuyProductGooglePlay(String SKU, boolean isSubscription) {
		  if (mHelper == null) { 
			  return;
		  }
	    	setWaitScreen(true);
	    	int userId = defPaLdId;
	    	try {
	    		userId = engine.connectionManager.getId();
	    		String playUsername = "p"+getMangledUsername("" + userId);
	    		somethingPurchasedThisSession = true;
	    		if (isSubscription) {
	    			mHelper.launchSubscriptionPurchaseFlow(this, SKU, RC_REQUEST, mPurchaseFinishedListener, playUsername);
	    		} else {
	    			mHelper.launchPurchaseFlow(this, SKU, RC_REQUEST, mPurchaseFinishedListener, playUsername);
	    		}
	    	} catch (Exception e) {
	    		logError("Error doBuyProductGooglePlay ", e);
	    	}
	  }
	    
	    /**
	     * Trims the input, keeps the first 25 characters when it is longer than 26, and replaces
	     * digits with letters: 1→Q, 2→Z, 3→B, 4 and 5→r, 6→G, 7→v, 8→g, 9→o; 0 and other
	     * characters are left as they are. For example, "1045" becomes "Q0rr". Because 4 and 5
	     * both become r, the result cannot be turned back into the id.
	     */
	    public String getMangledUsername(String source) {
	    	String trimmed = source.trim();
	    	if (trimmed.length() > 26) {
	    		trimmed = trimmed.substring(0, 25);
	    	}
	    	String replaced = trimmed.replace('1', 'Q');
	    	replaced = replaced.replace('2', 'Z');
	    	replaced = replaced.replace('3', 'B');
	    	replaced = replaced.replace('4', 'r');
	    	replaced = replaced.replace('5', 'r');
	    	replaced = replaced.replace('6', 'G');
	    	replaced = replaced.replace('7', 'v');
	    	replaced = replaced.replace('8', 'g');
	    	replaced = replaced.replace('9', 'o');
	    	return replaced;
	    }
	    
	    // Verifies the developer payload of a purchase.
	    boolean verifyDeveloperPayload(Purchase p) {
	        String payload = p.getDeveloperPayload();
	        int userId = defPaLdId;
	    	try {
	    		userId = engine.connectionManager.getId();
	    	} catch (Exception e) {
	    		logError("Error verifyDeveloperPayload ", e);
	    	}
	        if (payload.equals("p"+getMangledUsername("" + userId))) {
	        	return true;
	        }
	        return false;
	    }

	    
	    /**
	     * A NullPointerException is swallowed when the engine or its connectionManager does not
	     * exist yet, so billing callbacks that arrive early do not crash.
	     */
	    void setWaitScreen(boolean set) {
	    	if (set) {
	    		try {
	    			engine.connectionManager.startTransactionOverlay();
	    		} catch (NullPointerException e) {
	    			
	    		}
	    	} else {
	    		try {
	    			engine.connectionManager.removeTransactionOverlay();
	    		} catch (NullPointerException e) {
	    			
	    		}
	    	}
	    }

	    /**
	     * Billing errors are only written to the error log; the user sees no message.
	     */
	    void complain(String message) {
	        Log.e(TAG, "**** GP IAB Error: " + message);
	    }
	    
	    /**
	     * Builds and shows a dialog with a single OK button, so it must be called on the UI
	     * thread.
	     */
	    void alert(String message) {
	        AlertDialog.Builder bld = new AlertDialog.Builder(this);
	        bld.setMessage(message);
	        bld.setNeutralButton("OK", null);
	        Log.d(TAG, "Showing alert dialog: " + message);
	        bld.create().show();
	    }
	    
	    /**
	     * Sends a badge-count broadcast naming this package and its launcher activity, for
	     * launchers that listen for it. If no launcher activity is found, nothing is sent.
	     */
	    private void setBadge(int count) {
		      Context context = getApplicationContext();
		      String launcherClassName = getLauncherClassName(context);
		      if (launcherClassName == null) {
		          return;
		      }
		      Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		      intent.putExtra("badge_count", count);
		      intent.putExtra("badge_count_package_name", context.getPackageName());
		      intent.putExtra("badge_count_class_name", launcherClassName);
		      context.sendBroadcast(intent);
		  }
		  
		  /**
		   * Returns the class name of the first launcher activity whose package matches this app's
		   * package (ignoring case), or null if there is none.
		   */
		  public static String getLauncherClassName(Context context) {

		        PackageManager pm = context.getPackageManager();

		        Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_LAUNCHER);

		        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		        for (ResolveInfo resolveInfo : resolveInfos) {
		            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
		            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
		                return resolveInfo.activityInfo.name;
		            }
		        }
		        return null;
		    }
	  		  
		  /**
		   * A manufacturer of "Amazon" with the model "Kindle Fire" or any model starting with
		   * "KF" counts as a Kindle. For example, model "KFTT" sets IS_KINDLE but not
		   * IS_KINDLE_1ST_GEN. ADM support is detected by trying to load its class by name.
		   */
		  public void checkIfKindle() {
			 IS_KINDLE = false;
			 IS_KINDLE_1ST_GEN = false;
			 String manufacturer = Build.MANUFACTURER;
			 String model = Build.MODEL;	
			 Log.d(TAG, "MainActivity checkIfKindle() manufacturer: " + manufacturer);
			 Log.d(TAG, "MainActivity checkIfKindle() model: " + model);
			 if (manufacturer.equals("Amazon") && (model.equals("Kindle Fire") || model.startsWith("KF"))){
				 IS_KINDLE = true;
			 }
			 if (manufacturer.equals("Amazon") && (model.equals("Kindle Fire"))){
				 IS_KINDLE_1ST_GEN = true;
			 }
			 Log.d(TAG, "MainActivity checkIfKindle() IS_KINDLE: " + IS_KINDLE);
			 ADMAvailable = false;
			 try {
				    Class.forName("com.amazon.device.messaging.ADM");
				    ADMAvailable = true;
				} catch (ClassNotFoundException e) {
				    // We don't have ADM.
				}
			 if (ADMAvailable) {
			 }
			 Log.d(TAG, "MainActivity checkIfKindle() ADM available: " + ADMAvailable); 
		}
		  
		  /**
		   * Language and country are three-letter codes, such as "eng" and "usa" (the country is
		   * lowercased); either one stays "" if the locale cannot provide it. Because onResume has
		   * not run yet, inBackground is normally still true, so pushIntake stores the launch
		   * extras for onResume to replay.
		   */
		  public void initGame() {
			  String deviceType = "ANDROID";
			  if (IS_KINDLE) {
				  deviceType = "KINDLE";
			  }
			  String language = "";
			  try {
				  language = Locale.getDefault().getISO3Language();
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
			  String country = "";
			  try {
				  country = Locale.getDefault().getISO3Country().toLowerCase();
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
			  engine = new EngineController(new ActionResolverAndroid(this), deviceType, false, "", language, country);

			  Bundle extras = getIntent().getExtras();
	            if (extras != null) {
	                pushIntake(extras, true);
	            }
		  }
		  
		  /**
		   * Posts the badge broadcast to the UI thread so the engine can call this from its own
		   * thread.
		   */
		  public void setBadgeCount(final int badgeN) {
			  Log.d(TAG, "MainActivity setBadgeCount() uiThread");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setBadge(badgeN);
				}
				
			});
		  }
		  
		  /**
		   * Creates the interstitial, attaches a listener that records load success or failure,
		   * and starts the first load so an ad can be ready before it is needed.
		   */
		  public void initAds() {
			  interstitialAd = new InterstitialAd(this);
			  interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

			  // AdListener.
			  interstitialAd.setAdListener(new AdListener() {
			    @Override
			    public void onAdLoaded() {
			      Log.d(TAG, "onAdLoaded");
			      interstitialLoaded = true;
			    }

			    @Override
			    public void onAdFailedToLoad(int errorCode) {
			    	  Log.d(TAG, String.format("onAdFailedToLoad (%s)",
			                      getErrorReason(errorCode)));
			    	  interstitialLoaded = false;
			    }

			  });
			  
			  loadInterstitial();
		  }
		  
		  /**
		   * Requests a new interstitial on the UI thread. onResume calls this again after a shown
		   * ad closes.
		   */
		  public void loadInterstitial() {
			  Log.d(TAG, "MainActivity loadInterstitial() uiThread");
			  runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AdRequest adRequest = new AdRequest.Builder().build();
						interstitialAd.loadAd(adRequest);
					}
					
				});
		  }
		  
		  /**
		   * When no ad is loaded, it shows a toast instead and leaves showingInterstitialAd false,
		   * so the next onResume does not report an interstitial as finished.
		   */
		  public void showInterstitial() {
			  Log.d(TAG, "MainActivity showInterstitial() uiThread");
			  runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Show the ad if it's ready. Otherwise toast.
						  if (interstitialAd.isLoaded()) {
							showingInterstitialAd = true;
						    Log.d(TAG, "MainActivity showInterstitial()");
						    interstitialAd.show();
						  } else {
						    Toast.makeText(getApplicationContext(), "Interstitial ad was not ready to be shown.",
						        Toast.LENGTH_SHORT).show();		
							    Log.d(TAG, "Interstitial ad was not ready to be shown.");
						  }
					}
					
				});
		  }
		  
		  /**
		   * Turns an ad error code into readable text for the log; unknown codes give "".
		   */
		  private String getErrorReason(int errorCode) {
		        String errorReason = "";
		        switch(errorCode) {
		            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
		                errorReason = "Internal error";
		                break;
		            case AdRequest.ERROR_CODE_INVALID_REQUEST:
		                errorReason = "Invalid request";
		                break;
		            case AdRequest.ERROR_CODE_NETWORK_ERROR:
		                errorReason = "Network Error";
		                break;
		            case AdRequest.ERROR_CODE_NO_FILL:
		                errorReason = "No fill";
		                break;
		        }
		        return errorReason;
		    }
		  
		  /**
		   * The "fbdl" preference keeps Facebook conversion tracking active across launches once
		   * it has been detected. Errors are logged so startup continues. It also runs from
		   * trackCampaignSource and startAnalyticsFacebookTracking.
		   */
		  public void initTrackers() {
			  try {
				  	
					if (shouldTrack) { 
						if (trackFacebookConversion == false && genPrefs.getBoolean("fbdl", false)) {
							trackFacebookConversion = true;
						}
						if (trackFacebookConversion) {
							facebookTracker = getTracker(TrackerName.FACEBOOK_TRACKER);
							facebookTracker.enableAdvertisingIdCollection(true);
						}
						consolidatedTracker = getTracker(TrackerName.CONSOLIDATED_TRACKER);
						consolidatedTracker.enableAdvertisingIdCollection(true);	
					}
			  } catch (Exception e) {
				  Log.e(TAG, "MainActivity getTrackers() error: " + e.getMessage());
				  e.printStackTrace();
			  }
		  }
		  
		  /**
		   * Synchronized lazy cache: each tracker is created once from its XML configuration and
		   * then reused. It returns null while tracking is off.
		   */
		  synchronized Tracker getTracker(TrackerName trackerId) {
			  if (shouldTrack == false) {
				  return null;
			  } 
			  if (!mTrackers.containsKey(trackerId)) {

			      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			      Tracker t = null;
			      if (trackerId == TrackerName.CONSOLIDATED_TRACKER) {
			         t = analytics.newTracker(R.xml.consolidated_tracker);
			         mTrackers.put(trackerId, t);
			      } else if (trackerId == TrackerName.FACEBOOK_TRACKER) {
				         t = analytics.newTracker(R.xml.fbconversion_tracker);
				         mTrackers.put(trackerId, t);
			      }
			      
			  }
			  return mTrackers.get(trackerId);
		  }
		  
		  /**
		   * Sends the same event to the consolidated tracker and, when present, to the Facebook
		   * conversion tracker.
		   */
		  protected void trackEventAnalytics(String categoryS, String actionS, String labelS) {
			  if (shouldTrack) {
			  	consolidatedTracker.send(new HitBuilders.EventBuilder()
			  		.setCategory(categoryS)
			  		.setAction(actionS)
			  		.setLabel(labelS)
			  		.build());
			  	if (facebookTracker != null) {
				  	facebookTracker.send(new HitBuilders.EventBuilder()
			  		.setCategory(categoryS)
			  		.setAction(actionS)
			  		.setLabel(labelS)
			  		.build());
			  	}
			  }
		  }
		  
		  /**
		   * Sets the screen name before sending each view hit, because the tracker sends its
		   * current screen name with the hit.
		   */
		  protected void trackScreenAnalytics(String screenName) {
			  if (shouldTrack) {
				  consolidatedTracker.setScreenName(screenName);
				  consolidatedTracker.send(new HitBuilders.AppViewBuilder().build());
			  	if (facebookTracker != null) {
				  facebookTracker.setScreenName(screenName);
				  facebookTracker.send(new HitBuilders.AppViewBuilder().build());
			  	}
			  }
			  
		  }
		  
		  /**
		   * Gathers device identifiers, app version, locale country and build details and passes
		   * them to engine.logDeviceInfoAsync. Any failure, including a missing permission, is
		   * printed and startup continues.
		   */
		  @SuppressLint("NewApi")
		public void logDeviceInfo() {
		        try {
		        	String country = "unknown";
		        	// Replaces the "unknown" default with the display name of the configured
		        	// locale's country.
		        	country = getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry();
		        	deviceUuidFactory = new DeviceUuidFactory(getApplicationContext());
		        	TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		        	String imei = telephonyManager.getDeviceId();
		        	String androidId = deviceUuidFactory.getAndroidId(getApplicationContext());
		        	String versionName = "null";
		        	String manufacturerModel = android.os.Build.MANUFACTURER + ":" + android.os.Build.MODEL;
		        	String serial = "";
		        	String fingerPrint = "";
		        	String osVersion = "";
		        	try {
		        	    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		        	    serial = android.os.Build.SERIAL;
		        	    fingerPrint = android.os.Build.FINGERPRINT;
		        	    osVersion = System.getProperty("os.version");
		        	} catch (PackageManager.NameNotFoundException e) {
		        	    e.printStackTrace();
		        	}
		        	
		        	try {
						engine.logDeviceInfoAsync(deviceUuidFactory.getDeviceUuid().toString(), imei, androidId, versionName, country, manufacturerModel, serial, fingerPrint, osVersion);
					} catch (Exception e) {
						e.printStackTrace();
					}
		        } catch (Exception e1) {
					e1.printStackTrace();
				}
		}
		    
		  
		/**
		 * Runs getContactsAsync on a background thread and swallows any failure.
		 */
		public void getContacts() {
			new AsyncTask<Void, Void, String>() {
				@Override
			    protected String doInBackground(Void... voids) {
					String result = null;
					try {
						getContactsAsync();
						result = "DONE";
			        } catch (Exception e) {
			        }
			        return result;
			    }

			    @Override
			    protected void onPostExecute(String result) {
			    	if (result == null || result.equals("DONE") == false) {
				    }
			    }

			}.execute();
	    }
		
		/**
		 * Only contacts whose HAS_PHONE_NUMBER value is above 0 get a second query for their
		 * numbers, and each number becomes its own PhoneContact. A contact with two numbers
		 * therefore adds two entries. When anything throws, the method returns before the list is
		 * handed to the engine.
		 */
		protected void getContactsAsync() {
			try {
				phoneContacts = new ArrayList<PhoneContact>();
				ContentResolver cr = getContentResolver();
				Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
				if (cur.getCount() > 0) {
				    while (cur.moveToNext()) {
				        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				        if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
				            Cursor pCur = cr.query(
				            		ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				            		null,
				            		ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", 
				            		new String[]{id}, null);
				            while (pCur.moveToNext()) {
					             String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					            
					             PhoneContact phoneContact = new PhoneContact(engine);
					             phoneContact.init(name, phoneNo);
					             phoneContacts.add(phoneContact);
				            }
				            pCur.close();
				        }

				    }
				}
				cur.close();
				engine.initializer.setPhoneContacts(phoneContacts);
				
				}
			   catch (Exception exception) {
				   exception.printStackTrace();
				   return;
				}
	    }
		
		/**
		 * Display metrics are recalculated first because doResizeAdView reads the new dp sizes and
		 * banner height.
		 */
		@Override
	    public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			generateDisplayMetrics();
			resizeAdView(false);
			
		}
		
		/**
		 * Posts the layout change to the UI thread so the engine can call this from its render
		 * thread.
		 */
		public void resizeAdView(final boolean firstInit) {
			Log.d(TAG, "MainActivity resizeAdView() uiThread");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doResizeAdView(firstInit);
				}
				
			});
		}
		
		/**
		 * On later calls the banner is removed first, because adding a view that already has a
		 * parent throws. In portrait it is placed bottom-centered at adHeight. The ad is then
		 * reloaded and the engine is told the banner size; in landscape adHeight is 0.
		 */
		private void doResizeAdView(boolean firstInit) {
			if (firstInit == false) {
				layout.removeView(adView);
			}
			if ( dpWidth > dpHeight ) {
				// land
				
				adParams = new RelativeLayout.LayoutParams(adWidth, adHeight);              
			    adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			    adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			    adParams.setMargins(0, 0, 0, 0);
			} else {
			    // port
				adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, adHeight);
			    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			    adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			    adParams.setMargins(0, 0, 0, 0);
			    layout.addView(adView, adParams);
			}
			AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		    if (engine != null) {
		    	engine.onBannerResized(adWidth, adHeight);
		    }
		}
		
		/**
		 * Example: a 1080×1920 screen at density 3.0 is 360×640 dp, which is portrait with a
		 * height of at most 720, so adHeight is 150 px. An 800×1280 screen at density 1.0 is
		 * taller than 720 dp, so adHeight is 90 px. Any landscape screen gives 0.
		 */
		@SuppressWarnings("deprecation")
		public void generateDisplayMetrics() {
			sdk = android.os.Build.VERSION.SDK_INT;
			
			 DisplayMetrics metrics = new DisplayMetrics();
			 getWindowManager().getDefaultDisplay().getMetrics(metrics);
		     
		     density  = getResources().getDisplayMetrics().density;
		    
		     dpHeight = (int)(metrics.heightPixels/density);
		     dpWidth = (int)(metrics.widthPixels/density);
		     
		     if (dpWidth < dpHeight) {
		    	 if (dpHeight > 720) {
		    		 adHeight = (int) (90 * density);
		    	 } else {
		    		 adHeight = (int) (50 * density);
		    	 }
		     } else {
		    	 adHeight = 0;
		     }
			
		}
		
		/**
		 * Builds the view tree: the libGDX game layer, the banner AdView, a Facebook debug panel
		 * and the hidden input field. It finishes by laying out the banner for the first time.
		 */
		@SuppressLint("NewApi")
		public void initViews() {
			generateDisplayMetrics();  
			layout = new RelativeLayout(this);
			layout.setBackgroundColor(Color.BLACK);
			AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		    config.hideStatusBar = true;
		    
	        // The engine must already exist here, because this wraps it in the view that libGDX
	        // renders into.
	        gameView = initializeForView(engine, config);   
	        
	        gameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        gameParams.setMargins(0, 0, 0, 0);
	        
	        libgdxLayerLayout = new LinearLayout(this);
	        libgdxLayerLayout.setOrientation(LinearLayout.VERTICAL);
	        libgdxLayerLayout.setBackgroundColor(Color.BLACK);
	        libgdxLayerLayout.addView(gameView, gameParams);
	        adView = new AdView(this);
	        // SMART_BANNER sizes the ad to the screen width.
	        adView.setAdSize(AdSize.SMART_BANNER);
	        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
	        adVisible = true;
	        
	        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            }
	        linLayoutFb = new LinearLayout(this);
	        linLayoutFb.setOrientation(LinearLayout.VERTICAL);
	        linLayoutFb.setBackgroundColor(-1996488705 );
	        textView1 = new TextView(getApplicationContext()); 
	        textView1.setText("Facebook");
	        textView1.setTextColor(Color.BLACK);
	        textView2 = new TextView(getApplicationContext()); 
	        textView2.setText("state:");
	        textView2.setTextColor(Color.BLACK);
	        textView3 = new TextView(getApplicationContext()); 
	        textView3.setText("user:");
	        textView3.setTextColor(Color.BLACK);
	        textView4 = new TextView(getApplicationContext()); 
	        textView4.setText("token:");
	        textView4.setTextColor(Color.BLACK);
	        linLayoutFb.addView(textView1);
	        linLayoutFb.addView(textView2);
	        linLayoutFb.addView(textView3);
	        linLayoutFb.addView(textView4);
	        
	        linLayoutInput = new LinearLayout(this);
	        linLayoutInput.setOrientation(LinearLayout.VERTICAL);
	        // Tiny off-screen text field that feeds keyboard input to the engine
	        inputTaker = new EditText(getApplicationContext());
	        inputTaker.setWidth(2);
	        inputTaker.setHeight(2);
	        inputTaker.setTextSize(2f);

	        inputTaker.setVisibility(View.VISIBLE);
	        inputTaker.setFocusableInTouchMode(true);
	        // Plain text by default; doFocusSoftkeyInput switches this to password input when
	        // asked.
	        inputTaker.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
	        // IME_FLAG_NO_EXTRACT_UI stops the keyboard's full-screen edit box from appearing in
	        // landscape, so the field stays hidden. IME_ACTION_DONE gives the keyboard a Done key,
	        // which the action listener below handles.
	        inputTaker.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
	        linLayoutInput.addView(inputTaker);
	        // setX exists only from API 11, so newer devices move the field far off-screen while
	        // older ones shrink it to zero size instead.
	        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
	        	inputTaker.setX(4000);
	        } else {
	        	inputTaker.setWidth(0);
	            inputTaker.setHeight(0);
	            inputTaker.setTextSize(0f);
	            inputTaker.setMinimumHeight(0);
	            inputTaker.setMaxHeight(0);
	        }
	        
	        // Forwards every text change to engine.inputManager, which keeps its own copy of the
	        // focused text in step with the field.
	        inputTaker.addTextChangedListener(new TextWatcher() {
	              @Override
	              public void onTextChanged(
	                  CharSequence s, int start, int before, int count) {
	            	  if (engine != null) {
	            		  engine.inputManager.onFocusTextChanged(s, start, before, count);
	            	  }
	              }
	              @Override
	              public void beforeTextChanged(
	                  CharSequence s, int start, int count, int after) {
	            	  if (engine != null) {
	            		  engine.inputManager.beforeFocusTextChanged(s, start, count, after);
	            	  }
	              }
	              @Override
	              public void afterTextChanged(Editable s) {
	              }
	      });
	      
	      // The Done action and a hardware Enter key both reach onEnterPressed. For other keyboard
	      // actions the event can be null; the resulting exception is swallowed. Returning false
	      // leaves the default handling in place.
	      inputTaker.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    	    @Override
	            public boolean onEditorAction(TextView v, int actionId,
	                    KeyEvent event) {
	                if(actionId == EditorInfo.IME_ACTION_DONE){
	                	engine.inputManager.onEnterPressed();
	                } else {
	                	try {
		                	if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
		                    	engine.inputManager.onEnterPressed();
		                    }
	                	} catch (Exception e) {
	                		
	                	}
	                }
	                return false;
	            }
	        });
	      // Later children draw on top. On newer APIs the off-screen field sits above the game
	      // layer; on older APIs the zero-size field goes under it.
	      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
		      layout.addView(libgdxLayerLayout);
		      layout.addView(linLayoutInput);
	      } else {
		      layout.addView(linLayoutInput);
		      layout.addView(libgdxLayerLayout);      
	      }
	      setContentView(layout);
	      
	      // First layout of the banner, so there is no existing view to remove yet.
	      resizeAdView(true);
		}
		
		/**
		 * Values of 0 or below are ignored, and positions past the end of the text move the caret
		 * to the end. For example, with "abc" and pos 5 the caret goes to 3.
		 */
		public void doSetCursorPositionFromTouch(final int pos) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (pos > 0) {
						if (inputTaker.getText().length() >= pos) {
							inputTaker.setSelection(pos);
						} else {
							inputTaker.setSelection(inputTaker.length());
						}
					}
				}
			});
		}
		
		/**
		 * The input type is set before focus is requested so the keyboard opens in the right mode,
		 * such as password. SHOW_IMPLICIT asks the keyboard to open without forcing it.
		 */
		public void doFocusSoftkeyInput(final boolean isPasswordArg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isPasswordArg) {
				        inputTaker.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				     } else {
				  	    inputTaker.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
				     }
					inputTaker.requestFocusFromTouch();
					InputMethodManager inputMethodManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(inputTaker, InputMethodManager.SHOW_IMPLICIT);
				}
			});
		}
		
		/**
		 * The length filter is installed before setText, so text longer than maxChars is cut:
		 * "abcdefg" with maxChars 5 becomes "abcde". The caret then moves to the end, and the
		 * change reaches the engine through the TextWatcher.
		 */
		public void doSetInputContentsFromApp(final String targetContent, final int maxChars) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					InputFilter[] filters = new InputFilter[1];
				    filters[0] = new InputFilter.LengthFilter(maxChars);
				    inputTaker.setFilters(filters);
					inputTaker.setText(targetContent);
					inputTaker.setSelection(inputTaker.length());
				}
			});
		  }
		
		/**
		 * Visibility is changed only when the request differs from adVisible. GONE also frees the
		 * banner's space in the layout.
		 */
		public void doSetAdVisibility(final boolean visible) {
			Log.d(TAG, "MainActivity doSetAdVisibility() uiThread");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean visibilityChange = false;
					if (adVisible != visible) visibilityChange = true;
					adVisible = visible;
					if (visibilityChange) {
						if (adView != null) {
							if (adVisible) {
								adView.setVisibility(View.VISIBLE);
							} else {
								adView.setVisibility(View.GONE);
							}
						}
					}
				}
			});
		}
		
		/**
		 * Makes the Facebook debug panel visible; nothing in this method hides it again.
		 */
		public void toggleDevView() {
			Log.d(TAG, "MainActivity toggleDevView() uiThread");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					linLayoutFb.setVisibility(View.VISIBLE);
				}
			});
		}
		
		/**
		 * When the launch intent carries a URI with utm_source, the whole URI is tracked as
		 * campaign data. A launch with no data throws a NullPointerException, which is swallowed.
		 */
		@Override
		public void onStart() {
			super.onStart();
			
			if (shouldTrack) { 
				GoogleAnalytics.getInstance(this).reportActivityStart(this);
			}
			facebookHelper.onStart(this, getApplicationContext());
			
		    final Uri data = this.getIntent().getData();
		    try {
			    if (data.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null && shouldTrack) {
			        // Campaign source is present.
			    	Log.d(TAG, "MainActivity onStart() campaign uri: "+ data.toString());
			        trackCampaignSource(data.toString());
			    } else {
			    }
		    } catch (NullPointerException npe) {

			}
		}

		/** Log campaign data sent with this intent (if any). */
		private void trackCampaignSource(String data) {
			// Creates the trackers on demand if they do not exist yet. If tracking is off,
			// consolidatedTracker stays null, and the exception that follows is caught and logged.
			try {
		        Log.d(TAG, "MainActivity trackCampaignSource() data: " + data);
		        if (consolidatedTracker == null) {
		        	initTrackers();
		        }
		        // Campaign data sent with this intent
		        consolidatedTracker.send(new HitBuilders.AppViewBuilder()
		                .setCampaignParamsFromUrl(data)
		                .build());
		        if (facebookTracker != null) {
			        facebookTracker.send(new HitBuilders.AppViewBuilder()
			                .setCampaignParamsFromUrl(data)
			                .build());
		        }
			} catch (Exception e) {
				logError("MainActivity campaign tracking error", e);
			}
		}
		
		/**
		 * setIntent is needed because checkDeeplinks reads getIntent(); without it the old launch
		 * intent would be parsed. Extras are handled only once the engine exists.
		 */
		@Override
		public void onNewIntent(Intent intent) {
		    super.onNewIntent(intent);
		    this.setIntent(intent);
			Log.d(TAG, "MainActivity onNewIntent()");
			if (engine != null) {
				Log.d(TAG, "MainActivity onNewIntent() engine not null");
				Log.d(TAG, "MainActivity onNewIntent() challengeManager not null");
				Bundle extras = intent.getExtras();
	            if (extras == null) {
	        		Log.d(TAG, "MainActivity onNewIntent() extras are null");
	            	return;
	            } else {
	                pushIntake(extras, true);
	            }
			}
		}
		
		 /**
		  * In the background, the extras are stored for onResume. In the foreground, a true
		  * "pm_goal" opens a private message view for the numeric "user_id_other" (for example
		  * "42"), and then deep links are checked. checkDeeplinks reads the activity's current
		  * intent rather than the extras passed in here.
		  */
		 public void pushIntake(Bundle extras, boolean firstRun) {
	            if (extras != null) {
	            	try {
	            		Log.d(TAG, "MainActivity pushIntake() extras not null");
	            	} catch (Exception e1) {
	            		
	            	}
	                if (inBackground) {
	                    schedulePushIntake(extras);
	                } else { 
							try {
	                    		if (extras.getBoolean("pm_goal", false)) {
	                    			Log.d(TAG, "MainActivity pushIntake() pm_goal");
	                    			int otherUserId = Integer.parseInt(extras.getString("user_id_other"));
	                    			Log.d(TAG, "MainActivity pushIntake() pm_goal user_id_other: " + otherUserId);
	                    			engine.transitionManager.schedulePMView(otherUserId);
	                    		}
							} catch (Exception e2) {
								e2.printStackTrace();
							}
	                    		
							try {
								checkDeeplinks();
							} catch (Exception e) {
								e.printStackTrace();
							}
	            }
	        }
		 }
		 
		 /**
		  * The target is taken, in order, from the intent's data URI, then the "internalDeepLink"
		  * extra, then the full text of the extras. A Facebook ad install is recognized by
		  * "cgdl=fbad" in the extras, plain or URL-encoded.
		  */
		 private void checkDeeplinks() {
		            try {
		            	Log.i(TAG, "MainActivity checkDeeplinks extras " + getIntent().getExtras().toString());
		            } catch (Exception e) {
		            }
		            // if was app link, retrieve deep link & extras payload
		            String targetUrlString = null;
					try {
						targetUrlString = getIntent().getData().toString();
						Log.i(TAG, "MainActivity checkDeeplinks targetUrlString " + targetUrlString);
					} catch (Exception e) {
					}
					if (targetUrlString == null) {
						//otherwise check for a deeplink passed in the extras
						try {
							targetUrlString = getIntent().getExtras().getString("internalDeepLink");
						} catch (Exception e) {
						}
					}
					String returnedExtras = null;
					try {
						returnedExtras = getIntent().getExtras().toString();
					} catch (Exception e) {
					}
					boolean isFacebookInstall = false;
					if (returnedExtras != null) {
						try {
							if (returnedExtras.contains("cgdl%3Dfbad") || returnedExtras.contains("cgdl=fbad")) {
								isFacebookInstall = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (isFacebookInstall) {
						Log.i(TAG, "MainActivity checkDeeplinks fb install detected");
						startAnalyticsFacebookTracking();
					}
					if (targetUrlString == null) {
						targetUrlString = returnedExtras;
					}
					
					if (targetUrlString != null) {
						// Each id is read from its "xid." marker up to the next "-". For example,
						// ".../-wid.12-tid.34-pid.56-" gives wid 12, tid 34 and pid 56. If there
						// is no closing "-", the substring throws and that id stays "".
						if (targetUrlString.contains("-wid.")) {
							String wIdStr = ""; 
							try {
								if (targetUrlString.contains("-wid.")) {
									int wPos = targetUrlString.indexOf("wid.");
									int wEnd = targetUrlString.indexOf("-", wPos + 1);
									wIdStr = targetUrlString.substring(wPos + 4, wEnd);	
									Log.i(TAG, "App Link wid: |" + wIdStr + "|");
								}
							} catch (Exception e4) {
								Log.e(TAG, "App Link parsing error" + targetUrlString);
							}
							String tIdStr = ""; 
							try {
								if (targetUrlString.contains("-tid.")) {
									int tPos = targetUrlString.indexOf("tid.");
									int tEnd = targetUrlString.indexOf("-", tPos + 1);
									tIdStr = targetUrlString.substring(tPos + 4, tEnd);	
									Log.i(TAG, "App Link tid: |" + tIdStr + "|");
								}
							} catch (Exception e3) {
								Log.e(TAG, "App Link parsing error" + targetUrlString);
							}
							
							String pIdStr = ""; 
							try {
								if (targetUrlString.contains("-pid.")) {
									int pPos = targetUrlString.indexOf("pid.");
									int pEnd = targetUrlString.indexOf("-", pPos + 1);
									pIdStr = targetUrlString.substring(pPos + 4, pEnd);	
									Log.i(TAG, "App Link pid: |" + pIdStr + "|");
								}
							} catch (Exception e3) {
								Log.e(TAG, "App Link parsing error" + targetUrlString);
							}
							
							// A pid opens a post and also needs wid and tid. Without a pid, a tid
							// opens a thread. A number that fails to parse throws out of this
							// method, and pushIntake catches it.
							if (pIdStr.length() > 0) {
									final int pidF = Integer.parseInt(pIdStr);
									final int widF = Integer.parseInt(wIdStr);
									final int tidF = Integer.parseInt(tIdStr);
									Log.i(TAG, "App Link attempting post open " + pidF);
									if (engine != null) {
										if (engine.transitionManager != null) {
											engine.transitionManager.schedulePostDeeplink(widF, tidF, pidF);
										} else {
											Log.e(TAG, "App Link attempting post open transitionManager null!");
										}
									} else {
										Log.e(TAG, "App Link attempting post open engine null!");
									}
							} else {
								if (tIdStr.length() > 0) {
									final int widF = Integer.parseInt(wIdStr);
									final int tidF = Integer.parseInt(tIdStr);
									Log.i(TAG, "App Link attempting thread open " + tidF);
									if (engine != null) {
										if (engine.transitionManager != null) {
											engine.transitionManager.scheduleThreadDeeplink(widF, tidF);
										} else {
											Log.i(TAG, "App Link attempting thread open transitionManager null!");
										}
									} else {
										Log.i(TAG, "App Link attempting thread open engine null!");
									}
								}
							}
						}
					}
		}
		 
		 /**
		  * Saves "fbdl" so that later launches create the Facebook tracker in initTrackers, then
		  * starts tracking now and sends an FB_CONVERSION screen hit.
		  */
		 private void startAnalyticsFacebookTracking() {
			 //Called when a Facebook ad install is detected, from checkDeeplinks and
			 //onFacebookDeferredDeeplinkDetected
			Log.d(TAG, "MainActivity startAnalyticsFacebookTracking()");
			try {
				if (genPrefs == null) {
	    			initGenPrefs();
	    		}
				SharedPreferences.Editor editor = genPrefs.edit();
				editor.putBoolean("fbdl", true);
				editor.commit();
				trackFacebookConversion = true;
				initTrackers();
				GoogleAnalytics.getInstance(this).reportActivityStart(this);
				trackScreenAnalytics("FB_CONVERSION");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		 }
		 
		 /**
		  * Keeps only the latest bundle; onResume replays it.
		  */
		 public void schedulePushIntake(Bundle extras) {
			 if (testVersion) {
				 Log.d(TAG, "MainActivity schedulePushIntake()");
			 }
			 scheduledIntakeExtras = extras;
		 }

		 
		 /**
		  * Restarts the activity with the same intent. Animations are disabled both before finish
		  * and before the new start, so the swap is not visible.
		  */
		 public void reload() {
			    Intent intent = getIntent();
			    overridePendingTransition(0, 0);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			    finish();

			    overridePendingTransition(0, 0);
			    startActivity(intent);
		 }
		    
		    /**
		     * inBackground is cleared and the receiver registered first, so pushes that arrive
		     * from now on are handled at once. After that it handles a returning interstitial,
		     * re-queries inventory after a purchase, and delivers any stored push extras and
		     * picked image.
		     */
		    @Override
		    public void onResume() {
		    	inBackground = false;
		    	
		    	IntentFilter newIntentFilter = new IntentFilter();
		    	newIntentFilter.addAction(CustomBroadcast.GENERAL_ACTION);
		    	LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, newIntentFilter);
		    	
		        super.onResume();
		        Log.i(TAG, "MainActivity onResume()");
		        if (showingInterstitialAd == true) {
		        	loadInterstitial();
		        	showingInterstitialAd = false;
		        	if (engine != null) {
		        		if (engine.transitionManager != null) {
		        			engine.transitionManager.setInterstitialFinished();
		        		}
		        	}
		        }
		        try {
					if (somethingPurchasedThisSession == true) {
						queryInventoryGooglePlaySafe();
					}
		        } catch (Exception e) {
		        	Log.e(TAG, "" + e.getCause().getMessage());
		        	e.printStackTrace();
		        }
		        
		    	try {
		    		facebookHelper.onResume();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	
		    	try {
			    	// Cleared after the replay so the same extras are not handled again on a later
			    	// resume.
			    	if (scheduledIntakeExtras != null) {
		                pushIntake(scheduledIntakeExtras, false);
		                scheduledIntakeExtras = null;
		            }
		    	} catch (Exception e2) {
		            	e2.printStackTrace();
		        }
		    	try {
		    		// The picked image is delivered here because onActivityResult only stores it.
		    		if (scheduledImagePath != null) {
		    			engine.assetUploader.imageSelectedFromGallery(scheduledImagePath, scheduledImageOrientation);
		        		scheduledImagePath = null;
		        	}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }

		    @Override
		    public void onStop() {
		    	// AlarmManager.RTC does not wake a sleeping device; the alarm fires at the next
		    	// wake-up after it is due. Each stop builds an equal PendingIntent, so the new
		    	// alarm replaces the earlier one rather than adding another.
		    	super.onStop();
		    	inBackground = true;
		    	// the inactivity reminder runs when it can be due: daysBeforeAlert days from now
		    	((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + TimedMessageService.daysBeforeAlert * AlarmManager.INTERVAL_DAY,
		    			PendingIntent.getService(this, 0, new Intent(this, TimedMessageService.class), 0));
		    	if (shouldTrack) { 
		    		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		    	}
		    }
		    
		    /**
		     * Unregisters the receiver registered in onResume, so pushes sent while paused are not
		     * delivered through it.
		     */
		    @Override
		    public void onPause() {
		    	super.onPause();
		    	Log.d(TAG, "MainActivity onPause");
		    	inBackground = true;

		    	LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
		    }

		    /**
		     * The helper is disposed and set to null so billing callbacks that arrive later see
		     * null and return.
		     */
		    @Override 
		    public void onDestroy() {
		        super.onDestroy();
		        Log.d(TAG, "MainActivity onDestroy");
		        inBackground = true;
		        // Destroy the AdView.
		        if (adView != null) {
		          adView.destroy();
		        }

		        // Destroy the in-app billing broadcast receiver
		        if (mBroadcastReceiver != null) {
		            unregisterReceiver(mBroadcastReceiver);
		        }
		        Log.d(TAG, "Destroying helper.");
		        if (mHelper != null) {
		            mHelper.dispose();
		            mHelper = null;
		        }
		        if (facebookHelper != null) {
		        	facebookHelper.onDestroy();
		        }
		    }
		
		    /**
		     * Every result goes to facebookHelper first, then to the billing helper on non-Kindle
		     * devices, then to the gallery handling. The image rotation is negated, so 90 becomes
		     * -90, and stays 0 when it cannot be read. The path is only stored here; onResume
		     * delivers it.
		     */
		    @Override
		    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    	super.onActivityResult(requestCode, resultCode, data);
		    	 // pass the activity result to the helper for handling
		        facebookHelper.onActivityResult(this, requestCode, resultCode, data);
			    if (!IS_KINDLE) {
	    			if (mHelper != null)
				        try {
					        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
					            // not handled by in-app billing
					            super.onActivityResult(requestCode, resultCode, data);
					        }
					        else {
					            Log.d(TAG, "onActivityResult handled by IABUtil.");
					        }
					    } catch (Exception e) {
				          	e.printStackTrace();
				        }
		            }
	    		if (requestCode == GET_IMAGE_CODE && resultCode == RESULT_OK && data != null) {
	    			Uri selectedImageUri = data.getData();
	    			try  {
			            String selectedImagePath = ImageFilePath.getPath(getApplicationContext(), selectedImageUri);
		    			int pictureRot = 0;
			            try {
			            	pictureRot = getOrientation(getApplicationContext(), selectedImageUri);
			            	Log.i(TAG, "onActivityResult pic rot: " + pictureRot);
			            	pictureRot *= -1;
			            	Log.i(TAG, "onActivityResult new pic rot: " + pictureRot);
						} catch (Exception e) {
		    				if (engine != null) {
		    					if (engine.alertManager != null) {
		    					}
		    				}
						}
			            scheduleImageRetrieved(selectedImagePath, pictureRot);
	    			} catch (Exception e) {
	    				if (engine != null) {
	    					if (engine.alertManager != null) {
	    						engine.alertManager.alert("Invalid image path, try one from your local gallery.");
	    					}
	    				}
	    			}
		            
	    		} else {
	    			if (requestCode == GET_IMAGE_CODE) {
	    				if (engine != null) {
	    					if (engine.alertManager != null) {
	    					}
	    				}
	    			}
	    		}
		    }
		    
		    /**
		     * Returns the ORIENTATION value of the first row, in degrees, or -1 when the query
		     * returns no rows. The cursor is closed in every case.
		     */
		    public static int getOrientation(Context context, Uri uri) {
		        Cursor cursor = context.getContentResolver().query(uri,
		                new String[] {
		                        MediaStore.Images.ImageColumns.ORIENTATION },
		                null, null, null);

		        try {
		            if (cursor.moveToFirst()) {
		                return cursor.getInt(0);
		            } else {
		                return -1;
		            }
		        } finally {
		            cursor.close();
		        }
		    }

		    /**
		     * Stores the picked image for onResume to deliver to engine.assetUploader.
		     */
		    private void scheduleImageRetrieved(String selectedImagePath, int pictureRot) {
		    	scheduledImagePath = selectedImagePath;
		    	scheduledImageOrientation = pictureRot;
		    }

		    /**
		     * When the query returns no cursor, the URI's own path is used; otherwise the DATA
		     * column of the first row is returned.
		     */
		    private String getRealPathFromURI(Uri contentUri) {
			    String result = null;
			    Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);

			    if (cursor == null) {
			        result = contentUri.getPath();
			    } else {
			        cursor.moveToFirst();
			        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			        result = cursor.getString(index);
			        cursor.close();
			    }

			    return result;
		    }
		    
		    /**
		     * Lets the Facebook helper save its state into the same bundle.
		     */
		    @Override
		    protected void onSaveInstanceState(Bundle outState) {
		        super.onSaveInstanceState(outState);
		        facebookHelper.onSaveInstanceState(outState);
		    }
		    
		    /**
		     * Removes the title bar, goes fullscreen, keeps the screen on and keeps the keyboard
		     * hidden at start. It must run before any content is set.
		     */
		    public void hideTitleBars() {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
			
			/**
			 * Returns the activity itself, for code that asks for one.
			 */
			protected Activity getActivity() {
				return this;
			}
			
			/**
			 * Downloads a 160×160 Facebook profile picture, re-encodes it as PNG and stores it in
			 * the engine's asset cache. It does network I/O on the calling thread, so it must not
			 * run on the UI thread. PNG is lossless, so the quality of 0 has no effect.
			 */
			public void getPictureBytes(String uid, CacheItem cacheItem) {       

				  try {
					  
					    URL imageUrl = new URL("https://graph.facebook.com/" + uid + "/picture?width=160&height=160");
					    URLConnection ucon = imageUrl.openConnection();
					    HttpURLConnection connection = (HttpURLConnection) ucon;
					    connection.setDoInput(true);
				        connection.connect();

					    InputStream inputStream = connection.getInputStream(); 
					    Bitmap bmp = BitmapFactory.decodeStream(inputStream);
					    inputStream.close();
					    connection.disconnect();
					    // The first buffer guess is two bytes per pixel, 51,200 for 160×160. When
					    // compression fails the guess grows by half, to 76,800, and compression is
					    // tried again.
					    int length = bmp.getWidth()*bmp.getHeight()*2;
					    while (true) {

						    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(length);
						    boolean compressed = bmp.compress(Bitmap.CompressFormat.PNG , 0, byteArrayOutputStream);
						    if (compressed) {
							    byte[] byteArray = byteArrayOutputStream .toByteArray();
							    engine.assetCacher.assetDownloader.writeFromBytes(byteArray, uid, cacheItem);
							    break;
						    }
						    length = (3 * length)/2;
					    }
					
					} catch (MalformedURLException e) {
					   e.printStackTrace();
					} catch (UnknownHostException e2) {
					   engine.alertManager.alert("Internet Connection is unstable, attempting recconnect...");
					   e2.printStackTrace();
					} catch (IOException e) {
					   e.printStackTrace();
					} catch (NullPointerException e) {
					   e.printStackTrace();
					} catch (Exception e) {
					   e.printStackTrace();
					}
		    }
	     
		    /**
		     * The invite text is read on the caller's thread before the dialog is posted to the UI
		     * thread.
		     */
		    protected void inviteFriend(final String facebookIds) {
		    	Log.d(TAG, "MainActivity inviteFriend() uiThread");
		    	final String inviteIndiString = engine.userPrefs.getFacebookInviteIndividualString();
		    	runOnUiThread(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	    	facebookHelper.doInviteFriend(facebookIds, inviteIndiString);
		    	    }
		    	});
		    }
		    
		    /**
		     * Posts the Facebook share to the UI thread so the engine can call this from its own
		     * thread.
		     */
		    protected void shareTheGame(final String shareNaviString) {
		    	Log.d(TAG, "MainActivity shareTheGame() uiThread");
		    	runOnUiThread(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	    	shareGameFb(shareNaviString);
		    	    }
		    	});
		    	
		    }
		    
		    private void shareGameFb(String shareNaviString) {
		    	facebookHelper.doShare(shareNaviString);
		    }
		    
		    /**
		     * Back is passed entirely to the engine and super is not called, so the activity does
		     * not close by default.
		     */
		    @Override
		    public void onBackPressed() {
		    	engine.onBackPressed();
		    }
		    
		    /**
		     * Posts the toast to the UI thread, because doToast must run there.
		     */
		    public void showUiToast(final String message) {
		  	  Log.d(TAG, "MainActivity showUiToast() uiThread");
		  	runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doToast(message);
					}
					
				});
		    }
		    
		    public void doToast(String message) {
		    	Toast.makeText( getContext(), 
		    	        message, 
		    	        Toast.LENGTH_SHORT).show();
		    }
		    
		    /**
		     * Passes the stored push registration id to the connection manager: the ADM id on
		     * Kindle, otherwise the GCM id. If none has been saved yet, it passes "".
		     */
		    public void checkSnsRegIds() {
		    	Log.i(TAG, "MainActivity checkSnsRegIds()");
		    	if (IS_KINDLE) {
		    		String regId = snsPrefs.getString("admRegId", "");
		    		engine.connectionManager.setAdmRegId(regId);
		    		Log.i(TAG, "MainActivity admRegId " + regId);
		    	} else {
		    		String regId = snsPrefs.getString("gcmRegId", "");
		    		engine.connectionManager.setGcmRegId(regId);
		    		Log.i(TAG, "MainActivity gcmRegId " + regId);
		    	}
		    }

				/**
				 * Returns the throwable's full printed stack trace as a string.
				 */
				public static String getStackTrace(final Throwable throwable) {
				     final StringWriter sw = new StringWriter();
				     final PrintWriter pw = new PrintWriter(sw, true);
				     throwable.printStackTrace(pw);
				     return sw.getBuffer().toString();
				}
				public void signUpFacebook() {
					Log.d(TAG, "MainActivity signUpFacebook() uiThread");
					runOnUiThread(new Runnable() {
				    	    @Override
				    	    public void run() {
				    	    	Log.i(TAG, "MainActivity signUpFacebook()");
				    	    	facebookHelper.loginClicked();
				    	    }
				    	});
				}
				
				/**
				 * Posts the Facebook logout to the UI thread.
				 */
				public void doSignOutFacebook() {
					Log.d(TAG, "MainActivity doSignOutFacebook() uiThread");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG, "MainActivity signUpFacebook()");
							facebookHelper.logoutClicked();
						}
					});
					
				}
				
				/**
				 * Returns "" while the background account lookup is pending and null if it failed.
				 */
				public String getEmail() {
					return email;
				}
				public void setEmail(String email) {
					this.email = email;
				}

								
}
