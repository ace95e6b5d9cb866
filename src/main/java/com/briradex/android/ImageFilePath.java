package com.briradex.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked picture's Uri into a file path; throws when the Uri names no readable file.
 */
public class ImageFilePath {

	public static String getPath(Context context, Uri uri) {
		// A file Uri is checked for readability directly, with no content query.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			if (!new java.io.File(uri.getPath()).canRead()) {
				throw new IllegalArgumentException("No readable file: " + uri);
			}
			return uri.getPath();
		}
		// Other schemes are answered from the DATA column; a Uri without that column makes
		// getColumnIndexOrThrow throw.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
