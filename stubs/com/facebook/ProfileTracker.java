// Stand-in for the Facebook SDK's ProfileTracker: the profile never changes here, so it never reports.
package com.facebook;

public abstract class ProfileTracker {

	private boolean tracking;

	/** Starts tracking, as the SDK's tracker does. */
	public ProfileTracker() {
		tracking = true;
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking() {
		tracking = false;
	}
}
