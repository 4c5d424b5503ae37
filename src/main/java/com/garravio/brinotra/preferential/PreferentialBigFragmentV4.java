/*
 * Hosts a pull-to-refresh list that PullToRefresh builds from a remote list endpoint and adds to
 * this fragment's container at runtime. Loading, list filling and adapter updates are handled by
 * PullToRefresh. This fragment only tracks the current list so that item clicks can look up the
 * record, which is then logged.
 */
package com.garravio.brinotra.preferential;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PreferentialBigFragmentV4 extends Fragment {
	private View view;
	private LinearLayout lin;
	private Activity mActivity;
	private ArrayList<JSONObject> arrayList;
	private PreferentialBigAdapterV4 mAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.promotion_big_v4, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity=getActivity();
		getViews();
	}

	/**
	 * This reads the inflated view, so it must run after onCreateView; onActivityCreated calls it.
	 */
	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.lin);
		arrayList = new ArrayList<JSONObject>();
		mAdapter=new PreferentialBigAdapterV4(mActivity, arrayList);
		// An empty map means the request carries no extra parameters.
		HashMap<String, String> map=new HashMap<String,String>();
		PullToRefresh pull=new PullToRefresh(mActivity);
		View mPullRefreshListView=pull.getView("https://api.retail-app.example/Promotion/GetActivityList", map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject jsonObject=arrayList.get(position);
				Common.println("jsonObject:"+jsonObject);
			}

			@Override
			public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
				// The field is switched to the list the loader delivers, so that positions in
				// onItemClick index into the same data the list is showing.
				arrayList=mArrayList;
			}
		});
		lin.addView(mPullRefreshListView);
	}
}
