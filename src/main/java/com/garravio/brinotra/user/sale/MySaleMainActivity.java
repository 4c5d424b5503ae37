/*
 * Shows a sale-order screen with three tabs, each with its own FrameLayout and a fragment that is
 * created the first time the tab is picked. onCreate opens the "already" tab when the intent's
 * boolean "status" extra is true, and the "wait" tab otherwise. Each switch goes through
 * setFragment, which adds the fragment if needed; setViewVisibility then shows one frame and
 * setTextInfo restyles the labels. This class never removes a fragment, so switching tabs only
 * toggles which frame is visible.
 */
package com.garravio.brinotra.user.sale;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class MySaleMainActivity extends FragmentActivity implements View.OnClickListener{
	
	private FragmentTransaction ft;
	/**
	 * These strings are the tab keys passed to setFragment and also the tags the fragments are
	 * added under.
	 */
	private String wait="wait",already="already",last="last";
	public LinearLayout back;
	public TextView txtTitle,textWait,textAlready,textLast;
	private FrameLayout waitFra,alreadyFra,lastFra;
	/**
	 * Each fragment field stays null until its tab is first shown; a non-null value means the
	 * fragment was already added, so setFragment skips it.
	 */
	private MySaleWaitFragment waitFragment;
	private MySaleAlreadyFragment alreadyFragment;
	private MySaleLastFragment lastFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_sale_main);
		getViews();
		setOnClickListener();
		// A missing extra reads as false, so the screen opens on the wait tab.
		boolean status = getIntent().getBooleanExtra("status", false);
		if (status) {
		    setFragment(already);
		} else {
		    setFragment(wait);
		}
		
	}
	
	

	/**
	 * Must run before setOnClickListener and setFragment, since both use the fields filled here.
	 */
	public void getViews(){
		back=(LinearLayout)this.findViewById(R.id.new_back);
		
		txtTitle=(TextView)this.findViewById(R.id.text);
		textWait=(TextView)this.findViewById(R.id.text_wait);
		textAlready=(TextView)this.findViewById(R.id.text_already);
		textLast=(TextView)this.findViewById(R.id.text_last);
		
		txtTitle.setText("特卖订单");
		
		waitFra=(FrameLayout)this.findViewById(R.id.fra_wait);
		alreadyFra=(FrameLayout)this.findViewById(R.id.fra_already);
		lastFra=(FrameLayout)this.findViewById(R.id.fra_last);
		

	}

	private void setOnClickListener(){
		back.setOnClickListener(this);
		textWait.setOnClickListener(this);
		textAlready.setOnClickListener(this);
		textLast.setOnClickListener(this);
	}
	
	
	/**
	 * 设置界面
	 */
	public void setFragment(String tabId){

		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
	
		// An id matching no tab adds nothing and commits an empty transaction, and
		// setViewVisibility then leaves every frame hidden.
		if (tabId.equalsIgnoreCase(wait)) {
			if (waitFragment == null) {
				waitFragment=new MySaleWaitFragment();
				ft.replace(R.id.fra_wait, waitFragment, wait);
			}
		} else if (tabId.equalsIgnoreCase(already)) {
			if (alreadyFragment == null) {
				alreadyFragment=new MySaleAlreadyFragment();
				ft.replace(R.id.fra_already, alreadyFragment, already);
			}
		} else if (tabId.equalsIgnoreCase(last)) {
			if (lastFragment == null) {
				lastFragment=new MySaleLastFragment();
				ft.replace(R.id.fra_last, lastFragment, last);
			}
		}
		// Goes through even after the activity's state has been saved instead of throwing; on a
		// repeat visit the transaction is empty.
		ft.commitAllowingStateLoss();
		setViewVisibility(tabId);
	}
	
	/**
	 * 设置导航栏文字的显示状态
	 * @param tabId
	 */
	private void setViewVisibility(String tabId) {
		Common.println("setViewVisibility:"+tabId);
		waitFra.setVisibility(View.GONE);
		alreadyFra.setVisibility(View.GONE);
		lastFra.setVisibility(View.GONE);
		
		if (tabId.equalsIgnoreCase(wait)) {
			waitFra.setVisibility(View.VISIBLE);
		} else if (tabId.equalsIgnoreCase(already)) {
			alreadyFra.setVisibility(View.VISIBLE);
		} else if (tabId.equalsIgnoreCase(last)) {
			lastFra.setVisibility(View.VISIBLE);
		}
		// Label styling matches the ids case-sensitively, unlike the frame choice above; the
		// constants this class passes satisfy both.
		if(tabId.equals(wait)){
			setTextInfo(R.id.text_wait);
		}else if(tabId.equals(already)){
			setTextInfo(R.id.text_already);
		}else if(tabId.equals(last)){
			setTextInfo(R.id.text_last);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.text_wait){
			setFragment(wait);
			
		}else if(v.getId()==R.id.text_already){
			setFragment(already);
			
		}else if(v.getId()==R.id.text_last){
			setFragment(last);
			
		}else if(v.getId()==R.id.new_back){
			finish();
			
		}
	}
    
	
	/**
	 * 设置点击时图标的变化
	 * @param id
	 */
	private void setTextInfo(int id){
		
		// The selected label gets white text on a red shape and the other two get red text on the
		// app background; for text_last, for instance, only textLast receives the red
		// right-rounded drawable.
		if(id==R.id.text_wait){
			textWait.setTextColor(getResources().getColor(R.color.white_text));
			textWait.setBackgroundResource(R.drawable.ic_red_left_radius);
			
			textAlready.setTextColor(getResources().getColor(R.color.red_text));
			textAlready.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			
			textLast.setTextColor(getResources().getColor(R.color.red_text));
			textLast.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
		}
		if(id==R.id.text_already){
			textWait.setTextColor(getResources().getColor(R.color.red_text));
			textWait.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			
			textAlready.setTextColor(getResources().getColor(R.color.white_text));
			// The middle label takes a flat red_bg colour rather than one of the shaped drawables
			// used by the outer labels.
			textAlready.setBackgroundColor(getResources().getColor(R.color.red_bg));

			textLast.setTextColor(getResources().getColor(R.color.red_text));
			textLast.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
		}
		if(id==R.id.text_last){
			textWait.setTextColor(getResources().getColor(R.color.red_text));
			textWait.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			
			textAlready.setTextColor(getResources().getColor(R.color.red_text));
			textAlready.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			
			textLast.setTextColor(getResources().getColor(R.color.white_text));
			textLast.setBackgroundResource(R.drawable.ic_red_right_radius);
		}
	}
	
}
