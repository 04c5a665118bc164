/*
 * Exercises the quote screen on the seven quotes the app loads from its bundled database. Helpers
 * open the screen with inline background tasks, read the shown reflection after running posted
 * work, click views by id and replay a drag as raw touch events. Expected quotes come from the
 * same list read through QuotesDTO and indexed by AppConstants.getTodaysQuoteIndex, so each check
 * compares against what the database holds rather than fixed text. The tests cover today's quote,
 * browsing with wrap-around, sharing by email and through the share dialog, outside links, and
 * swipes inside the scroll view.
 */
package com.meldavel.android.qotd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.meldavel.android.qotd.dto.QuotesDTO;
import com.meldavel.android.qotd.model.AppConstants;
import com.meldavel.android.qotd.model.Quote;
import com.meldavel.android.qotd.util.QotdSqliteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SparkQuoteActivityTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private SparkQuoteActivity mActivity;
	private ArrayList<Quote> mQuotes;

	/** Opens the quote screen on the database built from assets/quotes.csv. */
	private void open() {
		// Set before the activity is built, so its loading task runs inline during setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mActivity = Robolectric.buildActivity(SparkQuoteActivity.class).setup().get();
		mQuotes = QuotesDTO.getQuotes(mContext);
	}

	private String shownReflection() {
		// Runs posted main-thread work first, so the quote a click chose is on screen before the
		// text is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) mActivity.findViewById(R.id.textView_quote_reflection_text)).getText().toString();
	}

	private void click(int iId) {
		mActivity.findViewById(iId).performClick();
	}

	private int todaysIndex() {
		// The index is the day count modulo the quote count, so it always fits in an int.
		return (int) AppConstants.getTodaysQuoteIndex(mQuotes.size(), mContext);
	}

	/** A drag from (150, 100) by the distances, dispatched to the scroll view over the quote image. */
	private void drag(float fDistanceX, float fDistanceY) {
		View scrollView = mActivity.findViewById(R.id.scrollView_main);
		long lNow = SystemClock.uptimeMillis();
		// Four events 10 ms apart: a down at (150, 100), two moves and an up, each a third further
		// along. For example, drag(-100, 30) passes x 150, 116.7, 83.3, 50 and y 100, 110, 120,
		// 130.
		for (int i = 0; i <= 3; i++)
			scrollView.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 150 + fDistanceX * i / 3, 100 + fDistanceY * i / 3, 0));
	}

	@Test
	public void showsTodaysQuote() {
		open();
		assertEquals(mQuotes.get(todaysIndex()).getReflection(), shownReflection());
		// The progress frame hidden and the scroll view shown mean loading had finished before the
		// check.
		assertEquals(View.GONE, mActivity.findViewById(R.id.progress_main_frame).getVisibility());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.scrollView_main).getVisibility());
		assertNotNull(((android.widget.ImageView) mActivity.findViewById(R.id.imageView_quote_image)).getDrawable());
	}

	@Test
	public void todaysIndexCountsLocalDaysSinceEpoch() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// A zone fourteen hours ahead of UTC puts the local date a day past the UTC date for
			// fourteen hours of every day, so an index counted in UTC days would not match.
			TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
			long lLocalMidnight = ZonedDateTime.now().toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			// A count of 1000000007 is far above the number of days since the epoch, so the modulo
			// leaves the day count unchanged; with 7, the same count is reduced modulo 7.
			assertEquals(lLocalMidnight / 86400000L, AppConstants.getTodaysQuoteIndex(1000000007L, mContext));
			assertEquals(lLocalMidnight / 86400000L % 7, AppConstants.getTodaysQuoteIndex(7, mContext));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void todayShowsQuoteAtIndexZeroOrOne() {
		// Leaves only the quotes with _id 1 and 2, so today's index is 0 or 1 and the other quote
		// sits at 1 minus it.
		new QotdSqliteOpenHelper(mContext).getWritableDatabase().delete("quotes", "_id > ?", new String[] {"2"});
		open();
		int iToday = todaysIndex();
		assertEquals(mQuotes.get(iToday).getReflection(), shownReflection());
		click(R.id.button_next);
		assertEquals(mQuotes.get(1 - iToday).getReflection(), shownReflection());
		click(R.id.button_today);
		assertEquals(mQuotes.get(iToday).getReflection(), shownReflection());
	}

	@Test
	public void browseWrapsAtBothEnds() {
		open();
		// Clicks next 7 minus today's index times, so index 7 wraps to 0. With today at 4, the
		// clicks show 5, 6 and then 0.
		for (int i = todaysIndex(); i < 7; i++)
			click(R.id.button_next);
		assertEquals(mQuotes.get(0).getReflection(), shownReflection());
		// Previous from index 0 wraps back to 6, and two nexts from there pass 0 to reach 1.
		click(R.id.button_previous);
		assertEquals(mQuotes.get(6).getReflection(), shownReflection());
		click(R.id.button_next);
		click(R.id.button_next);
		assertEquals(mQuotes.get(1).getReflection(), shownReflection());
		click(R.id.button_today);
		assertEquals(mQuotes.get(todaysIndex()).getReflection(), shownReflection());
	}

	@Test
	public void sharesByEmailFromBothIcons() {
		open();
		Quote quote = mQuotes.get(todaysIndex());
		// The side-navigation icon and the bottom icon must each build the same chooser.
		for (int iId : new int[] {R.id.imageView_sideNav_email, R.id.imageView_bottom_email}) {
			click(iId);
			Intent chooser = shadowOf(mActivity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("Share this quote by email", chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("message/rfc822", send.getType());
			assertEquals("A quote for you", send.getStringExtra(Intent.EXTRA_SUBJECT));
			String strBody = send.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(strBody.contains(quote.getQuote()));
			assertTrue(strBody.contains(quote.getAuthor()));
			// The body carries a link built from the quote's id with an email source tag.
			assertTrue(strBody.contains("quotes_translation.asp?id=" + quote.getQuoteId() + "&src=email"));
		}
	}

	@Test
	public void sharesOnFacebookFromBothIcons() {
		open();
		for (int iId : new int[] {R.id.imageView_sideNav_facebook, R.id.imageView_bottom_facebook}) {
			// Next is clicked before each icon, so the first icon shares the quote one past today
			// and the second the quote two past, wrapped modulo 7.
			click(R.id.button_next);
			Quote quote = mQuotes.get((todaysIndex() + (iId == R.id.imageView_sideNav_facebook ? 1 : 2)) % 7);
			click(iId);
			ShareLinkContent content = mActivity.shareDialog.getLastShown();
			String strLink = "http://www.quotes.example/resource/quotes_translation.asp?id=" + quote.getQuoteId();
			assertEquals(quote.getQuote() + " - " + quote.getAuthor(), content.getContentTitle());
			assertTrue(content.getContentDescription().contains(strLink));
			// The description holds the plain link, while the content URL adds a source tag to it.
			assertEquals(strLink + "&src=facebook", content.getContentUrl().toString());
		}
	}

	@Test
	public void opensOtherApps() {
		open();
		// Each text link opens a view intent for an outside address.
		click(R.id.textView_recipes);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith("http://ad.apps.fm/_BDnviDwNKODI"));
		click(R.id.textView_tracker);
		intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith("http://ad.apps.fm/ITJD74XGdcjh4"));
	}

	@Test
	public void swipeMovesOnlyPastLargeMoveAndScreenStillScrolls() {
		open();
		int iToday = todaysIndex();
		TextView reflection = (TextView) mActivity.findViewById(R.id.textView_quote_reflection_text);
		// A hundred line breaks make the reflection taller than the scroll view, so the view has
		// room to scroll.
		String strLongText = new String(new char[100]).replace('\0', '\n');
		reflection.setText(strLongText);
		shadowOf(Looper.getMainLooper()).idle();
		// Horizontal travel of 100 beats vertical travel of 30, so the scroll view leaves the
		// moves to its child and the swipe moves one quote forward.
		drag(-100, 30);
		assertEquals(mQuotes.get((iToday + 1) % 7).getReflection(), shownReflection());
		// A 50-pixel swipe is below the distance a swipe needs and leaves the quote unchanged; a
		// 100-pixel swipe to the right then goes back to today.
		drag(-50, 0);
		assertEquals(mQuotes.get((iToday + 1) % 7).getReflection(), shownReflection());
		drag(100, 0);
		assertEquals(mQuotes.get(iToday).getReflection(), shownReflection());
		// The swipes replaced the long text with a quote, so the long text is set again before the
		// vertical drag.
		reflection.setText(strLongText);
		shadowOf(Looper.getMainLooper()).idle();
		// Vertical travel beats horizontal travel here, so the scroll view takes the drag and
		// scrolls.
		drag(0, -200);
		assertTrue(mActivity.findViewById(R.id.scrollView_main).getScrollY() > 0);
	}
}
