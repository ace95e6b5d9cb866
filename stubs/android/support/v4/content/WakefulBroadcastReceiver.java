// Stand-in for the support library's WakefulBroadcastReceiver: a plain BroadcastReceiver base.
package android.support.v4.content;

import android.content.BroadcastReceiver;

/**
 * Unlike the support library's class, this has no startWakefulService or completeWakefulIntent.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
