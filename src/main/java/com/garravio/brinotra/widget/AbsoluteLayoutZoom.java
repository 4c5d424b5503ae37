/*
 * Pans and zooms a single child by rewriting its AbsoluteLayout params rather than scaling its
 * drawing. Every gesture updates scale and contentX/contentY. applyContent then sizes the child to
 * the base size times scale and clamps its position. setHoming has to run once the child is added,
 * because that first call records the base size from the child's params. Until it does, gestures
 * change nothing visible.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.garravio.brinotra.movie.ChoiceMovieActivity;

/**
 * 可缩放、拖动的座位区域
 * 
 * Holds the seat block (its first child) inside a zoomWidth x zoomHeight area. Two fingers pinch
 * the block between the smallest and largest seat size (ChoiceMovieActivity.min_box_size and
 * max_box_size against the starting box_size), one finger drags it, and a tap hands the seat item
 * under the finger (the innermost view group on that spot carrying a tag) to the
 * SeatClickListener. The block is resized, not drawn scaled, so the seats lay themselves out at
 * every size. setHoming puts it back at its starting size, centred.
 */
public class AbsoluteLayoutZoom extends AbsoluteLayout {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * Visible area in pixels, given by the creator; the content is centred or clamped inside it.
	 */
	private int zoomWidth;
	private int zoomHeight;
	/**
	 * Content size at scale 1, taken in setHoming. It is 0 until then, which makes applyContent
	 * return early.
	 */
	private int baseWidth;
	private int baseHeight;
	private float scale = 1f;
	/**
	 * Top-left of the content in this layout's coordinates; negative when the content is panned
	 * left or up.
	 */
	private float contentX, contentY;

	private int mode = NONE;
	private boolean moved;
	private float downX, downY, lastX, lastY;
	/**
	 * Finger spacing and scale at the moment the second finger landed. Each zoom step scales from
	 * these, not from the previous step.
	 */
	private float startDistance, startScale;
	private int touchSlop;

	private SeatClickListener seatClickListener;

	public interface SeatClickListener {
		public void MovieSeat(View view);
	}

