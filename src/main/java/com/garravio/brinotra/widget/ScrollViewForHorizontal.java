/*
 * Stops this vertical scroll view from taking a gesture that has moved further sideways than up or
 * down since the finger went down.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可嵌套横向滑动控件的ScrollView
 * 
 * A vertical ScrollView that leaves mostly horizontal moves to its children (banners, pagers and
 * horizontal lists inside the home page), and scrolls only on mostly vertical ones.
 */
public class ScrollViewForHorizontal extends ScrollView {
	private float downX, downY;

	public ScrollViewForHorizontal(Context context) {
		super(context);
	}

	public ScrollViewForHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a move of 30 px sideways and 10 px down returns false and leaves the events
			// with the child. Otherwise ScrollView decides as usual.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
