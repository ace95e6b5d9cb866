package com.briradex.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Push service for devices with Amazon Device Messaging; started only where ADM is available, which
 * it is not on the devices this build targets.
 */
public class ADMMessageHandler extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Null means the service cannot be bound, only started.
		return null;
	}
}
