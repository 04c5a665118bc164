// Stand-in for Google Cloud Messaging, which can't be had here: only the scope the app asks a
// token for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
