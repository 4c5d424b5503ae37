/*
 * Builds a GestureDetector whose fling handler turns mostly vertical swipes into an up (0) or down
 * (1) callback. The caller must feed touch events to the returned detector for anything to be
 * reported.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 上下滑动手势：向上滑回调 0，向下滑回调 1
 */
public class BuileGestureExt {

	private static final int GESTURE_UP = 0;
	private static final int GESTURE_DOWN = 1;

	/** 最小滑动距离(px) */
	private static final int MIN_DISTANCE = 50;

	private Context context;
	private OnGestureResult onGestureResult;

	public interface OnGestureResult {
		void onGestureResult(int direction);
	}

	public BuileGestureExt(Context context, OnGestureResult onGestureResult) {
		this.context = context;
		this.onGestureResult = onGestureResult;
	}

	public GestureDetector Buile() {
		return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The first event can be missing for a fling, so there is no distance to measure.
				if (e1 == null || e2 == null) {
					return false;
				}
				float dy = e2.getY() - e1.getY();
				float dx = e2.getX() - e1.getX();
				// Example: dy = -80 and dx = 30 passes both checks and reports up (0). dy = 40 is
				// too short, and dy = 60 with dx = 90 is more horizontal than vertical.
				if (Math.abs(dy) < MIN_DISTANCE || Math.abs(dy) < Math.abs(dx)) {
					return false;
				}
				onGestureResult.onGestureResult(dy < 0 ? GESTURE_UP : GESTURE_DOWN);
				// Returns false even after reporting, so the fling is never marked as consumed.
				return false;
			}
		});
	}
}
