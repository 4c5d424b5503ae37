/*
 * Horizontal bar whose inner fill width is a fraction of the outer width, with both parts painted
 * in the same color.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;

public class ProgressView extends LinearLayout {
	private LinearLayout progress;
	private LinearLayout progressItem;
	private View view;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = LayoutInflater.from(context).inflate(R.layout.progress_view, null);
		progress = (LinearLayout) view.findViewById(R.id.progress);
		progressItem = (LinearLayout) view.findViewById(R.id.progress_item);
		addView(view);
	}

	public void init(String color, float value, float valueMax, int width, int height) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		progress.setBackgroundColor(Color.parseColor(color));
		progressItem.setBackgroundColor(Color.parseColor(color));

		LayoutParams lpProgress = new LayoutParams(width, height);
		progress.setLayoutParams(lpProgress);
		// A value of exactly zero makes the fill span the full width.
		if (value == 0) {
			LayoutParams lpItem = new LayoutParams(width, height);
			progressItem.setLayoutParams(lpItem);
		} else {
			// Example: value 30, valueMax 120 and width 200 give 0.25 times 200, so the fill is 50
			// pixels after the int cast truncates.
			float widthSize = (value / valueMax) * width;
			LayoutParams lpItem = new LayoutParams((int) widthSize, height);
			progressItem.setLayoutParams(lpItem);
		}

	}
}
