/*
 * An input field that registers itself as its own text watcher in every constructor. Any change to
 * its text therefore clears an error mark set through setIsError.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带错误标记的输入框
 * 
 * CheckParams marks a field with setIsError(true) and setError(text, icon) when its value fails a
 * check. The mark stays until the check passes (setIsError(false)) or the user edits the text,
 * which clears both the flag and the error popup.
 */
public class MyEditText extends EditText implements TextWatcher {
	private boolean isError;

	public MyEditText(Context context) {
		super(context);
		addTextChangedListener(this);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(this);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addTextChangedListener(this);
	}

	/**
	 * 设置错误状态；false 同时清除错误提示
	 */
	public void setIsError(boolean isError) {
		this.isError = isError;
		// The popup is cleared only if one is showing. setIsError(true) alone shows nothing; the
		// caller supplies the message through setError.
		if (!isError && getError() != null) {
			setError(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 用户修改了内容，原来的错误提示不再适用
		if (isError) {
			setIsError(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
