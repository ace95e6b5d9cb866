// Stand-in for the support library's notification compat, under the names the code uses:
// w.d is a notification builder over android.app.Notification.Builder.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class w {

	public static class d {
		private final Notification.Builder builder;

		public d(Context context) {
			builder = new Notification.Builder(context);
		}

		/** When. */
		public d a(long when) {
			builder.setWhen(when);
			return this;
		}

		/** Vibration pattern. */
		public d a(long[] pattern) {
			builder.setVibrate(pattern);
			return this;
		}

		/** Lights. */
		public d a(int argb, int onMs, int offMs) {
			builder.setLights(argb, onMs, offMs);
			return this;
		}

		/** Sound. */
		public d a(Uri sound) {
			builder.setSound(sound);
			return this;
		}

		/** Small icon. */
		public d a(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/** Large icon. */
		public d a(Bitmap icon) {
			builder.setLargeIcon(icon);
			return this;
		}

		/** Title. */
		public d a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** Text. */
		public d b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** Content intent. */
		public d a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		/** Auto-cancel. */
		public d a(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		/** Build. */
		public Notification a() {
			return builder.build();
		}
	}
}
