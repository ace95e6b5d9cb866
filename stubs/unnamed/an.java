// Stand-in for the support library's local broadcast manager, under the name the code uses:
// broadcasts stay inside the app and reach the receivers registered here, on the main thread.
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class an {
	/** One per application. */
	private static an instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();

	private an(Context context) {
		this.context = context;
	}

	public static synchronized an a(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new an(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void a(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.put(receiver, filter);
	}

	public synchronized void a(BroadcastReceiver receiver) {
		receivers.remove(receiver);
	}

	/** Returns true when a registered receiver takes the intent. */
	public synchronized boolean a(final Intent intent) {
		final List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
		for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
			if (entry.getValue().match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
					intent.getScheme(), intent.getData(), intent.getCategories(), "an") >= 0) {
				matched.add(entry.getKey());
			}
		}
		if (matched.isEmpty()) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BroadcastReceiver receiver : matched) {
					receiver.onReceive(context, intent);
				}
			}
		});
		return true;
	}
}
