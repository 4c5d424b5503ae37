/*
 * Lists sale products a page at a time. getList posts page index pi and size ps. setData appends
 * the page, replacing the list on page 1 or a pull-to-refresh, and decides whether more pages
 * exist. Scrolling onto the footer increments pi and loads the next page, and a failed load steps
 * pi back. loadingData keeps one request in flight and blocks scroll loads and pull-to-refresh
 * meanwhile. Tapping a product opens SaleDetailsActivityV2 with its pid. The adapter reads this
 * activity's list directly.
 */
package com.garravio.brinotra.sale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特卖商品列表：分页加载，下拉刷新，点击进入商品详情
 */
public class SaleListActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

	private Header mHeader;
	private LoadingView mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View listviewFooter, loading, noMore;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private SaleListAdapter mAdapter;
	/**
	 * pi is the 1-based page index, and ps is the fixed page size of 10.
	 */
	private int pi = 1, ps = 10;
	/**
	 * Index of the last visible row, updated on every onScroll.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Set by pull-to-refresh so the next successful answer replaces the list without showing the
	 * full-screen loading panel.
	 */
	private boolean refresh = false;
	private boolean loadingData = false;
	/**
	 * Recomputed from each successful answer. While true, scrolling to the footer requests
	 * nothing.
	 */
	private boolean noMoreData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_list);
		getViews();
		getList();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("特卖");
		mHeader.setLeftClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying from the failed panel starts again at page 1.
				pi = 1;
				getList();
			}
		});
		// The footer holds the loading and no-more indicators, and its round footer stays hidden.
		listviewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		noMore = listviewFooter.findViewById(R.id.listview_footer_nomoredata);
		loading.setVisibility(View.GONE);
		noMore.setVisibility(View.GONE);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(listviewFooter, null, false);
		mAdapter = new SaleListAdapter(this, list);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	/**
	 * 获取商品列表
	 */
	private void getList() {
		// Only one request runs at a time, and a second call while one is pending returns at once.
		if (loadingData) {
			return;
		}
		loadingData = true;
		// The full-screen loading panel appears only for a first page that was not started by
		// pull-to-refresh, which shows its own indicator.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", pi + "");
		map.put("ps", ps + "");
		WebAPI.getInstance(this).requestPost(Constant.GET_SALE_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					setData(new JSONObject(response));
				} catch (JSONException e) {
					loadFailed();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadFailed();
			}
		});
	}

	/** A failed or unreadable answer: a later page steps back, the first shows the failed panel. */
	private void loadFailed() {
		loadingData = false;
		mPullToRefreshListView.onRefreshComplete();
		loading.setVisibility(View.GONE);
		// A failed later page is stepped back, so after page 3 fails pi returns to 2 and the next
		// scroll asks for page 3 again.
		if (pi > 1) {
			pi--;
		} else {
			mLoadingView.setShowLoading(false);
		}
	}

	private void setData(JSONObject jsonObject) {
		// Every answer clears the in-flight flag, the pull indicator and the footer spinner before
		// its result is checked.
		loadingData = false;
		mPullToRefreshListView.onRefreshComplete();
		loading.setVisibility(View.GONE);
		int m = CheckCallback.checkHttpResult(this, jsonObject);
		if (m == 1) {
			JSONArray arr = jsonObject.optJSONArray("d");
			// Page 1 or a refresh clears the list before appending, so reloaded items are not
			// duplicated.
			if (refresh || pi == 1) {
				list.clear();
				refresh = false;
			}
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					list.add(arr.optJSONObject(i));
				}
			}
			mAdapter.notifyDataSetChanged();
			// 不足一页说明已到最后
			noMoreData = arr == null || arr.length() < ps;
			// With ps 10, a page of 7 items sets noMoreData. The no-more footer shows only when
			// the list holds something.
			noMore.setVisibility(noMoreData && !list.isEmpty() ? View.VISIBLE : View.GONE);
			// An empty first page shows the no-data message instead of an empty list.
			if (pi == 1 && list.isEmpty()) {
				mLoadingView.setNoData("暂无特卖商品");
			} else {
				mLoadingView.setVisibility(View.GONE);
			}
		} else if (m == -1) {
			// A non-success answer steps back a later page, the same way loadFailed does.
			if (pi > 1) {
				pi--;
			}
			mLoadingView.setShowLoading(false);
		} else {
			if (pi > 1) {
				pi--;
			}
			mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With no header rows the footer sits at index list.size(). For example, with 10 items, a
		// first visible index of 4 and 7 visible rows gives 10, so stopping there loads page 2.
		int lastIndex = mAdapter.getCount();// 底部加载项的位置
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !loadingData && !noMoreData) {
			// pi is raised before the request. loadFailed and setData lower it again if the page
			// fails.
			pi++;
			loading.setVisibility(View.VISIBLE);
			getList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside the list, such as the footer, are ignored.
		if (position < 0 || position >= list.size()) {
			return;
		}
		Intent intent = new Intent(this, SaleDetailsActivityV2.class);
		intent.putExtra("pid", list.get(position).optInt("pid"));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// A pull during another load is closed at once without a new request.
		if (loadingData) {
			mPullToRefreshListView.onRefreshComplete();
			return;
		}
		refresh = true;
		pi = 1;
		getList();
	}

	/**
	 * 商品列表适配器
	 */
	static class SaleListAdapter extends BaseAdapter {
		private Context context;
		private List<JSONObject> list;
		private LayoutInflater inflater;
		private ImageLoader loader;

		SaleListAdapter(Context context, List<JSONObject> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
			loader = DownImage.getInstance(context).getImageLoader();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view that has no holder tag is inflated afresh rather than cast.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sale_list_item, null);
				holder.img = (NetworkImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject jsonObject = list.get(position);
			holder.name.setText(jsonObject.optString("n"));
			// The price is shown as raw text, unlike the detail screen, which trims it with
			// subZeroAndDot.
			holder.price.setText("￥" + jsonObject.optString("up"));
			String op = jsonObject.optString("op");
			if (op.length() == 0 || "null".equals(op)) {
				holder.oldPrice.setVisibility(View.GONE);
			} else {
				holder.oldPrice.setVisibility(View.VISIBLE);
				holder.oldPrice.setText("￥" + op);
				holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			// The sold count shows only when positive, so bc 25 displays 已售25件.
			int bc = jsonObject.optInt("bc");
			if (bc > 0) {
				holder.number.setVisibility(View.VISIBLE);
				holder.number.setText(String.format("已售%s件", bc));
			} else {
				holder.number.setVisibility(View.GONE);
			}
			String imgURL = jsonObject.optString("p");
			if (imgURL.length() == 0 || "null".equals(imgURL)) {
				holder.img.setDefaultImageResId(R.drawable.ic_brinotra_head);
				holder.img.setImageUrl(null, loader);
			} else {
				// Thumbnails are requested at a fixed 120 by 75.
				DownImage.getInstance(context).batchDownloadImg(loader, holder.img, imgURL, 120, 75);
			}
			return convertView;
		}

		class ViewHolder {
			NetworkImageView img;
			TextView name, price, oldPrice, number;
		}
	}
}