	public AbsoluteLayoutZoom(Context context, int zoomWidth, int zoomHeight) {
		super(context);
		this.zoomWidth = zoomWidth;
		this.zoomHeight = zoomHeight;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSeatClickListener(SeatClickListener seatClickListener) {
		this.seatClickListener = seatClickListener;
	}

	/**
	 * 复位：原始大小，居中
	 */
	public void setHoming() {
		View content = getContent();
		if (content == null) {
			return;
		}
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		// If the child's params still match what applyContent last set, the base size is kept.
		// Otherwise the child was resized from outside and its params become the new base. A
		// non-positive width or height (match_parent, wrap_content) falls back to the area size.
		boolean applied = baseWidth > 0 && lp.width == (int) (baseWidth * scale)
				&& lp.height == (int) (baseHeight * scale);
		if (!applied) {
			baseWidth = lp.width > 0 ? lp.width : zoomWidth;
			baseHeight = lp.height > 0 ? lp.height : zoomHeight;
		}
		scale = 1f;
		// Example: an area of 720x400 and a base of 1000x300 give contentX -140 and contentY 50.
		// applyContent keeps both, since -140 lies within -280..0 and the height fits.
		contentX = (zoomWidth - baseWidth) / 2f;
		contentY = (zoomHeight - baseHeight) / 2f;
		applyContent();
	}

	private View getContent() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private float getMinScale() {
		// Example: box_size 40, min_box_size 20 and max_box_size 80 allow scales from 0.5 to 2. A
		// box_size of 0 pins the scale at 1. The minimum never goes above 1 and the maximum never
		// below it.
		return ChoiceMovieActivity.box_size > 0 ? Math.min(1f,
				(float) ChoiceMovieActivity.min_box_size / ChoiceMovieActivity.box_size) : 1f;
	}

	private float getMaxScale() {
		return ChoiceMovieActivity.box_size > 0 ? Math.max(1f,
				(float) ChoiceMovieActivity.max_box_size / ChoiceMovieActivity.box_size) : 1f;
	}

	/**
	 * 限制位置后重新摆放座位区域：比区域小时居中，比区域大时不露出空白
	 */
	private void applyContent() {
		View content = getContent();
		if (content == null || baseWidth == 0) {
			return;
		}
		int w = (int) (baseWidth * scale);
		int h = (int) (baseHeight * scale);
		contentX = clamp(contentX, w, zoomWidth);
		contentY = clamp(contentY, h, zoomHeight);
		content.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, (int) contentX, (int) contentY));
	}

	private float clamp(float pos, int size, int area) {
		// Smaller than the area, the content is always centred, whatever pos was. Larger, pos is
		// held between area - size and 0 so no gap shows; a 1000-wide block in a 720 area sits
		// between -280 and 0.
		if (size <= area) {
			return (area - size) / 2f;
		}
		return Math.max(area - size, Math.min(0, pos));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 座位本身不处理点击，全部由这里判断拖动、缩放和点击
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			moved = false;
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (ev.getPointerCount() == 2) {
				startDistance = distance(ev);
				// A spacing of 10 px or less is skipped because dividing by it would make the
				// scale jump. Setting moved here keeps the later finger-up from counting as a tap.
				if (startDistance > 10f) {
					mode = ZOOM;
					moved = true;
					startScale = scale;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Movement within the touch slop does not pan, so a slightly shaky tap still
				// selects a seat.
				if (!moved && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
					moved = true;
				}
				if (moved) {
					contentX += ev.getX() - lastX;
					contentY += ev.getY() - lastY;
					applyContent();
				}
				lastX = ev.getX();
				lastY = ev.getY();
			} else if (mode == ZOOM && ev.getPointerCount() >= 2) {
				// Example: fingers 200 px apart at the start and 300 px now, from scale 1, give
				// 1.5 before clamping.
				float newScale = startScale * distance(ev) / startDistance;
				newScale = Math.max(getMinScale(), Math.min(getMaxScale(), newScale));
				// 以两指中点为中心缩放
				float midX = (ev.getX(0) + ev.getX(1)) / 2;
				float midY = (ev.getY(0) + ev.getY(1)) / 2;
				// Keeps the content point under the midpoint still. With mid 400, contentX 100 and
				// scale going from 1 to 2, contentX becomes 400 - 300 * 2 = -200. The clamp in
				// applyContent may then shift it.
				contentX = midX - (midX - contentX) * newScale / scale;
				contentY = midY - (midY - contentY) * newScale / scale;
				scale = newScale;
				applyContent();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后不再拖动，避免跳动
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			if (mode == DRAG && !moved) {
				// The tap point is in this layout's coordinates, which are the parent coordinates
				// findSeat expects for the content.
				View seat = findSeat(getContent(), ev.getX(), ev.getY());
				if (seat != null && seatClickListener != null) {
					seatClickListener.MovieSeat(seat);
				}
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	private float distance(MotionEvent ev) {
		return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
	}

	/**
	 * 找出点击位置上最里层带tag的ViewGroup（座位项），x、y为parent坐标
	 */
	private View findSeat(View view, float x, float y) {
		// Each pass checks the point against the view's bounds in its parent and records the view
		// if it is a tagged group. It then shifts the point into that view's own coordinates and
		// moves to the topmost child under it, searching from the last child. The walk stops at a
		// leaf, an invisible view, or when no child holds the point. The deepest tagged group seen
		// is returned, or null.
		View found = null;
		while (view != null && view.getVisibility() == View.VISIBLE
				&& x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom()) {
			if (!(view instanceof ViewGroup)) {
				break;
			}
			if (view.getTag() != null) {
				found = view;
			}
			ViewGroup group = (ViewGroup) view;
			x -= view.getLeft();
			y -= view.getTop();
			View next = null;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
					next = child;
					break;
				}
			}
			view = next;
		}
		return found;
	}
}
