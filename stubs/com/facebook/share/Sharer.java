// Stand-in for the Facebook SDK's Sharer: only its Result type (nothing is ever shared here).
package com.facebook.share;

public interface Sharer {

	final class Result {

		// No share succeeds here, so no result is ever made.
		private Result() {
		}
	}
}
