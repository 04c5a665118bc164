package com.meldavel.android.qotd.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URLEncoder;

/**
 * The QOTD Utility class handles giving out various static information so as to minimize redundancy.
 * 
 */

public class QOTD_Utility {

    /**
     * This function lets us know if there is a network connection
     * 
     * @param context
     *            (context of the activity that wants to call this function)
     * @return true if a network connection exists, false when no network connection exists
     */
    static public boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network.
        return networkInfo != null && networkInfo.isConnected();
    }

    static public String GetDeviceAPPQSElements(Activity currentActivity, String strPassedInVersionNumber) {
		String strVersionNumber = "";
		// An empty string means the version is read from the package. A null string throws here. A
		// null activity or a failed lookup sends an empty ver.
		if (strPassedInVersionNumber.equals("")) {
			if (currentActivity != null) {
				try {
					PackageInfo pi = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
					strVersionNumber = pi.versionName;
				} catch (Exception e) {
				}
			}
		} else {
			strVersionNumber = strPassedInVersionNumber;
		}
		// There is no leading "&", so callers add the separator.
		return "did=android&src=android&ver=" + QOTD_Utility.GetURLEncodedString(strVersionNumber) + "&app_name=qotd";
	}

    //this function takes in a string and URL encodes it
    static public String GetURLEncodedString(String strStringToEncode){
    	String strReturnString = "";
    	try{
    		// Any failure, including a null input, yields "". Encoding uses form rules, so a space
    		// becomes "+".
    		strReturnString = URLEncoder.encode(strStringToEncode, "UTF-8");
    	}catch(Exception e){}
		return strReturnString;
	}
}
