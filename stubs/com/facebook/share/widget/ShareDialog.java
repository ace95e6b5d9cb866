// Stand-in for the Facebook SDK's ShareDialog (no Facebook app here): it can never show.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/** Keeps the callback; it is never called, as the dialog never shows. */
	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<Sharer.Result> callback) {
		// The CallbackManager is ignored here, unlike the SDK.
		this.callback = callback;
	}

	/** Always false. */
	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return false;
	}

	/** Does nothing. */
	public void show(ShareContent content) {
	}
}
