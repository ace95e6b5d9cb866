// Stand-in for the Facebook SDK's Profile (no sign-in service here): there is never a current profile.
package com.facebook;

public final class Profile {

	// No profile is ever made here.
	private Profile() {
	}

	/** Always null: nobody is signed in. */
	public static Profile getCurrentProfile() {
		return null;
	}

	/** Does nothing: there is no token to fetch a profile for. */
	public static void fetchProfileForCurrentAccessToken() {
	}

	public String getId() {
		return null;
	}

	public String getName() {
		return null;
	}
}
