// Stand-in for the Facebook SDK, which can't be had here: it logs that it was set up.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

	public static void sdkInitialize(Context context) {
		Log.i("FacebookSdk(stand-in)", "sdkInitialize for " + context.getPackageName());
	}
}
