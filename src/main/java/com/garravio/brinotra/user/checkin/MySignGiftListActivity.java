/*
 * Shows the gift coupon list page by page in a pull-to-refresh ListView and opens a coupon's
 * detail screen on tap. getList posts the page number pi and the size ps. The reply goes to
 * setData, which replaces the list on the first page or on a refresh, appends otherwise, and then
 * sets pageTurn from the server's total count. Scrolling to the footer while pageTurn holds raises
 * pi and loads the next page, and a pull resets pi to 1 with refresh set. The refresh, pi and
 * pageTurn fields are shared by these callbacks, so each reply or error path clears refresh and
 * ends the pull animation.
 */
package com.garravio.brinotra.user.checkin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到礼品券列表界面
 *
 */
public class MySignGiftListActivity extends Activity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	private Header mHeader;
	private LoadingView mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View loading;
	private List<JSONObject> list;
	private MySignGiftAdapter mAdapter;

	/**
	 * True only while a pull-to-refresh request is in flight. It makes setData replace the list
	 * and end the pull animation.
	 */
	private boolean refresh = false;
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * 1-based page index sent as "pi"; ps is the page size sent as "ps".
	 */
	private int pi = 1;
	private int ps = 10;
	/**
	 * Recomputed from the server count after each page, and cleared before a next-page request so
	 * that scrolling cannot fire a second one meanwhile.
	 */
	private boolean pageTurn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_score_detail_query_v2);
		getViews();
		// The adapter is given this same list object, so setData only changes its contents and
		// then calls notifyDataSetChanged.
		list = new ArrayList<JSONObject>();
		mAdapter = new MySignGiftAdapter(this, list);
		mListView.setAdapter(mAdapter);
		getList();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("签到礼品券");
		mHeader.setRightVisibility(false);
		mHeader.setLeftClickListener(this);

		// The footer holds the load-more indicator. It is added as a non-selectable row and stays
		// hidden until a next-page request starts.
		View listviewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		loading.setVisibility(View.GONE);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(listviewFooter, null, false);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void getList() {
		// The full-page loader shows only for a first page loaded without a pull. A pull has its
		// own header indicator, and later pages use the footer.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pi", pi + "");
		params.put("ps", ps + "");
		WebAPI.getInstance(this).requestPost("https://api.shop-platform.example/ActivityGiftCoupon/GetList", params,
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
						Common.println("error:" + error.getMessage());
						loading.setVisibility(View.GONE);
						// Undoes the page increment made in onScrollStateChanged, so pi names the
						// last page actually loaded.
						if (pi > 1) {
							pi--;
						}
						if (refresh) {
							refresh = false;
							mPullToRefreshListView.onRefreshComplete();
						}
						mLoadingView.setShowLoading(false);
					}
				});
	}

	private void setData(JSONObject jsonObject) {
		loading.setVisibility(View.GONE);
		int result = CheckCallback.checkHttpResult(this, jsonObject);
		if (result == 1) {
			mLoadingView.setVisibility(View.GONE);
			// 第一页或下拉刷新时替换列表
			if (refresh || pi == 1) {
				list.clear();
				if (refresh) {
					refresh = false;
					mPullToRefreshListView.onRefreshComplete();
				}
			}
			// Every row of "d" is appended, and a missing "d" counts as zero rows. pageTurn then
			// compares the total "c" with the rows requested so far. With c = 25 and ps = 10, it
			// stays true after pages 1 and 2 (25 > 10, 25 > 20) and turns false after page 3 (25 >
			// 30 fails).
			JSONArray d = jsonObject.optJSONArray("d");
			int count = d == null ? 0 : d.length();
			for (int i = 0; i < count; i++) {
				list.add(d.optJSONObject(i));
			}
			// 判断是否存在下一页
			pageTurn = jsonObject.optInt("c") > pi * ps;
			mAdapter.notifyDataSetChanged();
			// An empty list here means the first page or a refresh came back with no rows.
			if (list.isEmpty()) {
				mLoadingView.setNoData("暂时没有签到礼品券");
			}
		} else {
			if (refresh) {
				refresh = false;
				mPullToRefreshListView.onRefreshComplete();
			}
			mLoadingView.setShowLoading(false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With no header rows, the footer sits at position getCount(). The load starts once the
		// footer is the last visible item, the list is idle and another page exists.
		int lastIndex = mAdapter.getCount(); // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && pageTurn) {
			pageTurn = false;
			pi++;
			loading.setVisibility(View.VISIBLE);
			getList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position of the last visible item, footer included, kept for onScrollStateChanged.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores taps outside the data rows, such as on the footer.
		if (position < 0 || position >= list.size()) {
			return;
		}
		Intent intent = new Intent(this, MySignGiftDetailActivity.class);
		intent.putExtra("cid", list.get(position).optString("cid"));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Setting refresh before getList makes the reply clear the old rows and keeps the
		// full-page loader hidden.
		refresh = true;
		pi = 1;
		getList();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
