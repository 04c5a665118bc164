// Stand-in for Google Analytics' hit builders, which can't be had here: each builds the map of a
// hit's fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("t", "screenview");
			return hit;
		}
	}

	public static class EventBuilder {
		private final Map<String, String> mHit = new HashMap<String, String>();

		public EventBuilder() {
			mHit.put("t", "event");
		}

		public EventBuilder setCategory(String strCategory) {
			mHit.put("ec", strCategory);
			return this;
		}

		public EventBuilder setAction(String strAction) {
			mHit.put("ea", strAction);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mHit);
		}
	}
}
