/*
 * Reads a UUID string kept in the private "device_id.xml" preferences, or on first use makes a
 * random one and stores it, so later instances return the same value; getAndroidId separately
 * reads the platform's secure ANDROID_ID.
 */
package com.briradex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Gives the device a UUID that stays the same across starts, kept in the app's preferences.
 */
public class DeviceUuidFactory {
	protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";

	protected UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id != null) {
			// UUID.fromString throws IllegalArgumentException if the stored text is not in UUID
			// form.
			uuid = UUID.fromString(id);
		} else {
			uuid = UUID.randomUUID();
			// commit writes synchronously, so the new id is on disk before the constructor
			// returns.
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	public String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
