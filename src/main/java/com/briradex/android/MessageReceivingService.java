/*
 * Registers the device with Google Cloud Messaging and turns push payloads into status-bar
 * notifications. onCreate opens the shared preference files, creates the messaging client and then
 * starts registration on a background task. The post methods receive a message bundle or string
 * plus a context. postGeneralPush, postPMPush and postAlertNotification each first ask whether
 * MainActivity takes a local broadcast, and post nothing if it does; openAppThatsAll skips that
 * check. Every notification here is posted under the same id, so a new one replaces whatever this
 * code showed before.
 */
package com.briradex.android;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.FurryFandomApp.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.briradex.engine.network.PrefType;

import java.io.IOException;
import java.util.Random;

import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

public class MessageReceivingService extends Service {
    private GoogleCloudMessaging gcm;
	/**
	 * Stores gcmRegId together with the versionCode it was obtained for; registerGcm reads and
	 * writes both keys.
	 */
	public SharedPreferences snsPrefs;
    public static SharedPreferences savedValues;
    /**
     * General user preferences holding the PM_NOTIFICATION and VIBRATION switches; the post
     * methods reopen it from their context when it is null.
     */
    SharedPreferences userPrefs;
    
    /**
     * The intent is sent twice: once as a system-wide broadcast and once through the LocalBroadcastManager.
     * Only the second result is returned; any exception from it is logged and counted as not
     * active.
     */
    public boolean isMainActivityActive(Context context){
    	// The intent carries only the action and no component, so it reaches whatever receivers
    	// are registered for that action.
    	Intent intent = new Intent();
		intent.setAction(CustomBroadcast.GENERAL_ACTION);
		context.sendBroadcast(intent);
		
		// Stays false when the local send throws, so an error counts as "activity not running" and
		// a notification is posted.
		boolean result = false;
		
		try{
			// true when a local receiver (the running MainActivity) took the broadcast
			result = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		Log.d("GUM", "MessageReceivingService isMainActivityActive(): " + result); 
    	return result;
    }
    
 	@Override
 	public IBinder onBind(Intent intent) {
 		return null;
 	}

 	@Override
 	public void onCreate() {
 		super.onCreate();
 		Log.d("GUM", "MessageReceivingService onCreate() "); 
 		
 		String str = this.getString(R.string.preferences);
 		// Opened in private mode first; on API 10 and above it is reopened in multi-process mode
 		// just below, so only API 9 and lower keep the private handle.
 		savedValues = this.getSharedPreferences(str, Context.MODE_PRIVATE);
 	    snsPrefs = getApplicationContext().getSharedPreferences("com.drarora.chat.rooms.test.snsPrefs", Context.MODE_MULTI_PROCESS);
 	    
 	    if (android.os.Build.VERSION.SDK_INT>9) {
 	        savedValues = this.getSharedPreferences(str, Context.MODE_MULTI_PROCESS);
 	    }
 	    // Must be set before registerGcm runs, because the background task calls gcm.register.
 	    gcm = GoogleCloudMessaging.getInstance(getBaseContext()); 
 		PreferenceManager.getDefaultSharedPreferences(this); 
 		userPrefs = getApplicationContext().getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);
 		
 		// Called last so that snsPrefs and gcm, both read by the background task, already exist.
 		registerGcm(); 
 	}

 	
 	@SuppressLint("InlinedApi")
	protected void postGeneralPush(Bundle msg_bundle, Context context) {
 		Log.d("GUM", "MessageReceivingService postGeneralPush()"); 
 		
 		if(isMainActivityActive(context)){
 	 		Log.d("GUM", "MessageReceivingService postGeneralPush(): MainActivity is active, ignoring push message!"); 
 		}
 		else{
 	 		NotificationManager mNM = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
 	 		
 	 		if(userPrefs == null) userPrefs = context.getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);
 	 	    // Defaults to true when the key was never written; only an explicit false suppresses
 	 	    // the notification.
 	 	    boolean receiveNotifications = userPrefs.getBoolean(PrefType.PM_NOTIFICATION.name(), true);
 	 	    
 	 		if(receiveNotifications == false) {
 	 			Log.d("GUM", "MessageReceivingService postGeneralPush(): looks like PM, ignoring push message!"); 
 	 		}
 	 		else{
 	 			Intent intent = new Intent(context, MainActivity.class);
 	 			
 	 			// Bundle.get is used, so values that are not strings are logged too; a failure on
 	 			// one key is caught and the loop goes on to the next.
 	 			for (String key : msg_bundle.keySet()) {
 	 			    try{
 	 				    Log.d("GUM", "message received, key: " + key + " , value: " + msg_bundle.get(key)); 
					} 
 	 			    catch(Exception e){
 	 			    	Log.e("GUM", "error"); 
 	 			    	e.printStackTrace();
 	 			    }
 	 			}

 	 			// Either key may be missing, giving null here; a push without forceTitle is no like push.
 	 			String filteredMessage= msg_bundle.getString("forceMessage");
 	 			String senderName = msg_bundle.getString("forceTitle");
 	 			
 	 			// The extra is added only when the key is present, so MainActivity receives no
 	 			// internalDeepLink extra rather than a null one.
 	 			if(msg_bundle.containsKey("internalDeepLink")) intent.putExtra("internalDeepLink", msg_bundle.getString("internalDeepLink"));
 	 			
 	 			Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
 	 			// A random request code in 0..9999998 makes each call produce a distinct
 	 			// PendingIntent; PendingIntent matching ignores extras, so with one shared code
 	 			// FLAG_UPDATE_CURRENT would overwrite the extras of an earlier intent.
 	 			PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(9999999), intent, PendingIntent.FLAG_UPDATE_CURRENT | 20);
 	 			
 	 			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
 	 	    		   .setWhen(System.currentTimeMillis())
 	 			   .setLights(Color.BLUE, 3000, 3000)
 	 	                .setSound(defaultSound);

 			    // The pattern is set while the VIBRATION preference is on (the default when unset).
 			    if(userPrefs.getBoolean(PrefType.VIBRATION.name(), true) == true) {
 			    	// Android reads the pattern as wait, on, off, on, off: after 1000 ms the
 			    	// device buzzes twice for 1000 ms each, with a 1000 ms pause between them.
 			    	long[] vibrateSettings = { 1000,1000, 1000, 1000, 1000};
 			    	builder.setVibrate(vibrateSettings);
 			    }

 			    int notificationIcon = R.drawable.ic_launcher;
 			    
 			    boolean isLikePush = false;
 			    
 			    // The null check comes first because forceTitle may be absent; e.g. the title "Sam
 			    // liked you!" marks a like push.
 			    if (senderName != null && senderName.contains("liked you!")) {
 					isLikePush = true;
 	              }
 			   
 	 		    // Below Lollipop the launcher icon is kept; from API 21 the small chat icon is
 	 		    // used, or the liked icon for like pushes.
 	 		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
 	 		    		notificationIcon = R.drawable.ic_notif_chat_sm; 
 	 		    		if(isLikePush)  notificationIcon = R.drawable.ic_notif_liked_sm;
 	 		    }		    
 
