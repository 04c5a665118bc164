package com.meldavel.android.qotd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import notificationserver.NotificationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;

/**
 * The app's start where Robolectric plays the Android host. It does the host's part and no more:
 * it starts the notification server stand-in and points the app's setting at it, launches the
 * splash as the launcher does, runs the services and the activity that the app starts, lets their
 * background work and delays finish, and prints what came of it. The README's start command runs
 * it; the test command does not.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts the notification server stand-in on a free port and points the app's setting at it. */
	public static NotificationServer startServer() throws IOException {
		NotificationServer server = new NotificationServer(0);
		privatePrefs().edit().putString("qotd_push_server_url", server.getUrl()).commit();
		return server;
	}

	public static SharedPreferences privatePrefs() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getSharedPreferences(context.getString(R.string.preferences_private_section), Context.MODE_PRIVATE);
	}

	/** Launches the splash as the launcher does; the app's background tasks run as they are handed over. */
	public static SplashActivity launch() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/** Runs each service that the app has started until it stops itself, then delivers what it posted. */
	public static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Service service = Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
			for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++)
				Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets lMillis pass on the main thread, then opens the activity that the app started last, or gives null. */
	public static Activity openStartedActivity(long lMillis) throws ClassNotFoundException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lMillis));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			return null;
		Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		NotificationServer server = startServer();
		SplashActivity splash = launch();
		System.out.println("splash shown, finishing: " + splash.isFinishing());
		runStartedServices();
		Activity quoteScreen = openStartedActivity(1000);
		System.out.println("splash finished: " + splash.isFinishing());
		System.out.println("private preferences: " + privatePrefs().getAll());
		System.out.println("server subscription: " + server.getSubscription(privatePrefs().getString("qotd_gcm_key", "")));
		System.out.println("screen opened: " + quoteScreen.getClass().getSimpleName());
		TextView reflection = (TextView) quoteScreen.findViewById(R.id.textView_quote_reflection_text);
		ImageView image = (ImageView) quoteScreen.findViewById(R.id.imageView_quote_image);
		System.out.println("reflection shown: " + reflection.getText());
		System.out.println("image set: " + (image.getDrawable() != null));
		server.stop();
	}
}
