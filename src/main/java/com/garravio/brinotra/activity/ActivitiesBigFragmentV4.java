/*
 * Shows the mall promotion list inside lin as a pull-to-refresh view. PullToRefresh builds that
 * view and loads GET_MALLPROMOTIONLIST, with no extra parameters, into the list and adapter passed
 * to it. Tapping a row opens ActivitiesDetailsActivityV3 with the promotion id as pid.
 */
package com.garravio.brinotra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 惊喜平台 4.0 大促销：活动列表放在 lin 中，点击打开活动详情
 */
public class ActivitiesBigFragmentV4 extends Fragment {
	private View view;
	private Activity mActivity;
	private ArrayList<JSONObject> arrayList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activities_big_v4, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// onActivityCreated runs after onCreateView, so view is already inflated here.
		LinearLayout lin = (LinearLayout) view.findViewById(R.id.lin);
		arrayList = new ArrayList<JSONObject>();
		ActivitiesBigAdapterV4 mAdapter = new ActivitiesBigAdapterV4(mActivity, arrayList);
		View listView = new PullToRefresh(mActivity).getView(Constant.GET_MALLPROMOTIONLIST,
				new HashMap<String, String>(), arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Positions at or past the list size are ignored, because they are not
						// data rows.
						if (position < arrayList.size()) {
							Intent intent = new Intent(mActivity, ActivitiesDetailsActivityV3.class);
							// ActivitiesDetailsActivityV3 reads this extra with getIntExtra("pid",
							// 0).
							intent.putExtra("pid", arrayList.get(position).optInt("id"));
							startActivity(intent);
						}
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
						// Click lookups then use the list that PullToRefresh reports after each
						// load.
						arrayList = mArrayList;
					}
				});
		lin.addView(listView);
	}
}
