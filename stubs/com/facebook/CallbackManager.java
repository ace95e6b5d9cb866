// Stand-in for the Facebook SDK's CallbackManager: no Facebook activity ever returns a result to it.
package com.facebook;

import android.content.Intent;

public final class CallbackManager {

	private CallbackManager() {
	}

	/** Always false: no result here belongs to Facebook. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
