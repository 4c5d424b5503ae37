/*
 * Hosts the sale-tickets screen, split into three tabs (wait, already and last), each shown in its
 * own FrameLayout. The boolean "status" intent extra picks the first tab: true opens already,
 * while false or missing opens wait. setFragment creates a tab's fragment only on the first visit
 * and adds it to that tab's frame. setViewVisibility then hides the other frames, and setTextInfo
 * highlights the chosen label. Because added fragments stay attached and their fields keep them,
 * returning to a tab shows the same fragment instance.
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

public class MySaleMainTicketsActivity extends FragmentActivity implements View.OnClickListener{
	
	private FragmentTransaction ft;
	/**
	 * Tab keys for setFragment, reused as the tags the ticket fragments are added under.
	 */
	private String wait="wait",already="already",last="last";
	public LinearLayout back;
	public TextView txtTitle,textWait,textAlready,textLast;
	private FrameLayout waitFra,alreadyFra,lastFra;
	/**
	 * Null means the tab has not been shown yet; once set, the field keeps setFragment from adding
	 * a second fragment to the same frame.
	 */
	private MySaleTicketsWaitFragment waitFragment;
	private MySaleTicketsAlreadyFragment alreadyFragment;
	private MySaleTicketsLastFragment lastFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_sale_tickets_main);
		getViews();
		setOnClickListener();
		boolean status = getIntent().getBooleanExtra("status", false);
		if (status) {
		    setFragment(already);
		} else {
		    setFragment(wait);
		}
		
	}
	
	

	/**
	 * Fills the view fields that setOnClickListener, setFragment and setViewVisibility
	 * dereference, so onCreate calls it first.
	 */
	public void getViews(){
		back=(LinearLayout)this.findViewById(R.id.new_back);
		
		txtTitle=(TextView)this.findViewById(R.id.text);
		textWait=(TextView)this.findViewById(R.id.text_wait);
		textAlready=(TextView)this.findViewById(R.id.text_already);
		textLast=(TextView)this.findViewById(R.id.text_last);
		
		txtTitle.setText("特卖提货券");
		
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
		// A fresh transaction per call; it is committed at the end even when nothing was added, as
		// happens on a repeat visit.
		ft = fm.beginTransaction();
	
		if (tabId.equalsIgnoreCase(wait)) {
			// First visit only: replace puts the new fragment into this tab's frame.
			if (waitFragment == null) {
				waitFragment=new MySaleTicketsWaitFragment();
				ft.replace(R.id.fra_wait, waitFragment, wait);
			}
		} else if (tabId.equalsIgnoreCase(already)) {
			if (alreadyFragment == null) {
				alreadyFragment=new MySaleTicketsAlreadyFragment();
				ft.replace(R.id.fra_already, alreadyFragment, already);
			}
		} else if (tabId.equalsIgnoreCase(last)) {
			if (lastFragment == null) {
				lastFragment=new MySaleTicketsLastFragment();
				ft.replace(R.id.fra_last, lastFragment, last);
			}
		}
		// Allowing state loss lets the commit proceed after the state is saved instead of
		// throwing; the commit runs asynchronously, so setViewVisibility runs before the fragment
		// is attached.
		ft.commitAllowingStateLoss();
		setViewVisibility(tabId);
	}
	
	/**
	 * 设置导航栏文字的显示状态
	 * @param tabId
	 */
	private void setViewVisibility(String tabId) {
		Common.println("setViewVisibility:"+tabId);
		// Every frame is hidden first, so an unknown id leaves the content area blank and the
		// labels unchanged.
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
		
		// Only one branch matches a given id; for text_wait, textWait turns white on the red
		// left-rounded drawable and the other two turn red on the app right-rounded background.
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
			// Unlike the other cases, the selected middle label gets a solid colour, not a
			// drawable resource.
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
