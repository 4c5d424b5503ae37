/*
 * Shows a paged, pull-to-refresh list of coupon records fetched by POST from the CouponList
 * endpoint, ten per page. getList sends the current page number, setData adds the returned "d"
 * array to the list the adapter shares and redraws it, and scrolling to the footer asks for the
 * next page. The refresh flag, the page index pi and the isUpData end-of-data flag are shared by
 * the request, response and scroll paths, and refresh() resets all three to reload from page 1.
 * getViews must run before setAdapter and the first getList, since both use the views it finds.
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

public class MySaleTicketsWaitFragment extends Fragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	private View listviewFooter, view;
	private LoadingView mLoadingView;
	private Activity mActivity;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Backing rows shared by reference with the adapter; they are changed in place and followed by
	 * notifyDataSetChanged, so this list must not be replaced after setAdapter.
	 */
	private List<JSONObject> list;
	private MySaleTicketsAdapter mAdapter;
	private final int GET_CUSTOMERS_LIST = 0x0;
	private View loading;
	/**
	 * True from a pull-to-refresh until its response or error arrives; it keeps the full-screen
	 * loading view hidden for that request.
	 */
	private boolean refresh=false;
	private int payOid;
	/**
	 * Adapter position of the last visible row, kept current by onScroll and read when scrolling
	 * stops.
	 */
	private int visibleLastIndex = 0;
	/**
	 * pi is the 1-based page index sent to the server, ps the page size.
	 */
	private int pi = 1, ps = 10;
	/**
	 * Cleared once the list holds as many rows as the server's "c" count, which stops further page
	 * loads until refresh() sets it again.
	 */
	private boolean  isUpData=true;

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
		// The footer is not selectable and holds the load-more spinner shown while a next page is
		// fetched.
		mListView.addFooterView(listviewFooter, null, false);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new MySaleTicketsAdapter(mActivity, list,1);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * The list is emptied before a first-page request; later pages are added to it.
	 */
	private void getList() {
		// Page 1 starts from an empty list so a reload does not add to old rows.
		if (pi == 1) { list.clear(); mAdapter.notifyDataSetChanged(); }
		// A pull-to-refresh already shows its own indicator, so the full-screen loader is used
		// only for a first load that is not a pull.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "1");
		map.put("pi", pi + "");
		map.put("ps", ps + "");
		WebAPI.getInstance(mActivity).requestPost("https://api.shop.example/Product/CouponList", map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				setData(response);
				Common.println(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every progress indicator is turned off and the pull state ends, so the user can
				// retry through the load-fail listener or another pull.
				mLoadingView.setShowLoading(false);
				loading.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
				refresh = false;
				Common.println("error:" + error.getMessage());
			}
		});
	}

	private void setData(String response) {
		try {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			JSONObject jsonObject = new JSONObject(response);
			// A result of 1 means success; any other result shows the message CheckCallback
			// extracts from the response.
			if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
				if (jsonObject.optJSONArray("d").length() > 0) {

						if (refresh) {
							list.remove(list);
							mPullToRefreshListView.onRefreshComplete();
							refresh = false;
						}
						// Rows from "d" are added in server order after those already loaded.
						for (int i = 0; i < jsonObject.optJSONArray("d")
								.length(); i++) {
							list.add(jsonObject.optJSONArray("d").getJSONObject(
									i));
						}
					
				} else {
					mLoadingView.setNoData();
					mPullToRefreshListView.onRefreshComplete();
				}
				// For example, with "c" 23 and ps 10, pages 1 to 3 bring the list to 23 rows,
				// which matches "c" and stops paging.
				if (list.size()== jsonObject.optInt("c")){
					isUpData=false;				
				}
			} else {
				mLoadingView.setMessage(CheckCallback.getMessage(mActivity,
						jsonObject));
				mPullToRefreshListView.onRefreshComplete();
				refresh = false;
			}
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastIndex equals the adapter count, the position just past the final data row, where the
		// footer sits; for example, with 10 rows the next page is requested when row 10 is the
		// last visible one and the list is idle.
		int itemsLastIndex = mAdapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			if(isUpData){
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject jsonObject = list.get(position);

		Intent intent = new Intent(mActivity, MySaleTicketsActivity.class);

		int cid=jsonObject.optInt("cid");
			intent.putExtra("cid",cid);

		// Request code 1000; a result code of 1000 coming back from the detail screen triggers a
		// reload in onActivityResult.
		startActivityForResult(intent, 1000);
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	private void refresh() {
		refresh = true;
		isUpData = true;
		pi = 1;
		getList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; 1000 is passed on to the host activity before reloading
		// from page 1.
		if (1000 == resultCode) {
			mActivity.setResult(1000);
			refresh();
		}
	}
}
