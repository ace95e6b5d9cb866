// Stand-in for the Facebook SDK's FacebookAuthorizationException (a sign-in error; never thrown here).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

	private static final long serialVersionUID = 1L;
}
