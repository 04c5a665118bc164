// Stand-in for an AdMob banner, which can't be had here: it serves no ad, shows an empty strip and
// logs each request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("AdView(stand-in)", "ad requested, none served");
	}
}
