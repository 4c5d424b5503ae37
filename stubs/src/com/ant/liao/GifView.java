/*
 * Stand-in for the small outside library view com.ant.liao.GifView (not served by any registry).
 * Used from a layout (dialog/LoadingDialog casts R.id.gif to it) and given its picture with setGifImage(int resId).
 * A .gif resource is played with android.graphics.Movie; any other drawable (e.g. an XML placeholder), or a GIF the
 * platform cannot decode, is shown as a plain still image.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import java.io.InputStream;

public class GifView extends ImageView {

	private Movie movie;
	private long movieStart;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the GIF (or still drawable) held in the resource resId. */
	public void setGifImage(int resId) {
		movie = decodeGif(resId);
		if (movie == null) {
			setImageResource(resId);
		} else {
			setImageDrawable(null);
			movieStart = 0;
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			requestLayout();
		}
		invalidate();
	}

	/** The playable GIF of a .gif resource, or null. */
	private Movie decodeGif(int resId) {
		TypedValue value = new TypedValue();
		getResources().getValue(resId, value, true);
		if (value.string == null || !value.string.toString().toLowerCase().endsWith(".gif")) {
			return null;
		}
		try {
			InputStream in = getResources().openRawResource(resId);
			try {
				Movie m = Movie.decodeStream(in);
				return m != null && m.duration() > 0 && m.width() > 0 && m.height() > 0 ? m : null;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		movie.setTime((int) ((now - movieStart) % movie.duration()));
		movie.draw(canvas, (getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
		postInvalidateOnAnimation();
	}
}
