// Stand-in for the Facebook SDK's ShareContent: the common parent of link and photo share contents.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {

	private final Uri contentUrl;

	ShareContent(Uri contentUrl) {
		this.contentUrl = contentUrl;
	}
}
