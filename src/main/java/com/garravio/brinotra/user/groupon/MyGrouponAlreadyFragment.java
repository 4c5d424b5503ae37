/*
 * Shows a paged list of group-buy orders of type t=2. WebAPI.postData sends the request, and the
 * response reaches getResult through the handler under GET_CUSTOMERS_LIST. The fields pi, refresh,
 * isLoadingMore and isLastPage coordinate three paths: the first load, pull-to-refresh, and
 * loading more when the list is scrolled to its footer. onActivityCreated runs getViews, then
 * setAdapter, then getList, because the request and its response use mLoadingView, the footer and
 * list.
 */
package com.garravio.brinotra.user.groupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerFragment;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase.OnRefreshListener;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGrouponAlreadyFragment extends HandlerFragment implements
		OnScrollListener, OnItemClickListener, OnRefreshListener {

	private View view;
	// 列表项
	private ListView mListView;
	// 适配器
	private MyGrouponAdapter mAdapter;
	// 放置集合
	private List<JSONObject> list;
	private Activity mActivity;
	private View loading;
	private LoadingView mLoadingView;
	private View listviewFooter;
	/**
	 * The message code the handler uses to route the order-list response into getResult.
	 */
	private final int GET_CUSTOMERS_LIST = 0;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Set by pull-to-refresh so the next successful page replaces the list instead of appending.
	 */
	private boolean refresh = false;
	// 滑动当前项
	private int visibleLastIndex = 0;
	// 页码
	private int pi = 1;
	// 页长
	private int ps = 10;
	/**
	 * Blocks a second page request while one is pending; any response for this message clears it.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Set only when a page comes back empty. With 20 orders and ps 10, pages 1 and 2 are full, and
	 * one more request for page 3 returns nothing before loading stops.
	 */
	private boolean isLastPage = false;

	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		case GET_CUSTOMERS_LIST:
			isLoadingMore = false;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(msg.getData().getString("str"));
				int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
				if (m == 1) {
					mLoadingView.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
					if (jsonObject.optJSONArray("d").length() > 0) {
						// Page 1 or a refresh empties the list before adding, and later pages
						// append, so page 2 adds ten more rows to the first ten.
						if (refresh || pi == 1) {
							list.removeAll(list);
							mPullToRefreshListView.onRefreshComplete();
							refresh = false;
						}
						for (int i = 0; i < jsonObject.optJSONArray("d")
								.length(); i++) {
							list.add(jsonObject.optJSONArray("d")
									.getJSONObject(i));
						}
						mAdapter.notifyDataSetChanged();
					} else {
						// The no-data message appears only when the very first page is empty; an
						// empty later page just ends paging.
						if (pi == 1) {
							mLoadingView.setNoData("没有此类订单");
						}
						isLastPage = true;
						mPullToRefreshListView.onRefreshComplete();
					}
				} else if (m == -1) {
					// A result of -1 stops the spinner and the pull-to-refresh without showing a
					// server message.
					mLoadingView.setShowLoading(false);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				} else {
					mLoadingView.setMessage(CheckCallback.getMessage(mActivity,
							jsonObject));
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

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

	/**
	 * 用于初始化控件
	 */
	private void getViews() {
		listviewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		// The round footer is hidden, leaving only the load-more indicator, which is shown while a
		// next page is fetched.
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);

		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Added as non-selectable, so tapping the footer does not reach onItemClick.
		mListView.addFooterView(listviewFooter, null, false);// 加底部

		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new MyGrouponAdapter(mActivity, list, 2, null);
		mListView.setAdapter(mAdapter);
	}

	private void getList() {
		// The full-page spinner appears only on the initial first page, not on pull-to-refresh or
		// later pages.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("pi", pi + ""));// 页码
		list.add(new BasicNameValuePair("ps", ps + ""));// 页长
		list.add(new BasicNameValuePair("t", "2"));
		WebAPI.getInstance(mActivity).postData(GET_CUSTOMERS_LIST, handler,
				"https://api.shop.example/Groupon/OrderList", list);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		// The footer counts as one extra position. With 10 orders the last data index is 9, so
		// loading starts when position 10 is the last visible item and scrolling has stopped.
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !isLoadingMore
				&& !isLastPage) {
			isLoadingMore = true;
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Records the last visible position so onScrollStateChanged can tell when the footer has
		// come into view.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onRefresh() {
		refresh = true;
		// A refresh reopens paging and goes back to page 1; getList then skips the full-page
		// spinner because refresh is true.
		isLastPage = false;
		pi = 1;
		getList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject jsonObject = list.get(position);
		int gid = jsonObject.optInt("gid");
		int oid = jsonObject.optInt("oid");
		// Only orders with a positive gid and oid open the details screen; a missing key gives 0,
		// and the tap is ignored.
		if (gid > 0 && oid > 0) {
			Intent intent = new Intent(mActivity,
					MyGrouponDetailsActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("oid", oid);
			mActivity.startActivity(intent);
		}
	}
}
