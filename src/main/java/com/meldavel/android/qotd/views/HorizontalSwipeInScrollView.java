package com.meldavel.android.qotd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A vertical ScrollView that leaves mostly horizontal moves to its children, so their fling
 * detector sees whole swipes, and still scrolls on vertical drags.
 */
public class HorizontalSwipeInScrollView extends ScrollView {

	private float mfStartX;
	private float mfStartY;

	public HorizontalSwipeInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mfStartX = ev.getX();
			mfStartY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mfStartX) > Math.abs(ev.getY() - mfStartY)) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
