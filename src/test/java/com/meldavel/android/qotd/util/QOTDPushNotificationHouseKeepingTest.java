/*
 * Checks QOTDPushNotificationHouseKeeping, built with the key a b/c, version 2.0 and a time of
 * 7:05, on two jobs: handling the server's reply and building the request address. The reply check
 * decides what is written to the private preferences. The address depends on the default time zone
 * and on any stored server address, so tearDown restores the zone that a test changes.
 */
package com.meldavel.android.qotd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class QOTDPushNotificationHouseKeepingTest {
	private final TimeZone mZone = TimeZone.getDefault();
	private final SharedPreferences mSP = RuntimeEnvironment.getApplication().getSharedPreferences("private", Context.MODE_PRIVATE);

	private QOTDPushNotificationHouseKeeping houseKeeping(boolean bWantsNotifications) {
		// Arguments in order are preferences, version, null, key, whether notifications are
		// wanted, hour and minute.
		return new QOTDPushNotificationHouseKeeping(mSP, "2.0", null, "a b/c", bWantsNotifications, 7, 5);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
	}

	@Test
	public void onlyReplyNoneStoresRegistration() {
		// An error message, a non-JSON body and an empty object all give true and write nothing.
		assertTrue(houseKeeping(true).ProcessReturnedNotificationData("{\"error\":\"unknown device\"}"));
		assertTrue(houseKeeping(true).ProcessReturnedNotificationData("<html>Server error</html>"));
		assertTrue(houseKeeping(true).ProcessReturnedNotificationData("{}"));
		assertFalse(mSP.contains("bUpdatedGCM"));
		// Only an error of none, which is accepted even with a trailing newline, gives false and
		// stores the registration with the constructor's values.
		assertFalse(houseKeeping(false).ProcessReturnedNotificationData("{\"error\":\"none\"}\n"));
		assertTrue(mSP.getBoolean("bUpdatedGCM", false));
		assertEquals("2.0", mSP.getString("strUpdateGCMVersion", ""));
		assertEquals("a b/c", mSP.getString("qotd_gcm_key", ""));
		assertFalse(mSP.getBoolean("show_notifications", true));
		assertEquals(7, mSP.getInt("notifications_hour", -1));
		assertEquals(5, mSP.getInt("notifications_minute", -1));
	}

	@Test
	public void urlCarriesActionKeyTimeOffsetsAndDevice() {
		String strDevice = QOTD_Utility.GetDeviceAPPQSElements(null, "2.0");
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		// With no stored server address the default host is used. The key is form-encoded to
		// a+b%2Fc, and New York's offsets are -300 minutes in standard time and -240 in daylight
		// time.
		assertEquals("https://secure.quotes-host.example/iphone/non_member_push_notifications.asp?action=turnon"
				+ "&strKey=a+b%2Fc&iHour=7&iMinute=5&iUTCOffset=-300&iUTCOffsetDST=-240&did=android&src=android&ver=2.0&app_name=qotd",
				houseKeeping(true).GetNotificationHouseKeepingURL("a b/c", strDevice));
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		// A stored address replaces the host, and turnoff follows from not wanting notifications.
		// Kolkata has no daylight time, so both offsets are 330.
		mSP.edit().putString("qotd_push_server_url", "http://localhost:8080").commit();
		assertEquals("http://localhost:8080/iphone/non_member_push_notifications.asp?action=turnoff"
				+ "&strKey=a+b%2Fc&iHour=7&iMinute=5&iUTCOffset=330&iUTCOffsetDST=330&did=android&src=android&ver=2.0&app_name=qotd",
				houseKeeping(false).GetNotificationHouseKeepingURL("a b/c", strDevice));
	}
}
