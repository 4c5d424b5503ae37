/*
 * A vertical LinearLayout that inflates a configurable layout, finds the increment, decrement and
 * input views by id, and keeps the current value in one int field. Button clicks and drags both go
 * through changeValueBy, which wraps and notifies, while the setters clamp and only refresh the
 * text through updateInput. dispatchDraw paints the selection divider along the input's top and
 * bottom edges after the children are drawn.
 */
package com.garravio.brinotra.tools.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

/**
 * 数字选择控件
 * 
 * Shows the value between an increment button (above) and a decrement button (below); a drag up
 * or down on the value steps it once per text line travelled. Values run from min to max and wrap
 * around at both ends, like a wheel. The listener hears the user's changes only; setValue,
 * setMinValue and setMaxValue change the value quietly (a value outside a new range is moved
 * to its nearest end). The internal layout, divider and background come from the NumberPicker
 * attributes.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {
	/**
	 * All three start at 0, so until a range is set the picker shows 0 and changeValueBy sees a
	 * range of one value.
	 */
	private int minValue;
	private int maxValue;
	private int value;

	private TextView input;
	private View increment;
	private View decrement;
	private Drawable selectionDivider;
	private int selectionDividerHeight;
	private OnValueChangeListener onValueChangeListener;
	/**
	 * Y of the last applied step; it moves by whole steps, so leftover distance carries over to
	 * the next move event.
	 */
	private float lastY;

	public interface OnValueChangeListener {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		int layoutId = a.getResourceId(R.styleable.NumberPicker_internalLayout,
				R.layout.number_picker_with_selector_wheel);
		int solidColor = a.getColor(R.styleable.NumberPicker_solidColor, 0);
		selectionDivider = a.getDrawable(R.styleable.NumberPicker_selectionDivider);
		if (selectionDivider == null) {
			selectionDivider = getResources().getDrawable(R.drawable.np_numberpicker_selection_divider);
		}
		// The default is 2dp in pixels, e.g. 6 at density 3.
		selectionDividerHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_selectionDividerHeight,
				(int) (2 * getResources().getDisplayMetrics().density));
		a.recycle();
		if (solidColor != 0) {
			setBackgroundColor(solidColor);
		}
		setWillNotDraw(false);

		// attachToRoot adds the inflated views as children of this picker. The layout must contain
		// np__increment, np__decrement and np__numberpicker_input, or the listener calls below
		// throw a NullPointerException.
		LayoutInflater.from(context).inflate(layoutId, this, true);
		increment = findViewById(R.id.np__increment);
		decrement = findViewById(R.id.np__decrement);
		input = (TextView) findViewById(R.id.np__numberpicker_input);
		increment.setOnClickListener(this);
		decrement.setOnClickListener(this);
		input.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onInputTouch(event);
			}
		});
		updateInput();
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		// Raising min above max drags max up with it: setMinValue(5) while max is 3 leaves the
		// range 5..5 and the value 5.
		if (maxValue < minValue) {
			maxValue = minValue;
		}
		if (value < minValue) {
			value = minValue;
		}
		updateInput();
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		if (minValue > maxValue) {
			minValue = maxValue;
		}
		if (value > maxValue) {
			value = maxValue;
		}
		updateInput();
	}

	public void setValue(int value) {
		// Clamps instead of wrapping and does not call the listener: with range 1..12,
		// setValue(15) gives 12 and setValue(0) gives 1.
		this.value = Math.max(minValue, Math.min(maxValue, value));
		updateInput();
	}

	public int getValue() {
		return value;
	}

	public void setOnValueChangedListener(OnValueChangeListener onValueChangeListener) {
		this.onValueChangeListener = onValueChangeListener;
	}

	@Override
	public void onClick(View v) {
		if (v == increment) {
			changeValueBy(1);
		} else if (v == decrement) {
			changeValueBy(-1);
		}
	}

	/**
	 * 上下拖动数字：每移动一行字的高度变化一次，向上拖增大
	 */
	private boolean onInputTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops an enclosing scroller from taking over the gesture once a drag on the number
			// starts.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// A minimum of 1 keeps the loops below from spinning forever if the line height is 0.
			float step = Math.max(1, input.getLineHeight());
			// Each full step upward increments once. With a 40px line, moving from y=200 to y=110
			// gives two increments and leaves lastY at 120, with the 10px remainder kept.
			while (lastY - event.getY() >= step) {
				lastY -= step;
				changeValueBy(1);
			}
			while (event.getY() - lastY >= step) {
				lastY += step;
				changeValueBy(-1);
			}
			return true;
		}
		// Returning true for every action consumes the whole gesture on the input.
		return true;
	}

	/**
	 * 用户操作改变数值，超出范围时循环
	 */
	private void changeValueBy(int delta) {
		// range counts both ends. The double modulo keeps the offset non-negative because Java's %
		// keeps the dividend's sign: in 1..12, 12+1 gives (12)%12=0 → 1, and 1-1 gives
		// ((-1)%12+12)%12=11 → 12.
		int range = maxValue - minValue + 1;
		int newValue = minValue + (((value - minValue + delta) % range) + range) % range;
		// In a one-value range every step maps back to the same value, so there is no text update
		// and no listener call.
		if (newValue == value) {
			return;
		}
		int oldValue = value;
		value = newValue;
		updateInput();
		// The listener runs after the text and field are updated, so getValue inside the callback
		// already returns newValue.
		if (onValueChangeListener != null) {
			onValueChangeListener.onValueChange(this, oldValue, newValue);
		}
	}

	private void updateInput() {
		if (input != null) {
			input.setText(String.valueOf(value));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the dividers sit on top. Each divider is a
		// selectionDividerHeight-tall strip lying just inside the input's top or bottom edge.
		super.dispatchDraw(canvas);
		// 当前值上下两条分隔线
		if (selectionDivider != null && input != null) {
			int left = input.getLeft();
			int right = input.getRight();
			selectionDivider.setBounds(left, input.getTop(), right, input.getTop() + selectionDividerHeight);
			selectionDivider.draw(canvas);
			selectionDivider.setBounds(left, input.getBottom() - selectionDividerHeight, right, input.getBottom());
			selectionDivider.draw(canvas);
		}
	}
}
