// Stand-in for Google Cloud Messaging (no push service here): register hands back a
// registration id made from the sender id.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// Unlike the real one, never shared.
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0].length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		return "local-" + senderIds[0] + "-" + context.getPackageName();
	}
}
