package com.meldavel.android.qotd.util;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * This class handles setting up the Async Task used to connect to the server and return information for non-members looking to add and remove themselves from our push notification database.
 * 
 */
public class QOTDPushNotificationHouseKeeping extends AsyncTask<String, Void, String> {
	private SharedPreferences mSP;
	private String mstrCurrentVersion;
	private QOTDHouseKeepingListener mQOTDHouseKeepingListener;

	private String mstrQOTDData = "";
	private String mstrDeviceToken;
	private boolean mbWantsNotifications;
	private int miNotificationHour;
	private int miNotificationMinute;

	public interface QOTDHouseKeepingListener {
        public void ProcessHouseKeepingItem(boolean bHouseKeepingIssue);
	}

	public QOTDPushNotificationHouseKeeping(SharedPreferences sp, String strCurrentVersion, QOTDHouseKeepingListener qOTDHouseKeepingListener, String strDeviceToken, boolean bWantsNotifications, int iNotificationHour, int iNotificationMinute) {
		mSP = sp;
		mstrCurrentVersion = strCurrentVersion;
		mQOTDHouseKeepingListener = qOTDHouseKeepingListener;
		mstrDeviceToken = strDeviceToken;
		mbWantsNotifications = bWantsNotifications;
		miNotificationHour = iNotificationHour;
		miNotificationMinute = iNotificationMinute;
	}

