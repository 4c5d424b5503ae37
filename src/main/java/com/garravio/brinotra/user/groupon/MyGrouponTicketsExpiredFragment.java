/*
 * Lists expired group-buy coupons one page at a time. onActivityCreated adds a footer to the list,
 * creates the adapter over mList and requests page 1 with "t" set to 2. setData appends each reply
 * to mList, and paging stops once mList holds as many entries as the reply's total "c". When
 * scrolling stops with the footer as the last visible row, onScrollStateChanged requests the next
 * page. Tapping an entry opens a coupon screen through the host activity with request code
 * EXPIRED_REFUND.
 */
package com.garravio.brinotra.user.groupon;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购券已过期
 */
public class MyGrouponTicketsExpiredFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private View view, listviewFooter, loading;
	private ListView mListView;
	private Activity mActivity;
	private List<JSONObject> mList;
	private MyGrouponTicketsListAdapter mAdapter;
	/**
	 * Position of the last visible row; onScroll writes it and onScrollStateChanged reads it.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Page index sent as "pi", starting at 1; ps is the page size sent as "ps".
	 */
	private int pi = 1;
	private int ps = 10;
	/**
	 * Cleared once every entry has been loaded, which blocks further page requests.
	 */
	private boolean isUpData = true;
	private LoadingView mLoadingView;
	/**
	 * Request code for opening a coupon. Because the host activity starts the screen, the result
	 * is delivered to that activity's onActivityResult and not to this fragment.
	 */
	public static final int EXPIRED_REFUND = 2000;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		getViews();
		setAdapter();
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_groupon_tickets_list, container,
				false);
		return view;
	}

	private void getViews() {
		listviewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);
		mListView = (ListView) view.findViewById(R.id.list);
		// Added as a non-selectable footer, so it sits at position mAdapter.getCount() and never
		// reaches onItemClick.
		mListView.addFooterView(listviewFooter, null, false);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getData();
			}
		});
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void setAdapter() {
		mList = new ArrayList<JSONObject>();
		mAdapter = new MyGrouponTicketsListAdapter(mActivity, mList, 2);
		mListView.setAdapter(mAdapter);
	}

	private void setData(String str) {
		try {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			JSONObject jsonObject = new JSONObject(str);
			if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
				// Entries are appended, not replaced, so pages pile up in mList, which the adapter
				// reads directly.
				if (jsonObject.optJSONArray("d").length() > 0) {
					for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
						mList.add(jsonObject.optJSONArray("d").getJSONObject(i));
					}
					// Example: with c = 23 and ps = 10, the sizes after each page are 10, 20 and
					// 23; only the third equals c, so no fourth page is requested.
					if (mList.size() == jsonObject.optInt("c")) {
						isUpData = false;
					}
				} else {
					// An empty "d" array puts the loading view into its no-data state.
					mLoadingView.setNoData("没有此类订单");
				}
			} else {
				mLoadingView.setMessage(CheckCallback
						.getMessage(mActivity, jsonObject));
			}
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getData() {
		// Only the first page covers the screen with the loading view; later pages show the
		// footer's spinner instead.
		if (pi == 1) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "2");
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		WebAPI.getInstance(mActivity).requestPost(
				"https://api.coupon-service.example/Groupon/CouponList", map,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						setData(response);
						Common.println(response);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
					}
				});
	}

	public void onItemClick(AdapterView<?> parent, View itemView,
			int position, long id) {
		JSONObject jsonObject = mList.get(position);
		int gt = jsonObject.optInt("gt");
		Intent intent = null;
		// A "gt" of 1 opens the combination screen and 2 opens the single-coupon screen, both by
		// "cid"; any other value does nothing.
		if (gt == 1) {
			intent = new Intent(mActivity, MyGroupCombinationActivity.class);
			intent.putExtra("cid", jsonObject.optInt("cid"));
		} else if (gt == 2) {
			intent = new Intent(mActivity, MyGrouponTicketsActivity.class);
			intent.putExtra("cid", jsonObject.optInt("cid"));
		}
		if (intent != null) {
			mActivity.startActivityForResult(intent, EXPIRED_REFUND);
		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1;
		// One past the last item is the footer's position. Example: with 10 items the footer is at
		// 10; if rows 3 to 10 are showing, visibleLastIndex is 3 + 8 - 1 = 10, and page 2 is
		// requested once scrolling stops.
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && isUpData) {
			pi++;
			getData();
			loading.setVisibility(View.VISIBLE);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
