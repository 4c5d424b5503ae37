/*
 * Shows a paged list of group-buy deals, five per page, and opens DetailsActivity_v2 with an
 * item's id when that item is tapped. Page 1 loads at start; the next page loads when scrolling
 * stops with the footer in view; pull-to-refresh reloads from page 1. isData marks a request in
 * flight: getDetailsList sets it and skips any call made while it is set, and setDetailsList
 * clears it. noMoreData stops paging once a page returns fewer than iPageSize items. Responses
 * arrive through getResult and are appended to mData, the list the adapter also uses.
 */
package com.garravio.brinotra.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsListActivity_v2 extends SNSFragmentActivity implements
		OnClickListener {
	// 初始化控件
	private LoadingView loadingpage;
	public ListView mList;
	private PullToRefreshListView groupon_detailslist_v2;
	private DetailsListAdapter_v2 mAdapter;
	/**
	 * The adapter is given this list; it is changed in place and then notifyDataSetChanged is
	 * called.
	 */
	private List<JSONObject> mData;
	public View listview_footer;
	public View listview_footer_loading;
	public View listview_footer_nodata;
	private View listview_footer_roundfooter;
	public View listview_header;
	private JSONArray arr;
	private JSONObject jsonObj;
	private int iPageIndex;
	private int iPageSize;
	/**
	 * True while a page request is in flight; it blocks new requests until setDetailsList runs.
	 */
	private boolean isData = false;
	private boolean noMoreData = false;
	/**
	 * Set by pull-to-refresh; it keeps the full-screen loading view hidden and makes the next
	 * response replace the data.
	 */
	private boolean isRefresh = false;

	// 初始化常量
	private final int DETAILSLIST = 1;

	private HeaderFragment headerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.groupon_detailslist_v2);
		initView();
		initDate();
		getHeaderFragment();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void getResult(Message msg) {
		Bundle bd = msg.getData();
		switch (msg.what) {
		case DETAILSLIST:
			setDetailsList(bd.getString("str"));
			break;
		}
	}

	private void initView() {

		groupon_detailslist_v2 = (PullToRefreshListView) findViewById(R.id.groupon_detailslist_v2);
		loadingpage = (LoadingView) findViewById(R.id.loadingpage);
		loadingpage.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry starts again from page 1 and clears the in-flight flag so the request is
				// sent.
				iPageIndex = 1;
				isData = false;
				getDetailsList();
			}
		});
		listview_footer = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		listview_footer_loading = listview_footer
				.findViewById(R.id.listview_footer_loadmoredata);
		listview_footer_nodata = listview_footer
				.findViewById(R.id.listview_footer_nomoredata);
		listview_footer_roundfooter = listview_footer
				.findViewById(R.id.listview_footer_roundfooter);
		listview_footer_roundfooter.setVisibility(View.GONE);

		mList = groupon_detailslist_v2.getRefreshableView();

		mData = new ArrayList<JSONObject>();
		mAdapter = new DetailsListAdapter_v2(this,
				R.layout.groupon_detailslist_item_v2, mData);

		// The footer is added before setAdapter, which older Android versions required, and with
		// isSelectable false.
		mList.addFooterView(listview_footer, null, false);

		mList.setAdapter(mAdapter);

		mList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// If the item's "id" cannot be read, the exception is swallowed and gid 0 is sent.
				int groupID = 0;
				try {
					groupID = mData.get(arg2).getInt("id");
				} catch (Exception e) {
				}
				Intent intent = new Intent(DetailsListActivity_v2.this,
						DetailsActivity_v2.class);
				intent.putExtra("gid", groupID);
				startActivity(intent);
			}
		});

		mList.setOnScrollListener(new OnScrollListener() {
			int visibleLastIndex = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastIndex equals the adapter's item count, one past its last item. With 5 items,
				// the next page is requested when scrolling stops with visibleLastIndex at 5.
				int itemsLastIndex = mAdapter.getCount() - 1;
				int lastIndex = itemsLastIndex + 1;
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {
					if (!noMoreData && !isData) {
						iPageIndex++;
						getDetailsList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Records the position of the last visible row for the idle check in
				// onScrollStateChanged.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

		groupon_detailslist_v2
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Clearing isData lets a refresh start even while a page load is still in
						// flight.
						isData = false;
						isRefresh = true;
						iPageIndex = 1;
						getDetailsList();
					}
				});
	}

	public void getHeaderFragment() {
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		if (headerFragment == null) {
			headerFragment = HeaderFragment.newInstance("团购");
		}
		ft.replace(R.id.groupon_detailslist_title_v2, headerFragment, "header");
		ft.commit();
	}

	public void initDate() {
		iPageIndex = 1;
		// A page of fewer than 5 items marks the end of the data.
		iPageSize = 5;
		getDetailsList();
	}

	public void getDetailsList() {
		if (!isData) {
			isData = true;
			// A page-1 load resets noMoreData so paging can resume after a refresh or retry.
			if (iPageIndex == 1) {
				if (!isRefresh) {
					loadingpage.setShowLoading(true);
				}
				noMoreData = false;
			}
			showFooterLoading(true);
			if (!isRefresh) {
				listview_footer_loading.setVisibility(View.VISIBLE);
			}

			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			list.add(new BasicNameValuePair("pi", iPageIndex + ""));
			list.add(new BasicNameValuePair("ps", iPageSize + ""));
			WebAPI.getInstance(this).postData(DETAILSLIST, handler,
					"https://api.shop-service.example/groupon/List", list);
		}
	}

	public void setDetailsList(String str) {
		// The flag is cleared before parsing, so a failed or unparsable response still lets the
		// next request run.
		isData = false;
		try {
			jsonObj = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(this, jsonObj);
			// The pull indicator is stopped whatever the result.
			groupon_detailslist_v2.onRefreshComplete();
			// A failure steps a later page back, so the next scroll asks for it again.
			if (m != 1) {
				if (iPageIndex > 1) {
					iPageIndex--;
				}
				listview_footer_loading.setVisibility(View.GONE);
			}
			if (m == 1) {
				arr = jsonObj.getJSONArray("d");
				// A refresh or a page-1 load replaces the list instead of appending to it.
				if (isRefresh || iPageIndex == 1) {
					isRefresh = false;
					mData.removeAll(mData);
					// toggling the stack mode scrolls the list back to the top
					if (!mList.isStackFromBottom()) {
						mList.setStackFromBottom(true);
					}
					mList.setStackFromBottom(false);
				}
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						mData.add(arr.getJSONObject(i));
					}

					mAdapter.notifyDataSetChanged();
				}
				// An empty page 1 shows the no-data message; any other success hides the loading
				// view.
				if (iPageIndex == 1 && arr.length() == 0) {
					loadingpage.setNoData("暂无团购数据");
				} else {
					loadingpage.setVisibility(View.GONE);
				}
				// For example, 3 items against a page size of 5 sets noMoreData.
				if (arr.length() < iPageSize) {
					noMoreData = true;
				}
				// An empty later page steps the index back, so it matches the last page that had
				// data.
				if (iPageIndex > 1 && arr.length() == 0) {
					iPageIndex--;
				}
				showFooterLoading(false);
			} else if (m == -1) {
				loadingpage.setShowLoading(false);
			} else {
				loadingpage.setMessage(CheckCallback.getMessage(DetailsListActivity_v2.this, jsonObj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The footer is always made visible. true shows its loading view, and false shows its
	 * no-more-data view, which happens after every successful page.
	 */
	public void showFooterLoading(boolean show) {
		listview_footer.setVisibility(View.VISIBLE);
		if (show) {
			listview_footer_loading.setVisibility(View.VISIBLE);
			listview_footer_nodata.setVisibility(View.GONE);
		} else {
			listview_footer_loading.setVisibility(View.GONE);
			listview_footer_nodata.setVisibility(View.VISIBLE);
		}
	}

}
