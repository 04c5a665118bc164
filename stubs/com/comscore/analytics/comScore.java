// Stand-in for the comScore analytics SDK, which can't be had here: it keeps nothing and sends
// nothing, and logs what it is handed.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class comScore {
	private static final String TAG = "comScore(stand-in)";

	public static void setAppContext(Context context) {
		Log.i(TAG, "setAppContext " + context.getPackageName());
	}

	public static void setCustomerC2(String strC2) {
		Log.i(TAG, "setCustomerC2 " + strC2);
	}

	public static void setPublisherSecret(String strSecret) {
		Log.i(TAG, "setPublisherSecret (" + strSecret.length() + " characters)");
	}

	public static void setAppName(String strAppName) {
		Log.i(TAG, "setAppName " + strAppName);
	}
}
