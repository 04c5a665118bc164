/*
 * Keys naming the token-sent preference flag and the registration-complete broadcast action.
 */
package com.meldavel.android.qotd.model;

public class QuickStartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "qotdsentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "qotdregistrationComplete";

}