	@Override
	protected void onPostExecute(String result) {
		boolean bHouseKeepingIssue = true;

		// send the data to the function that processes the json response
		bHouseKeepingIssue = !ProcessReturnedNotificationData(result);

		// Exceptions thrown by the listener are swallowed so they never escape onPostExecute on
		// the UI thread.
		try {
			if (mQOTDHouseKeepingListener != null) {
				mQOTDHouseKeepingListener.ProcessHouseKeepingItem(bHouseKeepingIssue);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when the response is not valid JSON, has no "error" key, or has an "error"
	 * value other than "none". Only the "none" case writes the preferences.
	 */
	public boolean ProcessReturnedNotificationData(String strNotificationResult) {
		boolean bNotificationIssue = true;
		String strErrorMessage = "";

		try {
			JSONObject jsonReader = new JSONObject(strNotificationResult);
			if (jsonReader.has("error"))
				strErrorMessage = jsonReader.getString("error");

			// With no "error" key strErrorMessage stays empty, so it counts as a failure.
			if (strErrorMessage.equals("none")) {
				// set the shared preference key bUpdatedGCM to true so we know
				SharedPreferences.Editor spEditor = mSP.edit();
				spEditor.putBoolean("bUpdatedGCM", true);
				spEditor.putString("strUpdateGCMVersion", mstrCurrentVersion);

				// set our GCM device token
				spEditor.putString("qotd_gcm_key", mstrDeviceToken);

				// set whether or not this device wants notifications
				spEditor.putBoolean("show_notifications", mbWantsNotifications);

				// set our notification time
				spEditor.putInt("notifications_hour", miNotificationHour);
				spEditor.putInt("notifications_minute", miNotificationMinute);

				// commit writes synchronously. When called from onPostExecute this runs on the UI
				// thread.
				spEditor.commit();
				bNotificationIssue = false;
			} else {
				bNotificationIssue = true;
			}
		} catch (Exception e) {
			bNotificationIssue = true;
		}

		return bNotificationIssue;
	}


	@Override
	protected String doInBackground(String... urls) {
		// Every failure path returns this empty string, which then fails to parse as JSON in
		// ProcessReturnedNotificationData.
		String strReturnData = "";

		try {
			// Only the first URL is used. An empty argument list throws here, and neither catch
			// below handles it.
			URL url = new URL(urls[0]);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			try {
				InputStream in = urlConnection.getInputStream();
				strReturnData = this.ConvertInputStreamToString(in);

				// set our class QM data to that of the response string (can
				// probably remove this assignment)
				mstrQOTDData = strReturnData;

			} catch (IOException e) {
				// error in connecting
				Log.e("internet IOcatch", e.getStackTrace().toString());
			} catch (Exception e) {
				Log.e("internet catch", e.getStackTrace().toString());
			} finally {
				// Runs even when reading fails, so the connection is always released.
				urlConnection.disconnect();
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			// error in connecting/disconnecting
		}
		return strReturnData;
	}

	// this function takes an inputstream and converts it to a string
	protected String ConvertInputStreamToString(InputStream isToConvert) {
		String strResult = "";

		try {
			BufferedReader brReader = new BufferedReader(new InputStreamReader(isToConvert, "UTF-8"));
			StringBuilder sbInputString = new StringBuilder();
			String strCurrentLine = null;

			try {
				while ((strCurrentLine = brReader.readLine()) != null) {
					// Every line gets a "\n", including the last one, so the result always ends
					// with a newline unless it is empty.
					sbInputString.append(strCurrentLine + "\n");
				}
			} catch (IOException e) {
			}

			try {
				// The stream is closed here, so the caller must not reuse it.
				isToConvert.close();
			} catch (IOException e) {
			}
			strResult = sbInputString.toString();
		} catch (Exception e) {
		}

		return strResult;
	}

	/**
	 * This function handles building the non-member resource call for non-members adding/removing themselves from push notifications
	 * 
	 * @param strToken
	 *            This is the device token used by the Android Notification DB
	 * @param strDeviceAPPQSElements
	 *            This is passed in from our main activity because it has the app name, device ID, etc so we can identify the user. It is built using a function in the Utility function.
	 * @return Returns the resource to call for push notifications
	 */
	public String GetNotificationHouseKeepingURL(String strToken, String strDeviceAPPQSElements) {
		// The URL carries strToken, but on success the stored key is the constructor's
		// strDeviceToken, so callers should pass the same value for both.
		String strAction = "turnoff";
		if (mbWantsNotifications) {
			strAction = "turnon";
		}

		// build the push notification resource call
		String strReturnString = mSP.getString("qotd_push_server_url", "https://secure.quotes-host.example") + "/iphone/non_member_push_notifications.asp?action=" + QOTD_Utility.GetURLEncodedString(strAction) + "&strKey=" + QOTD_Utility.GetURLEncodedString(strToken) + "&iHour=" + QOTD_Utility.GetURLEncodedString(Integer.toString(miNotificationHour)) + "&iMinute=" + QOTD_Utility.GetURLEncodedString(Integer.toString(miNotificationMinute));

		// retrieve the UTC Offset values
		Calendar currentCalendar = Calendar.getInstance();
		TimeZone tzCurrent = currentCalendar.getTimeZone();
		// getRawOffset is in milliseconds. For example, UTC-5 gives -18000000 ms, which is -300
		// minutes. It ignores whether daylight time is in effect right now.
		int iOffsetMinutes = tzCurrent.getRawOffset() / 60 / 1000;
		int iOffsetMinutesDST = -1;
		if (tzCurrent.useDaylightTime()) {
			int offset = tzCurrent.getRawOffset();
			offset += tzCurrent.getDSTSavings();
			// With the usual 3600000 ms of savings, -300 becomes -240. Zones without daylight time
			// send the same value in both parameters.
			iOffsetMinutesDST = offset / 60 / 1000;
		} else {
			iOffsetMinutesDST = iOffsetMinutes;
		}

		// append the UTC Offset to our return string
		strReturnString += "&iUTCOffset=" + QOTD_Utility.GetURLEncodedString(Integer.toString(iOffsetMinutes)) + "&iUTCOffsetDST=" + QOTD_Utility.GetURLEncodedString(Integer.toString(iOffsetMinutesDST));

		// now append the app/device elements and return our URL
		return strReturnString + "&" + strDeviceAPPQSElements;
	}

}
