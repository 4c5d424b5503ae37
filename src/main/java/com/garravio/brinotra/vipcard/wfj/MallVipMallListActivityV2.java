/*
 * Lists each partner mall's points for one day, given as the extra "et", and opens that mall's
 * detail for the day when a row is tapped. There is no paging: every successful response replaces
 * the whole list. getList posts the date. setData first ends any pull-to-refresh, then fills the
 * shared list that the adapter (tag 1, daily wording) reads. endRefresh is also called on network
 * errors.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.vipcard.MallVipDayScoreQureyActivityV2;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合作商场某日积分: 按商场列出当日积分, 点击商场查看当日积分明细
 */
public class MallVipMallListActivityV2 extends Activity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	private Header mHeader;
	private LoadingView mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private List<JSONObject> list;
	private MallVipTotalListAdapterV2 mAdapter;
	private boolean refresh = false;
	// 查询日期 yyyy-M-d
	private String et;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_score_detail_query_v2);
		et = getIntent().getStringExtra("et");
		getViews();
		list = new ArrayList<JSONObject>();
		mAdapter = new MallVipTotalListAdapterV2(this, list, 1);
		mListView.setAdapter(mAdapter);
		getList();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(et == null ? "积分查询" : et);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mHeader.setLeftClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	/** 请求当日各商场积分 */
	private void getList() {
		// A refresh shows only the pull indicator, not the full-screen loader.
		if (!refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("date", et == null ? "" : et);
		WebAPI.getInstance(this).requestPost(Constant.WFJ_POINT_QueryDayPoint, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					setData(new JSONObject(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				endRefresh();
				mLoadingView.setShowLoading(false);
				Common.println("error:" + error.getMessage());
			}
		});
	}

	private void endRefresh() {
		if (refresh) {
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		}
	}

	private void setData(JSONObject d) {
		// Called before the result check, so the pull indicator stops for both success and failure
		// responses.
		endRefresh();
		int m = CheckCallback.checkHttpResult(this, d);
		if (m == 1) {
			// Cleared only on success, so a failed refresh keeps the rows already shown.
			list.clear();
			JSONArray array = d.optJSONArray("d");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					list.add(array.optJSONObject(i));
				}
			}
			mAdapter.notifyDataSetChanged();
			// An empty or missing array shows the no-data message in place of the list.
			if (list.size() > 0) {
				mLoadingView.setVisibility(View.GONE);
			} else {
				mLoadingView.setNoData("没有积分记录");
			}
		} else {
			// A non-success result stops the loader, as the network-error path does.
			mLoadingView.setShowLoading(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the adapter item rather than using the raw position, so header offsets do not
		// matter; items that are not JSON are ignored.
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof JSONObject)) {
			return;
		}
		// 该商场当日积分明细
		Intent intent = new Intent(this, MallVipDayScoreQureyActivityV2.class);
		// Passes the row's mc and the same date on to the detail screen.
		intent.putExtra("mc", ((JSONObject) item).optString("mc"));
		intent.putExtra("et", et);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// No page reset is needed, because every load fetches the whole day.
		refresh = true;
		getList();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
