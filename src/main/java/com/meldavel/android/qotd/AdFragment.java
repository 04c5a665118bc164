package com.meldavel.android.qotd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Shows a banner from the ad service; adRefresh() loads a new ad into it.
 */
public class AdFragment extends Fragment {

	private AdView mAdView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAdView = new AdView(getActivity());
		return mAdView;
	}

	public void adRefresh() {
		mAdView.loadAd(new AdRequest.Builder().build());
	}
}
