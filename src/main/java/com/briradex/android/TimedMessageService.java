/*
 * Posts a one-time reminder notification when the service is created and more than three days have
 * passed since the last login recorded in the general preferences. onCreate reads lastLogin and
 * the basicAlert flag, writes the flag, and then calls postReminderNotification.
 */
package com.briradex.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.FurryFandomApp.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class TimedMessageService extends Service {
    private GoogleCloudMessaging gcm;
    public SharedPreferences alertPrefs;
    public static SharedPreferences savedValues;
    SharedPreferences userPrefs;
    
    /**
     * With millisecondsInADay the threshold is 3 × 86,400,000 = 259,200,000 ms, which still fits
     * in an int.
     */
    static int daysBeforeAlert = 3;
    int millisecondsInADay = 24 * 60 * 60 * 1000;
    
    @Override
 	public IBinder onBind(Intent intent) {
 		return null;
 	}

 	@Override
 	public void onCreate() {
 		super.onCreate();
 		
 		userPrefs = getApplicationContext().getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);
 		
		// With no stored lastLogin the current time is used, so the difference is about zero and
		// no reminder is posted.
		long lastLoginTime = userPrefs.getLong("lastLogin", System.currentTimeMillis());	
		long currentDate = System.currentTimeMillis();
		boolean basicLoginAlertShown = userPrefs.getBoolean("basicAlert", false);	
	  	
		// The flag is set and the reminder posted only once, after more than 3 days without a
		// login. If it is already true, nothing is written.
		if((currentDate - lastLoginTime) <= (millisecondsInADay * daysBeforeAlert) || (basicLoginAlertShown == true)){
			//Don't do anything
		}
		else{
		    // The flag is committed before posting, so the reminder counts as shown even if
		    // posting then fails.
		    SharedPreferences.Editor editor = userPrefs.edit();
			editor.putBoolean("basicAlert", true);
			editor.commit();						
			postReminderNotification(getString(R.string.reminder_title), getString(R.string.reminder_text), this);
		}
 	}
 	
 	/**
 	 * Posts the given title and text. There is no large icon, and the launcher icon
 	 * is used on every API level.
 	 */
 	protected void postReminderNotification(String title, String text, Context context) {
		NotificationManager mNM = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);	
		
   	 	// onCreate has already set userPrefs, so this only matters when the method is called on an
   	 	// instance whose onCreate has not run.
   	 	if(userPrefs == null) userPrefs = context.getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);
	        Log.i("GUM", "MessageReceivingService postAlertNotification()");
	        
	        try{
	            Intent intent = new Intent(context, MainActivity.class);        
	                    
	            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	            // Fixed request code 0, so each reminder shares the same PendingIntent to
	            // MainActivity.
	            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 20);
	                      
	            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	            .setWhen(System.currentTimeMillis())
	           .setVibrate(new long[]{ 1000, 1000, 1000, 1000, 1000})
			   .setLights(Color.BLUE, 3000, 3000)
	            .setSound(defaultSound);
	        
	        	Notification notification = builder
	        			.setSmallIcon(R.drawable.ic_launcher)
	                   .setContentTitle(title)
	                   .setContentText(text)
	                   .setContentIntent(contentIntent)
	                   .setAutoCancel(true).getNotification();	        
	
	            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	            notification.ledARGB = 0xff00ff00;
	            notification.ledOnMS = 300; 
	            notification.ledOffMS = 1000; 
	
	            // Uses the same resource id as MessageReceivingService's notify calls, so a
	            // reminder replaces any push notification from that service still on screen.
	            mNM.notify(R.string.notification_number, notification);
			}
	        catch(Exception e){
	        	
	        }
   }
}
