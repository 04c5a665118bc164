package com.meldavel.android.qotd.util;

import com.meldavel.android.qotd.model.AppConstants;

/**
 * The app's log wrapper over android.util.Log. Verbose and debug lines are written only when
 * AppConstants.DEBUG is set; errors are always written.
 */
public class Log {

	private Log() {}

	public static void v(String strTag, String strMessage) {
		if (AppConstants.DEBUG)
			android.util.Log.v(strTag, strMessage);
	}

	public static void d(String strTag, String strMessage) {
		if (AppConstants.DEBUG)
			android.util.Log.d(strTag, strMessage);
	}

	public static void e(String strTag, String strMessage) {
		android.util.Log.e(strTag, strMessage);
	}
}
