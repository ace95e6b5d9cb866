// Stand-in for the Facebook SDK's GameRequestDialog (no Facebook app here): it can never show.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

	public static final class Result {

		// No request is ever sent here, so no result is ever made.
		private Result() {
		}

		public String getRequestId() {
			return null;
		}
	}

	private final Activity activity;
	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	/** Keeps the callback; it is never called, as the dialog never shows. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		// The CallbackManager is ignored here; the SDK registers the callback with it.
		this.callback = callback;
	}

	/** Always false. */
	public boolean canShow(GameRequestContent content) {
		return false;
	}

	/** Does nothing. */
	public void show(GameRequestContent content) {
	}
}
