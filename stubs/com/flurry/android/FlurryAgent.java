// Stand-in for the Flurry analytics SDK, which can't be had here: it sends nothing and logs what
// it is handed.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent(stand-in)";

	public static void setLogEnabled(boolean bLogEnabled) {
		Log.i(TAG, "setLogEnabled " + bLogEnabled);
	}

	public static void init(Context context, String strApiKey) {
		Log.i(TAG, "init for " + context.getPackageName());
	}

	public static void logEvent(String strEvent) {
		Log.i(TAG, "logEvent " + strEvent);
	}
}
