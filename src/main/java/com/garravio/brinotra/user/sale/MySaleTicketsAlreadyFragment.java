/*
 * Shows a paged list of records requested with t=2, ten per page, through MySaleTicketsAdapter.
 * onActivityCreated builds views, the adapter and then the first request in that order, because
 * getList touches the list, the adapter and the loading views. getList posts pi and ps, and
 * setData appends the returned records to the shared list and stops paging once the list size
 * equals the total "c". Scrolling to rest on the footer increments pi and loads the next page.
 * Pull-to-refresh resets pi and the flags, and tapping a row opens MySaleTicketsActivity with that
 * record's cid.
 */
package com.garravio.brinotra.user.sale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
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

public class MySaleTicketsAlreadyFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener {

	private View view, loading, listviewFooter;
	private LoadingView mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	private final int GET_CUSTOMERS_LIST = 0;
	private Activity mActivity;
	private ListView mListView;
	private List<JSONObject> list;
	private MySaleTicketsAdapter mAdapter;
	/**
	 * True from onRefresh until a response or error arrives. It keeps the full-page loading view
	 * hidden and tells the handlers to end the pull indicator.
	 */
	private boolean refresh = false;
	/**
	 * Written by onScroll and compared against the footer's position in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	/**
	 * One-based page number sent to the server. It is reset to 1 by onRefresh and raised by scroll
	 * paging.
	 */
	private int pi = 1;
	private int ps = 10;
	/**
	 * Set to false once all records are loaded, which blocks scroll paging until the next refresh
	 * sets it back to true.
	 */
	private boolean isUpData = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_customers_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// getViews must run first, since setAdapter uses mListView and getList uses mLoadingView
		// and the footer.
		getViews();
		setAdapter();
		getList();
	}

	private void getViews() {
		listviewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		// The footer's load-more row. Its visibility also acts as a guard against starting a
		// second page request while one is pending.
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Added before setAdapter runs, since older ListView versions require footers to be added
		// first. Passing false makes the footer not selectable.
		mListView.addFooterView(listviewFooter, null, false);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		// The fragment keeps this list and later appends to it; the adapter sees the changes
		// because it holds the same instance.
		mAdapter = new MySaleTicketsAdapter(mActivity, list,2);
		mListView.setAdapter(mAdapter);
	}

	private void getList() {
		// The list is emptied before a first-page request; later pages are added to it.
		if (pi == 1) { list.clear(); mAdapter.notifyDataSetChanged(); }

		// The full-page spinner appears only for a first-page load that is not a pull-to-refresh.
		// Later pages use the footer and refreshes use the pull indicator.
		if (pi == 1 && refresh == false) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		// With pi 2 the request body is t=2, pi=2, ps=10.
		map.put("t", "2");
		map.put("pi", pi + "");
		map.put("ps", ps + "");
		
		WebAPI.getInstance(mActivity).requestPost(
				"https://api.shop.example/Product/CouponList", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						setData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Every indicator is cleared on failure so the footer guard and the pull
						// state do not stay stuck.
						mLoadingView.setShowLoading(false);
						loading.setVisibility(View.GONE);
						mPullToRefreshListView.onRefreshComplete();
						refresh = false;
						Common.println("error:" + error.getMessage());
					}
				});
	}

	private void setData(String json) {

		try {
			// Both loading indicators are hidden before parsing, whatever the outcome.
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);

			JSONObject jsonObject = new JSONObject(json);
			// Records are appended only when checkHttpResult returns 1. Otherwise the server's
			// message is shown in the loading view.
			if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
				// An empty page shows the no-data view, and nothing is appended.
				if (jsonObject.optJSONArray("d").length() > 0) {
					if (refresh) {
						list.remove(list);
						mPullToRefreshListView.onRefreshComplete();
						refresh = false;
					}
					for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
						list.add(jsonObject.optJSONArray("d").getJSONObject(i));
					}
				} else {
					mLoadingView.setNoData();
					mPullToRefreshListView.onRefreshComplete();
				}
				// With c = 23, pages of 10, 10 and 3 bring the list to 23, so isUpData turns false
				// and scrolling stops requesting pages. If the size never equals c exactly, paging
				// continues.
				if (list.size() == jsonObject.optInt("c")) {
					isUpData = false;
				}
			} else {
				mLoadingView.setMessage(CheckCallback.getMessage(mActivity,
						jsonObject));
				mPullToRefreshListView.onRefreshComplete();
				refresh = false;
			}
			// Runs after both success and failure so the list view matches the list's contents.
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && isUpData == true
				&& loading.getVisibility() != View.VISIBLE) {
			pi++;
			getList();
			// Shown after the request is issued, and hidden again by setData or the error
			// listener.
			loading.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Position of the last visible child, counting the footer.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject jsonObject = list.get(position);
        // optInt gives 0 if the record has no "cid", and that value is still passed on.
        Intent intent=new Intent(mActivity,MySaleTicketsActivity.class);
        int cid=jsonObject.optInt("cid");
		intent.putExtra("cid", cid);
		mActivity.startActivity(intent);
		
	}

	@Override
	public void onRefresh() {
		// Resets state so the next response restarts from page 1 and paging is allowed again.
		refresh = true;
		isUpData = true;
		pi = 1;
		getList();
	}
}
