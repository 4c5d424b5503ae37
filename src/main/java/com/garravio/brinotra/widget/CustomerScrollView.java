/*
 * Turns a downward pull at the top of the scroll view into a header stretch. dispatchTouchEvent
 * records where each touch starts, onTouchEvent measures the pull and feeds setStretch, and
 * springBack animates the stretch back to 0. The image, move view and base line are handed in from
 * outside. With no image view set, it scrolls as a plain ScrollView.
 */
package com.garravio.brinotra.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 头部可下拉拉伸的ScrollView（个人中心）
 * 
 * Pulling down while the view is scrolled to the top stretches the header: the header image grows
 * taller by half the finger's travel (at most its own height again), the move view (the content
 * over the image) goes down by half the stretch so it stays centred on the image, and the base
 * line (the line that closes the header, drawn over it at its bottom) goes down by the whole
 * stretch. On release everything springs back.
 */
public class CustomerScrollView extends ScrollView {
	private static final int BACK_DURATION = 300;

	private ImageView imageView;
	private View moveView;
	private View baseLine;

	private int imageHeight;
	/**
	 * The image's measured height, and its layout height before any pull. The layout value
	 * (possibly wrap_content) is put back when the stretch returns to 0.
	 */
	private int imageLpHeight;
	private float startY;
	private boolean pulling;
	/**
	 * Current stretch in pixels, shared by the finger handling and the spring-back animation.
	 */
	private int stretch;
	private ValueAnimator backAnimator;

	public CustomerScrollView(Context context) {
		super(context);
	}

	public CustomerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setMoveView(View moveView) {
		this.moveView = moveView;
	}

	public void setBaseLine(View baseLine) {
		this.baseLine = baseLine;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 子控件可能消费了DOWN事件，所以在这里记下起点
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (imageView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				if (getScrollY() == 0 && ev.getY() > startY) {
					// 开始下拉：记下图片原高度
					if (backAnimator != null) {
						backAnimator.cancel();
					}
					pulling = true;
					if (stretch > 0) {
						// A pull that starts while a spring-back is running moves the start back
						// by twice the stretch, so the next distance equals the current stretch.
						// For example, stretch 40 puts startY 80 px above the finger.
						startY = ev.getY() - stretch * 2;
					}
					if (stretch == 0) {
						// Measured only when no stretch remains, because a stretched image would
						// report its enlarged height.
						imageHeight = imageView.getHeight();
						imageLpHeight = imageView.getLayoutParams().height;
					}
				} else {
					// Not at the top or moving up: the start point follows the finger, so a later
					// pull is measured from where it actually begins.
					startY = ev.getY();
					break;
				}
			}
			int distance = (int) ((ev.getY() - startY) / 2);
			if (ev.getY() <= startY) {
				// 手指推回原位后交还给ScrollView滚动
				setStretch(0);
				pulling = false;
				startY = ev.getY();
				break;
			}
			setStretch(Math.min(distance, imageHeight));
			// Consuming the move stops the ScrollView from scrolling while the header is being
			// pulled.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				springBack();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setStretch(int value) {
		// Does nothing until a pull has measured the image.
		if (imageHeight <= 0) {
			return;
		}
		stretch = value;
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.height = value == 0 ? imageLpHeight : imageHeight + value;
		imageView.setLayoutParams(lp);
		if (moveView != null) {
			moveView.setTranslationY(value / 2f);
		}
		if (baseLine != null) {
			baseLine.setTranslationY(value);
		}
	}

	/**
	 * 松手后回弹
	 */
	private void springBack() {
		// Animates from the current stretch to 0 over BACK_DURATION ms. The animator is kept in a
		// field so a new pull can cancel it.
		backAnimator = ValueAnimator.ofInt(stretch, 0);
		backAnimator.setDuration(BACK_DURATION);
		backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setStretch((Integer) animation.getAnimatedValue());
			}
		});
		backAnimator.start();
	}
}
