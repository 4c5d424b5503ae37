/*
 * Switches a button between a disabled busy state and its normal text, keeping the text it had
 * when loading began.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带加载状态的按钮
 * 
 * isLoad(true) shows a busy text and disables the button, so a request is not sent twice while
 * the previous one runs; isLoad(false) brings back the button's own text and enables it again.
 */
public class LoadButton extends Button {
	private CharSequence normalText;
	private boolean loading;

	public LoadButton(Context context) {
		super(context);
	}

	public LoadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示或取消加载状态
	 */
	public void isLoad(boolean load) {
		// Repeating the current state is ignored, so a second isLoad(true) cannot save the busy
		// text as the normal one.
		if (load == loading) {
			return;
		}
		loading = load;
		if (load) {
			normalText = getText();
			setText("正在加载...");
			setEnabled(false);
		} else {
			setText(normalText);
			setEnabled(true);
		}
	}
}
