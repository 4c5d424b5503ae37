/*
 * Shows a paged, pull-to-refresh list of member rights and opens the detail screen for a tapped
 * row. Pages are requested by index pi and size ps, and each page is appended to the list that a
 * type-1 MemberListAdapter draws. Pull-to-refresh resets pi to 1 and sets the refresh flag, so the
 * next successful page replaces the list. Scrolling onto the footer loads the next page when the
 * last response reported more records. The refresh and pageTurn flags are the state that the
 * scroll, refresh and response callbacks share.
 */
package com.garravio.brinotra.shdyc.user.member;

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

public class MemberRightFragment extends Fragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	/**
	 * True while a pull-to-refresh request is pending. It keeps the full-screen loader hidden and
	 * makes the next page replace the list, and each response path that ends the refresh clears
	 * it.
	 */
	private boolean refresh = false;
	/**
	 * Adapter index of the last visible row, footer included, as of the latest onScroll.
	 */
	private int visibleLastIndex = 0;
	private View view;
	private Activity mActivity;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private MemberListAdapter mAdapter;
	private LoadingView mLoadingView;
	private List<JSONObject> list;
	private View loading, listviewFooter;
	/**
	 * 1-based page index: scrolling advances it and refresh resets it.
	 */
	private int pi = 1;
	private int ps = 10; // 默认每页10条记录
	/**
	 * Set when the server's total "c" exceeds pi*ps; it gates loading the next page.
	 */
	private boolean pageTurn;
	private boolean isUpData = true;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.member_list_event, container, false);
		mActivity = getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: getViews creates the list and loading views, setAdapter needs the list
		// view, and getList updates both.
		getViews();
		setAdapter();
		getList();
		super.onActivityCreated(savedInstanceState);
	}

	private void getViews() {
		listviewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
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
		// With no header, the footer sits at position list.size(), which onScrollStateChanged and
		// onItemClick rely on.
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		// Type 1 makes each row's second line show the "d" field.
		mAdapter = new MemberListAdapter(mActivity, list, 1);
		mListView.setAdapter(mAdapter);
	}

	private void getList() {
		// The full-screen loader covers only the first load. A refresh shows the pull indicator,
		// and later pages show the footer row.
		if (pi == 1 && refresh == false) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("pi", pi + "");
		paras.put("ps", ps + "");

		WebAPI.getInstance(mActivity).requestPost("https://api.shop.example/UserRight/GetList",
				paras, new Response.Listener<String>() {
					public void onResponse(String response) {
						Common.println(response);
						try {
							setData(new JSONObject(response));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
						mPullToRefreshListView.onRefreshComplete();
						refresh = false;
						Common.println("error:" + error.getMessage());
					}
				});

	}

	private void setData(JSONObject jsonObjectResponse) {
		int m = CheckCallback.checkHttpResult(mActivity, jsonObjectResponse);
		if (m == 1) {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			if (jsonObjectResponse.optJSONArray("d").length() > 0) {
				// The first page or a refresh replaces the list instead of appending to it.
				if (refresh || pi == 1) {
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
				// more pages remain when the total count exceeds what has been loaded
				if (jsonObjectResponse.optInt("c") > pi * ps) {
					// For example, with c=23, pi=2 and ps=10, 23 > 20 allows a third page; at
					// pi=3, 23 > 30 fails and paging stops.
					pageTurn = true;
				} else {
					pageTurn = false;
				}
				for (int i = 0; i < jsonObjectResponse.optJSONArray("d")
						.length(); i++) {
					list.add(jsonObjectResponse.optJSONArray("d").optJSONObject(
							i));
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// An empty page on first load or refresh clears the list and stops paging. An
				// empty later page changes neither the list nor pageTurn.
				if (refresh || pi == 1) {
					list.removeAll(list);
					pageTurn = false;
					mAdapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
				// The no-data message appears only for the first page.
				if(pi == 1){
					mLoadingView.setNoData("尚无权益列表");
				}
			}
		} else if (m == -1) {
			// Code -1 only ends the loading state and the refresh.
			mLoadingView.setShowLoading(false);
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		} else if (m == -2) {
			// Code -2 shows the server's message in the loading view.
			mLoadingView.setMessage(CheckCallback.getMessage(mActivity,
					jsonObjectResponse));
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With count rows, the footer's index equals the count; for example, with 10 rows the
		// footer is index 10. The next page starts once the footer is visible and scrolling goes
		// idle.
		int itemsLastIndex = mAdapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			if (pageTurn) {
				// pi advances before getList so that the request asks for the next page.
				pi++;
				getList();
				loading.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With 8 rows visible from index 3, the last visible index is 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A tap on the footer, at position list.size(), is ignored.
		if (arg2 >= list.size()) {
			return;
		}
		Intent i = new Intent(mActivity, MemberRightDetailActivity.class);
		String urid = list.get(arg2).optString("urid");
		i.putExtra("urid", urid);
		startActivity(i);
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	private void refresh() {
		this.refresh = true;
		// getList then posts pi=1, and setData replaces the list because refresh is true.
		pi = 1;
		getList();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
