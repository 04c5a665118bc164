package com.meldavel.android.qotd;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the screens that hold support fragments.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Newer platforms hand a layout's fragment tag to their own fragment manager; this sends it to
	 * the support one, which builds the support fragments that the layouts declare.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name))
			return onCreateView(name, context, attrs);
		return super.onCreateView(parent, name, context, attrs);
	}
}