 	 			// Title and text are null when their keys are missing, and the notification is
 	 			// still posted.
 	 			Notification notification = builder.setSmallIcon(notificationIcon)
 	 				   .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notif_chat_lg))
 	 	               .setContentTitle(senderName)
 	 	               .setContentText(filteredMessage)
 	 	               .setContentIntent(contentIntent)
 	 	               .setAutoCancel(true).getNotification(); 


 	 			// These fields are set after build and replace the setLights values: the LED
 	 			// blinks green, 300 ms on and 1000 ms off, instead of blue 3000/3000.
 	 			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
 	 			notification.ledARGB = 0xff00ff00;
 	 			notification.ledOnMS = 300; 
 	 			notification.ledOffMS = 1000; 

 	 			// The id comes from a string resource, so each notify replaces the previous
 	 			// notification rather than stacking.
 	 			mNM.notify(R.string.notification_number, notification);
 	 			Log.d("GUM", "MessageReceivingService postGeneralPush() finished"); 
 		    }
 		}
 	}
 	
 	@SuppressLint("InlinedApi")
	protected void postPMPush(Bundle msg_bundle, Context context) {
 		Log.d("GUM", "MessageReceivingService postPMPush()"); 
 		
 		if(isMainActivityActive(context)){
 	 		Log.d("GUM", "MainActivity is active, ignoring push message!"); 
 		}
 		else{
 	 		NotificationManager mNM = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);  	 
 	 		
 	 		if(userPrefs == null) userPrefs = context.getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);
 	 	    boolean receiveNotifications = userPrefs.getBoolean(PrefType.PM_NOTIFICATION.name(), true);
 	 		
 	 		if(receiveNotifications == true){   
 	 			Intent intent = new Intent(context, MainActivity.class);

 	 			for (String key : msg_bundle.keySet()) {
 	 				// getString returns null for values that are not strings, so such entries are
 	 				// logged as null.
 	 				Log.d("GUM", "message received, key: " + key + " , value: " + msg_bundle.getString(key));
 	 			}
 	 			String message_from = msg_bundle.getString("user_id_other");
 	 			// A missing or non-numeric user_id_other throws NumberFormatException, which is
 	 			// not caught here, so no notification is posted.
 	 			int otherId = Integer.parseInt(message_from);
 	 			
 	 			String filteredMessage= msg_bundle.getString("forceMessage");
 	 			String senderName = msg_bundle.getString("forceTitle");

 	 			intent.putExtra("pm_goal", true);
 	 			// The parsed id is written back as a string, which normalizes it, e.g. "007"
 	 			// arrives in MainActivity as "7".
 	 			intent.putExtra("user_id_other", "" + otherId);


 	 			Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
 	 			PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(9999999), intent, PendingIntent.FLAG_UPDATE_CURRENT | 20);

 	 			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
 	 	        .setWhen(System.currentTimeMillis())
			   .setLights(Color.BLUE, 3000, 3000)
 	 	                .setSound(defaultSound);

 				    if(userPrefs.getBoolean(PrefType.VIBRATION.name(), true) == true) {
 				    	long[] vibrateSettings = { 1000,1000, 1000, 1000, 1000};
 				    	builder.setVibrate(vibrateSettings);
 				    }
 				    

 				    int notificationIcon = R.drawable.ic_launcher; 
 				   
 		 		    // Unlike postGeneralPush, no liked icon is chosen here, so every PM uses the
 		 		    // chat icon on API 21 and above.
 		 		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
 		 		    		notificationIcon = R.drawable.ic_notif_chat_sm;  
 		 		    }		    
 				    
 				Notification notification = builder.setSmallIcon(notificationIcon)
 					   .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notif_chat_lg))
 	 	               .setContentTitle(senderName)
 	 	               .setContentText(filteredMessage)
 	 	               .setContentIntent(contentIntent)
 	 	               .setAutoCancel(true).getNotification(); 


 	 			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
 	 			notification.ledARGB = 0xff00ff00;
 	 			notification.ledOnMS = 300; 
 	 			notification.ledOffMS = 1000; 

 	 			mNM.notify(R.string.notification_number, notification);
 	 		}
 		}

 	}
 	
 	/**
 	 * Posts a fixed test title and text without the active-activity check and without reading any
 	 * preference, so it always vibrates.
 	 */
 	protected void openAppThatsAll(Bundle msg_bundle, Context context) {
 		NotificationManager mNM = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);  

 		Intent intent = new Intent(context, MainActivity.class);

 		for (String key : msg_bundle.keySet()) {
 			Log.d("GUM", "message received, key: " + key + " , value: " + msg_bundle.getString(key));
 		}
 		
 		intent.putExtra("isAsyncChallenge", false); 

 		String filteredMessage= "Test push content!";
 		String senderName = "Test push title!";

 		Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
 		PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(9999999), intent, PendingIntent.FLAG_UPDATE_CURRENT | 20);

 		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
 	        .setWhen(System.currentTimeMillis())
 		   .setVibrate(new long[]{ 1000, 1000, 1000, 1000, 1000})
		   .setLights(Color.BLUE, 3000, 3000)
 	       .setSound(defaultSound);
 		
 	    int notificationIcon = R.drawable.ic_launcher;
 	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) notificationIcon = R.drawable.ic_notif_chat_sm;

 		Notification notification = builder
 			   .setSmallIcon(notificationIcon)
 			   .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notif_chat_lg))
 	           .setContentTitle(senderName)
 	           .setContentText(filteredMessage)
 	           .setContentIntent(contentIntent)
 	           .setAutoCancel(true).getNotification(); 


 		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
 		notification.ledARGB = 0xff00ff00;
 		notification.ledOnMS = 300; 
 		notification.ledOffMS = 1000; 

 		mNM.notify(R.string.notification_number, notification);
 	}

 	
    /**
     * Builds the title and caption from '#'-delimited fields of a plain string, rather than from a
     * bundle.
     */
    protected void postAlertNotification(String message, Context context) {
    	Log.d("GUM", "MessageReceivingService postAlertNotification()");
    	
		if(isMainActivityActive(context)){
	 		Log.d("GUM", "MainActivity is active, ignoring push message!"); 
		}
		else{
	 		NotificationManager mNM = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
    	
	 		if(userPrefs == null) userPrefs = context.getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);
	        Log.i("GUM", "MessageReceivingService postAlertNotification()");
	        
	        try{
	            // message format: ...#title#caption#...
	            int start_position = message.indexOf("#") + 1;
	            int end_position = message.indexOf("#", start_position);
	            // With fewer than three '#' characters an indexOf returns -1 and substring throws,
	            // so nothing is posted.
	            String title_str = message.substring(start_position, end_position);

	            int caption_position = end_position + 1;
	            int end_caption_position = message.indexOf("#", caption_position);
	            String caption = message.substring(caption_position, end_caption_position);

	            Intent intent = new Intent(context, MainActivity.class);        
	                    
	            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	            // Request code 0 with an identical intent each time, so repeated alerts share one
	            // PendingIntent.
	            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 20);
	                      
	            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	            .setWhen(System.currentTimeMillis())
	           .setVibrate(new long[]{ 1000, 1000, 1000, 1000, 1000})
			   .setLights(Color.BLUE, 3000, 3000)
	            .setSound(defaultSound);
	            
	    	    int notificationIcon = R.drawable.ic_launcher;
	    	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) notificationIcon = R.drawable.ic_notif_chat_sm;
	        
	        	Notification notification = builder
	        			.setSmallIcon(notificationIcon)
	        			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notif_chat_lg))
	                   .setContentTitle(title_str)
	                   .setContentText(caption)
	                   .setContentIntent(contentIntent)
	                   .setAutoCancel(true).getNotification();	        
	
	            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	            notification.ledARGB = 0xff00ff00;
	            notification.ledOnMS = 300; 
	            notification.ledOffMS = 1000; 
	
	            mNM.notify(R.string.notification_number, notification);
			}
	        catch(Exception e){
	        	
	        }
		}
    }

    /**
     * Registration runs on an AsyncTask because gcm.register makes a blocking network call.
     */
    private void registerGcm() {
    	Log.d("GUM", "MessageReceivingService registerGcm() "); 
    	new AsyncTask() {
    		
 		   @Override
 		   protected Object doInBackground(Object... params) {
 		       // Stays empty when registration is skipped, so the log line below shows an empty id
 		       // for an unchanged version.
 		       String gcmRegId = "";
 		       try {
 	 	    	   PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
 	 	    	   int versionCode = pInfo.versionCode;
 	 	    	   // -1 is the default when nothing has been saved yet, so a fresh install
 	 	    	   // registers on its first start.
 	 	    	   int lastRegVersionCode = snsPrefs.getInt("versionCode", -1);
 	 	    	  
		    			    	
 	 	    	   Log.d("GUM", "MessageReceivingService registerGcm() lastRegVersionCode " + lastRegVersionCode);        
 	 	    	   Log.d("GUM", "MessageReceivingService registerGcm() versionCode " + versionCode); 
 	 	    	   // register again only when the app version changed
 	 	    	   if (versionCode != lastRegVersionCode) {
 		               gcmRegId = gcm.register(getString(R.string.project_number));
	
 		               // Saved only after register returns; an IOException skips the save, so the
 		               // next service start tries again.
 		               SharedPreferences.Editor editor = snsPrefs.edit();
 		               editor.putString("gcmRegId", gcmRegId);
 		               editor.putInt("versionCode", versionCode);
 	 	               editor.commit();	    					   
 	 	    	   }
 	 	    	  
 	 	    	   Log.d("GUM", "MessageReceivingService gcmRegId " + gcmRegId); 

 		       } catch (IOException ex) {
 		           Log.i("registration Error", ex.getMessage());
 		   } catch (PackageManager.NameNotFoundException e) {
			    e.printStackTrace();
			} 
 		       return true;
 		   }
 		   }.execute(null, null, null);
 	   }
}
