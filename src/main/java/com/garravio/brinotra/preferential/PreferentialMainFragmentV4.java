/*
 * Fragment with a tab header that switches between two child fragments, each shown in its own
 * FrameLayout, plus a filter whose selections are only logged. onActivityCreated finds the views,
 * builds a fixed configuration with isTab 1, and setData uses it to set up the tabs and show the
 * "big" child. setFragment creates each child once and afterwards only toggles the two containers'
 * visibility, so both children stay in place after their first use.
 */
package com.garravio.brinotra.preferential;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.PromotionFilter;
import com.garravio.brinotra.widget.header.TabHeader;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferentialMainFragmentV4 extends Fragment implements View.OnClickListener{
	private View view;
	private Activity mActivity;
	private TabHeader header;
	private FrameLayout bigFra,smallFra;
	private FragmentTransaction ft;
	private PreferentialBigFragmentV4 bigFragment;
	private PreferentialSmallFragmentV4 smallFragment;
	private String big="big",small="small";
	private FragmentActivity mFragmentActivity;
	private PromotionFilter filter;
	/**
	 * The activity can be passed in directly. Otherwise the no-argument constructor is used and
	 * onActivityCreated falls back to getActivity.
	 */
	public PreferentialMainFragmentV4(FragmentActivity fra){
		this.mFragmentActivity=fra;
	}
	public PreferentialMainFragmentV4(){
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.promotion_main_v4, null);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		if(mFragmentActivity==null){
			mFragmentActivity=getActivity();
		}
		// getViews must run before getData, because setData uses the header and the containers.
		getViews();
		getData();
		initFilter();
	}

	private void getViews(){
		header=(TabHeader)view.findViewById(R.id.header);
		header.setLineVisible(View.GONE);
		bigFra=(FrameLayout)view.findViewById(R.id.big_fra);
		smallFra=(FrameLayout)view.findViewById(R.id.small_fra);
		filter=(PromotionFilter)view.findViewById(R.id.filter);
		header.setLeftClick(this);
	}
	private void initFilter(){
		filter.init(new PromotionFilter.IOnItemClickListener() {
			
			@Override
			public void onItemClick(JSONObject jsonObject) {
				Common.println("jsonObject:"+jsonObject);
			}
		});
	}
	private void initTabHeader(){
		header.initTab(new String[]{mActivity.getResources().getString(R.string.promotion_big),
				mActivity.getResources().getString(R.string.promotion_small)}, new TabWidget.IOnItemClickListener() {

					@Override
					public void itemCilck(int index) {
						// Index 0 shows the big child and 1 the small one; any other index is
						// ignored.
						if(index == 0){
							setFragment(big);
						}else if(index == 1){
							setFragment(small);
						}
					}
				});
	}
	private void initText(){
		header.initText(mActivity.getResources().getString(R.string.promotion_small));
	}
	public void setFragment(String fragmentName){
		// Transactions go through the host activity's support FragmentManager, and the target
		// containers sit inside this fragment's layout.
		FragmentManager fm=mFragmentActivity.getSupportFragmentManager();
		ft=fm.beginTransaction();
		setViewVisibility(fragmentName);
		if(fragmentName.equals(big)){
			// The fragment is created only on the first call. Later calls only flip visibility and
			// commit an empty transaction.
			if(bigFragment==null){
				bigFragment=new PreferentialBigFragmentV4();
				ft.replace(R.id.big_fra, bigFragment, big);
			}
		}else if(fragmentName.equals(small)){
			if(smallFragment==null){
				smallFragment=new PreferentialSmallFragmentV4();
				ft.replace(R.id.small_fra, smallFragment, small);
			}
		}
		// commitAllowingStateLoss lets this run after the activity has saved its state, but the
		// change may then be lost on restore.
		ft.commitAllowingStateLoss();
	}
	private void setViewVisibility(String fragmentName){
		bigFra.setVisibility(View.GONE);
		smallFra.setVisibility(View.GONE);
		// A name other than the two tags leaves both containers hidden.
		if(fragmentName.equalsIgnoreCase(big)){
			bigFra.setVisibility(View.VISIBLE);
		}else if(fragmentName.equalsIgnoreCase(small)){
			smallFra.setVisibility(View.VISIBLE);
		}
	}
	private void getData(){
		// 目前固定使用标签页模式
		JSONObject jsonObject=new JSONObject();
		try {
			// Because isTab is always 1 here, setData always takes the tab branch.
			jsonObject.put("isTab", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		setData(jsonObject);
	}
	private void setData(JSONObject jsonObject){
		int tab=jsonObject.optInt("isTab");
		if(tab ==1){
			initTabHeader();
			setFragment(big);
		}else if(tab==0){
			initText();
			setFragment(small);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the header's back id is handled; it finishes the host activity.
		case R.id.tab_header_back:
			mActivity.finish();
			break;
		default:
			break;
		}
	}
}
