package com.briradex.android;

/**
 * Build options: which billing provider this build uses.
 */
public class SupportedOptions {
	public static final String GOOGLE_PLAY_PROVIDER = "GOOGLE_PLAY";
	public static final String KINDLE_PROVIDER = "KINDLE";

	/**
	 * A constant, so changing the provider means a new build.
	 */
	public static final String BILLING_PROVIDER = GOOGLE_PLAY_PROVIDER;
}
