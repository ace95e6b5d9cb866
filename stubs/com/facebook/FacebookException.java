// Stand-in for the Facebook SDK's FacebookException (never thrown here).
package com.facebook;

public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
