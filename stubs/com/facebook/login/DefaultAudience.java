// Stand-in for the Facebook SDK's DefaultAudience (only the audience the app uses).
package com.facebook.login;

public enum DefaultAudience {
	EVERYONE
}
