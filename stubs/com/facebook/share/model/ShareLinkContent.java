// Stand-in for Facebook's link content, which can't be had here: it holds what the builder is
// given.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike Facebook's class, this stub is a plain object: it neither extends ShareContent nor
 * implements Parcelable.
 */
public class ShareLinkContent {
	private final String mstrContentTitle;
	private final String mstrContentDescription;
	private final Uri mContentUrl;

	private ShareLinkContent(Builder builder) {
		mstrContentTitle = builder.mstrContentTitle;
		mstrContentDescription = builder.mstrContentDescription;
		mContentUrl = builder.mContentUrl;
	}

	public String getContentTitle() {
		return mstrContentTitle;
	}

	public String getContentDescription() {
		return mstrContentDescription;
	}

	public Uri getContentUrl() {
		return mContentUrl;
	}

	public static class Builder {
		private String mstrContentTitle;
		private String mstrContentDescription;
		private Uri mContentUrl;

		public Builder setContentTitle(String strContentTitle) {
			mstrContentTitle = strContentTitle;
			return this;
		}

		public Builder setContentDescription(String strContentDescription) {
			mstrContentDescription = strContentDescription;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			mContentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
