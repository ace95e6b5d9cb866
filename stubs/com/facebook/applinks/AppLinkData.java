// Stand-in for the Facebook SDK's AppLinkData (no app-link service here): there is never a deferred link.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public final class AppLinkData {

	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	// No link data is ever made here.
	private AppLinkData() {
	}

	/** Hands the handler null (no deferred link) on the calling thread. */
	public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
		completionHandler.onDeferredAppLinkDataFetched(null);
	}

	public Uri getTargetUri() {
		return null;
	}
}
