/*
 * Lists the user's seat bookings page by page and lets each row either start a new booking or
 * cancel its booking. getData posts the page index pi and the page size ps to GetBookList and
 * appends the results to list, which backs the adapter. Pull-to-refresh resets pi to 1 and sets
 * refresh, so the next successful load replaces the rows. When scrolling stops at the footer, pi
 * is incremented and the next page is fetched. Successful cancels go through modifyOrderStatus to
 * drop the row locally, whether they happen here or come back from the details screen through
 * onActivityResult.
 */
package com.garravio.brinotra.user.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.food.FoodScheduledActivity;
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

public class MyFoodScheduledListActivity extends BaseActivity implements
		OnClickListener, OnScrollListener,
		PullToRefreshBase.OnRefreshListener {

	/**
	 * Backing list shared with the adapter; it is changed in place and followed by
	 * notifyDataSetChanged, so it must remain the same instance.
	 */
	private List<JSONObject> list;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private MyFoodScheduledListAdapter mAdapter;
	private Header mHeader;

	/**
	 * listviewFooter is appended to the list view; loading is its load-more section, shown only
	 * while a next page is being fetched.
	 */
	private View listviewFooter, loading;
	/**
	 * True from onRefresh until the response or error that completes the pull gesture.
	 */
	private boolean refresh = false;

	/**
	 * Adapter position of the last visible row, updated on every onScroll and read when scrolling
	 * stops.
	 */
	private int visibleLastIndex = 0;
	/**
	 * pi is the 1-based page index and ps the page size, both posted with each request.
	 */
	private int pi = 1, ps = 10;

	private LoadingView mLoadingView;

	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_food_scheduled_list);

		getViews();
		setOnClickListener();
		setAdapter();
		getData();

	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("我的订座单");

		listviewFooter = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);

		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();

			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added here, before setAdapter runs in onCreate; older ListView versions
		// reject addFooterView once an adapter is set.
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);

	}

	private void setOnClickListener() {

		mHeader.setLeftClickListener(this);

	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		// Each row click carries a JSON string as the view's tag, and its "tag" field chooses the
		// action.
		mAdapter = new MyFoodScheduledListAdapter(this, list,
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (v.getTag() != null) {
							try {
								JSONObject jsonObject = new JSONObject(v
										.getTag().toString());

								int tag = jsonObject.optInt("tag");
								Common.println("tag:" + tag);
								// 0 opens the booking screen for the row's shop and closes this
								// list; any other value cancels the booking named by the row's
								// "bid".
								if (tag == 0) {
									Intent intent = new Intent(
											MyFoodScheduledListActivity.this,
											FoodScheduledActivity.class);
									int sid = jsonObject.optInt("sid");
									intent.putExtra("sid", sid);
									startActivity(intent);
									finish();
								} else {
									int bid = jsonObject.optInt("bid");
									cancel(bid);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				});

		mListView.setAdapter(mAdapter);
	}

	/**
	 * Sends the same cancel request as the details screen, but on success this screen updates its
	 * list in place instead of finishing.
	 */
	private void cancel(final int bid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("bid", bid + "");

		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, "处理中", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.progressDialogDismiss();
				WebAPI.getInstance(MyFoodScheduledListActivity.this)
						.cancelAllByTag("https://api.dining.example/V2/Food/CancelBook");
			}
		});

		WebAPI.getInstance(this).requestPost("https://api.dining.example/V2/Food/CancelBook", map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dialog.progressDialogDismiss();
						Common.println("response:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);

							int result = CheckCallback.checkHttpResult(
									MyFoodScheduledListActivity.this,
									jsonObject);

							if (result == 1) {
								modifyOrderStatus(bid);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null)
							Common.println("statusCode:"
									+ error.networkResponse.statusCode);
						dialog.progressDialogDismiss();

					}
				});
	}

	/**
	 * Removes rows whose "bid" matches, shows the no-data message once the list is empty, then
	 * refreshes the adapter.
	 */
	private void modifyOrderStatus(int bid) {
		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = list.get(i);

			if (jsonObject.optInt("bid") == bid) {
				list.remove(jsonObject);
			}
		}

		if (list.size() == 0) {
			mLoadingView.setNoData("没有此类订单");
		}
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Serves the first load, retry, pull-to-refresh and paging. The full-screen loader shows only
	 * for the first page of a normal load, because refresh and paging have their own indicators.
	 */
	private void getData() {
		if (pi == 1 && refresh == false) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", pi + "");
		map.put("ps", ps + "");

		WebAPI.getInstance(this).requestPost("https://api.dining.example/V2/Food/GetBookList", map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println("response:" + response);

						mLoadingView.setVisibility(View.GONE);
						try {
							JSONObject jsonObject = new JSONObject(response);

							int result = CheckCallback.checkHttpResult(
									MyFoodScheduledListActivity.this,
									jsonObject);

							if (result == 1) {

								loading.setVisibility(View.GONE);
								// An empty page leaves the existing rows untouched; only an empty
								// first page shows the no-data message.
								if (jsonObject.optJSONArray("d").length() > 0) {
									// Rows are cleared only after fresh data arrives, so a refresh
									// that returns nothing keeps the old rows. Example: after
									// three pages (30 rows), a pull refresh returning 10 rows
									// clears all 30 and adds the 10.
									if (refresh || pi == 1) {
										list.removeAll(list);
										mPullToRefreshListView
												.onRefreshComplete();
										refresh = false;
									}
									for (int i = 0; i < jsonObject.optJSONArray(
											"d").length(); i++) {
										list.add(jsonObject
												.optJSONArray("d").getJSONObject(
														i));
									}
									mAdapter.notifyDataSetChanged();
								} else {
									if (pi == 1) {
										mLoadingView.setNoData("没有此类订单");
									}
								}

							} else if (result == -2) {
								mLoadingView.setMessage(CheckCallback.getMessage(
										MyFoodScheduledListActivity.this, jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Completes the pull gesture when the branch above did not, as with an
						// empty page, another check result or a parse error.
						if (refresh) {
							mPullToRefreshListView.onRefreshComplete();
							refresh = false;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						mLoadingView.setShowLoading(false);
						// The pull gesture is completed on network failure too, so the refresh
						// indicator does not stay shown.
						if (refresh) {
							mPullToRefreshListView.onRefreshComplete();
							refresh = false;
						}
					}
				}
		);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.new_back) {// 返回
			finish();
		}
	}

	@Override
	public void onRefresh() {
		// Setting refresh before getData suppresses the full-screen loader and makes the next
		// success replace the rows.
		refresh = true;
		pi = 1;
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("onActivityResult:resultCode:" + resultCode);

		if (data != null) {
			// Handles only the details screen's cancel result code; a missing or -1 bid is
			// ignored.
			if (resultCode == MyFoodScheduledDetailsActivity.SCHEDULED_DETAILS) {
				int bid = data.getIntExtra("bid", -1);
				Common.println("onActivityResult:bid:" + bid);
				if (bid != -1) {
					modifyOrderStatus(bid);
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 10 rows at positions 0–9, the footer sits at 10, so lastIndex is 10 and
		// the next page loads when scrolling stops with position 10 visible last.
		int itemsLastIndex = mAdapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;// 加上底部的loading
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			// 滚动到底部时加载下一页
			pi++;
			getData();
			loading.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Example: first visible position 5 with 6 visible items gives 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
