// Stand-in for Google Play services on the device, which can't be had here: the services are
// always present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

	private GoogleApiAvailability() {}

	public static GoogleApiAvailability getInstance() {
		return new GoogleApiAvailability();
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public boolean isUserResolvableError(int iErrorCode) {
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int iErrorCode, int iRequestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + iErrorCode).create();
	}
}
