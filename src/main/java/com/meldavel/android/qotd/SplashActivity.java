package com.meldavel.android.qotd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.meldavel.android.qotd.model.AppConstants;
import com.meldavel.android.qotd.model.QuickStartPreferences;
import com.meldavel.android.qotd.services.RegistrationIntentService;
import com.meldavel.android.qotd.util.Log;
import com.meldavel.android.qotd.util.QOTD_Utility;
import com.meldavel.android.qotd.util.QotdSqliteOpenHelper;

public class SplashActivity extends Activity
{
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	private DatabaseAsyncTask _createDatabaseInTheBackground = new DatabaseAsyncTask();
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	
	private static final String TAG = "SplashActivity";
	  private Tracker mTracker;
	  
  	private boolean mbListeningForGCMUpdate = false;
	private boolean mbNeedToUpdateGCM = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.splash);
	    
		// Obtain the shared Tracker instance.
		MainApplication application = (MainApplication) getApplication();
		mTracker = application.getDefaultTracker();
	  
	 
	  
	    // Get the app's shared preferences
	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    int savedAppVerCode = AppConstants.getSavedAppVerCode(this);
	    int runningAppVerCode = AppConstants.getAppVerCode(this);

	    // Has the app just been upgraded?
	    if (savedAppVerCode != runningAppVerCode)
	    {       
	        // Update the stored app version code
	        sharedPrefs.edit().putString("app_ver_code",String.valueOf(runningAppVerCode)).commit();
	    }
	    
		// This must be decided before the receiver below is created, because the receiver only
		// exists when an update is needed.
		mbNeedToUpdateGCM = NeedToUpdateGCM();
		if(mbNeedToUpdateGCM)
		{
			mbListeningForGCMUpdate = true;
			mRegistrationBroadcastReceiver = new BroadcastReceiver()
		    {
		        @Override
		        public void onReceive(Context context, Intent intent)
		        {
		        	boolean sentToken = PreferenceManager.getDefaultSharedPreferences(context)
		                    .getBoolean(QuickStartPreferences.SENT_TOKEN_TO_SERVER, false);
		            // Both branches continue to the quote screen. Any registration-complete
		            // broadcast ends the splash, whether or not the token was sent.
		            if (sentToken)
		            {
		            	GoToSparkQuoteActivity();
		            }
		            else
		            {
		            	GoToSparkQuoteActivity();
		            }
		        }
		    };
		}
	    
		
		// The next step, DoOtherSplashScreenProcessing(), runs only from this task's
		// onPostExecute.
		_createDatabaseInTheBackground.execute(this);
	}
	

	@Override
	protected void onPause()
	{
	    super.onPause();
	    // A cancelled task skips onPostExecute. An AsyncTask instance can only be executed once, so
	    // onResume starts a new one.
	    _createDatabaseInTheBackground.cancel(true);
	    // The receiver is registered in onResume and unregistered here. Both use the same flag, so
	    // they stay paired.
	    if(mbListeningForGCMUpdate)
	    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
	}

	@Override
	protected void onResume()
	{
	    super.onResume();
	    mTracker.setScreenName("Splash Screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    if(_createDatabaseInTheBackground.isCancelled())
	    {
	    	_createDatabaseInTheBackground = new DatabaseAsyncTask();
	    	_createDatabaseInTheBackground.execute(this);
	    }

	    if(mbListeningForGCMUpdate)
	    	LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
	    			new IntentFilter(QuickStartPreferences.REGISTRATION_COMPLETE));
	}

	/**
	 * When the registration service is started, moving on waits for the "qotdregistrationComplete"
	 * broadcast. In every other case it moves on straight away.
	 */
	public void DoOtherSplashScreenProcessing()
	{
		if(mbNeedToUpdateGCM)
		{
			// Check device for Play Services APK. If check succeeds, proceed with GCM registration.
	        if (checkPlayServices())
	        {
	            Intent intent = new Intent(this, RegistrationIntentService.class);
	            startService(intent);
	        }
	        else
	        {
	        	GoToSparkQuoteActivity();
	        }
		}
		else
		{
			GoToSparkQuoteActivity();
		}
	}

	/**
	 * Waits 1000 ms, then opens the quote screen. finish() drops the splash so Back does not
	 * return to it.
	 */
	public void GoToSparkQuoteActivity()
	{
		/* New Handler to start the quote activity
	             * and close this Splash-Screen after a second.*/
	            new Handler().postDelayed(new Runnable()
	            		{
	                @Override
	                public void run()
	                {
	                    /* Create an Intent that will start the quote activity. */
	                    Intent mainIntent = new Intent(SplashActivity.this,SparkQuoteActivity.class);
	                    SplashActivity.this.startActivity(mainIntent);
	                    SplashActivity.this.finish();
	                }
	            }, 1000);
	}

	/**
	 * Returns false when there is no network or anything throws. Otherwise it returns true when
	 * notifications are wanted and registration is not yet recorded for the current versionName.
	 */
	private boolean NeedToUpdateGCM()
	{
		boolean bNeedToUpdateGCMReturn = true;
		boolean networkAvailable = QOTD_Utility.isNetworkAvailable(this);
		try{			
			if(networkAvailable)
			{
				SharedPreferences sp = getSharedPreferences(getString(R.string.preferences_private_section), MODE_PRIVATE);
				if(sp.contains(getString(R.string.preferences_key_show_notifications)))
				{
					if(sp.contains("bUpdatedGCM") && sp.contains("strUpdateGCMVersion"))
					{
						boolean bUpdatedGCM = sp.getBoolean("bUpdatedGCM", false);
						String strUpdatedGCMVersion = sp.getString("strUpdateGCMVersion", "");
						
						PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
						String strCurrentVersion = pi.versionName;
						// Registration is redone after an upgrade, because the stored versionName
						// no longer matches, when notifications are wanted.
						if(bUpdatedGCM && 
							strUpdatedGCMVersion.equals(strCurrentVersion))
						{
							bNeedToUpdateGCMReturn = false;
						}
						else
						{
							bNeedToUpdateGCMReturn = sp.getBoolean(getString(R.string.preferences_key_show_notifications), false);
						}
						
					}
					else
					{
						if(sp.getBoolean(getString(R.string.preferences_key_show_notifications), false))
						{
							//bUpdatedGCM should be false, we'll update it to true once we've successfully registered.
							bNeedToUpdateGCMReturn = true;
						}
						else
						{
							bNeedToUpdateGCMReturn = false;
						}
					}
				}
				else
				{
					//The settings activity uses the DefaultSharedPreferences. Preferences created with the DefaultSharedPreferences code
					//acts as an upgrade, we won't have to request them to verify their settings or if they want notifications or not.

					boolean bWantsNotifications = true;					
					// Notifications default to on when neither preference file has the key.
					SharedPreferences oldprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					if(oldprefs.contains(getString(R.string.preferences_key_show_notifications)))
					{
						bWantsNotifications = oldprefs.getBoolean(getString(R.string.preferences_key_show_notifications), false);
						if(bWantsNotifications)
						{
							//bUpdatedGCM should be false, we'll update it to true once we've successfully registered.
							bNeedToUpdateGCMReturn = true;
						}
						else
						{
							bNeedToUpdateGCMReturn = false;
						}
					}
					else
					{
						//If this is the first time running, the value doesn't exist, so move on with GCM reg
						bNeedToUpdateGCMReturn = true;
					}
					
					
					//The final step to do for this block of code is to set the old preferences to the new file
		            SharedPreferences.Editor spEditor = sp.edit();

					// Writing the key into the private file means the next launch takes the branch
					// above instead of migrating again. The defaults are hour 10 and minute 0.
					spEditor.putInt(getString(R.string.preferences_key_notifications_hour), 10);
					spEditor.putInt(getString(R.string.preferences_key_notifications_minute), 0);
					spEditor.putBoolean(getString(R.string.preferences_key_show_notifications), bWantsNotifications);
					spEditor.commit();
				}
			}
			else
			{
				//No Connection, do not update
				bNeedToUpdateGCMReturn = false;
			}
		} catch (Exception e) {
			// An error occurred, do not update
			bNeedToUpdateGCMReturn = false;
		}
		
		return bNeedToUpdateGCMReturn;	
	}
	
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() 
    {
    	
    	boolean returnValue = true;

    	GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. The dialog is shown only for errors the
        // user can resolve.
        if (resultCode != ConnectionResult.SUCCESS) 
        {
            if (apiAvailability.isUserResolvableError(resultCode)) 
            {
                apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } 
            
            returnValue = false;
        }	    	
        
        return returnValue;
    }	
    
	protected class DatabaseAsyncTask extends AsyncTask<Activity, Void, Void>
	{
		private final static String TAG = "DatabaseAsyncTask";
		private SQLiteDatabase database;
		
		@Override
		protected Void doInBackground(Activity... params)
		{
			// Opening the writable database runs the helper's create or upgrade work off the main
			// thread.
			QotdSqliteOpenHelper helper = new QotdSqliteOpenHelper(params[0]);
			//By default this is a writeable database
			database = helper.getWritableDatabase();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v)
		{
			super.onPostExecute(v);
			//Make sure the database is closed
			if(database.isOpen())
			{
				// The database is only opened here to prepare it, so it is closed before the
				// splash continues.
				database.close();
			}
			DoOtherSplashScreenProcessing();
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			Log.v(TAG, "INTERRUPTED");
			if(database != null && database.isOpen())
				database.close();
		}
	}
}
