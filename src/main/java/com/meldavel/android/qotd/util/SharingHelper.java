/*
 * Shares a quote by email through the system chooser and then logs an analytics event.
 */
package com.meldavel.android.qotd.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.meldavel.android.qotd.R;
import com.meldavel.android.qotd.model.Quote;

/**
 * Static class used for sharing quotes through various means.
 */
public class SharingHelper {

    private static final String TAG = SharingHelper.class.getSimpleName();
    private static final String QOTD_URL = "http://www.quotes-host.example/resource/quotes_translation.asp?id=";

    /**
     * The private constructor stops the class from being instantiated, since only its static
     * method is used.
     */
    private SharingHelper() {}

    public static void shareViaEmail(Context context, Quote quote) {
        assert quote != null;
        Log.v(TAG, "shareViaEmail()");

        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        final String emailSubject = context.getResources().
                getString(R.string.sharing_email_subject);
        final String emailBody = context.getResources().
                getString(
                        R.string.sharing_email_body,
                        quote.getQuote(),
                        quote.getAuthor(),
                        QOTD_URL + quote.getQuoteId() + context.getResources().getString(
                                R.string.sharing_email_tracking));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        // The message/rfc822 type limits the chooser to apps that handle email.
        sendIntent.setType("message/rfc822");
        context.startActivity(Intent.createChooser(sendIntent,
                context.getString(R.string.dialog_email_sharing_title)));

        FlurryAgent.logEvent("Quote_shared_via_email");
    }
}
