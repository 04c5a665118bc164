/*
 * Shows a static about page whose HTML is read from a raw resource, with working links, a back
 * button that closes the screen, and an analytics screen view on each resume. onCreate fetches the
 * application's shared tracker before onResume uses it, and it turns the resource into text
 * through readStringFromFile.
 */
package com.meldavel.android.qotd;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldavel.android.qotd.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** 
 * Displays the static about text.
 */
public class AboutActivity extends MainActivity {
	private final static String TAG="AboutActivity";
	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_spark);
		TextView textView_about_text = (TextView) findViewById(R.id.textView_about_text);

		// Use the global tracker
		MainApplication application = (MainApplication) getApplication();
		mTracker = application.getDefaultTracker();

		try {
			// Newlines added by readStringFromFile count only as whitespace in HTML, so the page
			// layout comes from the markup's own tags.
			textView_about_text.setText(Html.fromHtml(readStringFromFile(
					getResources().openRawResource(R.raw.about_spark))
					.toString()));
			// Without this movement method, links would render but not respond to taps.
			textView_about_text.setMovementMethod(LinkMovementMethod
					.getInstance());

		} catch (Resources.NotFoundException e) {
			// Read failures are only logged, and the view keeps the text its layout gave it.
			Log.e(TAG, e.getMessage()); 
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}

		Button button_back = (Button) findViewById(R.id.button_about_back);

		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set the screen name and send a screen-view hit.
		// The tracker is shared, so later hits from it carry this screen name until another screen
		// sets its own.
		mTracker.setScreenName("About Screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Appends a newline after every line, the last included, so "a" then "b" yields "a\nb\n". A
	 * read error returns an empty string, but an error from close still propagates.
	 */
	private static CharSequence readStringFromFile(InputStream inputStream)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		CharSequence stringInfo = "";
		try {
			br = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = br.readLine()) != null)
				sb.append(line).append('\n');
			// Returns the builder itself, so callers need toString for a String.
			stringInfo = sb;
		} catch (IOException e) {
			stringInfo = "";
		} finally {
			br.close();
		}

		return stringInfo;
	}

}
