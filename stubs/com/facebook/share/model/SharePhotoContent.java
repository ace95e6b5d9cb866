// Stand-in for the Facebook SDK's SharePhotoContent: photos to share, as built.
package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the SDK's class, this keeps the content URL and a read-only copy of the added photos,
 * with no getters.
 */
public final class SharePhotoContent extends ShareContent {

	private final List<SharePhoto> photos;

	private SharePhotoContent(Builder builder) {
		super(builder.contentUrl);
		photos = Collections.unmodifiableList(new ArrayList<SharePhoto>(builder.photos));
	}

	public static final class Builder {

		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();
		private Uri contentUrl;

		public Builder addPhoto(SharePhoto photo) {
			photos.add(photo);
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
