/*
 * Shows a paged list of comments for rid, requesting pageSize items per page from GetList_V2 and
 * appending each page to mData. getList posts a request for the current pageIndex, and the reply
 * arrives through handler at getResult, which passes it to dealResult. dealResult appends the
 * rows, marks the end of the list when a page comes back short, and switches the footer and
 * loading views. Stopping a scroll on the footer advances pageIndex, and page 1 always rebuilds
 * the array and adapter. The comment button opens CommentActivity, and a COMMENT result reloads
 * from page 1 and forwards that result to this screen's caller.
 */
package com.garravio.brinotra.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends HandlerActivity implements
		View.OnClickListener {

	/**
	 * getList always sends GET_COMMENTLIST; both codes are accepted in getResult.
	 */
	public final int GET_COMMENTLIST = 1;
	public final int GET_MOVIE_COMMENT_LIST = 2;

	public LinearLayout back;
	public LinearLayout share;

	public ListView listView;
	public JSONArray mData;
	public CommentListAdapter mAdapter;

	public View listview_footer;
	public View listview_footer_roundfooter;
	public View listview_footer_loading;
	public View listview_footer_nodata;

	/**
	 * These two flags gate scroll paging; loading stays true from each request until its reply is
	 * handled.
	 */
	public boolean noMoreData = false;
	private boolean loading;
	/**
	 * One-based page number sent as pi.
	 */
	public int pageIndex = 1;
	public int pageSize = 10;

	public int rid = 0;
	public String shopName;
	public int tag = 1;

	public LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_commentlist);
		Intent i = getIntent();
		// Both default to -1 when absent and are sent to the server unchanged.
		rid = i.getIntExtra("rid", -1);
		tag = i.getIntExtra("tag", -1);
		Common.println("rid:" + rid + ":tag:" + tag);
		this.shopName = i.getStringExtra("shopName");
		setupViews();
		getList();
	}

	/**
	 * The footer shows either the loading row or the no-more-data row, never both.
	 */
	public void showFooterLoading(boolean showLoading) {
		if (showLoading) {
			listview_footer_loading.setVisibility(View.VISIBLE);
			listview_footer_nodata.setVisibility(View.GONE);
		} else {
			listview_footer_loading.setVisibility(View.GONE);
			listview_footer_nodata.setVisibility(View.VISIBLE);
		}
	}

	public void setupViews() {
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry restarts from page 1, which clears any rows already shown.
				pageIndex = 1;
				getList();
			}
		});
		back = (LinearLayout) findViewById(R.id.new_back);
		share = (LinearLayout) findViewById(R.id.new_share);
		share.setVisibility(View.VISIBLE);

		ImageView rightImg = (ImageView) findViewById(R.id.right_img);
		rightImg.setVisibility(View.GONE);

		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("评论");

		TextView text = (TextView) findViewById(R.id.text);
		text.setText(this.shopName);

		// Listener
		share.setOnClickListener(this);
		back.setOnClickListener(this);

		LayoutInflater mInflater = LayoutInflater.from(this);
		listview_footer = mInflater.inflate(R.layout.listview_footer, null);

		listview_footer_roundfooter = listview_footer
				.findViewById(R.id.listview_footer_roundfooter);
		listview_footer_roundfooter.setVisibility(View.GONE);
		listview_footer_loading = listview_footer
				.findViewById(R.id.listview_footer_loadmoredata);

		listview_footer_nodata = listview_footer
				.findViewById(R.id.listview_footer_nomoredata);

		listView = (ListView) findViewById(R.id.commentlist_list);
		// Added as non-selectable, so the footer's position equals the adapter's item count.
		listView.addFooterView(listview_footer, null, false);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int visibleLastIndex = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastIndex is the footer's position, e.g. with 10 rows the footer is index 10, so
				// a page loads only when the scroll stops with the footer as the last visible row.
				int itemsLastIndex = mAdapter.getCount() - 1;
				int lastIndex = itemsLastIndex + 1;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {
					// The loading check stops a second request before the first reply arrives.
					if (noMoreData == false && !loading) {
						pageIndex++;
						getList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

	}

	public void getList() {
		// 如果是第一页，则清空list。
		if (pageIndex == 1) {
			noMoreData = false;
			// A new array and adapter replace the old ones, so a reload never appends to stale
			// rows.
			mData = new JSONArray();
			mAdapter = new CommentListAdapter(CommentListActivity.this,
					R.layout.common_commentlist_item, mData, listView);
			listView.setAdapter(mAdapter);
		}
		if (pageIndex == 1)
			mLoadingView.setShowLoading(true);
		// The footer spinner shows for every request, including page 1.
		listview_footer.setVisibility(View.VISIBLE);
		showFooterLoading(true);

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("pi", pageIndex + ""));
		params.add(new BasicNameValuePair("ps", pageSize + ""));
		params.add(new BasicNameValuePair("rid", rid + ""));
		params.add(new BasicNameValuePair("t", tag + ""));

		loading = true;
		WebAPI.getInstance(this).postData(GET_COMMENTLIST, handler,
				"https://api.shopapp.example/Comment/GetList_V2", params);
	}

	public void dealResult(String str) {
		// Cleared before parsing, so a bad reply still lets the next scroll retry.
		loading = false;
		try {
			JSONObject jObj = new JSONObject(str);
			int mStatus = jObj.getInt("m");
			listview_footer.setVisibility(View.GONE);
			if (mStatus == 1) {
				JSONArray listData = jObj.getJSONArray("d");
				if (listData.length() > 0) {
					for (int i = 0; i < listData.length(); i++) {
						mData.put(listData.get(i));
					}
					mAdapter.notifyDataSetChanged();
				}
				// A short page ends paging, e.g. 7 rows with pageSize 10 sets noMoreData and shows
				// the no-more-data footer.
				if (listData.length() < pageSize) {
					noMoreData = true;
					listview_footer.setVisibility(View.VISIBLE);
					showFooterLoading(false);
				}
				if (pageIndex == 1 && listData.length() == 0) {
					mLoadingView.setNoData();
				} else {
					mLoadingView.setVisibility(View.GONE);
				}
				// An empty later page rolls pageIndex back to the last page that had rows.
				if (pageIndex > 1 && listData.length() == 0) {
					pageIndex--;
				}
			} else {
				mLoadingView.setShowLoading(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();

		} else if (v.getId() == R.id.new_share) {
			Intent i = new Intent(this, CommentActivity.class);
			// The same rid is sent as both sid and fid; CommentActivity uses one of them according
			// to tag.
			i.putExtra("sid", rid);
			i.putExtra("fid", rid);
			i.putExtra("tag", tag);
			i.putExtra("shopName", shopName);
			startActivityForResult(i, CommentActivity.COMMENT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, since COMMENT is what CommentActivity
		// sets on success.
		switch (resultCode) {
		case CommentActivity.COMMENT:
			pageIndex = 1;
			getList();
			// Passes the change on so the screen that opened this list can refresh too.
			setResult(CommentActivity.COMMENT);
			break;
		}
	}

	@Override
	public void getResult(Message msg) {
		Bundle bd = msg.getData();
		switch (msg.what) {
		case GET_COMMENTLIST:
			dealResult(bd.getString("str"));
			break;
		// Handled the same as GET_COMMENTLIST, through the one dealResult.
		case GET_MOVIE_COMMENT_LIST:
			dealResult(bd.getString("str"));
			break;
		}
	}
}
