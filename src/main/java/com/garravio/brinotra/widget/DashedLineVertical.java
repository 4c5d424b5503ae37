/*
 * Draws a light grey vertical dashed line, centred across the width, from the top padding to the
 * bottom padding.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 竖直虚线分隔
 * 
 * Draws one vertical dashed line down the middle of the view, over its whole height.
 */
public class DashedLineVertical extends View {
	private Paint paint;
	private Path path = new Path();

	public DashedLineVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
		// The stroke is at least 1 px wide. Dashes are 4 dp long with 3 dp gaps, scaled by screen
		// density.
		paint.setStrokeWidth(Math.max(1, density));
		paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 3 * density }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getWidth() / 2f;
		// The same Path is reset and reused on every draw instead of being allocated anew.
		path.reset();
		path.moveTo(x, getPaddingTop());
		path.lineTo(x, getHeight() - getPaddingBottom());
		canvas.drawPath(path, paint);
	}
}
