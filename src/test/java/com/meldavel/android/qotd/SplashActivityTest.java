/*
 * Launches the splash screen the way the launcher does and checks what it sets up before handing
 * over to the quote screen: the quote database, the registration with the local notification
 * server, and the preferences that registration writes. Every launch goes through
 * launchAndReachQuoteScreen, which also reports whether a registration service was started. Before
 * launching, tests vary the stored preferences, the network state or the server's reply.
 * Afterwards they read both preference files and the server's recorded subscription.
 */
package com.meldavel.android.qotd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.meldavel.android.qotd.dto.QuotesDTO;
import com.meldavel.android.qotd.model.Quote;
import com.sun.net.httpserver.HttpServer;

import notificationserver.NotificationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final SharedPreferences mDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	private NotificationServer mServer;

	/** A notification server that answers every request with an error. */
	static HttpServer startRefusingServer() throws Exception {
		// Port 0 lets the system pick a free loopback port, which is read back below for the
		// stored address.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "{\"error\":\"device refused\"}".getBytes();
			// Status 200 with an error body, so the app does get a reply and must reject it from
			// its content.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Overwrites the address stored by setUp, so requests reach this server instead.
		Start.privatePrefs().edit().putString("qotd_push_server_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
		return server;
	}

	@Before
	public void setUp() throws Exception {
		mServer = Start.startServer();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Launches, runs what the splash starts and says whether it started registration. */
	private boolean launchAndReachQuoteScreen() throws Exception {
		SplashActivity splash = Start.launch();
		// Peeked before runStartedServices, because running the services takes them off the queue.
		boolean bRegistered = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
		Start.runStartedServices();
		// One second of main-thread time covers the splash delay before the splash starts the
		// quote screen.
		assertTrue(Start.openStartedActivity(1000) instanceof SparkQuoteActivity);
		assertTrue(splash.isFinishing());
		return bRegistered;
	}

	@Test
	public void launchBuildsDatabaseAndOpensQuoteScreen() throws Exception {
		assertTrue(launchAndReachQuoteScreen());
		// The stored version code shows that the database build ran.
		assertEquals("1", mDefaultPrefs.getString("app_ver_code", null));
		ArrayList<Quote> quotes = QuotesDTO.getQuotes(mContext);
		// Seven quotes in file order: the first has id 1, and the last has id 7 along with its
		// image path.
		assertEquals(7, quotes.size());
		assertEquals("1", quotes.get(0).getQuoteId());
		assertEquals("Benjamin Franklin", quotes.get(0).getAuthor());
		assertEquals("7", quotes.get(6).getQuoteId());
		assertEquals("images/quote_7.jpg", quotes.get(6).getImage());
	}

	@Test
	public void firstLaunchRegistersWithServer() throws Exception {
		assertTrue(launchAndReachQuoteScreen());
		SharedPreferences sp = Start.privatePrefs();
		String strToken = sp.getString("qotd_gcm_key", "");
		assertTrue(strToken.startsWith("qotd:"));
		assertTrue(sp.getBoolean("bUpdatedGCM", false));
		assertEquals("1.0", sp.getString("strUpdateGCMVersion", ""));
		// A first registration turns notifications on at the 10:00 default.
		assertTrue(sp.getBoolean("show_notifications", false));
		assertEquals(10, sp.getInt("notifications_hour", -1));
		assertEquals(0, sp.getInt("notifications_minute", -1));
		assertTrue(mDefaultPrefs.getBoolean("qotdsentTokenToServer", false));
		Map<String, String> subscription = mServer.getSubscription(strToken);
		assertEquals("turnon", subscription.get("action"));
		assertEquals("10", subscription.get("iHour"));
		assertEquals("1.0", subscription.get("ver"));
	}

	@Test
	public void notificationsOffInOldPreferencesSkipsRegistration() throws Exception {
		// An off flag in the older default preferences is carried into the private ones and keeps
		// the registration service from starting.
		mDefaultPrefs.edit().putBoolean("show_notifications", false).commit();
		assertFalse(launchAndReachQuoteScreen());
		assertFalse(Start.privatePrefs().getBoolean("show_notifications", true));
		assertEquals(10, Start.privatePrefs().getInt("notifications_hour", -1));
	}

	@Test
	public void registrationIsRedoneOnlyForAnotherVersion() throws Exception {
		// A stored registration for the running version 1.0 is enough to skip registering.
		Start.privatePrefs().edit().putBoolean("show_notifications", true).putBoolean("bUpdatedGCM", true)
				.putString("strUpdateGCMVersion", "1.0").commit();
		assertFalse(launchAndReachQuoteScreen());
		// A stored version of 0.9 differs from the running one, so the second launch registers
		// again and stores 1.0.
		Start.privatePrefs().edit().putString("strUpdateGCMVersion", "0.9").commit();
		assertTrue(launchAndReachQuoteScreen());
		assertEquals("1.0", Start.privatePrefs().getString("strUpdateGCMVersion", ""));
	}

	@Test
	public void noNetworkSkipsRegistration() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means no registration, and not even the flag is written.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(launchAndReachQuoteScreen());
		assertFalse(Start.privatePrefs().contains("show_notifications"));
	}

	@Test
	public void refusedRegistrationStoresNothingAndMovesOn() throws Exception {
		HttpServer refusing = startRefusingServer();
		// The registration service still starts, but the refused reply stores neither the
		// registration nor the key, and the sent flag stays false.
		assertTrue(launchAndReachQuoteScreen());
		refusing.stop(0);
		assertFalse(Start.privatePrefs().contains("bUpdatedGCM"));
		assertFalse(Start.privatePrefs().contains("qotd_gcm_key"));
		assertFalse(mDefaultPrefs.getBoolean("qotdsentTokenToServer", true));
	}

	@Test
	public void leavingBeforeDatabaseIsBuiltMovesOnAfterReturn() throws Exception {
		ArrayList<Runnable> tasks = new ArrayList<>();
		// Background tasks are queued instead of run, so the splash is paused and resumed before
		// its database task has finished.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Robolectric.buildActivity(SplashActivity.class).setup().pause().resume();
		// Running the queued tasks after the return must still lead to the quote screen.
		tasks.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		Start.runStartedServices();
		assertTrue(Start.openStartedActivity(1000) instanceof SparkQuoteActivity);
	}
}
