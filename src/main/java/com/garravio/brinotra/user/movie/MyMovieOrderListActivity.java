/*
 * Shows the user's movie orders as a list that grows page by page. getMyOrderList posts the page
 * number and size through WebAPI with the activity's handler. The reply comes back to getResult as
 * message GET_MYORDER, and getMyOrderResult appends it to mData and refreshes the adapter. A
 * scroll listener asks for the next page when scrolling stops on the footer, until noMoreData is
 * set. Tapping a row branches on its status "s". A result from OrderDetailsActivity marks the
 * matching order's status as -1 in place. The back button and the back key both finish, and add
 * CLOSE_ALL when tag is not 1.
 */
package com.garravio.brinotra.user.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.movie.MovieListActivity;
import com.garravio.brinotra.movie.OrderDetailsActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMovieOrderListActivity extends HandlerActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	private List<JSONObject> mData;
	private MyMovieOrderListAdapter mAdapter;
	private final int GET_MYORDER = 1;
	/**
	 * pageIndex is 1-based and always names the last page requested or loaded; pageSize is 10.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Set once a page returns fewer than pageSize rows; it then stops the scroll listener from
	 * requesting more.
	 */
	private boolean noMoreData;
	private View listview_footer;
	public View listview_footer_loading;
	public View listview_footer_nodata;
	private LoadingView mLoadingView;
	private int tag;
	/**
	 * sid and fid are read from the intent but only logged here.
	 */
	private int sid = -1;
	private LinearLayout back;
	private TextView text;
	private int fid = -1;

	@Override
	public void getResult(Message msg) {
		Bundle bd = msg.getData();
		switch (msg.what) {
		case GET_MYORDER:
			getMyOrderResult(bd.getString("str"));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_myorderlist);
		tag = getIntent().getIntExtra("tag", 1);
		sid = getIntent().getIntExtra("sid", -1);
		fid = getIntent().getIntExtra("fid", -1);
		Common.println("MyMovieOrderListActivity:" + sid + ":fid:" + fid);
		setupViews();
		getMyOrderList();
		setOnClickListener();
	}

	protected void setupViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		text = (TextView) findViewById(R.id.text);
		text.setText("电影订单");
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mListView = (ListView) findViewById(R.id.list);
		listview_footer = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		listview_footer_loading = listview_footer.findViewById(R.id.listview_footer_loadmoredata);
		listview_footer_nodata = listview_footer.findViewById(R.id.listview_footer_nomoredata);
		mData = new ArrayList<JSONObject>();
		mListView.addFooterView(listview_footer, null, false);
		mAdapter = new MyMovieOrderListAdapter(this, mData, R.layout.movie_myorderlist_item);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int visibleLastIndex = 0; // 最后的可视项索引

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
				// lastIndex equals mAdapter.getCount(), the position right after the data rows,
				// where the footer sits. With 10 orders the footer is position 10, so a load fires
				// when scrolling stops with position 10 visible last.
				int lastIndex = itemsLastIndex + 1;
				if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
					if (!noMoreData) {
						pageIndex = pageIndex + 1;

						getMyOrderList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	private void setOnClickListener() {
		mListView.setOnItemClickListener(this);
		back.setOnClickListener(this);
	}

	public void getMyOrderList() {
		// The full-page spinner shows only for the first page; later pages show only the footer's
		// loading view.
		if (pageIndex == 1) {
			mLoadingView.setShowLoading(true);
		}
		showFooterLoading(true);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Clamps pageIndex to at least 1, so a value rolled back to 0 still requests page 1.
		if (pageIndex <= 1) {
			pageIndex = 1;
		}
		params.add(new BasicNameValuePair("pi", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(pageSize)));
		WebAPI.getInstance(this).postData(GET_MYORDER, handler, "https://api.shop.example/movie/GetMyOrder", params);
	}

	public void getMyOrderResult(String result) {
		showFooterLoading(false);
		try {
			JSONObject jObj = new JSONObject(result);
			int m = CheckCallback.checkHttpResult(this, jObj);
			// A failed page rolls pageIndex back, so the next scroll retries the same page.
			if (m != 1 && pageIndex > 1) {
				pageIndex = pageIndex - 1;
			}
			if (m == 1) {
				JSONArray arr = jObj.optJSONArray("d");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						mData.add(arr.getJSONObject(i));
					}
					mAdapter.notifyDataSetChanged();
				}
				// A short or missing page ends paging and steps pageIndex back. For example, page
				// 2 returning 4 rows sets noMoreData and leaves pageIndex 1; a first page of 3
				// rows leaves it 0.
				if (arr == null || pageSize > arr.length()) {
					noMoreData = true;
					pageIndex = pageIndex - 1;
				}
				// The empty-state message depends on all loaded rows, not just this page, so a
				// short later page still keeps the list visible.
				if (mData.isEmpty()) {
					mLoadingView.setNoData("没有电影订单");
				} else {
					mLoadingView.setVisibility(View.GONE);
				}
			} else if (m == -1) {
				mLoadingView.setShowLoading(false);
			} else if (m == -2) {
				mLoadingView.setMessage(CheckCallback.getMessage(this, jObj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showFooterLoading(boolean show) {
		// The footer is always visible; after any response it switches from the loading view to
		// the no-more-data view.
		listview_footer.setVisibility(View.VISIBLE);
		if (show) {
			listview_footer_loading.setVisibility(View.VISIBLE);
			listview_footer_nodata.setVisibility(View.GONE);
		} else {
			listview_footer_loading.setVisibility(View.GONE);
			listview_footer_nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Common.println("MyMovieOrderListActivity:resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first order whose "oid" matches is changed. Setting "s" to -1 makes a later tap
		// on it take the -1 branch in onItemClick.
		if (resultCode == OrderDetailsActivity.UNLOCK_SEAT && data != null) {
			String oid = data.getStringExtra("oid");
			for (int i = 0; i < mData.size(); i++) {
				JSONObject jsonObject = mData.get(i);
				if (oid.equals(jsonObject.optString("oid"))) {
					try {
						jsonObject.put("s", -1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The click position is used directly as the index into mData; the footer was added as not
		// selectable.
		JSONObject model = mData.get(arg2);
		Common.println("model:" + model);
		String oid = model.optString("oid");
		int status = model.optInt("s");
		int t = model.optInt("t");
		switch (status) {
		case -1:
			Toast.makeText(this, "您的订单已经取消！", Toast.LENGTH_SHORT).show();
			break;
		case -2:
			Toast.makeText(this, "您的订单已经超时！", Toast.LENGTH_SHORT).show();
			break;
		// Only status 1 opens details for a result, using UNLOCK_SEAT as the request code that
		// onActivityResult checks. Statuses 2 and 3 open tickets unless "t" is -2, and any other
		// status does nothing.
		case 1:
			Intent intent = new Intent();
			intent.setClass(this, OrderDetailsActivity.class);
			intent.putExtra("oid", oid);
			intent.putExtra("type", 2);
			intent.putExtra("sid", model.optInt("sid"));
			intent.putExtra("time", model.optString("st"));
			startActivityForResult(intent, OrderDetailsActivity.UNLOCK_SEAT);
			break;
		case 2:
			if (t != -2) {
				intent = new Intent();
				intent.setClass(this, MyMovieTicketsActivity.class);
				intent.putExtra("oid", oid);
				intent.putExtra("my", 1);
				startActivity(intent);
			}
			break;
		case 3:
			if (t != -2) {
				intent = new Intent();
				intent.setClass(this, MyMovieTicketsActivity.class);
				intent.putExtra("my", 1);
				intent.putExtra("oid", oid);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			// With tag 1 the activity just finishes; any other tag also returns CLOSE_ALL to the
			// caller.
			if (tag == 1) {
				finish();
			} else {
				setResult(MovieListActivity.CLOSE_ALL);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Mirrors the back button's tag logic, and the key event is still passed on to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tag == 1) {
				finish();
			} else {
				setResult(MovieListActivity.CLOSE_ALL);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
