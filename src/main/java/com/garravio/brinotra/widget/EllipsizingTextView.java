/*
 * Truncates multi-line text with an ellipsis while keeping the full text. setText, setMaxLines,
 * setEllipsize and width changes mark the shown text stale. onDraw rebuilds it then, because only
 * then is the width known. fullText holds the last text a caller set, and resetText's own setText
 * runs under programmaticChange so it does not overwrite it.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 多行省略的TextView
 * 
 * With ellipsize END and a line limit (setMaxLines), the text is cut to that many lines and ends
 * with "…"; with no ellipsize or no limit the whole text shows. The view keeps the whole text, so
 * the lines can be switched back and forth (collapse/expand). getLineCount reports the lines of
 * the whole text, so a caller can tell whether there is more to show than the limit.
 */
public class EllipsizingTextView extends TextView {
	private static final String ELLIPSIS = "\u2026";

	// No initial values: TextView's constructor already calls setText and setMaxLines.
	private CharSequence fullText;
	/**
	 * Set by any change that can alter the cut; cleared only when resetText runs with a positive
	 * width.
	 */
	private boolean isStale;
	private boolean programmaticChange;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!programmaticChange) {
			fullText = text;
			isStale = true;
		}
		super.setText(text, type);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		isStale = true;
	}

	@Override
	public void setEllipsize(TruncateAt where) {
		super.setEllipsize(where);
		isStale = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			isStale = true;
		}
	}

	/**
	 * 完整文字的行数
	 */
	@Override
	public int getLineCount() {
		int width = getTextWidth();
		if (fullText == null || width <= 0) {
			// Before layout the width is 0, so the count comes from the text TextView has laid out
			// so far.
			return super.getLineCount();
		}
		return createLayout(fullText, width).getLineCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isStale) {
			resetText();
		}
		super.onDraw(canvas);
	}

	private int getTextWidth() {
		return getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
	}

	private void resetText() {
		int width = getTextWidth();
		// isStale stays set, so the next draw tries again.
		if (width <= 0) {
			return;
		}
		isStale = false;
		CharSequence text = fullText == null ? "" : fullText;
		int maxLines = getMaxLines();
		// Truncation happens only with END and a real limit. A non-positive limit or
		// Integer.MAX_VALUE shows the whole text.
		if (getEllipsize() == TruncateAt.END && maxLines > 0 && maxLines != Integer.MAX_VALUE) {
			Layout layout = createLayout(text, width);
			if (layout.getLineCount() > maxLines) {
				// Example with maxLines 2 and text filling three lines: the text is cut at the end
				// of line two and trimmed. Characters then come off one at a time until the text
				// plus the ellipsis fits in two lines. If nothing fits, only the ellipsis shows.
				String working = text.toString().substring(0, layout.getLineEnd(maxLines - 1)).trim();
				// 去掉末尾的字直到加上省略号后不超过行数
				while (working.length() > 0
						&& createLayout(working + ELLIPSIS, width).getLineCount() > maxLines) {
					working = working.substring(0, working.length() - 1);
				}
				text = working + ELLIPSIS;
			}
		}
		// Setting text only when it differs keeps the redraw triggered by setText from looping.
		// The cut text is a plain String without spans.
		if (!text.toString().equals(getText().toString())) {
			programmaticChange = true;
			try {
				setText(text);
			} finally {
				programmaticChange = false;
			}
		}
	}

	private Layout createLayout(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
	}
}
