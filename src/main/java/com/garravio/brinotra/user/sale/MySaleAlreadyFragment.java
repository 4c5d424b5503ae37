/*
 * Pages through the user's paid sale orders and opens an order's details on tap. getList posts
 * page number pi, page size ps and the type from getType, and setData merges the reply into the
 * list that backs the adapter. loadingData blocks overlapping requests, refresh marks a pull
 * reload that must clear the list, and noMoreData stops paging after a short page. Scrolling to
 * the footer increments pi and loads the next page; a failed page request rolls pi back.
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
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特卖订单：已付款（t = 2），分页加载，点击进入订单详情
 */
public class MySaleAlreadyFragment extends Fragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	private View listviewFooter, loading, view;
	private LoadingView mLoadingView;
	private Activity mActivity;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private List<JSONObject> list;
	private MySaleAdapter mAdapter;
	private boolean refresh = false;
	private boolean loadingData = false;
	private boolean noMoreData = false;
	private int visibleLastIndex = 0;
	private int pi = 1, ps = 10;

	/**
	 * 订单类型：2 已付款，3 历史订单
	 */
	protected int getType() {
		return 2;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_sale_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		getViews();
		// Created after getViews, which needs the footer and list view, and before the adapter
		// that holds it by reference.
		list = new ArrayList<JSONObject>();
		mAdapter = new MySaleAdapter(mActivity, list, getType());
		mListView.setAdapter(mAdapter);
		getList();
	}

	private void getViews() {
		listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		listviewFooter.findViewById(R.id.listview_footer_nomoredata).setVisibility(View.GONE);
		loading = listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		loading.setVisibility(View.GONE);

		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// 底部不可点击，点击事件只落在订单行上
		mListView.addFooterView(listviewFooter, null, false);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setData(JSONObject jsonObject) {
		loadingData = false;
		mPullToRefreshListView.onRefreshComplete();
		loading.setVisibility(View.GONE);
		int result = CheckCallback.checkHttpResult(mActivity, jsonObject);
		if (result == 1) {
			JSONArray arr = jsonObject.optJSONArray("d");
			// A pull refresh or the first page replaces the current rows; later pages append to
			// them.
			if (refresh || pi == 1) {
				list.clear();
				refresh = false;
			}
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					list.add(arr.optJSONObject(i));
				}
			}
			mAdapter.notifyDataSetChanged();
			// A page with fewer than ps items ends paging. With ps = 10, a reply of 7 orders sets
			// noMoreData, while exactly 10 allows another request that may come back empty.
			noMoreData = arr == null || arr.length() < ps;
			// Only an empty first page shows the no-data message; an empty later page just stops
			// paging.
			if (pi == 1 && list.isEmpty()) {
				mLoadingView.setNoData("没有此类订单");
			} else {
				mLoadingView.setVisibility(View.GONE);
			}
		} else if (result == -1) {
			mLoadingView.setShowLoading(false);
		} else {
			mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
		}
	}

	private void getList() {
		loadingData = true;
		// The full-page spinner appears only for the initial load, not for pull refreshes or later
		// pages.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", pi + "");
		map.put("ps", ps + "");
		map.put("t", getType() + "");
		WebAPI.getInstance(mActivity).requestPost(Constant.SALE_GET_MY_ORDER, map, new Response.Listener<String>() {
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
				loadingData = false;
				mPullToRefreshListView.onRefreshComplete();
				loading.setVisibility(View.GONE);
				// 翻页失败时退回原页码，下次滑到底部重新请求
				if (pi > 1) {
					pi--;
				} else {
					mLoadingView.setShowLoading(false);
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits right after the last order, so its position equals the item count: with
		// 10 orders it is index 10.
		int lastIndex = mAdapter.getCount();// 底部加载项的位置
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !loadingData && !noMoreData) {
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the bottom-most visible row, read later when scrolling settles.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= list.size()) {
			return;
		}
		int oid = list.get(position).optInt("oid");
		// Orders without a positive oid do not open details.
		if (oid > 0) {
			Intent intent = new Intent(mActivity, MySaleDetailsActivity.class);
			intent.putExtra("oid", oid);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		refresh = true;
		pi = 1;
		getList();
	}
}
