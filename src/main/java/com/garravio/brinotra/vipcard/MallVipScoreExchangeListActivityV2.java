/*
 * Shows a paged, pull-to-refresh list of gifts that can be exchanged for points, and opens the
 * detail screen of the tapped gift. getList posts the page number pi and page size ps. setData
 * either replaces the list (first page or refresh) or appends to it, and sets pageTurn when the
 * reported total c exceeds the rows loaded so far. Scrolling to the footer while idle moves pi on
 * and loads again. pageTurn is cleared first, so only one page request is in flight. refresh, pi
 * and pageTurn are shared by the scroll, refresh and response callbacks.
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.garravio.brinotra.util.Constant;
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
 * 积分兑换礼品列表
 * 
 */
public class MallVipScoreExchangeListActivityV2 extends Activity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	private Header mHeader;
	private LoadingView mLoadingView;

	private ListView mListView;
	private View listviewFooter;
	private View loading;
	private PullToRefreshListView mPullToRefreshListView;
	private TextView myScore;
	private List<JSONObject> list;
	private MallVipScoreExchangeAdapterV2 mAdapter;

	/**
	 * True from a pull-to-refresh until its response or error arrives. While true it hides the
	 * full-screen loader and makes the list be replaced.
	 */
	private boolean refresh = false;
	/**
	 * Written by onScroll and read by onScrollStateChanged.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Current page, starting at 1.
	 */
	private int pi = 1;
	private int ps = 10;
	/**
	 * Gates loading the next page. It is cleared before each page request and set again when the
	 * server reports more rows or a page request fails.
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
		mHeader.setHeaderText("积分兑换");

		// 当前积分 (会员卡页传入)
		myScore = (TextView) findViewById(R.id.my_score);
		String score = getIntent().getStringExtra("score");
		if (!TextUtils.isEmpty(score)) {
			myScore.setText("当前积分：" + score);
			myScore.setVisibility(View.VISIBLE);
		}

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
				getList();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added before setAdapter runs in onCreate, and is not selectable, so its
		// loading row sits after the last gift.
		mListView.addFooterView(listviewFooter, null, false);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mHeader.setLeftClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		// tag 0: 显示兑换所需积分
		mAdapter = new MallVipScoreExchangeAdapterV2(this, list, 0);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 获取商场可兑换礼品列表
	 */
	private void getList() {
		// Shows the full-screen loader only for the first load of page 1; refreshes and later
		// pages use their own indicators.
		if (pi == 1 && refresh == false) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pi", pi + "");
		params.put("ps", ps + "");
		WebAPI.getInstance(this).requestPost(Constant.GET_MALL_GIFT_LIST, params,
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
						if (refresh) {
							mPullToRefreshListView.onRefreshComplete();
							refresh = false;
						}
						mLoadingView.setShowLoading(false);
						// A failed later page hides the footer and turns paging back on, so
						// another scroll to the end can request again.
						if (pi > 1) {
							loading.setVisibility(View.GONE);
							pageTurn = true;
						}
						Common.println("error:" + error.getMessage());
					}
				});
	}

	private void setData(JSONObject jsonObject) {
		// Only result 1 counts as success; any other value takes the failure branch.
		int result = CheckCallback.checkHttpResult(this, jsonObject);
		if (result == 1) {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			if (refresh) {
				mPullToRefreshListView.onRefreshComplete();
			}
			// An empty page after the first leaves the list as it is and pageTurn false, so paging
			// stops.
			if (jsonObject.optJSONArray("d") != null && jsonObject.optJSONArray("d").length() > 0) {
				if (refresh || pi == 1) {
					list.clear();
					refresh = false;
				}
				// 判断是否存在下一页
				pageTurn = jsonObject.optInt("c") > pi * ps;
				for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
					list.add(jsonObject.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			} else if (pi == 1) {
				refresh = false;
				list.clear();
				mAdapter.notifyDataSetChanged();
				mLoadingView.setNoData("暂时没有可兑换的礼品");
			}
		} else {
			if (refresh) {
				mPullToRefreshListView.onRefreshComplete();
				refresh = false;
			}
			// 失败: 首页显示重新加载, 翻页失败退回上一页
			if (pi == 1) {
				mLoadingView.setShowLoading(false);
			} else {
				loading.setVisibility(View.GONE);
				// Steps back a page so the next scroll retries the same page.
				pi--;
				pageTurn = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits one position past the last data row, so a load starts only when the
		// footer is the last visible item.
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && pageTurn) {
			pageTurn = false;
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible position, counting the footer.
		this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表可能带有下拉头, 以适配器中的数据为准
		Object item = parent.getItemAtPosition(position);
		// Positions with no JSON data behind them are ignored.
		if (!(item instanceof JSONObject)) {
			return;
		}
		Intent intent = new Intent(this, MallVipGiftExchangeDetailsActivityV2.class);
		intent.putExtra("gid", ((JSONObject) item).optString("gid"));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Resetting pi to 1 makes setData clear the list before adding the fresh first page.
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
