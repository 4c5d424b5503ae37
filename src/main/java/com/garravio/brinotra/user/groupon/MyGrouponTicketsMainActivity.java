/*
 * Shows a three-tab screen of groupon coupons: unused, expired and history, each tab with its own
 * FrameLayout and fragment. onCreate binds the views and listeners, then opens the unused tab. Tab
 * clicks go through onClick to setFragment, which builds a tab's fragment on first use and then
 * calls setViewVisibility to show only that tab's container and restyle the three labels.
 * Fragments are kept once built, so going back to a tab shows its earlier list instead of
 * reloading it. Detail screens report back through onActivityResult, which discards fragments and
 * rebuilds them so their lists are fetched again.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.header.Header;

/**
 * @Description: 我的团购券主界面
 */
public class MyGrouponTicketsMainActivity extends BaseFragmentActivity implements View.OnClickListener {

	public TextView textUnused, textExpried, textHistory, txtTitle;
	
	private FrameLayout unusedFra, expriedFra, historyFra;
	private MyGrouponTicketsUnusedFragment unusedFragment;
	private MyGrouponTicketsExpiredFragment expriedFragment;
	private MyGrouponTicketsHistoryFragment historyFragment;
	private FragmentTransaction ft;
	/**
	 * These strings are both the tab ids passed to setFragment and the tags the fragments are
	 * added under.
	 */
	private String unused = "unused";
	private String expried = "expried";
	private String history = "history";
	
	private Header mHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_groupon_tickets_main);
		
		getViews();
		
		setOnClickListener();
		
		// Only the unused tab's fragment is built here; the other two load when first tapped.
		setFragment(unused);
		
	}
	
	/**
	 * 获得控件Id
	 */
	public void getViews() {
		
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("我的团购券");
		
		textUnused = (TextView) findViewById(R.id.text_unused);
		textExpried = (TextView) findViewById(R.id.text_expired);
		textHistory = (TextView) findViewById(R.id.text_history);

		unusedFra = (FrameLayout) findViewById(R.id.fra_unused);
		expriedFra = (FrameLayout) findViewById(R.id.fra_expired);
		historyFra = (FrameLayout) findViewById(R.id.fra_history);
		
	}
	/**
	 * 绑定监听
	 */
	private void setOnClickListener() {
		
		textUnused.setOnClickListener(this);
		textExpried.setOnClickListener(this);
		textHistory.setOnClickListener(this);
		// The header's back button reports id new_back, which onClick uses to close the screen.
		mHeader.setLeftClickListener(this);
		
	}
	/**
	 * 控件监听
	 */
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.text_unused) {
			setFragment(unused);
		} else if (v.getId() == R.id.text_expired) {
			setFragment(expried);
		} else if (v.getId() == R.id.text_history) {
			setFragment(history);
		} else if (v.getId() == R.id.new_back) {
			finish();
		}
		
	}
	
	/**
	 * 初始化Fragment
	 * @param tabId
	 */
	public void setFragment(String tabId) {
		
		Common.println("setFragment:" + tabId);
		
		FragmentManager fm = getSupportFragmentManager();
		// A new transaction is begun on every call. When the tab's fragment already exists,
		// nothing is added and an empty transaction is committed.
		ft = fm.beginTransaction();
		if (tabId.equalsIgnoreCase(unused)) {
			
			// Creation is lazy and happens once. Clearing the field forces a new instance, which
			// replace() swaps into the container, so its data reloads from page one.
			if (unusedFragment == null) {
				unusedFragment = new MyGrouponTicketsUnusedFragment();
				ft.replace(R.id.fra_unused, unusedFragment, unused);
			}
		} else if (tabId.equalsIgnoreCase(expried)) {
			
			if (expriedFragment == null) {
				expriedFragment = new MyGrouponTicketsExpiredFragment();
				ft.replace(R.id.fra_expired, expriedFragment, expried);
			}
		} else if (tabId.equalsIgnoreCase(history)) {
			
			if (historyFragment == null) {
				historyFragment = new MyGrouponTicketsHistoryFragment();
				ft.replace(R.id.fra_history, historyFragment, history);
			}
		}
		// Allows the commit even after the activity state has been saved, for example when called
		// from onActivityResult. The change may then be lost on restore.
		ft.commitAllowingStateLoss();
		setViewVisibility(tabId);
	}
	
	private void setViewVisibility(String tabId) {
		
		// All three containers are hidden first so that only the matching one ends up visible.
		unusedFra.setVisibility(View.GONE);
		expriedFra.setVisibility(View.GONE);
		historyFra.setVisibility(View.GONE);
		
		if (tabId.equalsIgnoreCase(unused)) {
			unusedFra.setVisibility(View.VISIBLE);
		} else if (tabId.equalsIgnoreCase(expried)) {
			expriedFra.setVisibility(View.VISIBLE);
		} else if (tabId.equalsIgnoreCase(history)) {
			historyFra.setVisibility(View.VISIBLE);
		}
		if (tabId.equals(unused)) {
			setTextInfo(R.id.text_wait);
		} else if (tabId.equals(expried)) {
			setTextInfo(R.id.text_already);
		} else if (tabId.equals(history)) {
			setTextInfo(R.id.text_last);
		}
	}
	
	private void setTextInfo(int id) {
		
		if (id == R.id.text_wait) {
			
			textUnused.setTextColor(getResources().getColor(R.color.white_text));
			textUnused.setBackgroundResource(R.drawable.ic_red_left_radius);
			
			textExpried.setTextColor(getResources().getColor(R.color.red_text));
			textExpried.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			
			textHistory.setTextColor(getResources().getColor(R.color.red_text));
			textHistory.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			
		}
		if (id == R.id.text_already) {
			
			textUnused.setTextColor(getResources().getColor(R.color.red_text));
			textUnused.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			
			textExpried.setTextColor(getResources().getColor(R.color.white_text));
			textExpried.setBackgroundColor(getResources().getColor(R.color.red_text));
			
			textHistory.setTextColor(getResources().getColor(R.color.red_bg));
			textHistory.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
		}
		if (id == R.id.text_last) {
			
			textUnused.setTextColor(getResources().getColor(R.color.red_text));
			textUnused.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			
			textExpried.setTextColor(getResources().getColor(R.color.red_text));
			textExpried.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			
			textHistory.setTextColor(getResources().getColor(R.color.white_text));
			textHistory.setBackgroundResource(R.drawable.ic_red_right_radius);

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Common.println("requestCode:" + requestCode + ":resultCode:"
				+ resultCode);
		
		// Result code 1000 means the list changed. The fragments start detail screens through the
		// activity, so the results arrive here.
		if (requestCode == MyGrouponTicketsUnusedFragment.UNUSED_REFUND) {

			if (resultCode == 1000) {
				unusedFragment = null;
				setFragment(unused);
			}
		}else if (requestCode == MyGrouponTicketsExpiredFragment.EXPIRED_REFUND) {
			
			if (resultCode == 1000) {
				// A change made from the expired tab resets both the unused and expired lists.
				// Because each setFragment call ends by showing its own tab, calling unused last
				// leaves the unused tab on screen.
				unusedFragment = null;
				expriedFragment = null;
				setFragment(expried);
				setFragment(unused);
			}
		}
	}
}
