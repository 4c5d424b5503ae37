/*
 * Wraps an inflated EditText and a clear icon in a LinearLayout, and shows the icon only while the
 * field holds text. The widget is both the text watcher and the icon's click listener, so typing,
 * setText and clearing all pass through onTextChanged, which keeps the icon in step.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;

/**
 * 带消除按钮和错误提示的EditText
 * 
 */
public class CleanEditText extends LinearLayout implements TextWatcher,View.OnClickListener {
	private EditText edit;
	private ImageView clean;

	public CleanEditText(Context context) {
		super(context);

	}

	public CleanEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this two-argument constructor inflates the child views; an instance made with the
		// one-argument constructor has null edit and clean fields.
		View view = LayoutInflater.from(context).inflate(R.layout.clean_edit, null);
		edit = (EditText)view.findViewById(R.id.edit);
		edit.addTextChangedListener(this);
		clean=(ImageView)view.findViewById(R.id.clean);
		clean.setOnClickListener(this);
		// Reads an unprefixed hint attribute from the XML tag and passes it on to the inner
		// EditText.
		String hint = attrs.getAttributeValue(null, "hint");
		edit.setHint(hint);
		addView(view);
	}
	
	public void setText(String passWord){
		if(passWord.toString().length()==0){
			clean.setVisibility(View.GONE);
		}else{
			clean.setVisibility(View.VISIBLE);
		}
		edit.setText(passWord);
		// Puts the cursor after the last character.
		edit.setSelection(edit.getText().length());
	}
	
	public String getText() {
		return edit.getText().toString();
	}
	
	public void setError(String error) {
		edit.setError(error);
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if(s.toString().length()==0){
			clean.setVisibility(View.GONE);
		}else{
			clean.setVisibility(View.VISIBLE);
		}		
	}

	@Override
	public void onClick(View arg0) {
		edit.setText("");
		clean.setVisibility(View.GONE);
	}
}
