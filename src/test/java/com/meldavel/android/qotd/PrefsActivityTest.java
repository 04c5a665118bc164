/*
 * Drives the settings screen under Robolectric against a local notification server. Each test
 * first stores or leaves out the private preferences and only then builds the screen, because the
 * screen reads them when it is created. Clicks go through clickText, which also runs whatever the
 * click posted. Background tasks run inline on the calling thread, so a Save click has reached the
 * server and handled its reply before the next assertion. The server's recorded subscription, the
 * stored preferences and whether the screen finishes show the outcome.
 */
package com.meldavel.android.qotd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import notificationserver.NotificationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {
	private NotificationServer mServer;
	private SharedPreferences mSP;

	@Before
	public void setUp() throws Exception {
		// Runs each background task at once when it is handed over, so a send finishes inside the
		// click that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Also stores the server's address as qotd_push_server_url; a test that starts the
		// refusing server overwrites it.
		mServer = Start.startServer();
		mSP = Start.privatePrefs();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static void clickText(Activity activity, String strText) {
		ArrayList<View> views = new ArrayList<View>();
		// Collects every view under the window whose text contains strText; views.get(0) then
		// takes the first one and throws if none matched.
		activity.getWindow().getDecorView().findViewsWithText(views, strText, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
		// Runs what the click posted to the main thread, such as a dialog appearing or the screen
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String shownTime(Activity activity) {
		return ((TextView) activity.findViewById(R.id.time_id)).getText().toString();
	}

	private PrefsActivity openWithKey() {
		// Written before the screen is built, because the screen loads the flag and the time when
		// it is created.
		mSP.edit().putString("qotd_gcm_key", "key 1").putBoolean("show_notifications", true)
				.putInt("notifications_hour", 10).putInt("notifications_minute", 0).commit();
		return Robolectric.buildActivity(PrefsActivity.class).setup().get();
	}

	@Test
	public void savesSettingsWithServerAndCloses() throws Exception {
		SparkQuoteActivity quoteScreen = Robolectric.buildActivity(SparkQuoteActivity.class).setup().get();
		// Stored after the quote screen is up but before the click, which is enough because the
		// settings screen reads them only when it opens.
		mSP.edit().putString("qotd_gcm_key", "key 1").putBoolean("show_notifications", true)
				.putInt("notifications_hour", 8).putInt("notifications_minute", 30).commit();
		quoteScreen.findViewById(R.id.textView_settings).performClick();
		// Zero extra time is needed, since the settings screen opens directly from the intent the
		// click started.
		Activity prefs = Start.openStartedActivity(0);
		CheckBox cbNotifications = (CheckBox) prefs.findViewById(R.id.cb_notifications);
		assertTrue(cbNotifications.isChecked());
		// Hour 8 and minute 30 show in twelve-hour form as 8:30 AM.
		assertEquals("8:30 AM", shownTime(prefs));
		clickText(prefs, "Change time");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(13, 5);
		// Confirming the picker passes 13:05 to the screen, which shows it as 1:05 PM.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("1:05 PM", shownTime(prefs));
		cbNotifications.setChecked(false);
		// With the box unchecked, the saved subscription carries turnoff together with the picked
		// time.
		clickText(prefs, "Save");
		Map<String, String> subscription = mServer.getSubscription("key 1");
		assertEquals("turnoff", subscription.get("action"));
		assertEquals("13", subscription.get("iHour"));
		assertEquals("5", subscription.get("iMinute"));
		assertFalse(mSP.getBoolean("show_notifications", true));
		assertEquals(13, mSP.getInt("notifications_hour", -1));
		assertEquals(5, mSP.getInt("notifications_minute", -1));
		assertTrue(prefs.isFinishing());
	}

	@Test
	public void showsTimeInTwelveHourForm() {
		PrefsActivity prefs = openWithKey();
		// Hour 0 shows as 12 AM and hour 12 as 12 PM; minutes are padded to two digits but hours
		// are not.
		prefs.onTimeSet(null, 0, 0);
		assertEquals("12:00 AM", shownTime(prefs));
		prefs.onTimeSet(null, 12, 0);
		assertEquals("12:00 PM", shownTime(prefs));
		prefs.onTimeSet(null, 9, 7);
		assertEquals("9:07 AM", shownTime(prefs));
	}

	@Test
	public void showsFlagFromOldPreferencesAtTenByDefault() {
		// Only the older default preferences are filled. The checked box shows the flag is taken
		// from there, while the stored hour 15 is ignored and 10:00 is shown.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("show_notifications", true).putInt("notifications_hour", 15).commit();
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		assertTrue(((CheckBox) prefs.findViewById(R.id.cb_notifications)).isChecked());
		assertEquals("10:00 AM", shownTime(prefs));
	}

	@Test
	public void withoutNetworkWarnsAndSendsNothing() {
		PrefsActivity prefs = openWithKey();
		Context context = RuntimeEnvironment.getApplication();
		// With no active network the Save click shows an Oops alert instead of sending, and the
		// screen stays open.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		clickText(prefs, "Save");
		assertEquals("Oops", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(mServer.getSubscription("key 1"));
		assertFalse(prefs.isFinishing());
	}

	@Test
	public void withoutStoredKeySendsNothingAndStays() {
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		clickText(prefs, "Save");
		assertFalse(prefs.isFinishing());
		// Without a stored qotd_gcm_key nothing is sent and not even the flag is written.
		assertFalse(mSP.contains("show_notifications"));
	}

	@Test
	public void refusedSaveKeepsPreferencesAndCloses() throws Exception {
		PrefsActivity prefs = openWithKey();
		// Replaces the stored server address with one that answers every request with an error.
		HttpServer refusing = SplashActivityTest.startRefusingServer();
		prefs.onTimeSet(null, 7, 0);
		clickText(prefs, "Save");
		// Stopped only after the click, since the inline send has already read the reply by then.
		refusing.stop(0);
		// The refused save leaves the hour at the 10 written by openWithKey instead of 7, yet the
		// screen still closes.
		assertEquals(10, mSP.getInt("notifications_hour", -1));
		assertTrue(prefs.isFinishing());
	}

	@Test
	public void aboutShowsRenderedTextAndGoesBack() throws Exception {
		clickText(openWithKey(), "About");
		Activity about = Start.openStartedActivity(0);
		TextView text = (TextView) about.findViewById(R.id.textView_about_text);
		assertTrue(text.getText().toString().contains("A new quote every day"));
		// The About text is rendered from markup: no paragraph tag remains, exactly one link span
		// is left, and the link movement method makes that link tappable.
		assertFalse(text.getText().toString().contains("<p>"));
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
		about.findViewById(R.id.button_about_back).performClick();
		assertTrue(about.isFinishing());
	}
}
