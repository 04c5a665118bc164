package com.meldavel.android.qotd.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.meldavel.android.qotd.R;
import com.meldavel.android.qotd.SplashActivity;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Bundle.getString returns null for a missing key, so either value may be null here.
        String strMessage = data.getString("message");
        String strJSONPayload = data.getString("json_payload");
        sendNotification(strMessage, strJSONPayload);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message Message text shown in the notification.
     * @param strJSONPayload JSON payload passed on to the launched activity.
     */
    private void sendNotification(String message, String strJSONPayload) {
        int iUniqueId = 0;
        try {
            // Masking to the low 28 bits keeps the value a non-negative int, at most 268,435,455.
            // It repeats about every 74.6 hours. A distinct request code per message keeps
            // one-shot PendingIntents from replacing each other.
            iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
        } catch(Exception e){}

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("strPushData", strJSONPayload);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, iUniqueId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo_sp)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one rather than stack.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
