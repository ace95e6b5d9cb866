// Stand-in for the Facebook SDK's SharePhoto: one photo to share, as built.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Unlike the SDK's class, this keeps the bitmap and image URL but has no getters to read them.
 */
public final class SharePhoto {

	private final Bitmap bitmap;
	private final Uri imageUrl;

	private SharePhoto(Builder builder) {
		bitmap = builder.bitmap;
		imageUrl = builder.imageUrl;
	}

	public static final class Builder {

		private Bitmap bitmap;
		private Uri imageUrl;

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(this);
		}
	}
}
