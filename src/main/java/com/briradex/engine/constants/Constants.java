package com.briradex.engine.constants;

/**
 * Fixed links of the app.
 */
public class Constants {

	/** The package name the manifest declares. */
	public static final String PACKAGE_NAME = "com.FurryFandomApp";

	/** Store page; callers append a referrer tag (e.g. "RIGHT_MENU"). */
	public static String getStoreLink() {
		// The value ends in "%3D", an encoded "=", so an appended "RIGHT_MENU" gives
		// "referrer=utm_source%3DRIGHT_MENU".
		return "market://details?id=" + PACKAGE_NAME + "&referrer=utm_source%3D";
	}

	/** Link appended to shared texts. */
	public static String getSharingLink() {
		// The shared link carries no referrer.
		return "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
	}
}
