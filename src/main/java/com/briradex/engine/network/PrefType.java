package com.briradex.engine.network;

/**
 * Keys of the user's togglable settings, stored under their names.
 */
public enum PrefType {
	/**
	 * Renaming a constant changes its stored key and orphans saved values.
	 */
	PM_NOTIFICATION, VIBRATION, PROFILE_FRAG_EXPANDED, AGREED_TO_PROFILE_CONTENT_TERMS, PM_DISABLED
}
