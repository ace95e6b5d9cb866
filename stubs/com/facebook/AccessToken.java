// Stand-in for the Facebook SDK's AccessToken (no sign-in service here): nobody is ever signed in.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {

	// No token is ever made here.
	private AccessToken() {
	}

	/** Always null: nobody is signed in. */
	public static AccessToken getCurrentAccessToken() {
		return null;
	}

	public Set<String> getPermissions() {
		return Collections.emptySet();
	}
}
