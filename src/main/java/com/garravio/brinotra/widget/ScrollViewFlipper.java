/*
 * Drives a ViewFlipper from touch gestures. onTouchEvent passes every event to a GestureDetector
 * that calls back into this class: flings switch pages and single taps are reported. setSlide
 * builds the slide animations. The right-to-left pair is the resting state, and a backward swipe
 * swaps it only around the call to showPrevious.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * 可手势滑动的ViewFlipper
 * 
 * A left swipe shows the next page and a right swipe the previous one, each sliding in from its
 * side; the listener then gets the shown index through itemTouch. A tap reports the shown index
 * through itemClick. showNext called from code slides like a left swipe.
 */
public class ScrollViewFlipper extends ViewFlipper implements GestureDetector.OnGestureListener {
	private static final int DURATION = 300;

	private GestureDetector detector;
	private IScrollViewFlipperListener listener;

	public interface IScrollViewFlipperListener {
		public void itemTouch(int i);

		public void itemClick(int i);
	}

	public ScrollViewFlipper(Context context) {
		super(context);
		init(context);
	}

	public ScrollViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		detector = new GestureDetector(context, this);
		setSlide(true);
	}

	public void setTouchAndClickListener(IScrollViewFlipperListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置切换动画，toNext为true时新页面从右边进入
	 */
	private void setSlide(boolean toNext) {
		int type = Animation.RELATIVE_TO_SELF;
		// Offsets are in multiples of the view's own width. With toNext, the new page enters from
		// +1 width while the old one leaves to -1; false reverses both.
		float from = toNext ? 1f : -1f;
		Animation in = new TranslateAnimation(type, from, type, 0f, type, 0f, type, 0f);
		Animation out = new TranslateAnimation(type, 0f, type, -from, type, 0f, type, 0f);
		in.setDuration(DURATION);
		out.setDuration(DURATION);
		setInAnimation(in);
		setOutAnimation(out);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// Always consuming the event lets the detector see the whole gesture. onDown returning
		// true is also needed, or no fling or tap is reported.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (listener != null && getChildCount() > 0) {
			listener.itemClick(getDisplayedChild());
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Returning false means pages do not follow the finger during a drag; they switch only on
		// a fling.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// With fewer than two pages there is nothing to switch. A mostly vertical fling, say dx 30
		// and dy 80, is also ignored.
		if (e1 == null || getChildCount() < 2) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
			return false;
		}
		if (dx < 0) {
			showNext();
		} else {
			setSlide(false);
			showPrevious();
			setSlide(true);
		}
		if (listener != null) {
			// Reported after the switch, so the index is the page now shown. ViewFlipper wraps
			// from the last page to the first and back.
			listener.itemTouch(getDisplayedChild());
		}
		return true;
	}
}
