package com.briradex.android;

/**
 * Actions of the broadcasts the app sends to itself.
 */
public class CustomBroadcast {
	/** Probe a push service sends to learn whether MainActivity is in front. */
	public static final String GENERAL_ACTION = "com.briradex.android.GENERAL_ACTION";
}
