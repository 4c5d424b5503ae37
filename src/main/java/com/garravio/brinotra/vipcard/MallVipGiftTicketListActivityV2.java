/*
 * Lists the user's gift coupons ten per page and opens the detail screen with the tapped coupon's
 * "cid". getList posts the current page number, and setData merges the result into the list that
 * the adapter shows in coupon-date mode (tag 1). Scrolling to rest on the footer row loads the
 * next page when pageTurn and isUpData allow it. Pull-to-refresh resets pi to 1 and sets refresh,
 * so the next successful page replaces the list. isUpData blocks a second page request while one
 * is pending.
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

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

/**
 * 礼品券列表界面
 * 
 */
public class MallVipGiftTicketListActivityV2 extends Activity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	private Header mHeader;
	private LoadingView mLoadingView;

	private ListView mListView;
	private View listviewFooter;
	private View loading;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Shared by reference with the adapter; it is changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private List<JSONObject> list;
	private MallVipScoreExchangeAdapterV2 mAdapter;

	/**
	 * Set by a pull-to-refresh so the next result replaces the list and ends the refresh
	 * animation.
	 */
	private boolean refresh = false;
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Page number, starting at 1; ps is the page size sent with it.
	 */
	private int pi = 1;
	private int ps = 10;
	/**
	 * False while a next-page request is pending; reset in both callbacks so scrolling can ask
	 * again.
	 */
	private boolean isUpData = true;
	/**
	 * True when the server's total count exceeds the rows requested so far.
	 */
	private boolean pageTurn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_score_detail_query_v2);
		getViews();
		setAdapter();
		getList();
	}

	private void getViews() {

		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("礼品券");

		// The footer's round part stays hidden; only its load-more row is toggled, visible while a
		// next page is loading.
		listviewFooter = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MallVipGiftTicketListActivityV2.this.getList();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is not selectable, but it still counts as a list position, which
		// onScrollStateChanged relies on.
		mListView.addFooterView(listviewFooter, null, false);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mHeader.setLeftClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new MallVipScoreExchangeAdapterV2(this, list, 1);
		mListView.setAdapter(mAdapter);
	}

	private void getList() {
		// The full-page loading view is shown only for a first load, not for a pull-to-refresh,
		// which has its own indicator.
		if (pi == 1 && refresh == false) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pi", pi + "");
		params.put("ps", ps + "");
		String url = "https://api.brinotra.cn/V2/Gift/CouponList";
		WebAPI.getInstance(this).requestPost(url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						isUpData = true;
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
						isUpData = true;
						// A failed request hides both loaders and ends a running refresh, but pi
						// has already been advanced for a next page.
						mLoadingView.setShowLoading(false);
						loading.setVisibility(View.GONE);
						if (refresh) {
							mPullToRefreshListView.onRefreshComplete();
							refresh = false;
						}
						Common.println("error:" + error.getMessage());
					}
				});
	}

	private void setData(JSONObject jsonObject) {
		int result = CheckCallback.checkHttpResult(this, jsonObject);
		if (result == 1) {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			if (jsonObject.optJSONArray("d").length() > 0) {
				// A first page or a refresh replaces the old rows instead of appending to them.
				if (refresh || pi == 1) {
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
				// 判断是否存在下一页
				if (jsonObject.optInt("c") > pi * ps) {
					// Example: with c = 25 and ps = 10, page 2 gives 25 > 20 so more pages follow;
					// page 3 gives 25 > 30, false, so loading stops.
					pageTurn = true;
				} else {
					pageTurn = false;
				}
				for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
					list.add(jsonObject.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			} else if (pi == 1) {
				if (refresh) {
					list.removeAll(list);
					pageTurn = false;
					mAdapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
				mLoadingView.setNoData("暂时没有礼品券");
			}
		} else if (result == -1) {
			// Result -1 only stops the loading state.
			mLoadingView.setShowLoading(false);
		} else if (result == -2) {
			// code msg
			mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		// Example: with 10 rows, the footer sits at index 10, so a next page loads only when the
		// list comes to rest with the footer as the last visible row.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && pageTurn && isUpData) {
			isUpData = false;
			// The page number is advanced before the request is sent, so getList asks for the next
			// page.
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, footer included, read later by onScrollStateChanged.
		this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MallVipGiftTicketDetailActivityV2.class);
		// The position indexes the list directly; the detail screen is given the row's "cid".
		intent.putExtra("cid", list.get(position).optString("cid"));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * Sets refresh first, so setData knows to replace the list and end the refresh animation.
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
