/*
 * Shows a member's points screen: a tab pair that switches between a paged list and a detail view,
 * plus a date label that opens a picker. onCreate binds views and listeners, creates an empty list
 * and adapter, then calls getList. getList posts to the points service, and setData checks the
 * reply, appends the "d" array to the shared list and uses the count "c" to decide whether more
 * pages exist. Scrolling to the footer while idle advances pi and fetches again, and
 * pull-to-refresh resets pi to 1. Picking a date starts MallVipMallListActivityV2 with that date
 * instead of reloading this list.
 */
package com.garravio.brinotra.vipcard.wfj;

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
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipTotalScoreQureyListActivityV2 extends Activity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener, View.OnClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	private Header mHeader;
	private ListView mListView;
	private MallVipTotalListAdapterV2 mAdapter;
	private LoadingView mLoadingView;
	/**
	 * Set by refresh() and cleared when a reply or error arrives; while true, getList skips the
	 * full-page loading view and the reply handlers finish the pull-to-refresh animation.
	 */
	private boolean refresh = false;
	private TextView total_score_query, detail_score_query, query_data;
	private View list_layout, detail_view;
	/**
	 * Tab keys passed to setView, which compares them case-insensitively.
	 */
	private String total = "total", detail = "detail";
	private View listviewFooter;
	private View loading;
	// 日历
	private Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	private DatePickerUtil dateUtil;
	/**
	 * Field initializer, so it runs when the activity object is built, before onCreate.
	 */
	String bd = getTime(1);
	private List<JSONObject> list;
	/**
	 * Adapter position of the last row on screen, written by onScroll and read by
	 * onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	private int pi = 1;// 第几页
	private int ps = 10;// 每页条数
	private boolean isUpData = true;
	/**
	 * Currently shown query date; mMonth is 1-based when set by setDataNow.
	 */
	private int mYear, mMonth, mDay;

	// 是否有下一页
	private boolean pageTurn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_score_query_v2);

		dateUtil = new DatePickerUtil(this);

		// getViews must run first: setAdapter uses mListView, which getViews assigns.
		getViews();
		setAdapter(-1);
		getList();
	}

	/** find控件 */
	private void getViews() {

		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("积分查询");
		// 设置footerview
		listviewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		// Only the load-more part of the footer is used; it stays hidden until a next page is
		// requested.
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		total_score_query = (TextView) findViewById(R.id.total_score_query);
		detail_score_query = (TextView) findViewById(R.id.detail_score_query);
		query_data = (TextView) findViewById(R.id.query_data);
		detail_view = findViewById(R.id.detail_view);
		list_layout = findViewById(R.id.list_layout);

		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries with the current pi, so a failed first load fetches page 1 again.
				getList();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added before setAdapter runs, which older ListView versions require.
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mHeader.setLeftClickListener(this);
		total_score_query.setOnClickListener(this);
		detail_score_query.setOnClickListener(this);
		query_data.setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		setDataNow();
	}

	/** 设置adapter */
	private void setAdapter(int oid) {
		// The adapter holds this same list object, so rows appended in setData appear after
		// notifyDataSetChanged.
		list = new ArrayList<JSONObject>();
		mAdapter = new MallVipTotalListAdapterV2(MallVipTotalScoreQureyListActivityV2.this, list, 0);
		mListView.setAdapter(mAdapter);
	}

	// 设置不同标签显示不同的内容
	public void setView(String tabId) {
		if (tabId.equalsIgnoreCase(total)) {
			list_layout.setVisibility(View.VISIBLE);
			detail_view.setVisibility(View.GONE);
			setTextInfo(R.id.total_score_query);
		} else if (tabId.equalsIgnoreCase(detail)) {
			list_layout.setVisibility(View.GONE);
			detail_view.setVisibility(View.VISIBLE);
			setTextInfo(R.id.detail_score_query);
		}
	}

	// 设置按钮样式
	private void setTextInfo(int id) {
		if (id == R.id.total_score_query) {
			total_score_query.setTextColor(getResources().getColor(R.color.white_text));
			total_score_query.setBackgroundResource(R.drawable.ic_red_left_radius);
			detail_score_query.setTextColor(getResources().getColor(R.color.red_text));
			detail_score_query.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
		}

		if (id == R.id.detail_score_query) {
			total_score_query.setTextColor(getResources().getColor(R.color.red_text));
			total_score_query.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
			detail_score_query.setTextColor(getResources().getColor(R.color.white_text));
			detail_score_query.setBackgroundResource(R.drawable.ic_red_right_radius);
		}
	}

	/** 获取i个月前的日期 */
	private String getTime(int i) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String[] item = (sdf.format(date)).split("-");
		int m, y, d;
		String time;

		y = Integer.parseInt(item[0]);
		m = Integer.parseInt(item[1]);
		d = Integer.parseInt(item[2]);

		if (m - i <= 0) {
			m = m + 12 - i;
			y = y - 1;
		} else {
			m = m - i;
		}
		if (m < 10) {
			time = y + "-0" + m + "-" + d;
		} else {
			time = y + "-" + m + "-" + d;
		}
		return time;
	}

	/** 请求积分列表 */
	private void getList() {
		// The full-page loading view appears only for the first page of a normal load, not for
		// pull-to-refresh or later pages.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();

		// Posts an empty parameter map; a reply that is not valid JSON is only logged, and the
		// loading state is left as it is.
		WebAPI.getInstance(MallVipTotalScoreQureyListActivityV2.this).requestPost("https://vipapi.example/QueryYearPoint", map, new Response.Listener<String>() {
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
				mLoadingView.setShowLoading(false);
				loading.setVisibility(View.GONE);
				if (refresh) {
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				} else if (pi > 1) {
					pageTurn = true;
				}
				Common.println("error:" + error.getMessage());
			}
		});
	}

	private void setData(JSONObject d) {
		// Only result 1 is handled as data; -1 just hides the loading view, and -2 shows the
		// message that CheckCallback extracts from the reply.
		int m = CheckCallback.checkHttpResult(MallVipTotalScoreQureyListActivityV2.this, d);
		if (refresh) {
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		}
		if (m == 1) {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);

			if (d.optJSONArray("d").length() > 0) {
				// refresh was already reset above, so at this point the list is cleared only when
				// pi == 1, which refresh() also sets.
				if (refresh || pi == 1) {
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}

				// 判断是否有下一页(服务器返回值c>ps*pi有下一页)
				if (d.optInt("c") > pi * ps) {
					pageTurn = true;
				} else {
					pageTurn = false;
				}

				for (int i = 0; i < d.optJSONArray("d").length(); i++) {
					list.add(d.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// An empty page after the first leaves the list and pageTurn as they were.
				if (pi == 1) {
					mLoadingView.setNoData("没有积分记录");
				}
			}
		} else if (m == -1) {
			mLoadingView.setShowLoading(false);
		} else if (m == -2) {
			mLoadingView.setMessage(CheckCallback.getMessage(MallVipTotalScoreQureyListActivityV2.this, d));
		}
	}

	// 请求翻页
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 10 rows, data positions run 0–9 and the footer sits at 10, so paging starts only
		// when the footer is the last visible position.
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			if (pageTurn) {
				// Cleared before the request so further idle events cannot start a second request
				// for the same page; setData or the error handler sets it again.
				pageTurn = false;
				pi++;
				getList();
				loading.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	/** 刷新数据 */
	private void refresh() {
		// Resetting pi to 1 makes setData replace the list instead of appending to it.
		refresh = true;
		pi = 1;
		getList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 设置为今天 */
	private void setDataNow() {
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;// 月份从0开始，需要+1
		mDay = c.get(Calendar.DAY_OF_MONTH);
		query_data.setText(mYear + "年" + mMonth + "月" + mDay + "日");
	}

	@Override
	public void onClick(View v) {
		// Each id is tested separately; only one can match a given view.
		if (v.getId() == R.id.new_back) {
			finish();
		}

		if (v.getId() == R.id.total_score_query) {
			setView(total);
		}

		if (v.getId() == R.id.detail_score_query) {
			setView(detail);
		}
		if (v.getId() == R.id.query_data) {
			showDateDialog();
		}
	}

	/**
	 * Writes the picked values into the label and into an "et" string without zero padding, then
	 * opens the mall list with that date; this screen's list is not reloaded.
	 */
	DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {
		@Override
		public void onDateTimeChanged(int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;
			query_data.setText(mYear + "年" + mMonth + "月" + mDay + "日");
			String et = mYear + "-" + mMonth + "-" + mDay;
			Intent intent = new Intent(MallVipTotalScoreQureyListActivityV2.this, MallVipMallListActivityV2.class);
			intent.putExtra("et", et);
			startActivity(intent);
		}
    };
    
	/**显示日期选择框*/
	private void showDateDialog() {
		// Opens the picker at the date currently shown.
		dateUtil.shareDialog(mYear, mMonth, mDay);
		dateUtil.setOnDateChangedListener(onDateChangedListener);
	}
}
