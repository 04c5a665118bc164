/*
 * Feeds push messages to MyGcmListenerService and inspects the notification it posts. Each
 * delivery starts the service with the message intent, then reads notification id 0 from the
 * shadowed NotificationManager. As a result, after the second delivery it is the second message's
 * notification that gets checked.
 */
package com.meldavel.android.qotd.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldavel.android.qotd.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

	private Notification deliver(Intent message) {
		Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
		Context context = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	@Test
	public void messagePostsNotificationThatOpensSplash() {
		Notification notification = deliver(new Intent().putExtra("message", "A new quote").putExtra("json_payload", "{\"id\":3}"));
		assertEquals("Quote of the Day", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("A new quote", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Auto-cancel removes the notification when it is tapped; the tap intent opens the splash
		// and passes json_payload on as strPushData.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("{\"id\":3}", tap.getStringExtra("strPushData"));

		notification = deliver(new Intent().putExtra("json_payload", "{}"));
		// Without a message extra the notification has no text, but the payload is still passed
		// on.
		assertNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals("{}", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("strPushData"));
	}
}
