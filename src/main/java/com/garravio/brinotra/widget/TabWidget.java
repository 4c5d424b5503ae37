/*
 * Segmented row of text tabs built from a string array, with one tab highlighted. init builds the
 * items through setText and highlights index 0. Tapping a tab highlights it and reports its index
 * to the listener. setTabSelect repaints every tab gray in a first pass and then colors the chosen
 * tab in a second pass.
 */
package com.garravio.brinotra.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class TabWidget extends LinearLayout {

	private Context context;
	
	public TabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		View view = LayoutInflater.from(context).inflate(R.layout.tab_widget, null);
		tab = (LinearLayout) view.findViewById(R.id.tab_lin);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Padding is in raw pixels, not density-scaled units.
		view.setPadding(24, 0, 24, 0);
		addView(view);
	}
	
	public void init(String []textStr,IOnItemClickListener linstener){
		setText(textStr,linstener);
        setTabSelect(0);
	}
	
	@SuppressLint("ResourceAsColor")
	private void setText(final String []textStr,final IOnItemClickListener linstener){
		// An empty array leaves the previous tabs and listener in place, and init still highlights
		// index 0 of whatever is already shown.
		if(textStr.length==0){
			return ;
		}
		onItemClickListenerCallBack=linstener;
		tab.removeAllViews();
		for(int i=0;i<textStr.length;i++){
			View v=LayoutInflater.from(context).inflate(R.layout.tab_widget_item, null);
			LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Weight 1 on each item splits the row evenly among the tabs.
			lp.weight=1;
			v.setLayoutParams(lp);
			TextView text=(TextView) v.findViewById(R.id.widget_text);
			View line=v.findViewById(R.id.widget_line);
			
			text.setText(textStr[i]);
			// The index stored as a tag is how the shared click handler learns which tab was
			// tapped.
			text.setTag(i);
			text.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index=Integer.parseInt(((TextView)v).getTag().toString());	
					setTabSelect(index);
					if(v.getTag()!=null){
					 // Calls the listener passed to setText, not the field, so replacing
					 // onItemClickListenerCallBack later does not redirect clicks.
					 linstener.itemCilck(Integer.parseInt(v.getTag().toString()));
					}
				}
			});
			
			// The divider is hidden after the last tab only.
			if(i==textStr.length-1){			
				line.setVisibility(View.GONE);
			}else{
				line.setVisibility(View.VISIBLE);
			}
		 tab.addView(v);	
	   }	
	}

	@SuppressLint("ResourceAsColor")
	public void setTabSelect(int index){
		for (int i = 0; i < tab.getChildCount(); i++) {
			View view_i=tab.getChildAt(i);
			TextView text_i=(TextView)view_i.findViewById(R.id.widget_text);
			
			text_i.setBackgroundColor(context.getResources().getColor(R.color.grey_f7_bg));
			// The end tabs get left and right drawables and the middle tabs a flat color. A single
			// tab counts as the left end.
			if(i==0){
				text_i.setBackgroundResource(R.drawable.bg_widget_left_gray);
			}else if(i==tab.getChildCount()-1){
				text_i.setBackgroundResource(R.drawable.bg_widget_right_gray);
			}else{
				text_i.setBackgroundColor(context.getResources().getColor(R.color.grey_f7_bg));
			}
			text_i.setTextColor(context.getResources().getColor(R.color.red_text));
		} 
		for (int i = 0; i < tab.getChildCount(); i++) {
			// An index outside 0 to childCount-1 matches nothing, so every tab stays gray.
			// Example: with three tabs, index 2 gets bg_widget_right.
			if(i==index){
				Common.println("I:" + i+":index:"+index);
				View view_i=tab.getChildAt(i);
				TextView text_i=(TextView)view_i.findViewById(R.id.widget_text);
				text_i.setBackgroundColor(context.getResources().getColor(R.color.grey_f7_bg));
				if(i==0){
					text_i.setBackgroundResource(R.drawable.bg_widget_left);
				}else if(i==tab.getChildCount()-1){
					text_i.setBackgroundResource(R.drawable.bg_widget_right);
				}else{
					text_i.setBackgroundColor(context.getResources().getColor(R.color.red_bg));
				}
				text_i.setTextColor(context.getResources().getColor(R.color.grey_f7_bg));
			}
		}
	}
	
	private LinearLayout tab;
	public interface IOnItemClickListener{
		public void itemCilck(int postion);
	}
	public IOnItemClickListener onItemClickListenerCallBack = null;
}
