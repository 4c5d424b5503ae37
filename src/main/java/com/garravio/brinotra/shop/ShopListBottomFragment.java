/*
 * Shows a paged list of shops from a web API, filtered by three drop-down panels (floor, category,
 * sort order), a favourites star, an optional search string and the user's indoor position. The
 * panels are child fragments that onClick opens and closes through getFragment. Their item
 * callbacks write the chosen value into the tag of floorText, categoryText or sequenceText and
 * then call searchShopList. getShopList reads those tags, the star tag and the indoor fields to
 * build the request, then replaces the list on page 1 or refresh and appends otherwise. Scrolling
 * onto the footer loads the next page, and location results either show a floor-switch banner or
 * search directly.
 */
package com.garravio.brinotra.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.CategoryFragment;
import com.garravio.brinotra.fragment.FloorFragment;
import com.garravio.brinotra.fragment.SequenceFragment;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.util.BuileGestureExt;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvotro.lib.bean.Coordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ShopListBottomFragment extends Fragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	/**
	 * 商家列表
	 */
	public PullToRefreshListView pullListView;
	/**
	 * Inner ListView of pullListView; the footer is added here, so it shows one more row than
	 * mAdapter counts.
	 */
	public ListView mList;
	private Activity mActivity;
	private View view;
	public View listview_footer, listview_footer_loading,
			listview_footer_nodata;
	private TextView floorText, categoryText, sequenceText, starNoDataText,
			starAll;
	public ImageView btnFav;
	private ImageView triangle, indoorCancel;
	public LinearLayout btnFavLin;
	private LinearLayout floorLin, categoryLin, sequenceLin,
			searchCon;
	private RelativeLayout indoorRel;
	private FrameLayout floorFilter, categoryFilter, sequenceFilter;
	private FragmentTransaction ft;
	private CategoryFragment categoryFragment;
	private SequenceFragment sequenceFragment;
	private TextView indoorFloor;
	private LoadingView mLoadingView;
	private View starNoData;
	/**
	 * Shared with mAdapter: getShopList clears or appends rows and then notifies the adapter, and
	 * onItemClick indexes into it by row position.
	 */
	private List<JSONObject> list;
	private ShopListAdapter mAdapter;
	/**
	 * A non-empty value hides the search bar, is sent as "n", and stops the automatic location
	 * lookup once the floor list has loaded.
	 */
	private String searchStr = "";
	/**
	 * Kept only when both are non-empty; getViews then shows the name in floorText and stores the
	 * id as its tag, so the first request filters by that floor.
	 */
	private String floorId = "", floorName = "";
	/**
	 * Sent as "im"; set to 1 by an indoor fix or the floor-switch banner, and reset to 0 when a
	 * sort other than distance is picked.
	 */
	public int isIndoor = 0;
	/**
	 * Static, so it is shared by every instance; once any instance gets an indoor fix, all of them
	 * send x and y.
	 */
	public static boolean isIndoorLocation = false;
	/**
	 * Floor id of the last indoor fix, as text; while it stays empty no "cf" parameter is sent.
	 */
	public String indoorcf = "", iSearchFloor = "";
	public double indoorX, indoorY;
	/**
	 * True while a pull-to-refresh runs; it suppresses the full-page loading view and makes the
	 * response replace the list.
	 */
	public boolean isRefresh = false;
	/**
	 * These strings are fragment manager tags and the keys that getFragment, setFragmentVisible
	 * and viewDrawable switch on; otherTag matches no panel, so passing it closes them all.
	 */
	private String floorTag = "floor", categoryTag = "category",
			sequenceTag = "sequence", otherTag = "other";
	/**
	 * "-1" means no "tag" parameter is sent.
	 */
	private String searchTag = "-1";
	/**
	 * Passed to requestLocation; it becomes true once the user picks the sort whose tag is "2".
	 */
	private boolean isWifiDialog = false;
	/**
	 * onScroll sets visibleLastIndex and onScrollStateChanged compares it with the footer
	 * position; datasize stores the response's "c" value.
	 */
	private int visibleLastIndex = 0, datasize = 0;
	/**
	 * pageIndex counts from 1 and is sent as "pi"; pageSize is sent as "ps".
	 */
	public int pageIndex = 1, pageSize = 10;
	private IListViewScroll listViewScroll;
	private FragmentActivity fragmentActivity;
	private IfloorChange floorChange;

	/**
	 * Callbacks to the host: onListViewScroll gets each gesture result number, and onTopListener
	 * fires whenever the first row is visible.
	 */
	public interface IListViewScroll {
		public void onListViewScroll(int num);
		
		public void onTopListener();

	}

	/** 楼层切换监听 **/
	public interface IfloorChange {

		/**
		 * Called after the user picks a floor in the floor panel, with that floor's ID and Name.
		 */
		public void onFloorChange(String floorId, String floorName);

	}

	/**
	 * Keeps the field defaults: no listeners, an empty search string and searchTag "-1".
	 */
	public ShopListBottomFragment() {

	}

	/**
	 * When fragmentActivity is given, its fragment manager holds the filter panels instead of
	 * getActivity()'s.
	 */
	public ShopListBottomFragment(String floorId, String floorName,
			String searchTag, String searchStr, FragmentActivity fragmentActivity,
			IfloorChange Listener, IListViewScroll listViewScroll) {
		this.listViewScroll = listViewScroll;
		this.fragmentActivity = fragmentActivity;
		this.floorChange = Listener;
		this.searchStr = searchStr;
		this.searchTag = searchTag;
		if (!TextUtils.isEmpty(floorId) && !TextUtils.isEmpty(floorName)) {
			this.floorId = floorId;
			this.floorName = floorName;
		}
		Common.println("ShopListBottomFragment:" + floorId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mActivity is kept as the context for every later helper and request.
		mActivity = getActivity();
		view = inflater.inflate(R.layout.shop_list_bottom, container, false);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getViews must run first: setAdapter needs mList, and getShopList reads the tags of
		// btnFav and the filter texts. Listeners are attached last.
		getViews();
		setAdapter();
		Common.println("onActivityCreated:" + floorId);
		getShopList();
		setOnClickListener();

	}

	private void getViews() {

		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// Retrying after a load failure reruns the current search from page 1.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchShopList(searchTag);
			}
		});
		// Inflated without a parent and holding the load-more and no-more-data views; the round
		// footer part is hidden.
		listview_footer = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		listview_footer_loading = listview_footer
				.findViewById(R.id.listview_footer_loadmoredata);
		listview_footer_nodata = listview_footer
				.findViewById(R.id.listview_footer_nomoredata);
		listview_footer.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		pullListView = (PullToRefreshListView) view
				.findViewById(R.id.shoplist_list);
		mList = pullListView.getRefreshableView();
		// Adding the footer as not selectable keeps a tap on it from reaching onItemClick.
		mList.addFooterView(listview_footer, null, false);
		indoorRel = (RelativeLayout) view.findViewById(R.id.indoor_rel);
		indoorFloor = (TextView) view.findViewById(R.id.indoor_floor);
		indoorCancel = (ImageView) view.findViewById(R.id.indoor_cancel);
		floorLin = (LinearLayout) view.findViewById(R.id.floor_lin);
		floorText = (TextView) view.findViewById(R.id.floor_text);
		floorFilter = (FrameLayout) view.findViewById(R.id.floor_filter);
		categoryLin = (LinearLayout) view.findViewById(R.id.category_lin);
		categoryText = (TextView) view.findViewById(R.id.category_text);
		categoryFilter = (FrameLayout) view.findViewById(R.id.category_filter);
		sequenceLin = (LinearLayout) view.findViewById(R.id.sequence_lin);
		sequenceText = (TextView) view.findViewById(R.id.sequence_text);
		sequenceFilter = (FrameLayout) view.findViewById(R.id.sequence_filter);
		starNoData = view.findViewById(R.id.star_no_data);
		starAll = (TextView) view.findViewById(R.id.star_all);
		starAll.setText("查看全部品牌");
		starNoDataText = (TextView) view.findViewById(R.id.star_no_data_text);
		btnFav = (ImageView) view.findViewById(R.id.star_img);
		btnFavLin = (LinearLayout) view.findViewById(R.id.star_lin);
		triangle = (ImageView) view.findViewById(R.id.triangle);
		searchCon = (LinearLayout) view.findViewById(R.id.shoplist_searchCon);

		// With a search string the search bar starts hidden.
		if (!TextUtils.isEmpty(searchStr)) {
			searchCon.setVisibility(View.GONE);
		}

		listViewScroll();

		// isFrist true creates and attaches each panel fragment but skips setItemVisible, so none
		// of these calls opens a panel.
		getFragment(floorTag, true);
		getFragment(categoryTag, true);
		getFragment(sequenceTag, true);

		if (!TextUtils.isEmpty(floorId) && !TextUtils.isEmpty(floorName)) {
			floorText.setTag(floorId);
			floorText.setText(floorName);
		}

	}

	/**
	 * 监听ListView滑动手势
	 */
	private void listViewScroll() {

		// BuileGestureExt turns touches into a number, which goes to the host first; 0 hides the
		// search bar and 1 shows it.
		GestureDetector gestureDetector = new BuileGestureExt(mActivity,
				new BuileGestureExt.OnGestureResult() {

					@Override
					public void onGestureResult(int num) {
						listViewScroll.onListViewScroll(num);
						
						if(num==0){
							searchCon.setVisibility(View.GONE);
						}else if(1 == num){
							searchCon.setVisibility(View.VISIBLE);
						}
					}
				}).Buile();

		mList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false lets the list still handle its own scrolling and clicks.
				gestureDetector.onTouchEvent(event);

				return false;
			}
		});

	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new ShopListAdapter(mActivity, list);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);

	}

	private void setOnClickListener() {
		floorLin.setOnClickListener(this);
		categoryLin.setOnClickListener(this);
		sequenceLin.setOnClickListener(this);
		btnFavLin.setOnClickListener(this);
		mList.setOnScrollListener(ShopListBottomFragment.this);
		pullListView.setOnRefreshListener(this);
		indoorCancel.setOnClickListener(this);
		indoorRel.setOnClickListener(this);
		starAll.setOnClickListener(this);
	}

	/** 点击处理事件 **/
	@Override
	public void onClick(View v) {

		// Each header toggles its panel: if it is already open, otherTag closes all panels;
		// otherwise this panel opens and setFragmentVisible hides the other two.
		if (v.getId() == R.id.floor_lin) {
			if (floorFilter.getVisibility() == View.VISIBLE) {
				getFragment(otherTag, false);
			} else {
				getFragment(floorTag, false);
			}

		} else if (v.getId() == R.id.category_lin) {
			if (categoryFilter.getVisibility() == View.VISIBLE) {
				getFragment(otherTag, false);
			} else {
				getFragment(categoryTag, false);
			}

		} else if (v.getId() == R.id.sequence_lin) {
			if (sequenceFilter.getVisibility() == View.VISIBLE) {
				getFragment(otherTag, false);
			} else {
				getFragment(sequenceTag, false);
			}
		} else if (v.getId() == R.id.star_lin) {
			// The star toggles only for a logged-in user; its tag, "0" or "1", is sent as "gf".
			if (UserUtil.isLogin(mActivity)) {
				if (btnFav.getTag().toString().equals("0")) {
					btnFav.setBackgroundResource(R.drawable.ic_red_star_pressed);
					btnFav.setTag("1");
				} else {
					btnFav.setBackgroundResource(R.drawable.ic_red_star_default);
					btnFav.setTag("0");
				}

				searchShopList(searchTag);

			}

		} else if (v.getId() == R.id.indoor_cancel) {

			indoorRel.setVisibility(View.GONE);

		} else if (v.getId() == R.id.indoor_rel) {
			// 切换到室内定位所在楼层
			if (Common.isConnect(mActivity)) {
				// Switches to the floor of the indoor fix: the name comes from the floor fragment
				// and the sort is set to tag 2, the distance sort.
				if (floorFragment != null) {
					String floorName = floorFragment.getFloorNameByFloorId(Integer.parseInt(indoorcf));
					floorText.setText(floorName);
					floorText.setTag(indoorcf);
					sequenceText.setText("距离较近的商户");
					// An Integer here and the String "2" from the sort panel both become "o"="2"
					// through toString in getShopList.
					sequenceText.setTag(2);
					isIndoor = 1;
					indoorRel.setVisibility(View.GONE);
					searchShopList(searchTag);
				}

			}

		} else if (v.getId() == R.id.star_all) {

			// "View all brands" turns the favourites filter off and searches again.
			btnFav.setBackgroundResource(R.drawable.ic_red_star_default);
			btnFav.setTag("0");
			searchShopList(searchTag);
		}

	}

	private FloorFragment floorFragment;

	private void getFragment(String tag, boolean isFrist) {
		FragmentManager fm = (fragmentActivity != null ? fragmentActivity : getActivity()).getSupportFragmentManager();
		// 获取FragmentTransaction对象
		ft = fm.beginTransaction();
		if (tag.equals(floorTag)) {

			if (!isFrist) {
				setItemVisible(tag, floorLin);
			}

			// The floor fragment is built only once; when not first, setItemVisible above has
			// already shown its panel.
			if (floorFragment == null) {

				floorFragment = new FloorFragment(true,
						new FloorFragment.IFloorListCallBackListener() {

							@Override
							public void dataReadyAndGetDefaultParkFloor(
									JSONObject jsonObject) {

							}

							@Override
							public void floorListItemClickCallBack(
									JSONObject jsonObject) {

								Common.println("jsonObject:" + jsonObject);
								// Stores the floor ID as the tag sent as "f", tells the host, then
								// reloads page 1.
								floorText.setTag(jsonObject.optString("ID"));
								floorText.setText(jsonObject.optString("Name"));
								floorChange.onFloorChange(jsonObject.optString("ID"), jsonObject.optString("Name"));
								searchShopList(searchTag);

							}

							@Override
							public void floorListLoadingComplete() {

								Common.println("floorListLoadingComplete:::::::::::::::::::::::::::::::::::::::::::::::::::::");
								// Once floors are known and there is no search string, a silent
								// location lookup (isFrist true) may show the floor-switch banner.
								if (TextUtils.isEmpty(searchStr)) {
									searchShopByIndoorLocation(true);
								}
							}
						});
				ft.replace(R.id.floor_filter, floorFragment, floorTag);
			}

		} else if (tag.equals(categoryTag)) {
			if (!isFrist) {
				setItemVisible(tag, categoryLin);
			}

			if (categoryFragment == null) {
				categoryFragment = new CategoryFragment(
						new CategoryFragment.IItmeClickCallBackListener() {

							@Override
							public void onItmeClickCallBackListener(
									JSONObject jsonObject) {
								Common.println("jsonObject:" + jsonObject);
								categoryText.setTag(jsonObject.optString("cid"));
								categoryText.setText(jsonObject.optString("val"));
								searchShopList(searchTag);

							}
						});
				ft.replace(R.id.category_filter, categoryFragment, categoryTag);

			} else {
				setFragmentVisible(tag);
			}

		} else if (tag.equals(sequenceTag)) {

			if (!isFrist) {
				setItemVisible(tag, sequenceLin);
			}

			if (sequenceFragment == null) {
				sequenceFragment = new SequenceFragment(
						new SequenceFragment.IItmeClickCallBackListener() {

							@Override
							public void onItmeClickCallBackListener(
									JSONObject jsonObject) {
								Common.println("jsonObject:" + jsonObject);
								sequenceText.setTag(jsonObject.optString("tag"));
								sequenceText.setText(jsonObject.optString("name"));
								// Sort tag "2" closes the panels, allows the Wi-Fi dialog and
								// locates the user before searching; any other sort clears indoor
								// mode and searches at once.
								if (jsonObject.optString("tag").equals("2")) {
									setItemVisible(otherTag, null);
									isWifiDialog = true;
									searchShopByIndoorLocation(false);
								} else {
									isIndoor = 0;
									searchShopList(searchTag);
								}
							}
						});
				ft.replace(R.id.sequence_filter, sequenceFragment, sequenceTag);

			} else {
				setFragmentVisible(tag);
			}
		} else {

			// For otherTag the view is ignored: setViewCoordinate hides the triangle and all
			// panels close.
			setItemVisible(tag, floorLin);
		}

		ft.commitAllowingStateLoss();

	}

	/**
	 * isTop 1 gives the up-arrow drawable and any other value the down one; setBounds is required
	 * because setCompoundDrawables draws with the bounds it is given.
	 */
	private void setViewDrawableRight(TextView text, int isTop) {

		if (isTop == 1) {
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.red_top_style);
			drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(),
					drawable1.getIntrinsicHeight());
			text.setCompoundDrawables(null, null, drawable1, null);
		} else {
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.red_bottom_style);
			drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(),
					drawable1.getIntrinsicHeight());
			text.setCompoundDrawables(null, null, drawable1, null);

		}

	}

	private void setItemVisible(String tag, View view) {

		Common.println("tag::::::::::::::::::::" + tag);

		// Moves the triangle, shows the matching panel and flips the header arrows, all keyed by
		// the same tag.
		setViewCoordinate(view, tag);
		setFragmentVisible(tag);
		viewDrawable(tag);
	}

	private void viewDrawable(String tag) {

		if (tag.equals(floorTag)) {
			setViewDrawableRight(floorText, 1);
			setViewDrawableRight(categoryText, -1);
			setViewDrawableRight(sequenceText, -1);
		} else if (tag.equals(categoryTag)) {
			setViewDrawableRight(floorText, -1);
			setViewDrawableRight(categoryText, 1);
			setViewDrawableRight(sequenceText, -1);
		} else if (tag.equals(sequenceTag)) {
			setViewDrawableRight(floorText, -1);
			setViewDrawableRight(categoryText, -1);
			setViewDrawableRight(sequenceText, 1);
		} else {
			setViewDrawableRight(floorText, -1);
			setViewDrawableRight(categoryText, -1);
			setViewDrawableRight(sequenceText, -1);
		}

	}

	private void setFragmentVisible(String tag) {

		if (tag.equals(floorTag)) {
			floorFilter.setVisibility(View.VISIBLE);
			categoryFilter.setVisibility(View.GONE);
			sequenceFilter.setVisibility(View.GONE);
		} else if (tag.equals(categoryTag)) {
			floorFilter.setVisibility(View.GONE);
			categoryFilter.setVisibility(View.VISIBLE);
			sequenceFilter.setVisibility(View.GONE);
		} else if (tag.equals(sequenceTag)) {
			floorFilter.setVisibility(View.GONE);
			categoryFilter.setVisibility(View.GONE);
			sequenceFilter.setVisibility(View.VISIBLE);
		} else {
			floorFilter.setVisibility(View.GONE);
			categoryFilter.setVisibility(View.GONE);
			sequenceFilter.setVisibility(View.GONE);
		}
	}

	/**
	 * 在这里获取到点击View的坐标，以此设置三角图标位置
	 * */
	private void setViewCoordinate(View view, String tag) {
		if (tag.equals(floorTag) || tag.equals(sequenceTag)
				|| tag.equals(categoryTag)) {

			triangle.setVisibility(View.VISIBLE);
			int y; // 控件Y轴位置
			int[] i = new int[2];
			view.getLocationInWindow(i);
			// Centres the triangle under the header: a header at window x 100 that is 200 wide,
			// with a 20-wide triangle, gives x = 100 + (100 - 10) = 190.
			int x = i[0] + (view.getWidth() / 2 - triangle.getWidth() / 2);
			y = view.getBottom();
			int left = x;
			int top = y;
			// Right margin is screen width minus left, e.g. 1080 - 190 = 890; top and bottom are
			// only logged.
			int right = Common.getWidth(mActivity) - left;
			int bottom = Common.getHeight(mActivity) - i[1];
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) triangle
					.getLayoutParams();
			// Copies the current size into the params so that changing the margins does not resize
			// the triangle.
			lp.width = triangle.getWidth();
			lp.height = triangle.getHeight();
			lp.setMargins(left, 0, right, 0);
			triangle.setLayoutParams(lp);
			Common.println("left:" + left + ":top:" + top + ":right:" + right
					+ ":bottom:" + bottom + ":x:" + x + ":y:" + y + ":width:"
					+ Common.getWidth(mActivity) + ":height:"
					+ Common.getHeight(mActivity) + ":::::::" + lp.width + "::"
					+ triangle.getWidth());

		} else {
			triangle.setVisibility(View.INVISIBLE);
		}
	}

	/** 测位 **/
	private void searchShopByIndoorLocation(boolean isFrist) {

		// When Common.isLocation fails, only a user-started lookup (isFrist false) shows the "too
		// far from the mall" toast.
		boolean canLocate = Common.isLocation(mActivity);
		Common.println(":isFirstInndoor:" + isWifiDialog);
		if (canLocate) {

			SingleLocation.getInstance(mActivity).requestLocation(mActivity,
					isWifiDialog, new SingleLocation.SingleLocationListener() {

						@Override
						public void onSingleLocationLocation(
								boolean isIndoorLocation, Coordinate coordinate) {
							// Each lookup is one-shot: location stops on the first result.
							SingleLocation.getInstance(mActivity)
									.stopLocation();
							// Without an indoor fix with a valid coordinate, the callback changes
							// nothing and no search is made.
							if (isIndoorLocation && coordinate.isValid()) {
								ShopListBottomFragment.isIndoorLocation = true;
								indoorX = coordinate.getX();
								indoorY = coordinate.getY();
								indoorcf = String.valueOf(coordinate.getFloorId());
								isIndoor = 1;
								// The automatic first lookup only offers the banner; a
								// user-started one searches right away.
								if (isFrist) {
									setIndoorFloor();
								} else {
									searchShopList(searchTag);
								}

							}

						}

					});

		} else {
			if (!isFrist) {
				Toast.makeText(mActivity, "您距离商场太远了", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * 判断筛选框是否显示
	 * 
	 * @return boolean
	 */
	public boolean checkPopLayer() {

		// True when any of the three filter panels is visible.
		boolean floorBool = false, categoryBool = false, sequenceBool = false;

		if (floorFilter.getVisibility() == View.VISIBLE) {
			floorBool = true;
		}
		if (categoryFilter.getVisibility() == View.VISIBLE) {
			categoryBool = true;
		}
		if (sequenceFilter.getVisibility() == View.VISIBLE) {
			sequenceBool = true;
		}

		boolean sb = false;

		if (floorBool || categoryBool || sequenceBool) {
			sb = true;
		}

		return sb;

	}

	/**
	 * 关闭筛选框
	 */
	public void chosePopLayer() {
		// Closing means passing otherTag, which hides every panel and the triangle and points all
		// arrows down.
		setItemVisible(otherTag, null);
	}

	/**
	 * Sets the floor filter directly, without calling floorChange, then reloads from page 1.
	 */
	public void searchShopListByFloorId(String FloorId, String FloorName) {

		floorText.setTag(FloorId);
		floorText.setText(FloorName);

		searchShopList(searchTag);

	}

	/**
	 * 更新商家列表
	 * @param searchTag
	 */
	public void searchShopList(String searchTag) {

		// Saved so that retries, paging and refreshes reuse this tag.
		this.searchTag = searchTag;

		setItemVisible(otherTag, null);

		// A visible "no favourites" notice means the star was on; hiding it also turns the star
		// off, so the new search covers all shops.
		if (starNoData.getVisibility() == View.VISIBLE) {

			starNoData.setVisibility(View.GONE);
			btnFav.setBackgroundResource(R.drawable.ic_red_star_default);
			btnFav.setTag("0");
		}

		pageIndex = 1;

		getShopList();

	}

	private void setIndoorFloor() {
		Common.println("setIndoorFloor:isIndoorLocation:" + isIndoorLocation
				+ ":floorFragment:" + floorFragment);
		// The floor fragment is needed to turn indoorcf into a floor name; the banner text says
		// the user was detected on that floor and can tap to switch.
		if (isIndoorLocation && floorFragment != null) {

			String name = floorFragment.getFloorNameByFloorId(Integer.parseInt(indoorcf));
			indoorRel.setVisibility(View.VISIBLE);
			Common.println(":name::::::::::::::::::" + name);
			indoorFloor.setText("系统监测到您在" + name + "，点击切换到该楼层");
		}
	}

	private void getShopList() {
		// The full-page loading view shows only for a fresh first page, not for refreshes or later
		// pages.
		if (pageIndex == 1 && !isRefresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		// Parameters: gf star, im indoor mode, n search text, x/y after an indoor fix, cf fix
		// floor, o sort, f floor, c category, tag, pi/ps paging; the second default page sends
		// pi=2, ps=10.
		map.put("gf", "" + btnFav.getTag().toString());
		map.put("im", "" + isIndoor);
		map.put("n", "" + searchStr);
		if (isIndoorLocation) {
			map.put("x", "" + indoorX);
			map.put("y", "" + indoorY);
		}
		if (!TextUtils.isEmpty(indoorcf)) {
			map.put("cf", indoorcf);
		}
		Common.println("当前楼层" + indoorcf);

		if (sequenceText.getTag() != null) {
			map.put("o", sequenceText.getTag().toString());
		}
		Common.println("排序" + sequenceText.getTag());

		// Floor tag "-99" is left out, so the request carries no floor filter.
		if (floorText.getTag() != null
				&& !floorText.getTag().toString().equals("-99")) {

			map.put("f", floorText.getTag().toString());

		}

		Common.println("选择楼层" + floorText.getTag());

		if (categoryText.getTag() != null) {

			map.put("c", categoryText.getTag().toString());

		}

		Common.println("分类" + categoryText.getTag());

		if (!searchTag.equals("-1")) {

			map.put("tag", searchTag);
		}

		map.put("pi", "" + pageIndex);
		map.put("ps", "" + pageSize);

		WebAPI.getInstance(mActivity).requestPost("https://api.vendor.example/shop/GetList_V2", map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println("response:" + response);

						// Any response hides the loading view before it is parsed.
						mLoadingView.setVisibility(View.GONE);
						try {
							JSONObject jObj = new JSONObject(response);

							int m = CheckCallback.checkHttpResult(mActivity,
									jObj);
							datasize = jObj.optInt("c");
							String hfm = jObj.optString("hfm");
							// Only result codes 1 (data) and -2 (message) are handled here.
							if (m == 1) {

								JSONArray listData = jObj.getJSONArray("d");

								// Page 1 or a refresh empties the list before adding rows; later
								// pages append, so two pages of 10 give 20 rows.
								if (isRefresh || pageIndex == 1) {

									pullListView.onRefreshComplete();
									isRefresh = false;
									list.removeAll(list);
								}
								Common.println("listData.length():::::::::::::::::::::::::::"
										+ listData.length());
								if (listData.length() > 0) {

									for (int i = 0; i < listData.length(); i++) {
										list.add(listData.getJSONObject(i));
									}
									if (pageIndex == 1) {
										if (!mList.isStackFromBottom()) {
											mList.setStackFromBottom(true);
										}
										mList.setStackFromBottom(false);
									}

									mAdapter.notifyDataSetChanged();

								} else {



									// An empty first page shows the server's "hfm" text while the
									// star is on, and the loading view's no-data state otherwise;
									// an empty later page changes nothing.
									if (pageIndex == 1) {

										if (btnFav.getTag().toString()
												.equals("1")) {
											starNoDataText.setText(hfm);
											starNoData.setVisibility(View.VISIBLE);
										} else {

											starNoData.setVisibility(View.GONE);
											mLoadingView.setNoData();

										}
									}
								}

							} else if (m == -2) {
								mLoadingView.setMessage(CheckCallback
										.getMessage(mActivity, jObj));
								// A refresh ends here too, so the pull header does not stay open
								// after a -2 result.
								if (isRefresh) {
									pullListView.onRefreshComplete();
									isRefresh = false;
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure stops the spinner and ends a pull refresh, and
						// pageIndex keeps any increment made for paging.
						mLoadingView.setShowLoading(false);
						if (isRefresh) {
							pullListView.onRefreshComplete();
							isRefresh = false;
						}
					}
				});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits right after the last item; with 10 items, lastIndex is 10, and a list
		// idle at that row requests the next page.
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			// 滑动到底部时加载下一页
			pageIndex++;
			getShopList();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Showing rows 5 to 10 gives 5 + 6 - 1 = 10, the footer position used in
		// onScrollStateChanged.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

		// At the top the host is notified and a hidden search bar is shown again.
		if (firstVisibleItem == 0) {
			listViewScroll.onTopListener();
			if (searchCon.getVisibility() == View.GONE) {
				searchCon.setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	public void onRefresh() {
		// Marks a refresh so the response clears the list and closes the pull header.
		isRefresh = true;
		pageIndex = 1;
		searchShopList(searchTag);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row position indexes list directly; shopID stays 0 if that row has no integer "id".
		int shopID = 0;
		try {
			shopID = list.get(arg2).getInt("id");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(mActivity, ShopDetailsActivity_v2.class);
		intent.putExtra("sid", shopID);
		// Opens the shop details with the id as "sid" and request code 5.
		startActivityForResult(intent, 5);

	}

}
