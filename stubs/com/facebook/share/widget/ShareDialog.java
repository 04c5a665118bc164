// Stand-in for Facebook's share dialog, which can't be had here: it can always show, posts
// nothing, and logs and keeps the last content it was handed.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	private ShareLinkContent mLastShown;

	public ShareDialog(Activity activity) {}

	public static boolean canShow(Class<?> contentType) {
		return true;
	}

	public void show(ShareLinkContent content) {
		mLastShown = content;
		Log.i("ShareDialog(stand-in)", "share " + content.getContentTitle() + " | "
				+ content.getContentDescription() + " | " + content.getContentUrl());
	}

	public ShareLinkContent getLastShown() {
		return mLastShown;
	}
}
