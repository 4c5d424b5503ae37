/*
 * Shows the user's queue tickets as a paged, pull-to-refresh list, following the same flow as the
 * saved-menu screen. getList posts pi and ps, and setData fills the list that MyFoodQueueAdapter
 * draws. isUpData records whether the reported total exceeds the rows requested so far.
 * onScrollStateChanged clears isUpData before asking for the next page, so repeated idle events at
 * the footer send one request until setData decides again.
 */
package com.garravio.brinotra.user.food;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyFoodQueueActivity extends Activity implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener,View.OnClickListener {

	private Header mHeader;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Shared with the adapter, which reads it directly. Changes must be followed by
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> list;
	private MyFoodQueueAdapter mAdapter;

	private View listviewFooter;

	private View loading;
	private TextView list_note;
	private LoadingView mLoadingView;

	private boolean refresh = false;

	private int visibleLastIndex = 0; // 最后的可视项索引
	private int pi = 1; // 当前分页
	private int ps = 10; // 每页条数
	/**
	 * True when another page may be requested. It starts true, is cleared when a next-page request
	 * is sent, and is set by setData from the total count.
	 */
	private boolean isUpData = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_menu_activity_v2);
		// getViews must run before setAdapter, which needs mListView, and the adapter must exist
		// before getList's reply fills the list.
		getViews();
		setAdapter();
		getList();
	}

	private void getViews(){
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("我的排号单");

		listviewFooter = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		// 8 is the value of View.GONE.
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(
				8);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);

		// 页面状态栏
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Retrying from the failed-load view repeats the request for the current pi.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getList();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mHeader.setLeftClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	/**
	 * 填充adapter
	 */
	private void setAdapter() {

		list = new ArrayList<JSONObject>();
		// No click listener is passed, because MyFoodQueueAdapter handles its own row taps.
		mAdapter = new MyFoodQueueAdapter(this, list);
		mListView.setAdapter(mAdapter);
	}

	private void getList() {
		// The full-page loader appears only for a first-page load that is not a pull refresh.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<>();
		map.put("pi", pi + "");
		map.put("ps", ps + "");

		WebAPI.getInstance(this).requestPost("https://api.foodhub.example/V2/Food/GetLineUpList", map,
				new Response.Listener<String>() {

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
						// A network failure stops the page loader and the pull spinner and clears
						// refresh.
						mLoadingView.setShowLoading(false);
						mPullToRefreshListView.onRefreshComplete();
						refresh = false;
						Common.println("error:" + error.getMessage());
					}
				});
	}

	private void setData(JSONObject jsonObject) {
		int m = CheckCallback.checkHttpResult(this, jsonObject);
		if (m == 1) {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			if (jsonObject.optJSONArray("d").length() > 0) {
				if (refresh || pi == 1) {
					// On page 1, or on a refresh, the new page replaces the rows; later pages are
					// appended to them.
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
				// With ps 10 and a total c of 15, page 1 gives 15 > 10, so isUpData is true; page
				// 2 gives 15 > 20, so it is false.
				if (jsonObject.optInt("c") > pi * ps) {
					isUpData = true;
				} else {
					isUpData = false;
				}
				for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
					list.add(jsonObject.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// An empty later page leaves the existing rows in place. Only an empty page 1
				// shows the no-data view. Either ends a pull refresh.
				if (pi == 1) {
					mLoadingView.setNoData("没有此类订单");
				}
				mPullToRefreshListView.onRefreshComplete();
				refresh = false;
			}
		} else if (m == -1) {
			mLoadingView.setShowLoading(false);
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		} else if (m == -2) {
			mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The adapter count excludes the footer, so the footer's position equals getCount().
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;// 加上底部的loadMoreView项

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && isUpData) {
			// Cleared before the request so that further idle events at the footer send no second
			// request while this one is pending.
			isUpData = false;
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first 0 with 11 visible gives 10, which is the footer's position when there
		// are 10 rows.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * Resetting pi to 1 makes setData replace the rows instead of appending them.
	 */
	private void refresh() {
		refresh = true;
		pi = 1;
		getList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
