/*
 * Receives push broadcasts and turns them into notifications. Only intents carrying a "from"
 * sender are processed. Their extras are logged, and a "type" of "general" or "pm" is routed to
 * the matching MessageReceivingService post method. A "default" string, when present, is then
 * posted as an alert notification.
 */
package com.briradex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.Set;

public class ExternalReceiver extends WakefulBroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		Log.i("GUM", "ExternalReceiver started");
		if (intent != null) {
			final Bundle extras = intent.getExtras();

			// code unique to gcm receiving

			// android gcm: "from" contains the sender
			String sender = intent.getStringExtra("from");

			if (sender != null) {
				Log.i("GUM", "psu from: " + sender);
				String data = intent.getDataString();
				Log.i("GUM", "ExternalReceiver gcm dump " + data);
				Log.i("GUM", "ExternalReceiver onReceive push extras: " + extras.toString());
				Log.i("GUM", "ExternalReceiver onReceive push intent: " + intent.toString());
				Log.i("GUM", "ExternalReceiver onReceive push context: " + context.toString());

				MessageReceivingService mrs = new MessageReceivingService();
				// Any other type value skips both branches. The key dump and the "default" alert
				// below run whatever the type, so one push can post two notifications.
				if (extras.containsKey("type")) {
					if (extras.getString("type").equals("general")) {
						mrs.postGeneralPush(extras, context);
					} else if (extras.getString("type").equals("pm")) {
						mrs.postPMPush(extras, context);
					}
				}
				Set<String> keys = extras.keySet();
				for (String key : keys) {
					try {
						Log.d("GUM", "message received, key: " + key + " , value: " + extras.get(key));
					} catch (Exception e) {
						Log.e("GUM", "error");
						e.printStackTrace();
					}
				}
				String message = extras.getString("default");
				if (message != null) {
					mrs.postAlertNotification(message, context);
				}

			}
		}
	}
}
