// Stand-in for the Analytics tracker: keeps the screen name and every hit sent, in hits; sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public String screenName;
	private boolean advertisingIdCollection;
	// Each hit as sent, plus "&cd" (the screen name at send time) when one was set.
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker() {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		// Unused here; real tracker then sends advertising id.
		advertisingIdCollection = enabled;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (screenName != null && !hit.containsKey("&cd")) {
			hit.put("&cd", screenName);
		}
		hits.add(hit);
	}
}
