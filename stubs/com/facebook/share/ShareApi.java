// Stand-in for the Facebook SDK's ShareApi (no sign-in service here): nothing is ever posted.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

public final class ShareApi {

	private ShareApi() {
	}

	/** Posts nothing; a given callback gets onCancel() on the calling thread. */
	public static void share(ShareContent shareContent, FacebookCallback<Sharer.Result> callback) {
		if (callback != null) {
			callback.onCancel();
		}
	}
}
