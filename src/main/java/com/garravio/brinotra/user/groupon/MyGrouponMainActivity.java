/*
 * Hosts the three order tabs wait, already and last, each in its own FrameLayout. setFragment adds
 * a tab's fragment the first time the tab is shown and keeps it. Later switches only change which
 * container is visible and how the tab labels look, so each fragment keeps its loaded data.
 * Payment results come back through onActivityResult and are passed to the wait fragment so it can
 * refresh.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.groupon.PayActivity_v2;
import com.garravio.brinotra.util.Common;
import com.brinotra.unionpay.MCUnionpay;

import java.io.UnsupportedEncodingException;

/**
 * 我的团购订单
 */
public class MyGrouponMainActivity extends FragmentActivity implements OnClickListener {

	public LinearLayout back;
	public TextView txtTitle;
	public TextView textWait;
	public TextView textAlready;
	public TextView textLast;
	private FrameLayout waitFra,alreadyFra,lastFra;
	private MyGrouponWaitFragment waitFragment;
	private MyGrouponAlreadyFragment alreadyFragment;
	private MyGrouponLastFragment lastFragment;
	private FragmentTransaction ft;
	/**
	 * Tab ids, used both as fragment tags and to pick the container and label.
	 */
	private String wait = "wait",already = "already",last = "last";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_customers_main);
		getViews();
		setOnClickListener();
		// An Intent with status true opens on the already tab instead of wait.
		boolean status = getIntent().getBooleanExtra("status", false);
		if (status) {
			setFragment(already);
		} else {
			setFragment(wait);
		}
	}

	public void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		txtTitle = (TextView) findViewById(R.id.text);
		textWait = (TextView) findViewById(R.id.text_wait);
		textAlready = (TextView) findViewById(R.id.text_already);
		textLast = (TextView) findViewById(R.id.text_last);
		txtTitle.setText("团购订单");
		waitFra = (FrameLayout) findViewById(R.id.fra_wait);
		alreadyFra = (FrameLayout) findViewById(R.id.fra_already);
		lastFra = (FrameLayout) findViewById(R.id.fra_last);
	}

	private void setOnClickListener() {
		back.setOnClickListener(this);
		textWait.setOnClickListener(this);
		textAlready.setOnClickListener(this);
		textLast.setOnClickListener(this);
	}

	public void setFragment(String tabId) {
		FragmentManager fm = getSupportFragmentManager();
		// A transaction is begun on every call; when the fragment already exists nothing is added,
		// and the empty transaction is still committed.
		ft = fm.beginTransaction();
		if (tabId.equalsIgnoreCase(wait)) {
			if (waitFragment == null) {
				waitFragment = new MyGrouponWaitFragment();
				// When the wait fragment reports status true, the screen switches itself to the
				// already tab.
				waitFragment.setRefeschStatus(new MyGrouponWaitFragment.refreshStatusCallBackListener() {
					@Override
					public void refreshStatusCallBack(boolean status) {
						Common.println("refreshStatusCallBack:" + status);
						if(status) setFragment(already);
					}
				});
				ft.replace(R.id.fra_wait, waitFragment, wait);
			}
		} else if (tabId.equalsIgnoreCase(already)) {
			if (alreadyFragment == null) {
				alreadyFragment = new MyGrouponAlreadyFragment();
				ft.replace(R.id.fra_already, alreadyFragment, already);
			}
		} else if (tabId.equalsIgnoreCase(last)) {
			if (lastFragment == null) {
				lastFragment = new MyGrouponLastFragment();
				ft.replace(R.id.fra_last, lastFragment, last);
			}
		}
		// commitAllowingStateLoss lets the switch run even after the activity state has been
		// saved, as can happen from the wait fragment's callback. Such a change may be lost if the
		// activity is later restored.
		ft.commitAllowingStateLoss();
		setViewVisibility(tabId);
	}
	
	private void setViewVisibility(String tabId) {
		Common.println("setViewVisibility:" + tabId);
		// All containers are hidden first so that only one is visible afterwards; an unknown tab
		// id leaves all three hidden.
		waitFra.setVisibility(View.GONE);
		alreadyFra.setVisibility(View.GONE);
		lastFra.setVisibility(View.GONE);
		if (tabId.equalsIgnoreCase(wait)) {
			waitFra.setVisibility(View.VISIBLE);
		} else if (tabId.equalsIgnoreCase(already)) {
			alreadyFra.setVisibility(View.VISIBLE);
		}else if(tabId.equalsIgnoreCase(last)){
			lastFra.setVisibility(View.VISIBLE);
		}
		// Containers match the id ignoring case, but the label styling uses exact equals; the ids
		// passed within this class are always the lowercase fields.
		if (tabId.equals(wait)) {
			setTextInfo(R.id.text_wait);
		} else if (tabId.equals(already)) {
			setTextInfo(R.id.text_already);
		} else if (tabId.equals(last)) {
			setTextInfo(R.id.text_last);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.text_wait) {
			setFragment(wait);
		} else if (v.getId() == R.id.text_already) {
			setFragment(already);
		} else if (v.getId() == R.id.text_last) {
			setFragment(last);
		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	private void setTextInfo(int id) {
		// The selected label gets white text on red and the other two get red text on the plain
		// background. The middle tab is the only one given a solid color rather than a drawable.
		if(id == R.id.text_wait) {
			textWait.setTextColor(getResources().getColor(R.color.white_text));
			textWait.setBackgroundResource(R.drawable.ic_red_left_radius);
			textAlready.setTextColor(getResources().getColor(R.color.red_text));
			textAlready.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			textLast.setTextColor(getResources().getColor(R.color.red_text));
			textLast.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
		}
		if (id == R.id.text_already) {
			textWait.setTextColor(getResources().getColor(R.color.red_text));
			textWait.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			textAlready.setTextColor(getResources().getColor(R.color.white_text));
			textAlready.setBackgroundColor(getResources().getColor(R.color.red_bg));
			textLast.setTextColor(getResources().getColor(R.color.red_text));
			textLast.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
		}
		if (id == R.id.text_last) {
			textWait.setTextColor(getResources().getColor(R.color.red_text));
			textWait.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			textAlready.setTextColor(getResources().getColor(R.color.red_text));
			textAlready.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			textLast.setTextColor(getResources().getColor(R.color.white_text));
			textLast.setBackgroundResource(R.drawable.ic_red_right_radius);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent is treated as a payment result. The xml extra is decoded as UTF-8
		// and checked by MCUnionpay, and on success the wait fragment is refreshed if it has been
		// created.
		if (data != null) {
			String errMsg = "";
			byte[] xml = data.getExtras().getByteArray("xml");
			try {
				String Sxml = new String(xml, "utf-8");
				MCUnionpay unionPay = new MCUnionpay();
				boolean success = unionPay.payCallBackHelper(Sxml, errMsg);
				if (success) {// 付款成功
					if (waitFragment != null) {
						waitFragment.unionRefreshStatus();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// This check runs apart from the payment block, so a returned CENCELORDER code also
		// refreshes the wait list when that fragment exists.
		if(resultCode == PayActivity_v2.CENCELORDER){
			if (waitFragment != null) {
				waitFragment.refresh();
			}
		}
	}
}
