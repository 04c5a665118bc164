// Stand-in for Google Analytics, which can't be had here: its trackers send nothing and log each
// hit.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private GoogleAnalytics() {}

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public Tracker newTracker(int iConfigResId) {
		return new Tracker();
	}
}
