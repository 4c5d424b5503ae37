/*
 * Quantity stepper with minus and plus buttons on either side of an editable count field. It keeps
 * no count of its own. The caller reads and writes the field's text and decides what each button
 * does through the listeners it registers.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;

public class PlusMinusBox extends LinearLayout {
	

	private ImageButton remove;
	public EditText count;
	private ImageButton add;

	private View view;
	

	public PlusMinusBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		view = LayoutInflater.from(context).inflate(R.layout.plus_minus_box, null);
		count = (EditText) view.findViewById(R.id.count);
		remove = (ImageButton) view.findViewById(R.id.remove);

		add = (ImageButton) view.findViewById(R.id.add);
		
		addView(view);
	}

	public void addEditChangedListener(TextWatcher textWatcher){
		count.addTextChangedListener(textWatcher);
	}
	
	public void setMinusClickListener(android.view.View.OnClickListener onClickListener) {
		remove.setOnClickListener(onClickListener);
	}

	/**
	 * Android's setOnClickListener makes a view clickable again, so calling setMinusClickListener
	 * after this method undoes the disabling.
	 */
	public void setMinusButtonOFF() {
		remove.setClickable(false);
		remove.setBackgroundResource(R.drawable.btn_subtract_disabled);
	}
	
	public void setMinusButtonON() {
		remove.setClickable(true);
		remove.setBackgroundResource(R.drawable.btn_subtract_style);
	}

	public void setPlusClickListener(android.view.View.OnClickListener onClickListener) {
		add.setOnClickListener(onClickListener);
	}

	/**
	 * Returns the raw field text without parsing it.
	 */
	public String getEditTextValue() {
		return count.getText().toString();
	}

	public void setEditTextValue(int value) {
		// Changing the text notifies any watcher added through addEditChangedListener.
		count.setText("" + value);
	}
}
