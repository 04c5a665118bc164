/*
 * Shows one quote at a time from the list QuotesDTO returns, starting at the index AppConstants
 * gives for today. Every navigation path (the previous, next and today buttons, or a horizontal
 * fling on the image or the reflection text) first changes _quote and then calls updateDisplay.
 * updateDisplay decodes the quote's image asset on a background AsyncTask, records a screen view
 * and refreshes the bottom ad. When the task finishes, it hides the progress frame, shows the
 * scroll view, and fills in the image and the reflection text. Share, settings and app-link
 * handlers are wired in onCreate; each logs an analytics event and then acts.
 */
package com.meldavel.android.qotd;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldavel.android.qotd.dto.QuotesDTO;
import com.meldavel.android.qotd.model.AppConstants;
import com.meldavel.android.qotd.model.Quote;
import com.meldavel.android.qotd.util.Log;
import com.meldavel.android.qotd.util.SharingHelper;
import com.meldavel.android.qotd.views.HorizontalSwipeInScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SparkQuoteActivity extends MainActivity
{
	/**
	 * A fling counts as navigation only when its horizontal travel exceeds this many pixels in
	 * either direction.
	 */
	private final static float LARGE_MOVE = 60;
	private static final int REQUEST_POST_TO_FACEBOOK = 0;
	
	private static final String TAG = "SparkQuoteActivity";
	/**
	 * Loaded once in onCreate. setQuoteListPosition finds the current position with indexOf, so
	 * _quote must always be an element of this list.
	 */
	private ArrayList<Quote> _quoteList;
	//The QotD being viewed, taken from _quoteList
	private Quote _quote;
	/**
	 * Visible until the first non-null bitmap arrives, when it is hidden and the scroll view is
	 * shown instead.
	 */
	private FrameLayout _progress_main_frame;
	private HorizontalSwipeInScrollView _scrollView_main;
	private ImageView _imageView_qotdImage;
	private TextView _textView_reflectionText;
	/**
	 * Replaced on each updateDisplay call without cancelling earlier tasks. Each task, as it
	 * finishes, writes its bitmap and the reflection of whatever _quote is current at that moment.
	 */
	private LoadImageFromAssets _getImageAsyncTask;
	private GestureDetector _gestureDetector;
	private FrameLayout _progress_ad_frame;
	/**
	 * Looked up near the end of onCreate and may be null, which adRefresh checks.
	 */
	private AdFragment mAdFragmentBottom;
	
	 private Handler mHandler = new Handler();
	private Runnable runnable;
	
	
	/**
	 * Shared tracker from MainApplication; navigation, share and link clicks all send events
	 * through it.
	 */
	private Tracker mTracker;
	
	/**
	 * Built once in onCreate, bound to this activity, and reused for Facebook shares from both the
	 * side and bottom buttons.
	 */
	ShareDialog shareDialog; 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // The Facebook SDK is initialised before the ShareDialog below is constructed.
	    FacebookSdk.sdkInitialize(getApplicationContext());
		// Obtain the shared Tracker instance.
		MainApplication application = (MainApplication) getApplication();
		mTracker = application.getDefaultTracker();
	    shareDialog = new ShareDialog(this); 
	    
	    setContentView(R.layout.spark_quote);

	    Log.v(TAG, "onCreate()");
	    
	    _quoteList = QuotesDTO.getQuotes(this);
	    // The index depends only on the list size and this context, and is cast to int for
	    // List.get.
	    _quote = _quoteList.get((int) AppConstants.getTodaysQuoteIndex(_quoteList.size(), this));
	    
	    _scrollView_main = (HorizontalSwipeInScrollView)findViewById(R.id.scrollView_main);
	    _progress_main_frame = (FrameLayout)findViewById(R.id.progress_main_frame);
	    _imageView_qotdImage = (ImageView)findViewById(R.id.imageView_quote_image);
	    Button button_next = (Button)findViewById(R.id.button_next);
	    Button button_previous = (Button)findViewById(R.id.button_previous);
	    Button button_today = (Button)findViewById(R.id.button_today);
	    _textView_reflectionText = (TextView)findViewById(R.id.textView_quote_reflection_text);
	    ImageView imageView_side_facebook = (ImageView)findViewById(R.id.imageView_sideNav_facebook);
	    ImageView imageView_side_email = (ImageView)findViewById(R.id.imageView_sideNav_email);
	    TextView textView_settings = (TextView)findViewById(R.id.textView_settings);
	    TextView textView_recipes = (TextView)findViewById(R.id.textView_recipes);
	    TextView textView_tracker = (TextView)findViewById(R.id.textView_tracker);
	    ImageView imageView_bottom_facebook = (ImageView)findViewById(R.id.imageView_bottom_facebook);
	    ImageView imageView_bottom_email = (ImageView)findViewById(R.id.imageView_bottom_email);
	    
	    
	    GestureDetector.SimpleOnGestureListener gestureListener =
                new GestureDetector.SimpleOnGestureListener() {
    		
    		@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY)
			{
    			boolean consumed = true;
    			// e1 is where the fling began and e2 where it ended. A move left from x=300 to
    			// x=200 (100 pixels, above 60) advances to the next quote; a move right of the
    			// same size goes back one.
    			if(e1.getX() - e2.getX() > LARGE_MOVE)
    			{
    				setQuoteListPosition( 1 );
    			}
    			else if(e2.getX() - e1.getX() > LARGE_MOVE)
    			{
    				setQuoteListPosition( -1 );
    			}
    			else
    				consumed = false;
    			return consumed;
    		}
        };
        
        _gestureDetector = new GestureDetector(this, gestureListener);


        View.OnTouchListener gestureOnTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Redraws only when the detector reports the event handled, as after onFling has
                // changed _quote. Returning true keeps the rest of the touch sequence coming to
                // this listener, which the detector needs to see a fling.
                if(_gestureDetector.onTouchEvent(event))
                	updateDisplay();
               
                return true;
            }
        };
	    
	    _imageView_qotdImage.setOnTouchListener(gestureOnTouchListener);
	    _textView_reflectionText.setOnTouchListener(gestureOnTouchListener);
	    
	    button_previous.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Steps back one with wrap-around; updateDisplay then loads that quote's image and
				// text.
				setQuoteListPosition( -1 );
				updateDisplay();
				mTracker.send(new HitBuilders.EventBuilder()
		        .setCategory("Action")
		        .setAction("Nav - previous")
		        .build());
				
			}
		});
	    button_today.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Recomputes the index the same way as onCreate, so the value reflects the time of
				// the click.
				_quote = _quoteList.get((int) AppConstants.getTodaysQuoteIndex(_quoteList.size(), SparkQuoteActivity.this));
				updateDisplay();
				mTracker.send(new HitBuilders.EventBuilder()
		        .setCategory("Action")
		        .setAction("Nav - today")
		        .build());
			}
		});
	    button_next.setOnClickListener(new View.OnClickListener()		
		{
			@Override
			public void onClick(View v)
			{
				setQuoteListPosition( 1 );
				updateDisplay();
				
				mTracker.send(new HitBuilders.EventBuilder()
		        .setCategory("Action")
		        .setAction("Nav - next")
		        .build());
			}
		});
	    
	    imageView_side_facebook.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				
				mTracker.send(new HitBuilders.EventBuilder()
		        .setCategory("Share")
		        .setAction("FB Share Side~" + _quote.getQuoteId())
		        .build());
				
				shareOnFacebook();

			}});
	    
	    imageView_side_email.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				mTracker.send(new HitBuilders.EventBuilder()
		        .setCategory("Share")
		        .setAction("Email Share Side~" + _quote.getQuoteId())
		        .build());
				SharingHelper.shareViaEmail(SparkQuoteActivity.this, _quote);
				
			}});
	    
	    textView_settings.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				
				mTracker.send(new HitBuilders.EventBuilder()
		        .setCategory("Action")
		        .setAction("Bottom - settings")
		        .build());
				
				Intent intent = new Intent(SparkQuoteActivity.this, PrefsActivity.class);
				SparkQuoteActivity.this.startActivity(intent);
				
			}});
	    
	    textView_recipes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				
				mTracker.send(new HitBuilders.EventBuilder()
		        .setCategory("AppsClick")
		        .setAction("Recipes app")
		        .build());
				
				String intentURL = "http://ad.apps.fm/_BDnviDwNKODI-DWb0V3cq5px440Px0vtrw1ww5B54zjI_eUl3JKahP6VNIPh_AtsiIlfqjU_aVWvH6qCegEz6kRqmNJ8SnJ4ys4yNcJGH973TNKiYMbnNchrMlRV2NL4uZl085zDwqZmpanJ_jONw";
				openGooglePlay(intentURL);	
				
			}});
	    
	    textView_tracker.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				mTracker.send(new HitBuilders.EventBuilder()
		        .setCategory("AppsClick")
		        .setAction("Tracker app")
		        .build());
				String intentURL = "http://ad.apps.fm/ITJD74XGdcjh4zLIZ0S-Q65px440Px0vtrw1ww5B54zjI_eUl3JKahP6VNIPh_Atenj1uoBcNi7H-lbLZFGeOHXHFFFAJXPWuepLKrR45-UYC4oyS57z3bdMfuWe30LZ";
				openGooglePlay(intentURL);
				
			}});
	    imageView_bottom_facebook.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				
				mTracker.send(new HitBuilders.EventBuilder()
		        .setCategory("Share")
		        .setAction("FB Share Btm~" + _quote.getQuoteId())
		        .build());
				
				shareOnFacebook();

			}});
	    
	    imageView_bottom_email.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				mTracker.send(new HitBuilders.EventBuilder()
		        .setCategory("Share")
		        .setAction("Email Share Btm~" + _quote.getQuoteId())
		        .build());
				SharingHelper.shareViaEmail(SparkQuoteActivity.this, _quote);
				
			}});
	    

	    
	    // Fetched after all listeners are set and before the first updateDisplay, so that call's
	    // adRefresh can reach the fragment.
	    mAdFragmentBottom = (AdFragment)getSupportFragmentManager().findFragmentById(R.id.adFragment);
	    
	    // First render; the progress frame stays visible until the image task delivers a non-null
	    // bitmap.
	    updateDisplay();
	}
	
	@Override
	public void onDestroy(){
		
		super.onDestroy();
	}
	
	private void shareOnFacebook(){
		

        // When the dialog cannot show link content, nothing is shared and no Flurry event is
        // logged.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
        	// The title joins quote and author with " - ". The link is QOTD_HTTP_URL plus the
        	// quote id plus a tracking suffix from resources, and the description embeds the same
        	// URL without that suffix.
        	ShareLinkContent linkContent = new ShareLinkContent.Builder()
        	        .setContentTitle(_quote.getQuote() + " - " + _quote.getAuthor())
        	        .setContentDescription(
        	        		getResources().getString(R.string.sharing_facebook_description, 
        	        		AppConstants.QOTD_HTTP_URL + _quote.getQuoteId()))
        	        .setContentUrl(Uri.parse(AppConstants.QOTD_HTTP_URL
        	        		 + _quote.getQuoteId() + getResources().getString(R.string.sharing_facebook_tracking)))
        	        .build();
            shareDialog.show(linkContent);
    		FlurryAgent.logEvent("Quote_shared_on_FB");
        }
    	
		
	}
	
	private void updateDisplay()
	{
		_getImageAsyncTask = new LoadImageFromAssets();
		// The asset path is read on a background thread, and the result is applied on the UI
		// thread in onPostExecute.
		_getImageAsyncTask.execute(_quote.getImage());

		// Set screen name.
		mTracker.setScreenName("Quote Viewed~" + _quote.getQuoteId());
		// Sends a screen view under the name just set, so each quote id counts as a separate
		// screen.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		FlurryAgent.logEvent("Quote_viewed");
		// Every display change, including each navigation, also asks the ad fragment to refresh
		// when it exists.
		adRefresh();

	}
		
	private void adRefresh(){
		if (mAdFragmentBottom != null){
			mAdFragmentBottom.adRefresh();
		}
		
	}
	
	/**
	 * Decodes one asset image off the UI thread, then shows it on the UI thread together with the
	 * current reflection text.
	 */
	protected class LoadImageFromAssets extends AsyncTask<String, Void, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(String... assetPath)
        {
        	Bitmap bm = null;
        	try
        	{
        		// Only the first path is read. An IOException is logged and yields a null bitmap.
        		bm = getBitmapFromAsset(assetPath[0]);
        	}
        	catch(IOException e)
        	{
        		Log.e(TAG, "Image could not be loaded. Asset path was: " + assetPath[0]);
        	}
        	return bm;
        }
        @Override
 		protected void onPostExecute(Bitmap bm)
 		{
 			super.onPostExecute(bm);
 			//Set visibilities first so that setting the image doesn't display it at the top of the screen
 			//Check visibility because setVisibility() is slow 
 			if(_progress_main_frame.getVisibility() == View.VISIBLE && bm != null)
 			{
 				_progress_main_frame.setVisibility(View.GONE);
 				_scrollView_main.setVisibility(View.VISIBLE);
 			}

            // A null bitmap clears the image, while the reflection text is still updated.
            _imageView_qotdImage.setImageBitmap(bm);
            _textView_reflectionText.setText(_quote.getReflection());


 		}
    };
    /**
     * Opens the asset, decodes it in one pass with BitmapFactory, then closes the stream.
     * decodeStream returns null for data it cannot decode.
     */
    private Bitmap getBitmapFromAsset(String assetPath) throws IOException
    {
    	AssetManager assetManager = getAssets();
		InputStream istr = assetManager.open(assetPath);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		istr.close();
        return bitmap;
    }
    
    
    /**
     * A magnitude above 1 selects that list index directly. Today's quote, whose index may be 0
     * or 1, is set without this method. A value of 1 or -1 steps from the current quote and
     * wraps around: with 5 quotes, +1 from index 4 gives 5 > 4 and lands on index 0, and -1 from
     * index 0 lands on index 4.
     */
    private void setQuoteListPosition( long listPosition )
    {
    	assert(Math.abs(listPosition) >= 0 && Math.abs(listPosition) < _quoteList.size());
    	// A value of 0 falls through to the last branch and steps back one, just as -1 does.
    	if(Math.abs(listPosition) > 1)
    	{
    		_quote = _quoteList.get((int) listPosition);
    	}
    	else if((_quoteList.indexOf(_quote) + listPosition) < 0)
    	{
    		_quote = _quoteList.get(_quoteList.size() - 1);
    	}
    	else if((_quoteList.indexOf(_quote) + listPosition) > _quoteList.size() - 1)
    	{
    		_quote = _quoteList.get(0);
    	}
    	else
    	{
    		// The current position is not stored separately. Each step looks it up again with
    		// indexOf, a linear search over the list.
    		if(listPosition > 0)
    			_quote =_quoteList.get(_quoteList.indexOf(_quote) + 1);
    		else
    			_quote =_quoteList.get(_quoteList.indexOf(_quote) - 1);
    	}
    	Log.d(TAG, "ListPosition: " + _quoteList.indexOf(_quote));
    	// Logs every field of the new quote plus the reflection length. The '|' delimiters make
    	// leading or trailing spaces visible.
    	Log.d(TAG, "QuoteId: |" + _quote.getQuoteId() + "|, Quote: |" + _quote.getQuote() + "|, Author: |" +
		 _quote.getAuthor() + "|, Reflection: |" + _quote.getReflection() + "|, ReflectionLength: |" + _quote.getReflection().length() + 
		 "|, ImageUrl: |" + _quote.getImage() + "|");
    }
	
    private void openGooglePlay(String url)
    {
        // ACTION_VIEW lets the system pick the app that handles the URL. startActivity throws
        // ActivityNotFoundException if no app can.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        startActivity(goToMarket);
    }
    
    private void debugKeys()
    {
	}



}
