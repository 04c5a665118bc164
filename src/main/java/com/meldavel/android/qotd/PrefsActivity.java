/*
 * Lets the user turn push notifications on or off and pick their daily time. onCreate loads saved
 * values, the time picker updates fields held only in memory, and GetTimeString renders them as
 * 12-hour text. DoSavePrefs hands the choices and the preference store to a housekeeping task, but
 * only when the network is up and a device key is stored. The listener callback
 * ProcessHouseKeepingItem then closes the screen.
 */
package com.meldavel.android.qotd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldavel.android.qotd.util.QOTDPushNotificationHouseKeeping;
import com.meldavel.android.qotd.util.QOTD_Utility;

public class PrefsActivity extends Activity implements TimePickerDialog.OnTimeSetListener, QOTDPushNotificationHouseKeeping.QOTDHouseKeepingListener {

	private final static String TAG="PrefsActivity";
	private int miNotificationHour;
	private int miNotificationMinute;
	private Tracker mTracker;

	/**
	 * Finishes whether or not the flag reports a housekeeping issue.
	 */
	@Override
	public void ProcessHouseKeepingItem(boolean bQOTDHouseKeepingIssue) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_activity);
		
		SharedPreferences sp;
		//Set flag for Push Notifications
		boolean bWantsNotifications = false;
		//Set default times
		miNotificationMinute = 0;
		// With nothing saved, the defaults are notifications off at 10:00 (10:00 AM).
		miNotificationHour = 10;
		String strPrivateSection = getString(R.string.preferences_private_section);
		sp = getSharedPreferences(strPrivateSection, MODE_PRIVATE);
		// The flag key acts as the marker that values were saved here. Hour and minute still fall
		// back to 10 and 0 if their own keys are absent.
		if(sp.contains(getString(R.string.preferences_key_show_notifications))) {
			bWantsNotifications = sp.getBoolean(getString(R.string.preferences_key_show_notifications), false);
			miNotificationMinute = sp.getInt(getString(R.string.preferences_key_notifications_minute), 0);
			miNotificationHour = sp.getInt(getString(R.string.preferences_key_notifications_hour), 10);
		}
		else {
			//Check if it is in the old default preferences
			sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// Only the flag is read from the default preferences, so the time stays at its 10:00
			// default.
			if(sp.contains(getString(R.string.preferences_key_show_notifications)))
				bWantsNotifications = sp.getBoolean(getString(R.string.preferences_key_show_notifications), false);
		}
		
		MainApplication application = (MainApplication) getApplication();
		// The tracker must be set here because onResume sends a hit through it.
		mTracker = application.getDefaultTracker();
		
		//Put the times on the screen
		UpdateDisplayTime();
		//Get flag for Push Notification and show on screen
		CheckBox cbNotifications = (CheckBox)findViewById(R.id.cb_notifications);
		// The checkbox shows the loaded flag. Later taps are read only by DoSavePrefs.
		cbNotifications.setChecked(bWantsNotifications);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Set the screen name and send a screen-view hit.
		mTracker.setScreenName("Prefs Screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void DoAbout(View v) {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	public void ChooseTime(View v) {
		// The false argument asks for a 12-hour picker, which matches the AM/PM text on screen.
		new TimePickerDialog(this, this, miNotificationHour, miNotificationMinute, false).show();
	}

	/**
	 * Converts the 24-hour fields to "h:mm AM/PM". For example, 0:05 gives "12:05 AM", 12:30 gives
	 * "12:30 PM" and 15:07 gives "3:07 PM".
	 */
	private String GetTimeString() {
		String strTime, strAMPM = "AM", strDisplayMinute = "";
		int iDisplayHour;
		iDisplayHour = miNotificationHour;
		// Hour 12 stays 12 and becomes PM, while hours 13 to 23 subtract 12.
		if (miNotificationHour >= 12 && miNotificationHour < 24) {
			if (miNotificationHour > 12)
				iDisplayHour = miNotificationHour - 12;
			strAMPM = "PM";
		}
		// midnight shows as 12 AM
		if (iDisplayHour == 0)
			iDisplayHour = 12;
		// Pads single-digit minutes, so 7 becomes "07".
		if (miNotificationMinute < 10) {
			strDisplayMinute = "0";
		}
		strDisplayMinute += Integer.toString(miNotificationMinute);
		strTime = Integer.toString(iDisplayHour)
				+ ":" + strDisplayMinute + " " + strAMPM;
		return strTime;
	}

	private void UpdateDisplayTime() {
		TextView tv = (TextView) this.findViewById(R.id.time_id);

		// Skips the update if the layout has no time view.
		if (tv != null) {
			String strTime = GetTimeString();
			tv.setText(strTime);
		}

	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Changes are kept only in these fields until DoSavePrefs passes them on, and they are
		// lost if the screen closes first.
		miNotificationHour = hourOfDay;
		miNotificationMinute = minute;
		UpdateDisplayTime();
	}

	

	
	/**
	 * Without a network connection it only shows an alert. With a connection but no stored device
	 * key, it sends nothing, and the screen stays open without a message.
	 */
	public void DoSavePrefs(View v) { 
		String strCurrentVersion;
		SharedPreferences sp;
		//make sure network is available
		if (QOTD_Utility.isNetworkAvailable(this))  {
		//get current app version
			strCurrentVersion = "";
			// Any failure is swallowed, and the version passed on stays "".
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			strCurrentVersion = pi.versionName;
		} catch (Exception e) {
		}

		// build the device query string elements
		String strDeviceAPPQSElements = QOTD_Utility.GetDeviceAPPQSElements(null, strCurrentVersion);
		
		CheckBox cbNotifications = (CheckBox) findViewById(R.id.cb_notifications);
		boolean bWantsNotifications = cbNotifications.isChecked();
		String strPrivateSection = getString(R.string.preferences_private_section);
		sp = getSharedPreferences(strPrivateSection, MODE_PRIVATE);
		// The device key is the value stored under "qotd_gcm_key" in the private section. Its
		// presence is the only condition for sending.
		if(sp.contains("qotd_gcm_key")) {
			//Get device key from local storage
			String strDeviceKey = sp.getString("qotd_gcm_key", "");
			//Build up the class, including device key, and set flag for Push Notifications
			QOTDPushNotificationHouseKeeping qotdPushNotificationHouseKeeping = new 
			QOTDPushNotificationHouseKeeping(sp, strCurrentVersion, this, 
					strDeviceKey, bWantsNotifications, miNotificationHour,
					miNotificationMinute);
			//Get house keeping URL
			String strQOTDURL = qotdPushNotificationHouseKeeping.GetNotificationHouseKeepingURL(strDeviceKey, strDeviceAPPQSElements);
			//run the house keeping task with that URL
			qotdPushNotificationHouseKeeping.execute(strQOTDURL);
			
		}
		
		}
		else{
			DoErrorMessageAlert("You are not connected to the internet.  "
					+ "Please connect to the internet and try again.", "Oops");
		}
	
		
		
	}
	//Shows an error message alert
		public void DoErrorMessageAlert(String strErrorMessage, String strTitle) {
			// The OK button has no listener, so tapping it just dismisses the dialog.
			AlertDialog.Builder errorAlert = new AlertDialog.Builder(this);
			errorAlert.setTitle(strTitle);
			errorAlert.setMessage(strErrorMessage);
			errorAlert.setPositiveButton("OK", null);
			errorAlert.show();
		}
}
