package com.meldavel.android.qotd.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.meldavel.android.qotd.R;
import com.meldavel.android.qotd.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Easy access to various static-like data and constants. Keep anything in here that you'd normally
 * declare as constants.
 */
public class AppConstants {
  private static final String TAG = "AppConstants";
  public static final boolean DEBUG = false;
  public static final boolean AMAZON_BUILD = false;
  // AdMob development/production publisher IDs; left blank.
  private static final String DEVELOPMENT_ADMOB_PUBLISHER_ID = "";
  private static final String PRODUCTION_ADMOB_PUBLISHER_ID = "";

  public static final String DEVELOPMENT_GOOGLE_ANALYTICS_KEY = "AyRfS1BbXhJjW0I=";
  public static final String PRODUCTION_GOOGLE_ANALYTICS_KEY = "AyRfS1BbXhJjW0I=";
  public static final String TRACKER_MARKET_URL =
      "http://ad.apps.fm/YOUR_TRACKER_LINK_ID";

  public static final String RECIPES_MARKET_URL = "http://ad.apps.fm/YOUR_RECIPES_LINK_ID";
 
  public static final String TRACKER_MARKET_URL_AMAZON =
	      "http://www.amazon.com/gp/mas/dl/android?p=com.meldavel.androidtracker";
  
  public static final String RECIPES_MARKET_URL_AMAZON =
		      "http://www.amazon.com/gp/mas/dl/android?p=com.meldavel.android.cookbook";
  
  public static final String QOTD_HTTP_URL =
      "http://www.quotes.example/resource/quotes_translation.asp?id=";

  public static final String SPARKQUOTE_FACEBOOK_APP_ID = "Z1FKRlteXRZ/VkUQd1ZA";

  // all-static class; prevent instantiation
  private AppConstants() {}

  /**
   * Index of today's quote: the number of days since the epoch, modulo the quote count.
   */
  public static long getTodaysQuoteIndex(long quoteCount, Context context) {

    // Asserts are normally disabled at runtime, so a quoteCount of 0 is not caught here; the
    // modulo below then throws ArithmeticException.
    assert(quoteCount > 0);

    Calendar cal = new GregorianCalendar();
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    long today = cal.getTimeInMillis() + cal.get(Calendar.DST_OFFSET);

    // Move to the epoch
    cal.setTimeInMillis(0);
    // This is always 0 in every time zone, so the day count is taken from the UTC epoch.
    final long zeroDate = cal.getTimeInMillis();

    // today is local midnight in standard time, so daylight saving does not move it across a
    // UTC day and the count moves up by one at each local midnight. Example:
    // 864,000,000 ms gives 10 days; with 7 quotes the index is 3. The result is always in [0,
    // quoteCount).
    long daysFromZeroDateToToday = (today - zeroDate) / DateUtils.DAY_IN_MILLIS;
    return daysFromZeroDateToToday % quoteCount;
  }

  /**
   * Get App Version Name
   */
  public static String getAppVerName(Context context) {
    Log.d(TAG, "getAppVerName() called.");
    String strAppVerName;

    try {
      strAppVerName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // A failed lookup returns the localized error text instead of throwing.
      strAppVerName = context.getString(R.string.error_version_not_found);
    }
    return strAppVerName;
  }

  /**
   * Get App Version Code
   */
  public static int getAppVerCode(Context context) {
    Log.d(TAG, "getAppVerCode() called.");
    // Stays -1 when the package lookup fails.
    int iAppVerCode = -1;

    try {
      iAppVerCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {}

    return iAppVerCode;
  }

  public static int getSavedAppVerCode(Context context) {
    Log.d(TAG, "getSavedAppVerCode() called.");
    SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
    int iAppVerCode = -1;

    try {
      // The code is saved as a string. A missing key parses as 0, and an unparsable value leaves
      // -1, so callers can tell "never saved" from "corrupt".
      iAppVerCode = Integer.valueOf(sp.getString("app_ver_code", "0"));
    } catch (NumberFormatException nfe) {}
    return iAppVerCode;
  }
}
