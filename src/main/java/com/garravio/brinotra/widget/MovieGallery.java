/*
 * Replaces the Gallery fling with one arrow-key step, so each fling selects exactly the
 * neighbouring poster.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 电影海报画廊
 * 
 * A Gallery that moves exactly one poster per fling, whatever the fling speed, so the selected
 * poster (and the indicator dots the screens keep in step with it) changes one by one.
 */
public class MovieGallery extends Gallery {

	public MovieGallery(Context context) {
		super(context);
	}

	public MovieGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向左滑显示下一张，向右滑显示上一张
		int keyCode = velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		// Returning true keeps Gallery's own fling, which could pass several posters, from
		// running. Apart from its direction, the fling's speed is ignored.
		onKeyDown(keyCode, null);
		return true;
	}
}
