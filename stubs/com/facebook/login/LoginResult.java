// Stand-in for the Facebook SDK's LoginResult (no sign-in succeeds here, so none is ever made).
package com.facebook.login;

public final class LoginResult {

	private LoginResult() {
	}
}
