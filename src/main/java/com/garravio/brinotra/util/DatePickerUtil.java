/*
 * Shows a bottom-anchored, full-width dialog with year, month and day NumberPicker wheels and
 * reports the chosen date through OnDateChangedListener. shareDialog must be called first: it
 * stores the starting date, builds the month lists and the dialog, and wires the pickers. Each
 * wheel's change listener then updates mYear, mMonth or mDay and the preview text, and year or
 * month changes call JudgeMonth to fit the day wheel's range. Only a tap on the confirm view
 * passes the three fields to the callback, after which the dialog closes.
 */
package com.garravio.brinotra.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.tools.numberpicker.NumberPicker;

import java.util.Arrays;
import java.util.List;

public class DatePickerUtil {
	
	private TextView dateText;
	private NumberPicker mYearSpinner;
	private NumberPicker mMonthSpinner;
	private NumberPicker mDaySpinner;
	private OnDateChangedListener mOnDateChangedListener;
	private Dialog dialog;
	private TextView dateSelect;
	
	private int mYear;
	private int mMonth;
	private int mDay;
	
    /**
     * Kept as strings because JudgeMonth looks months up with String.valueOf(mMonth).
     */
    private static String[] MONTHS_BIG = {"1", "3", "5", "7", "8", "10", "12"};
     
    private static String[] MONTHS_LITTLE = {"4", "6", "9", "11"};
	
	private Context context;
	
	 /** 
     * 大月 
     */ 
    private List<String> listBig;  
    /** 
     * 小月 
     */ 
    private List<String> listLittle; 
	public DatePickerUtil(Context context){
		this.context = context;
	}
	
	
	/**
	 * The month is 1-based, matching the 1–12 month wheel, and the year should fall within the
	 * wheel's 1900–2050 range.
	 */
	public void shareDialog(int year,int month,int dayOfMonth){
		this.mYear = year;
		this.mMonth = month;
		this.mDay = dayOfMonth;
		
		listBig = Arrays.asList(MONTHS_BIG);
		listLittle = Arrays.asList(MONTHS_LITTLE);
		dialog = new Dialog(context,R.style.FullScreenDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.date_dialog, null);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		
		dialog.addContentView(view, params);
		dialog.show();
		// Width comes from Common.getWidth, and the height wraps the inflated layout.
		dialog.getWindow().setLayout(Common.getWidth(context),LinearLayout.LayoutParams.WRAP_CONTENT);
    	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses the dialog. Returning false leaves the key event unconsumed.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
				}
				return false;
			}
		});
		
		mYearSpinner = (NumberPicker) view.findViewById(R.id.np_year);
        mMonthSpinner = (NumberPicker) view.findViewById(R.id.np_month);
        mDaySpinner = (NumberPicker) view.findViewById(R.id.np_day);
        dateText = (TextView) view.findViewById(R.id.date_text);
        dateSelect = (TextView) view.findViewById(R.id.date_select);
        
		dateText.setText(mYear+"年"+mMonth+"月"+mDay+"日");
		mYearSpinner.setMinValue(1900);
		mYearSpinner.setMaxValue(2050);
		mYearSpinner.setValue(year);
		
		mYearSpinner.setOnValueChangedListener(mOnYearChangedListener);
		
		mMonthSpinner.setMaxValue(12);
		mMonthSpinner.setMinValue(1);
		mMonthSpinner.setValue(month);
		mMonthSpinner.setOnValueChangedListener(mOnMonthChangedListener);
		// The day wheel's range is set from the starting month and year before the starting day is
		// applied.
		JudgeMonth();
		mDaySpinner.setValue(dayOfMonth);
		
		mDaySpinner.setOnValueChangedListener(mOnDayChangedListener);
		dateSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports before dismissing, so the callback receives the values last stored by
				// the listeners.
				onDateChanged();
				dialog.dismiss();
			}
		});
	}
	
    private NumberPicker.OnValueChangeListener mOnYearChangedListener = 
            new NumberPicker.OnValueChangeListener() { 
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) { 
                // JudgeMonth may change the day range for the new year (February 29), so mDay is
                // read back from the day wheel afterwards instead of being kept.
                mYear = mYearSpinner.getValue();
            	JudgeMonth();
                mDay = mDaySpinner.getValue();
            	dateText.setText(mYear+"年"+mMonth+"月"+mDay+"日");
            } 
    }; 

    private NumberPicker.OnValueChangeListener mOnMonthChangedListener = 
            new NumberPicker.OnValueChangeListener() { 
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) { 
                // Same order as for the year: store the month, refit the day range, then reread
                // the day.
                mMonth = mMonthSpinner.getValue();
                JudgeMonth();
                mDay = mDaySpinner.getValue();
            	dateText.setText(mYear+"年"+mMonth+"月"+mDay+"日");
            } 
    }; 

    private NumberPicker.OnValueChangeListener mOnDayChangedListener = 
            new NumberPicker.OnValueChangeListener() { 
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) { 
                mDay = mDaySpinner.getValue();
                dateText.setText(mYear+"年"+mMonth+"月"+mDay+"日");
            } 
    }; 
    
    /**
     * 根据当前年月设置日的范围
     */
	private void JudgeMonth(){
    	// Months in the big list get 31 days and months in the little list get 30. Any other
    	// month, which on the 1–12 wheel means 2, gets 29 when the year divides by 4 and 28
    	// otherwise. For example, 2024 gives 29 and 2023 gives 28.
    	if(listBig.contains(String.valueOf(mMonth))){
    		mDaySpinner.setMaxValue(31);
            mDaySpinner.setMinValue(1);
    	}else if( listLittle.contains(String.valueOf(mMonth)) ){
            mDaySpinner.setMaxValue(30);
            mDaySpinner.setMinValue(1);
    	}else{
    		 if( (mYear%4)==0 ){
                 mDaySpinner.setMaxValue(29);
                 mDaySpinner.setMinValue(1);
    		 }else{
                 mDaySpinner.setMaxValue(28);
                 mDaySpinner.setMinValue(1);
    		 }
    	}
    }
    
    /**
     * Read only when confirm is tapped, so it may be set before or after shareDialog. Null means
     * no report.
     */
    public void setOnDateChangedListener(OnDateChangedListener callBack){
    	mOnDateChangedListener = callBack;
    }
    
    private void onDateChanged(){
    	if(mOnDateChangedListener!=null){
    		mOnDateChangedListener.onDateTimeChanged(mYear, mMonth, mDay);
    	}
    }
    
    /**
     * Receives the 1-based month as held by the month wheel.
     */
    public interface OnDateChangedListener{
    	public void onDateTimeChanged(int year,int month,int day);
    }

}
