// Stand-in for the Analytics hit builders: each builds a map of what it was given
// ("&t" hit type, "&ec"/"&ea"/"&el" event category/action/label, "campaignUrl" as given).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {
		private final Map<String, String> map = new HashMap<String, String>();

		public EventBuilder() {
			map.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			map.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			map.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			map.put("&el", label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(map);
		}
	}

	public static class AppViewBuilder {
		private final Map<String, String> map = new HashMap<String, String>();

		public AppViewBuilder() {
			map.put("&t", "screenview");
		}

		/**
		 * Stores the URL as given; the real builder parses its utm parameters.
		 */
		public AppViewBuilder setCampaignParamsFromUrl(String url) {
			map.put("campaignUrl", url);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(map);
		}
	}
}
