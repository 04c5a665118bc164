// Stand-in for a Google Analytics tracker, which can't be had here: it sends nothing and logs
// each hit with the screen name that it carries.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private String mstrScreenName;

	Tracker() {}

	public void setScreenName(String strScreenName) {
		mstrScreenName = strScreenName;
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker(stand-in)", "hit " + hit + " on screen " + mstrScreenName);
	}
}
