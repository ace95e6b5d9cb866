// Stand-in for the Facebook SDK's AccessTokenTracker: the token never changes here, so it never reports.
package com.facebook;

public abstract class AccessTokenTracker {

	private boolean tracking;

	/** Starts tracking, as the SDK's tracker does. */
	public AccessTokenTracker() {
		tracking = true;
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
			AccessToken currentAccessToken);

	public void stopTracking() {
		tracking = false;
	}
}
