/*
 * Builds a pull-to-refresh list backed by paged POST requests, and feeds the JSON items it gets
 * back into a list and adapter that the caller supplies. The constructor inflates the layout and
 * wires the listeners; the caller must then call the public getView once, which sets the adapter
 * and starts loading page 1. getData sends the current page, then appends each object of the
 * response's "d" array to the shared list and reports it through IPullToRefreshListener. A pull
 * resets paging to page 1. Scrolling to the footer while idle loads the next page, until the list
 * reaches the total the server gave in "c".
 */
package com.garravio.brinotra.widget.pull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PullToRefresh implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener,
		AdapterView.OnItemClickListener {
	private Context context;
	private String url;
	/**
	 * Page index and page size, sent as "pi" and "ps"; pi starts at 1 and grows by one for each
	 * load-more.
	 */
	private int pi = 1;
	private int ps = 10;

	private Map<String, String> map;
	private LoadingView mLoadingView;
	private BaseAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private ArrayList<JSONObject> mArrayList;
	private View footer;
	private ListView mListView;
	/**
	 * isRefresh marks a pull in progress, isLoaded means every result is in the list, and
	 * isLoadingMore stops a second page request while one is pending.
	 */
	private boolean isRefresh = false;
	private boolean isLoaded = false;
	private boolean isLoadingMore = false;
	private LayoutInflater mInflater;
	/**
	 * Adapter position of the last visible row, kept current by onScroll and read in
	 * onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	private View nodata;
	private View view;
	private View loading;
	private IDataListener dataListener;

	public interface IPullToRefreshListener {
		public void onDataLoaded(JSONObject json,
				ArrayList<JSONObject> mArrayList);

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id);
	}

	public void setDataListener(IDataListener dataListener) {
		this.dataListener = dataListener;
	}

	public interface IDataListener {
		public void onIsNoData(boolean flag);
	}

	private IPullToRefreshListener pullToRefresh;

	public PullToRefresh(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		getView();
	}

	/**
	 * The footer is added before setAdapter runs in the public getView; the full-page loading view
	 * retries getData when its failure state is tapped.
	 */
	private void getView() {
		footer = mInflater.inflate(R.layout.listview_footer, null);
		nodata = footer.findViewById(R.id.listview_footer_nodata);

		View roundFooter = footer.findViewById(R.id.listview_footer_roundfooter);
		roundFooter.setVisibility(View.GONE);
		loading = (LinearLayout) footer
				.findViewById(R.id.listview_footer_loadmoredata);

		view = mInflater.inflate(R.layout.pull_to_refresh, null);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.refresh_list);

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(footer);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	/**
	 * The map is kept and written to: every request puts "pi" and "ps" into it. The list is
	 * cleared and refilled here, so the caller's adapter should read from this same list.
	 */
	public View getView(String url, Map<String, String> map,
			ArrayList<JSONObject> list, BaseAdapter mAdapter,
			IPullToRefreshListener pullToRefresh) {
		
		this.mArrayList = list;
		this.mAdapter = mAdapter;
		this.url = url;
		this.map = map;
		this.pullToRefresh = pullToRefresh;
		setAdapter();
		getData();
		return view;
	}

	private void setAdapter() {
		mListView.setAdapter(mAdapter);
	}

	private void getData() {
		// Only the first page of a normal load covers the list with the loading view; a pull
		// instead restarts from page 1.
		if (pi == 1 && !isRefresh) {
			mLoadingView.setShowLoading(true);
		} else if (isRefresh) {
			pi = 1;
		}
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		WebAPI.getInstance(context).requestPost(url, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println("加载完毕:" + response);
						mLoadingView.setVisibility(View.GONE);
						loading.setVisibility(View.GONE);
						isLoadingMore = false;
						// On a pull, the old rows are cleared only once the new response arrives,
						// so they stay on screen while the request runs.
						if (isRefresh) {
							isLoaded = false;
							isRefresh = false;
							nodata.setVisibility(View.GONE);
							mArrayList.removeAll(mArrayList);
							mAdapter.notifyDataSetChanged();
							mPullToRefreshListView.onRefreshComplete();
						}
						try {
							JSONObject jsonObject = new JSONObject(response);

							if (jsonObject.optJSONArray("d").length() > 0) {
								if(dataListener!=null)
									dataListener.onIsNoData(true);
								for (int i = 0; i < jsonObject.optJSONArray("d")
										.length(); i++) {
									mArrayList.add(jsonObject
											.optJSONArray("d").optJSONObject(i));
								}
								mAdapter.notifyDataSetChanged();
								pullToRefresh.onDataLoaded(jsonObject,
										mArrayList);
								// Paging stops once the list holds "c" items. For example, with
								// c=23 and ps=10, page 3 brings the size to 23, so isLoaded is set
								// and the "no more" footer shows because pi is 3; on page 1 the
								// footer stays hidden.
								if (mArrayList.size() >= jsonObject
										.optInt("c")) {
									isLoaded = true;
									if (pi > 1) {
										nodata.setVisibility(View.VISIBLE);
									}
								}
							} else {
								Common.println("pi:::"+pi);
								// An empty answer shows the no-data state only on page 1; an empty
								// later page changes nothing.
								if (pi == 1) {
									if(dataListener!=null)
										dataListener.onIsNoData(false);
									mLoadingView.setNoData();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error!=null){
							Common.println(error.getMessage()+"");
							if(error.networkResponse!=null){
								Common.println(error.networkResponse.statusCode+"");
							}
						}
						// On failure, the spinners are hidden and a pending pull is closed;
						// isRefresh stays set, so the next getData restarts from page 1.
						mLoadingView.setShowLoading(false);
						loading.setVisibility(View.GONE);
						isLoadingMore = false;
						if (isRefresh) {
							mPullToRefreshListView.onRefreshComplete();
						}

					}
				});
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		getData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With no header rows, the footer sits at the position equal to the item count. For
		// example, with 10 items the footer is position 10, so when it is the last visible row and
		// scrolling stops, page pi+1 is requested.
		int itemsLastIndex = mArrayList.size() - 1;
		int lastIndex = itemsLastIndex + 1;   
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !isLoaded && !isLoadingMore) {

			isLoadingMore = true;
			pi++;
			getData();
			loading.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with rows 4 to 10 shown, firstVisibleItem is 4 and visibleItemCount is 7,
		// so the value is 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The footer (loading / no more) is not an item of the list.
		if (position < mArrayList.size())
			pullToRefresh.onItemClick(parent, view, position, id);
	}
}
