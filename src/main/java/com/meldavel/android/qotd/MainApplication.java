/*
 * Sets up analytics when the process starts: Flurry with logging off, and comScore with values
 * from string resources. It also creates on first request the single Google Analytics tracker that
 * the activities share.
 */
package com.meldavel.android.qotd;

import android.app.Application;

import com.comscore.analytics.comScore;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.meldavel.android.qotd.util.Log;

public class MainApplication extends Application {

	private final static String TAG="MainApplication";
	private Tracker mTracker;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate()");
		
        FlurryAgent.setLogEnabled(false);
		// init Flurry
		FlurryAgent.init(this, getResources().getString(R.string.flurry_api_key));
		
		// comScore initialization
		 comScore.setAppContext(this.getApplicationContext());
		// registration with comScore
		 comScore.setCustomerC2(getResources().getString(R.string.comscore_C2_val)); 
		 comScore.setPublisherSecret(getResources().getString(R.string.comscore_secret_val));
		 comScore.setAppName("MeldaVel QOTD App - Android");
		
	}
	
	
	/**
	 * Synchronized so that two first calls cannot each create a tracker. Later calls return the
	 * same instance, built from the global_tracker XML configuration.
	 */
	synchronized public Tracker getDefaultTracker() {
	    if (mTracker == null) {
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      mTracker = analytics.newTracker(R.xml.global_tracker);
	    }
	    return mTracker;
	  }
	

}
