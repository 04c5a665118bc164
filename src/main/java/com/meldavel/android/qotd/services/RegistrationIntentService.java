/*
 * On each handled intent, gets a GCM instance-ID token and sends it, with the app version, device
 * details and the user's notification time, to a server URL that QOTDPushNotificationHouseKeeping
 * builds. The HTTP reply is read into a string and handed back to that same housekeeping object.
 * The default shared preferences then record whether the exchange counted as sent. A local
 * REGISTRATION_COMPLETE broadcast always goes out after that flag is stored.
 */
package com.meldavel.android.qotd.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.meldavel.android.qotd.R;
import com.meldavel.android.qotd.model.QuickStartPreferences;
import com.meldavel.android.qotd.util.QOTDPushNotificationHouseKeeping;
import com.meldavel.android.qotd.util.QOTD_Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This service manages the registration process.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        // IntentService uses this name for its worker thread, and onHandleIntent runs on that
        // thread, so the blocking network calls below do not run on the main thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is true only when the server took the token and answered "none".
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks and can throw. Any exception from it, or from the send, skips to the
            // catch, which stores false.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // sendRegistrationToServer runs as the putBoolean argument, so the whole network round
            // trip finishes before the flag is written.
            sharedPreferences.edit().putBoolean(QuickStartPreferences.SENT_TOKEN_TO_SERVER, sendRegistrationToServer(token)).apply();
        }
        catch(Exception e) {
            sharedPreferences.edit().putBoolean(QuickStartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Notify that registration has completed.
        Intent registrationComplete = new Intent(QuickStartPreferences.REGISTRATION_COMPLETE);
        // Sent on success and failure alike, after the flag was applied, so receivers can read the
        // current value.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the registration token to the notification server and processes its reply.
     *
     * @param token The new token.
     * @return true when the server's reply was handled without an error.
     */
    private boolean sendRegistrationToServer(String token) {
        // Reads a named private preferences file, not the default preferences used in
        // onHandleIntent; the notification time comes from here.
        SharedPreferences sp = getSharedPreferences(getString(R.string.preferences_private_section), Context.MODE_PRIVATE);
        String strCurrentVersion = "";
        URL url = null;
        String strDeviceAPPQSElements = ""; // all information pass to the webservice
        boolean bSent = false;

        // If the package lookup fails, the version stays "" and the request is still built and
        // sent.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            strCurrentVersion  = pInfo.versionName;
        }catch (Exception ex){}

        int iNotificationMinute = sp.getInt(getString(R.string.preferences_key_notifications_minute), 0);
        // Unset values default to 10:00.
        int iNotificationHour = sp.getInt(getString(R.string.preferences_key_notifications_hour), 10);

        // Build out QS items to send to the server
        strDeviceAPPQSElements = QOTD_Utility.GetDeviceAPPQSElements(null, strCurrentVersion);


        QOTDPushNotificationHouseKeeping qotdPushNotificationHouseKeeping
                = new QOTDPushNotificationHouseKeeping(sp, strCurrentVersion, null, token, true, iNotificationHour, iNotificationMinute);

        String strURLMain = qotdPushNotificationHouseKeeping.GetNotificationHouseKeepingURL(token, strDeviceAPPQSElements);

        try{
            // A malformed URL, or a failure to open the connection, lands in the empty outer
            // catches, and the method returns false.
            url =  new URL(strURLMain);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            try {
                InputStream in = urlConnection.getInputStream();
                String strReturnData = ConvertInputStreamToString(in);

                // bSent becomes true only when ProcessReturnedNotificationData returns false; any
                // exception while reading or processing leaves it false.
                bSent = !qotdPushNotificationHouseKeeping.ProcessReturnedNotificationData(strReturnData);

            } catch (IOException e){
                Log.e("internet IOcatch", e.getStackTrace().toString());
            } catch (Exception e) {
                Log.e("internet catch", e.getStackTrace().toString());
            }
            finally {
                // Runs even when reading throws, so the connection is always released once it was
                // opened.
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
        } catch (IOException e1) {
        }
        return bSent;
    }

    /**
     * Decodes the stream as UTF-8, line by line, appending "\n" after every line. So "a\r\nb"
     * comes back as "a\nb\n". A read error keeps the lines already read, and the method returns ""
     * only if the reader itself could not be built.
     */
    protected String ConvertInputStreamToString(InputStream isToConvert) {
        BufferedReader brReader; StringBuilder sbInputString;
        String strCurrentLine; String strReturnString = "";

        try {
            brReader = new BufferedReader(new InputStreamReader(isToConvert, "UTF-8"));

            sbInputString = new StringBuilder();
            try {
                while ((strCurrentLine = brReader.readLine()) != null) {
                    sbInputString.append(strCurrentLine + "\n");
                }
            } catch (IOException e) {

            }

            try {
                // The stream is closed here, and callers do not close it themselves.
                isToConvert.close();
            } catch (IOException e) {

            }

            strReturnString = sbInputString.toString();
        } catch (Exception ex) { }

        return  strReturnString;
    }

}
