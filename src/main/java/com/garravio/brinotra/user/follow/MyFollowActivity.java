/*
 * Lists the shops the user follows, page by page, in a pull-to-refresh ListView. A tap opens the
 * shop's details, and a confirmed long press unfollows it. getList posts pi and ps, and setData
 * either replaces or appends rows in the shared list, then sets pageTurn from the server's total.
 * onScrollStateChanged loads the next page when the footer comes into view. delete removes one
 * entry after the server confirms it, and it sets RESET_FOLLOW_NUMBER as the result so the caller
 * learns the count changed. FollowAdapter renders straight from the activity's list field.
 */
package com.garravio.brinotra.user.follow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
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
 * 我的关注列表：点击进入商户详情，长按取消关注
 *
 */
public class MyFollowActivity extends Activity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener,
		View.OnClickListener {

	/** 取消关注后返回的resultCode，关注数需要刷新 */
	public static final int RESET_FOLLOW_NUMBER = 800;

	private LoadingView mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View loading;
	private List<JSONObject> list;
	private FollowAdapter mAdapter;

	/**
	 * True only while a pull-to-refresh request is in flight. setData and the error listener both
	 * reset it and end the pull animation.
	 */
	private boolean refresh = false;
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * 1-based page index sent as "pi"; ps is the page size sent as "ps".
	 */
	private int pi = 1;
	private int ps = 10;
	/**
	 * Set after each successful page and cleared before a next-page request, so only one such
	 * request runs at a time.
	 */
	private boolean pageTurn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_follow_list);
		getViews();
		list = new ArrayList<JSONObject>();
		// FollowAdapter reads the activity's list field directly, so list must be assigned before
		// the adapter is attached.
		mAdapter = new FollowAdapter(this);
		mListView.setAdapter(mAdapter);
		getList();
	}

	private void getViews() {
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("我的关注");
		header.setRightVisibility(false);
		header.setLeftClickListener(this);

		// The footer's load-more indicator stays hidden until a next-page request starts, and it
		// is added as a non-selectable row.
		View listviewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		loading.setVisibility(View.GONE);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(listviewFooter, null, false);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void getList() {
		// The full-page loader is shown only for a first page loaded without a pull; the other
		// cases use the pull header or the footer.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pi", pi + "");
		params.put("ps", ps + "");
		WebAPI.getInstance(this).requestPost("https://api.shopping-app.example/Favorite/GetList", params,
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
						Common.println("error:" + error.getMessage());
						loading.setVisibility(View.GONE);
						// Undoes the page increment from onScrollStateChanged, so pi names the
						// last page actually loaded.
						if (pi > 1) {
							pi--;
						}
						if (refresh) {
							refresh = false;
							mPullToRefreshListView.onRefreshComplete();
						}
						mLoadingView.setShowLoading(false);
					}
				});
	}

	private void setData(JSONObject jsonObject) {
		loading.setVisibility(View.GONE);
		int result = CheckCallback.checkHttpResult(this, jsonObject);
		if (result == 1) {
			mLoadingView.setVisibility(View.GONE);
			// The first page or a refresh replaces the rows, and later pages append to them.
			if (refresh || pi == 1) {
				list.clear();
				if (refresh) {
					refresh = false;
					mPullToRefreshListView.onRefreshComplete();
				}
			}
			// A missing "d" counts as zero rows. pageTurn then checks the total "c" against pi *
			// ps. With c = 12 and ps = 10, page 1 leaves a next page (12 > 10) and page 2 does not
			// (12 > 20 fails).
			JSONArray d = jsonObject.optJSONArray("d");
			int count = d == null ? 0 : d.length();
			for (int i = 0; i < count; i++) {
				list.add(d.optJSONObject(i));
			}
			// 判断是否存在下一页
			pageTurn = jsonObject.optInt("c") > pi * ps;
			mAdapter.notifyDataSetChanged();
			// Called after every successful page, so an empty first page or refresh shows the
			// empty state.
			showNoData();
		} else {
			if (refresh) {
				refresh = false;
				mPullToRefreshListView.onRefreshComplete();
			}
			mLoadingView.setShowLoading(false);
		}
	}

	/**
	 * Makes the LoadingView visible again, because a successful load hides it and the empty text
	 * lives in it. A non-empty list leaves the view as it is.
	 */
	private void showNoData() {
		if (list.isEmpty()) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setNoData("暂无关注");
		}
	}

	/**
	 * 取消关注
	 */
	private void delete(final JSONObject item) {
		// The progress dialog is closed in both the success and the error listener, so it ends
		// with the request.
		final LoadingDialog dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "处理中...");
		Map<String, String> params = new HashMap<String, String>();
		// The server is told which follow to drop by the shop's "sid", read here as a string.
		params.put("sid", item.optString("sid"));
		WebAPI.getInstance(this).requestPost("https://api.shopping-app.example/Favorite/Delete", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialog.progressDialogClose();
						try {
							if (CheckCallback.checkHttpResult(MyFollowActivity.this, new JSONObject(response)) == 1) {
								// ArrayList.remove uses equals, which JSONObject does not
								// override. So this removes the exact object captured at
								// long-press time.
								list.remove(item);
								mAdapter.notifyDataSetChanged();
								// Stores the result so that the activity that opened this one,
								// once this one finishes, knows the follow count changed.
								setResult(RESET_FOLLOW_NUMBER);
								Toast.makeText(MyFollowActivity.this, "已取消关注", Toast.LENGTH_SHORT).show();
								// Removing the last entry switches the screen to the empty state.
								showNoData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.progressDialogClose();
						Common.println("error:" + error.getMessage());
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With no header rows the footer's position equals getCount(), so this fires when the
		// footer is the last visible item, scrolling has stopped and pageTurn says more rows
		// exist.
		int lastIndex = mAdapter.getCount(); // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && pageTurn) {
			pageTurn = false;
			pi++;
			loading.setVisibility(View.VISIBLE);
			getList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position of the last visible item, footer included, kept for onScrollStateChanged.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= list.size()) {
			return;
		}
		Intent intent = new Intent(this, ShopDetailsActivity_v2.class);
		// Here "sid" is passed as an int extra, while delete sends it as a string.
		intent.putExtra("sid", list.get(position).optInt("sid"));
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false for a position outside the data leaves the long press unhandled.
		if (position < 0 || position >= list.size()) {
			return false;
		}
		final JSONObject item = list.get(position);
		// Only type 1 from the dialog callback leads to delete; any other answer keeps the entry.
		new LoadingDialog().alertDialogCallback(this, "提示", "确定取消关注" + item.optString("n") + "吗？",
				"确定", "取消", new LoadingDialog.CallbackListener() {
					@Override
					public void callback(int type) {
						if (type == 1) {
							delete(item);
						}
					}
				});
		// Returning true consumes the long press, so onItemClick does not also open the shop.
		return true;
	}

	@Override
	public void onRefresh() {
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

	/**
	 * Adapter over the activity's list field; each row shows the name "n", the text "d" and the
	 * image "p".
	 */
	class FollowAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;
		private ImageLoader mImageLoader;

		FollowAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			mImageLoader = DownImage.getInstance(context).getImageLoader();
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
			// The id is simply the position, and no code here reads it back.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a holder tag is handled like no view and inflated afresh.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.my_follow_item, null);
				holder.img = (NetworkImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject jsonObject = list.get(position);
			holder.name.setText(jsonObject.optString("n"));
			holder.info.setText(jsonObject.optString("d"));
			// The image is requested on every getView call through the shared ImageLoader with 45
			// and 45 as its size arguments, so a recycled row gets its new picture.
			DownImage.getInstance(context).batchDownloadImg(mImageLoader, holder.img, jsonObject.optString("p"), 45, 45);
			return convertView;
		}
	}

	/**
	 * Holds a row's looked-up views as the row's tag, so recycling skips findViewById.
	 */
	static class ViewHolder {
		NetworkImageView img;
		TextView name, info;
	}
}
