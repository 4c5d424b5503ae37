/*
 * Shows the mall's dining shops as a paged pull-to-refresh list, filtered by search text, floor
 * and category. onActivityCreated sets up the views, then requests the categories and page 1;
 * every filter pick goes through searchFoodList, which closes the panels and reloads from page 1.
 * pageIndex, pageTurn and isRefresh hold the paging state: page 1 replaces the rows, later pages
 * append, and reaching the end loads more only while pageTurn is true. Vertical swipes and
 * reaching the top go to the host through IListViewScroll and also hide or show the search bar.
 */
package com.garravio.brinotra.food;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.FloorFragment;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
import com.garravio.brinotra.util.BuileGestureExt;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美食餐饮列表（楼层、分类筛选 + 分页列表）。
 * V2/Food/GetFoodShopList：n 搜索词, f 楼层, c 分类, pi, ps；读 m, c 总数,
 * d[id, n 名称, f 楼层, ct 分类, ap 人均, p 图片, sit 排队信息[st 座位类型, wc 等待桌数]]。
 * mall/GetDinningCategory_V2：读 m, c[cid, val]。
 */
@SuppressLint("ValidFragment")
public class FoodListBottomFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * onListViewScroll receives each BuileGestureExt result, and onTopListener fires from onScroll
	 * whenever the first visible item is 0.
	 */
	public interface IListViewScroll {
		public void onListViewScroll(int num);

		public void onTopListener();
	}

	private Activity mActivity;
	private View view, listviewFooter, footerLoading;
	private PullToRefreshListView pullListView;
	private ListView mList;
	private LoadingView mLoadingView;
	private LinearLayout searchCon, floorLin, categoryLin, categoryItems;
	private TextView floorText, categoryText;
	private FrameLayout floorFilter, categoryFilter;
	private FloorFragment floorFragment;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private FoodAdapter mAdapter;
	private String searchStr = "";
	private IListViewScroll listViewScroll;
	/**
	 * pageIndex starts at 1; visibleLastIndex is the position of the last visible row and is
	 * updated in onScroll.
	 */
	private int pageIndex = 1, pageSize = 10, visibleLastIndex = 0;
	/**
	 * isRefresh marks a pull refresh so its reply closes the pull header; pageTurn allows the
	 * next-page load and is cleared while that load is in flight.
	 */
	private boolean isRefresh = false, pageTurn = false;

	/**
	 * This constructor is used when the system recreates the fragment; searchStr stays empty and
	 * listViewScroll stays null, and every use of the listener checks for null.
	 */
	public FoodListBottomFragment() {
	}

	public FoodListBottomFragment(String searchStr, IListViewScroll listViewScroll) {
		// Null search text becomes empty, so n is always sent as a string.
		this.searchStr = searchStr == null ? "" : searchStr;
		this.listViewScroll = listViewScroll;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.food_list_bottom, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getViews must run first, because getCategory fills categoryItems and getFoodList reads
		// the floorText and categoryText tags, and both are looked up there.
		getViews();
		getCategory();
		getFoodList();
	}

	private void getViews() {
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// A retry after a failed load reloads page 1 with the current filters.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchFoodList();
			}
		});
		listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
		footerLoading = listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		listviewFooter.findViewById(R.id.listview_footer_nomoredata).setVisibility(View.GONE);
		// Of the footer's three states, only the load-more view is ever shown here; it is turned
		// on for next-page requests and off when they end.
		footerLoading.setVisibility(View.GONE);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mList = pullListView.getRefreshableView();
		// The footer is added as not selectable, but it still takes the list position right after
		// the last food row.
		mList.addFooterView(listviewFooter, null, false);
		mAdapter = new FoodAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		mList.setOnScrollListener(this);
		pullListView.setOnRefreshListener(this);

		searchCon = (LinearLayout) view.findViewById(R.id.food_list_searchCon);
		floorLin = (LinearLayout) view.findViewById(R.id.floor_lin);
		floorText = (TextView) view.findViewById(R.id.floor_text);
		categoryLin = (LinearLayout) view.findViewById(R.id.category_lin);
		categoryText = (TextView) view.findViewById(R.id.category_text);
		floorFilter = (FrameLayout) view.findViewById(R.id.floor_filter);
		categoryFilter = (FrameLayout) view.findViewById(R.id.category_filter);
		categoryItems = (LinearLayout) view.findViewById(R.id.food_filter);
		floorLin.setOnClickListener(this);
		categoryLin.setOnClickListener(this);

		// 楼层筛选（含“全部” -99）
		floorFragment = new FloorFragment(true, new FloorFragment.IFloorListCallBackListener() {

			@Override
			public void floorListItemClickCallBack(JSONObject floorJsonObject) {
				// The floor ID is kept as floorText's tag, and getFoodList reads it back to build
				// f.
				floorText.setTag(floorJsonObject.optString("ID"));
				floorText.setText(floorJsonObject.optString("Name"));
				searchFoodList();
			}

			@Override
			public void floorListLoadingComplete() {
			}

			@Override
			public void dataReadyAndGetDefaultParkFloor(JSONObject floorJsonObject) {
			}
		});
		FragmentTransaction ft = ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.floor_filter, floorFragment, "floor");
		// commitAllowingStateLoss does not throw if the activity has already saved its state.
		ft.commitAllowingStateLoss();

		// 上下滑动时通知宿主，并收起/显示筛选栏
		final GestureDetector gestureDetector = new BuileGestureExt(mActivity, new BuileGestureExt.OnGestureResult() {

			@Override
			public void onGestureResult(int num) {
				if (listViewScroll != null) {
					listViewScroll.onListViewScroll(num);
				}
				// Only results 0 and 1 change the search bar; any other result is only passed to
				// the host.
				if (num == 0) {
					searchCon.setVisibility(View.GONE);
				} else if (num == 1) {
					searchCon.setVisibility(View.VISIBLE);
				}
			}
		}).Buile();
		mList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning false leaves the touch to the ListView, so scrolling and clicks still
				// work while the detector watches.
				return false;
			}
		});
	}

	/** 餐饮分类 */
	private void getCategory() {
		// Called once with empty parameters. On m == 1 the panel gets a leading 全部分类 entry and
		// then one entry per c item; a failed request leaves the panel empty and is not retried.
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_DINNING_CATEGORY, new HashMap<String, String>(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.getInt("m") == 1) {
								JSONArray arr = json.getJSONArray("c");
								// The null cid makes categoryText's tag null, which getFoodList
								// reads as no category filter.
								addCategoryItem("全部分类", null);
								for (int i = 0; i < arr.length(); i++) {
									JSONObject o = arr.getJSONObject(i);
									addCategoryItem(o.optString("val"), o.optString("cid"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	private void addCategoryItem(final String name, final String cid) {
		View item = LayoutInflater.from(mActivity).inflate(R.layout.floor_list_item, categoryItems, false);
		((TextView) item.findViewById(R.id.name)).setText(name);
		item.findViewById(R.id.tag).setVisibility(View.GONE);
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap stores cid as the tag for getFoodList and then reloads from page 1.
				categoryText.setTag(cid);
				categoryText.setText(name);
				searchFoodList();
			}
		});
		categoryItems.addView(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.floor_lin) {
			// Visibility is read before chosePopLayer hides both panels; read afterwards it would
			// always be hidden, and a second tap could never close the panel. Example: with floor
			// open, tapping floor hides both panels; tapping category hides floor and shows
			// category.
			boolean show = floorFilter.getVisibility() != View.VISIBLE;
			chosePopLayer();
			floorFilter.setVisibility(show ? View.VISIBLE : View.GONE);
		} else if (v.getId() == R.id.category_lin) {
			boolean show = categoryFilter.getVisibility() != View.VISIBLE;
			chosePopLayer();
			categoryFilter.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 判断筛选框是否显示
	 */
	public boolean checkPopLayer() {
		// Returns true when either panel is visible; chosePopLayer closes both.
		return floorFilter.getVisibility() == View.VISIBLE || categoryFilter.getVisibility() == View.VISIBLE;
	}

	/**
	 * 关闭筛选框
	 */
	public void chosePopLayer() {
		floorFilter.setVisibility(View.GONE);
		categoryFilter.setVisibility(View.GONE);
	}

	private void searchFoodList() {
		chosePopLayer();
		// Going back to page 1 makes the reply replace the old rows instead of adding to them.
		pageIndex = 1;
		getFoodList();
	}

	private void getFoodList() {
		// The full loading view covers only a first-page load that is not a pull refresh; next
		// pages use the footer instead.
		if (pageIndex == 1 && !isRefresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("n", searchStr);
		// f is left out when no floor has been picked (null tag) or when the tag is -99.
		if (floorText.getTag() != null && !floorText.getTag().toString().equals("-99")) {
			map.put("f", floorText.getTag().toString());
		}
		if (categoryText.getTag() != null) {
			map.put("c", categoryText.getTag().toString());
		}
		map.put("pi", "" + pageIndex);
		map.put("ps", "" + pageSize);
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_FOOD_LIST, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println("response:" + response);
				// The footer is hidden on every outcome, because onScrollStateChanged may have
				// shown it.
				footerLoading.setVisibility(View.GONE);
				try {
					JSONObject jObj = new JSONObject(response);
					int m = CheckCallback.checkHttpResult(mActivity, jObj);
					// The pull header is closed before m is checked, so it also closes when the
					// server reports a failure.
					if (isRefresh) {
						pullListView.onRefreshComplete();
						isRefresh = false;
					}
					if (m == 1) {
						mLoadingView.setVisibility(View.GONE);
						JSONArray listData = jObj.getJSONArray("d");
						// Page 1 replaces the rows and later pages append to them.
						if (pageIndex == 1) {
							list.clear();
						}
						for (int i = 0; i < listData.length(); i++) {
							list.add(listData.getJSONObject(i));
						}
						// c is the total count; more pages exist while it is above the rows
						// requested so far. With c=23 and ps=10, page 2 gives 23>20 (true) and
						// page 3 gives 23>30 (false); a missing c reads as 0 and stops paging.
						pageTurn = jObj.optInt("c") > pageIndex * pageSize;
						mAdapter.notifyDataSetChanged();
						// An empty first page switches the loading view to its no-data state.
						if (pageIndex == 1 && list.isEmpty()) {
							mLoadingView.setNoData();
						}
					} else if (m == -1) {
						mLoadingView.setShowLoading(false);
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jObj));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mLoadingView.setShowLoading(false);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				footerLoading.setVisibility(View.GONE);
				if (isRefresh) {
					pullListView.onRefreshComplete();
					isRefresh = false;
				}
				// A failed next page moves pageIndex back and sets pageTurn again, so the next
				// scroll to the end requests that same page. A failed first page only stops the
				// loading view.
				if (pageIndex > 1) {
					pageIndex--;
					pageTurn = true;
				} else {
					mLoadingView.setShowLoading(false);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// A refresh reloads page 1 with the current filters; isRefresh keeps the full loading view
		// hidden.
		isRefresh = true;
		pageIndex = 1;
		getFoodList();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling stops, the row just past the last food item is
		// in view, and pageTurn is set. pageTurn is cleared first so repeated idle events do not
		// send the same request again before the reply arrives.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == mAdapter.getCount() && pageTurn) {
			pageTurn = false;
			pageIndex++;
			footerLoading.setVisibility(View.VISIBLE);
			getFoodList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This position is compared with the adapter count in onScrollStateChanged.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		// At the top, the host is told, and the search bar is shown again in case a swipe had
		// hidden it.
		if (firstVisibleItem == 0 && listViewScroll != null) {
			listViewScroll.onTopListener();
			if (searchCon != null && searchCon.getVisibility() == View.GONE) {
				searchCon.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Positions past the food rows, such as the footer, are ignored.
		if (position < list.size()) {
			Intent intent = new Intent(mActivity, ShopDetailsActivity_v2.class);
			// ShopDetailsActivity_v2 receives the shop id as the int extra sid.
			intent.putExtra("sid", list.get(position).optInt("id"));
			startActivity(intent);
		}
	}

	/**
	 * Reads the fragment's list directly, so each reply only needs notifyDataSetChanged.
	 */
	private class FoodAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.food_list_item, parent, false);
			}
			JSONObject obj = list.get(position);
			((TextView) convertView.findViewById(R.id.food_name)).setText(obj.optString("n"));
			((TextView) convertView.findViewById(R.id.food_info)).setText(obj.optString("f") + "  " + obj.optString("ct"));
			TextView price = (TextView) convertView.findViewById(R.id.food_price);
			// An empty ap shows no price; otherwise it shows 人均￥ followed by ap, e.g. 人均￥58.
			price.setText(TextUtils.isEmpty(obj.optString("ap")) ? "" : "人均￥" + obj.optString("ap"));
			ImageView img = (ImageView) convertView.findViewById(R.id.food_img);
			// The recycled image is cleared first, so a row with no p, or with a download still
			// pending, does not show the previous row's picture.
			img.setImageDrawable(null);
			if (!TextUtils.isEmpty(obj.optString("p"))) {
				DownImage.getInstance(mActivity).singleDownloadImg(img, obj.optString("p"), 160, 120);
			}
			// 排队信息
			LinearLayout seats = (LinearLayout) convertView.findViewById(R.id.food_layout);
			// Rows are recycled, so the old seat lines are removed before this shop's lines are
			// added.
			seats.removeAllViews();
			JSONArray sit = obj.optJSONArray("sit");
			// A missing sit array adds no lines.
			for (int i = 0; sit != null && i < sit.length(); i++) {
				JSONObject s = sit.optJSONObject(i);
				View item = LayoutInflater.from(mActivity).inflate(R.layout.food_list_seat_item, seats, false);
				((TextView) item.findViewById(R.id.name)).setText(s.optString("st"));
				((TextView) item.findViewById(R.id.wait)).setText(s.optInt("wc") > 0 ? s.optInt("wc") + "桌在等待" : "无需等待");
				seats.addView(item);
			}
			// The seat area is hidden when the shop sent no sit entries.
			seats.setVisibility(seats.getChildCount() > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
