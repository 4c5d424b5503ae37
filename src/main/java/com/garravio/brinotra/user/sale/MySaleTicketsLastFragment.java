/*
 * Lists records requested with t=3, ten per page, through MySaleTicketsAdapter. onActivityCreated
 * wires the views, creates the adapter over an empty list and sends the first request, in that
 * order. getList posts the page index and size, and setData appends each returned record to the
 * list the adapter shares, clearing isUpData once the list size equals the total "c". An idle
 * scroll that ends on the footer requests the next page. A pull-to-refresh resets to page 1.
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

public class MySaleTicketsLastFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener {

	private View view, loading, listviewFooter;
	private LoadingView mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	private final int GET_CUSTOMERS_LIST = 0;
	private Activity mActivity;
	private ListView mListView;
	private List<JSONObject> list;
	private MySaleTicketsAdapter mAdapter;
	/**
	 * Marks a pull-to-refresh in progress. The response and error handlers end the pull indicator
	 * and clear the flag.
	 */
	private boolean refresh = false;
	/**
	 * Updated on every scroll callback and checked when scrolling stops.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Page index starting at 1. It grows by one for each scroll-triggered load.
	 */
	private int pi = 1;
	private int ps = 10;
	/**
	 * Cleared when the loaded count reaches the server total, which stops further scroll paging
	 * until onRefresh.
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
		getViews();
		setAdapter();
		getList();
	}

	private void getViews() {
		listviewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		// The footer's load-more row, shown while a later page is loading.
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
		// The footer is added before the adapter is set, and false makes it not selectable.
		mListView.addFooterView(listviewFooter, null, false);
		mListView.setOnScrollListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		// The list instance is shared with the adapter, so setData only needs to add to it and
		// notify.
		mAdapter = new MySaleTicketsAdapter(mActivity, list,3);
		mListView.setAdapter(mAdapter);
	}

	private void getList() {
		if (pi == 1) { list.clear(); mAdapter.notifyDataSetChanged(); }
		// Only an initial or retried first-page load shows the full-page spinner. A refresh shows
		// its own pull indicator.
		if (pi == 1 && refresh == false) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		// Here t is 3. For the third page the body is t=3, pi=3, ps=10.
		map.put("t", "3");
		map.put("pi", pi + "");
		map.put("ps", ps + "");
		WebAPI.getInstance(mActivity).requestPost(
				"https://api.shop.example/Product/CouponList", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						setData(response);
						Common.println(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// A failed request clears the spinner, the footer and the pull state.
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
			// Both indicators are hidden before the response is parsed, whatever its result.
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);

			JSONObject jsonObject = new JSONObject(json);
			// Only a result of 1 from checkHttpResult appends records. Any other result shows the
			// message from CheckCallback.getMessage.
			if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
				// A page with no records switches the loading view to its no-data state.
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
				// For example, with c = 15, pages of 10 and 5 make the list size 15, so isUpData
				// turns false.
				if (list.size() == jsonObject.optInt("c")) {
					isUpData = false;
				}
			} else {
				mLoadingView.setMessage(CheckCallback.getMessage(mActivity,
						jsonObject));
				mPullToRefreshListView.onRefreshComplete();
				refresh = false;
			}
			// Notified on both branches so the rows reflect the list.
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		// Paging checks only the idle state, that the footer at index getCount() is the last
		// visible item, and isUpData.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && isUpData == true) {
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible child, with the footer counted.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onRefresh() {
		// With pi at 1 and refresh true, the next response is treated as a refresh.
		refresh = true;
		isUpData = true;
		pi = 1;
		getList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject jsonObject = list.get(position);
        Intent intent=new Intent(mActivity,MySaleTicketsActivity.class);
        // A record without "cid" yields 0, which is still put in the intent.
        int cid=jsonObject.optInt("cid");
		intent.putExtra("cid", cid);
		mActivity.startActivity(intent);
		
	}
}
