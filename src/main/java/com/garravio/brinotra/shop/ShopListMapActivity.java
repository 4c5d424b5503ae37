/*
 * Shows a mall's indoor map for one shop and lets the user switch floors, point out nearby lifts,
 * stairs or toilets, locate, follow, zoom and search. onCreate reads the shop and floor extras,
 * builds the views and, only when the mall id is valid, loads the building and requests the floor
 * list. The server reply comes back through mHandler into getMallFloorResult, which fills
 * mfloorData. That array is shared by the floor dropdown adapter and by the floor-change and
 * search-result code, which use it to turn numeric floor IDs into names. The shop is highlighted
 * by sid either at once, if the map is already ready, or later in onMapReady.
 */
package com.garravio.brinotra.shop;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.config.Config;
import com.garvotro.lib.location.LocationOption;
import com.garvotro.lib.map.DefaultAreaDrawer;
import com.garvotro.lib.map.MapView;
import com.garvotro.lib.map.interfaces.OnMapChangedListener;
import com.garvotro.lib.map.interfaces.OnMapLoadListener;
import com.garvotro.lib.map.interfaces.OnPoiChangedListener;
import com.garvotro.lib.svg.Area;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button is routed to the single onClick, which dispatches on view id; the floor and
 * facility popups share one triangle pointer and are kept mutually exclusive.
 */
public class ShopListMapActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout btnBack;
	/**
	 * Result code sent back by the list button together with the current floorId and floorName
	 * extras.
	 */
	public static final int SHOP_LIST = 1000;
	private ImageButton btnZoomIn;
	private ImageButton btnZoomOut;
	private ImageButton btnLocal;

	private ToggleButton btnTrace;

	private MapView mMapView;

	/**
	 * Mall id from the application; when it is invalid the map is never set up and mMapView stays
	 * null, which is why handlers check it.
	 */
	private String mid;
	/**
	 * Shop id to highlight; zero or negative means nothing is highlighted.
	 */
	private int sid = 0;
	private String floorname = "";
	/**
	 * Numeric floor id kept as a string; it is passed to the map and compared with each floor's
	 * "ID" through Integer.parseInt.
	 */
	private String floorId = "";
	private String strShopName = "";
	private LinearLayout btnList;

	private boolean mWaitingLocateResult;
	private LoadingView mLoadingView;
	public final int MSG_Locate = 1;
	/**
	 * Used both as the WebAPI request code and as the handler case, so the floor list reply is
	 * recognised by it.
	 */
	public final int GET_MALLFLOORLIST = 2;
	private ImageView triangle;

	public LinearLayout btnQueryfloor;
	public TextView searchTxt;
	public String strSearchText = "";
	public boolean isFirstLoad = false;
	public TextView txt_floor;
	public View shopfloorCon;
	public ListView mListViewFloor;
	/**
	 * Floor objects with "ID" and "Name"; the adapter holds this same instance, so appends show up
	 * after notifyDataSetChanged. It is only appended to, never reset.
	 */
	public JSONArray mfloorData;
	public ShopFloorAdapter floorAdapter;
	
	private ImageView voice;

	private LinearLayout public_item;
	public LinearLayout btnQueryPublic;
	public View shopPublicCon;
	public RadioGroup shopPublicGroup;
	public TextView txt_public;
	private LinearLayout floor_item;
	private FrameLayout fra;
	private View mSearchCon;

	/**
	 * Fill colours resolved in onCreate and read by MyAreaDrawer when areas are painted.
	 */
	int RED;
	int GREY;

	/**
	 * Handler built during activity construction, so it uses that thread's looper; each message's
	 * bundle carries the raw response text under "str".
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			switch (msg.what) {
			case GET_MALLFLOORLIST:
				getMallFloorResult(bd.getString("str"));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the library context exists by the time the layout
		// inflates the MapView.
		AppContext.init(this.getApplicationContext(), 10001, "YOUR_GARVOTRO_APP_KEY");
		setContentView(R.layout.shop_shoplistmap);
		RED = getResources().getColor(R.color.red_bg);
		GREY = getResources().getColor(R.color.map_grey_bg);

		Intent intent = getIntent();

		sid = intent.getIntExtra("sid", 0);
		// May be null when the caller gave no floor; setupMapView then falls back to floor "0".
		floorId = intent.getStringExtra("floor");
		floorname = intent.getStringExtra("floorname");
		strShopName = intent.getStringExtra("strShopName");
		

		// Views must exist first because setupMapView, the adapter and the listeners all use them.
		setupViews();
		mid = BrinotraApplication.getInstance().mallInfo.getMid();
		// A null, empty or negative mall id shows a toast and skips both map setup and the floor
		// request.
		if (mid == null || "".equals(mid) || Integer.valueOf(mid) < 0) {
			Toast.makeText(this, "抱歉，此商场暂无室内地图。", Toast.LENGTH_SHORT).show();
		} else {
			setupMapView();
			getMallFloorList();
		}

	}

	protected void setupViews() {

		mSearchCon = findViewById(R.id.shoplist_searchCon);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		btnBack = (LinearLayout) findViewById(R.id.new_back);
		btnList = (LinearLayout) findViewById(R.id.search_right);
		btnList.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.search_right_text);
		title.setText("列表");
		findViewById(R.id.red_line).setVisibility(View.GONE);

		btnTrace = (ToggleButton) findViewById(R.id.btn_trace);
		btnLocal = (ImageButton) findViewById(R.id.btn_loc);
		btnZoomIn = (ImageButton) findViewById(R.id.btn_zoomin);
		btnZoomOut = (ImageButton) findViewById(R.id.btn_zoomout);
		
		voice = (ImageView) findViewById(R.id.new_voice); 
		
		triangle = (ImageView) findViewById(R.id.triangle);
		fra = (FrameLayout) findViewById(R.id.fra);
		
		txt_floor = (TextView) findViewById(R.id.txt_floor);
		btnQueryfloor = (LinearLayout) findViewById(R.id.shoplist_searchfloorcon);
		floor_item = (LinearLayout) findViewById(R.id.floor_items);
		shopfloorCon = findViewById(R.id.shoplist_shopfloorcon);

		mListViewFloor = (ListView) findViewById(R.id.shopfloor);
		mfloorData = new JSONArray();
		// The adapter is given mfloorData itself rather than a copy, so later appends only need a
		// notify.
		floorAdapter = new ShopFloorAdapter(ShopListMapActivity.this, mfloorData, R.layout.common_shopfloor_item);
		mListViewFloor.setAdapter(floorAdapter);
		// A chosen floor is applied only when its name differs from the one shown. Follow mode is
		// switched off first, then the map reloads and the facility choice is reset.
		mListViewFloor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				JSONObject floormodel;
				try {
					floormodel = mfloorData.getJSONObject(position);
					ShopListMapActivity.this.floorname = floormodel.getString("Name");
					ShopListMapActivity.this.floorId = floormodel.optString("ID");
					Common.println("floorname:" + floorname + ":floorId:" + floorId);
					shopfloorCon.setVisibility(View.GONE);
					if (!txt_floor.getText().toString().equals(floorname)) {
						if (btnTrace.isChecked()) {
							btnTrace.setChecked(false);
							mMapView.requestNavigation(false);
							Toast.makeText(ShopListMapActivity.this, "切换楼层，系统将关闭跟随功能！", Toast.LENGTH_SHORT).show();
						}
						triangle.setVisibility(View.INVISIBLE);
						txt_floor.setText(floorname);
						mMapView.loadMap(ShopListMapActivity.this.floorId);
						// clearCheck fires the radio listener with -1, which lands in its fallback
						// branch and clears the map's facility focus.
						txt_public.setText("附近的");
						shopPublicGroup.clearCheck();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		public_item = (LinearLayout) findViewById(R.id.public_item);
		btnQueryPublic = (LinearLayout) findViewById(R.id.shoplist_nearpubliccon);
		txt_public = (TextView) findViewById(R.id.txt_nearpublic);
		shopPublicCon = findViewById(R.id.shoplist_nearpublicalert);
		shopPublicGroup = (RadioGroup) findViewById(R.id.rd_public_group);
		// Maps the checked radio id to a POI type and label; any other id, including -1 from
		// clearCheck, gives type none and the plain "附近的" label.
		shopPublicGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				triangle.setVisibility(View.INVISIBLE);
				Poi.TPoiType pointType = Poi.TPoiType.elevator;
				String title = "附近电梯";
				if (checkedId == R.id.rd_public_elevator) {
					pointType = Poi.TPoiType.elevator;
					title = "附近电梯";
				} else if (checkedId == R.id.rd_public_escalator) {
					pointType = Poi.TPoiType.escalator;
					title = "附近扶梯";
				} else if (checkedId == R.id.rd_public_stair) {
					pointType = Poi.TPoiType.stair;
					title = "附近楼梯";
				} else if (checkedId == R.id.rd_public_toilet) {
					pointType = Poi.TPoiType.toilet;
					title = "附近洗手间";
				} else {
					pointType = Poi.TPoiType.none;
					title = "附近的";
				}

				if (mMapView != null) {
					// The old facility focus is dropped before the chosen type is applied; with
					// none chosen, both calls leave no focus.
					mMapView.setPoiFocus(Poi.TPoiType.none);
					mMapView.setPoiFocus(pointType);
				}
				txt_public.setText(title);
				// Selecting a facility also closes the open popup.
				hideAllAlertCon();
			}
		});
		searchTxt = (TextView) findViewById(R.id.new_text);
		searchTxt.setHint("搜索商户名称或品牌...");
		btnList.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnTrace.setOnClickListener(this);
		btnLocal.setOnClickListener(this);
		btnZoomIn.setOnClickListener(this);
		btnZoomOut.setOnClickListener(this);
		voice.setOnClickListener(this);
		searchTxt.setOnClickListener(this);
		btnQueryPublic.setOnClickListener(this);
		btnQueryfloor.setOnClickListener(this);

		// A null listener still marks the popup containers clickable, so taps on them are consumed
		// instead of reaching the map underneath.
		shopPublicCon.setOnClickListener(null);

		shopfloorCon.setOnClickListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void setupMapView() {
		mMapView = (MapView) findViewById(R.id.mapView);
		Common.println("sid:" + sid + ":floorname:" + floorname + ":strShopName:" + strShopName + ":floorId:" + floorId);
		// Missing, empty or "-99" floor ids fall back to floor "0" shown as "F1".
		if (floorId == null || "".equals(floorId) || floorId.equals("-99")) {
			floorId = "0";
			floorname = "F1";
		}
		mMapView.loadBuilding(mid, floorId);
		// Location scan settings are passed to the map as given; active state on, simulator off.
		LocationOption option = new LocationOption();
		option.setScanInterval(200);
		option.setScanMaxCount(7);


		option.setNotifyMillis(800);
		option.setActiveState(true);
		option.setUseSimulatorState(false);
		mMapView.setLocationOptions(option);
		// 设置定位图标
		mMapView.setLocationIconResId(R.drawable.icon_loc_poi);
		// 设置地图的背景颜色
		Config.MapViewBackgroundColor = Color.WHITE;
		// 设置高亮区域的边框颜色
		Config.KMapViewHighlightBorderColor = getResources().getColor(R.color.map_high_light);

		Config.KMapViewPoiNameColor = Color.BLACK;
		mMapView.setAreaDrawer(new MyAreaDrawer());
		mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
		mMapView.setOnMapChangedListener(mMapViewMapChangedListener);
		mMapView.setOnGestureListener(new InnerGestureListener());
		mMapView.setOnMapLoadListener(new mapLoadListener());
		// Highlights at once only if the map is already ready; otherwise
		// mapLoadListener.onMapReady does it.
		if (mMapView.isMapReady() && sid > 0) {
			mMapView.setPoisHighlightByIds(new String[] { "" + sid }, "" + floorId);
		}
	}

	// 根据指定视图定位三角指示图标
	private void setViewCoordinate(View view) {
		triangle.setVisibility(View.VISIBLE);
		int[] viewLocation=new int[2];
		view.getLocationInWindow(viewLocation);
		int[] m=new int[2];
		fra.getLocationInWindow(m);
		int left=viewLocation[0]+(view.getWidth()/2-triangle.getWidth()/2);
		int top=fra.getTop()-triangle.getHeight();
		int right=Common.getWidth(this)-left;
		int bottom=Common.getHeight(this)-m[1];
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) triangle.getLayoutParams();
		lp.width = triangle.getWidth();
		lp.height = triangle.getHeight();
		lp.setMargins(left, top, right, bottom);
		triangle.setLayoutParams(lp);
		Common.println("left:"+left+":top:"+top+":right:"+right+":bottom:"+bottom+":x:"+left+":y:"+top+":width:"+Common.getWidth(this)+":height:"+Common.getHeight(this)+":::::::"+lp.width+"::"+triangle.getWidth());
	}

	@Override
	public void onClick(View v) {

		// Any click first closes the soft keyboard.
		SystemInfoUtil.closeBoard(ShopListMapActivity.this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.search_right) {

			Common.println("floorname:" + floorname + ":floorId:" + floorId);
			Intent intent = new Intent();
			// Hands the floor currently shown back to the caller through the SHOP_LIST result.
			intent.putExtra("floorId", floorId);
			intent.putExtra("floorName", floorname);
			setResult(SHOP_LIST, intent);
			finish();

		} else if (v.getId() == R.id.btn_trace) {

			trace_click();

		} else if (v.getId() == R.id.btn_zoomin) {

			zoomin_click();

		} else if (v.getId() == R.id.btn_zoomout) {

			zoomout_click();

		} else if (v.getId() == R.id.btn_loc) {

			locationButtonClick();

		} else if (v.getId() == R.id.shoplist_searchfloorcon) {
			// The floor button toggles its popup; opening it first closes the facility popup so
			// only one is ever visible.
			setViewCoordinate(btnQueryfloor);
			if (shopfloorCon.isShown()) {
				triangle.setVisibility(View.GONE);
				shopfloorCon.setVisibility(View.GONE);
			} else {
				hideAllAlertCon();
				triangle.setVisibility(View.VISIBLE);
				shopfloorCon.setVisibility(View.VISIBLE);
			}
			// Dims the header item's background to an alpha of 80 out of 255.
			floor_item.getBackground().setAlpha(80);
		}

		else if (v.getId() == R.id.shoplist_nearpubliccon) {
			setViewCoordinate(btnQueryPublic);
			if (shopPublicCon.isShown()) {
				triangle.setVisibility(View.GONE);
				shopPublicCon.setVisibility(View.GONE);
			} else {
				hideAllAlertCon();
				triangle.setVisibility(View.VISIBLE);
				shopPublicCon.setVisibility(View.VISIBLE);
			}
			public_item.getBackground().setAlpha(80);
		} else if (v.getId() == R.id.new_voice) {
			// The voice and text entries both open SearchActivity with request code 1. Voice also
			// passes "speak"="open", and onActivityResult tells them apart only by result code.
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("str", searchTxt.getText().toString());
			intent.putExtra("hint", "搜索商户名称或品牌...");
			intent.putExtra("speak", "open");
			intent.putExtra("type", 3);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.new_text) {
			hideAllAlertCon();
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("str", searchTxt.getText().toString());
			intent.putExtra("hint", "搜索商户名称或品牌...");
			intent.putExtra("type", 3);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Closes both popups and returns true if either was showing; onKeyDown uses that to consume
	 * the back key.
	 */
	protected boolean hideAllAlertCon() {
		boolean flag = false;
		if (shopfloorCon.isShown() || shopPublicCon.isShown()) {
			flag = true;
		}
		shopfloorCon.setVisibility(View.GONE);
		shopPublicCon.setVisibility(View.GONE);
		return flag;
	}

	/**
	 * 定位按钮事件
	 */
	public void locationButtonClick() {
		// Locates only when the map exists and the Wi-Fi check returns true.
		if (mMapView != null && Common.checkWifiisOpenShowAlert(this)) {
			mMapView.requestLocation();
		}

	}

	/**
	 * The toggle has already flipped by the time onClick runs, so isChecked is the requested
	 * state. With no map, or a failed Wi-Fi check, it is forced back to off.
	 */
	public void trace_click() {
		if (mMapView == null || !Common.checkWifiisOpenShowAlert(this)) {
			btnTrace.setChecked(false);
		} else if (btnTrace.isChecked()) {
			btnTrace.setChecked(true);
			mMapView.requestNavigation(true);

		} else {
			btnTrace.setChecked(false);
			mMapView.requestNavigation(false);
		}
	}

	public void zoomin_click() {
		if (mMapView != null) mMapView.zoomIn();
	}

	public void zoomout_click() {
		if (mMapView != null) mMapView.zoomOut();
	}

	/**
	 * Highlighted areas are filled red. In focus drawing, merchants and parking are always filled
	 * grey, and other types are filled red only if they are highlighted.
	 */
	class MyAreaDrawer extends DefaultAreaDrawer {

		@Override
		public void drawHighlight(Canvas canvas, Area area) {

			if (area.isHighlight()) {
				Paint paint = new Paint();
				paint.setColor(RED);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(area.getPath(), paint);
			}
		}

		@Override
		public void drawFocus(Canvas canvas, Area area) {

			if (area.getType() == Poi.TPoiType.merchant || area.getType() == Poi.TPoiType.parking) {

				Paint paint = new Paint();
				paint.setColor(GREY);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(area.getPath(), paint);
			} else {
				if (area.isHighlight()) {
					Paint paint = new Paint();
					paint.setColor(RED);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawPath(area.getPath(), paint);
				}
			}

		}

	}

	/**
	 * Posts an empty parameter list; the reply arrives as a GET_MALLFLOORLIST message on mHandler.
	 */
	public void getMallFloorList() {

		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		WebAPI api = new WebAPI(this);
		api.postData(GET_MALLFLOORLIST, mHandler, "https://api.shopping-center.example/mall/Getfloorlist", list);

	}

	/**
	 * Accepts the reply only when "m" is 1, then appends every entry of "d" and refreshes the
	 * dropdown. It then searches for the entry whose ID equals floorId; for example, floorId "2"
	 * takes the Name of the entry with ID 2. With no match, floorname keeps its earlier value. A
	 * missing "m" or "d" key throws JSONException, which is only printed.
	 */
	public void getMallFloorResult(String strResult) {
		Common.println("getMallFloorResult:" + strResult);
		JSONObject jObj;
		boolean success = true;
		try {
			jObj = new JSONObject(strResult);
			int m = jObj.getInt("m");
			if (m != 1) {
				success = false;
			}

			if (success) {
				JSONArray listData = jObj.getJSONArray("d");
				if (listData.length() > 0) {
					for (int i = 0; i < listData.length(); i++) {
						mfloorData.put(listData.get(i));
					}
					floorAdapter.notifyDataSetChanged();

					for (int i = 0; i < mfloorData.length(); i++) {
						JSONObject obj = mfloorData.optJSONObject(i);
						if (obj != null) {
							if (obj.optInt("ID") == Integer.parseInt(floorId)) {
								floorname = obj.optString("Name");
								break;
							}
						}

					}
					txt_floor.setText(floorname);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A single tap is rounded to integer screen pixels and handed to the map; any resulting
	 * selection arrives through onPoiChanged.
	 */
	class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int x = Math.round(e.getX());
			int y = Math.round(e.getY());
			mMapView.setClickPoiOnScreen(new Point(x, y));
			return true;
		}

	}

	/**
	 * 地图变化监听器
	 */
	final OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {
		@Override
		public void onFloorChanged(String strBuildID, final String strFloorID) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String strFloorName="";
					int iFloorId = Integer.parseInt(strFloorID.replace("F", ""));
					ShopListMapActivity.this.floorId = "" + iFloorId;
					for (int i = 0; i < mfloorData.length(); i++) {
						JSONObject obj = mfloorData.optJSONObject(i);
						if (obj != null) {
							if (obj.optInt("ID") == iFloorId) {
								strFloorName =  obj.optString("Name");
								break;
							}
						}
					}
					ShopListMapActivity.this.floorname = strFloorName;
					txt_floor.setText(strFloorName);
				}
			});
		}

		@Override
		public void onZoomChanged(float fLevel) {
			Log.v("MapSdkTest", "onZoomChanged: level=" + fLevel);
		}

		@Override
		public void onVisibleAreaChanged(RectF rectMapVisibleArea, Rect rectScreenUsedArea) {
			PointF ptMap = new PointF();
			ptMap .x = 10;
			ptMap .y = 10;
		}
	};

	class mapLoadListener implements OnMapLoadListener {

		@Override
		public void onMapError(OnMapLoadListener.TMapError arg0) {
			Common.println("onMapError:" + arg0);
			mLoadingView.setVisibility(View.GONE);
		}

		@Override
		public void onMapPrepare() {
			// Shows the loading indicator while the map prepares.
			mLoadingView.setShowLoading(true);
		}

		@Override
		public void onMapReady() {
			mLoadingView.setVisibility(View.GONE);
			if (sid > 0) {
				mMapView.setPoisHighlightByIds(new String[] { "" + sid }, "" + floorId);
			}

		}
	}

	/**
	 * 兴趣点击监听器。可根据type判断兴趣区域的类型，根据name获得其名称
	 */
	final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {
		@Override
		public void onPoiChanged(Poi poi, Point ptScreen, boolean bPoiCleaned) {
			// 某个兴趣区域被点击
			if (poi.getType() == Poi.TPoiType.merchant) {
				String strAreaId = poi.getId(); // area id
				Intent intent = new Intent(ShopListMapActivity.this, ShopDetailsActivity_v2.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.putExtra("sid", Integer.parseInt(strAreaId));
				startActivity(intent);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hideAllAlertCon()) {
				triangle.setVisibility(View.INVISIBLE);
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (btnTrace.isChecked()) {
			btnTrace.setChecked(false);
			mMapView.requestNavigation(false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The search bar is hidden in landscape and shown again in portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mSearchCon.setVisibility(View.GONE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mSearchCon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == SearchActivity.SEARCH_RESULT_CODE && data!=null && mMapView != null) {
			sid = data.getIntExtra("sid", -1);
			floorname = data.getStringExtra("floorname");
			floorId = data.getStringExtra("floor");
			strShopName = data.getStringExtra("strShopName");

			Common.println("sid:" + sid + ":floorname:" + floorname + ":floorId:" + floorId + ":strShopName:" + strShopName);
			if(floorId!=null && !"".equals(floorId) && sid > 0) {
				mMapView.loadMap(floorId);
			}
			if (floorId == null || "".equals(floorId)) {
				floorId = "0";
			}

			for (int i = 0; i < mfloorData.length(); i++) {
				JSONObject obj = mfloorData.optJSONObject(i);
				if (obj != null) {
					if (obj.optInt("ID") == Integer.parseInt(floorId)) {
						floorname = obj.optString("Name");
						break;
					}
				}
			}

			// Earlier highlights are cleared even when the new sid is not positive and nothing new
			// is highlighted.
			mMapView.clearAllHighlight();
			if (sid > 0) {
				mMapView.setPoisHighlightByIds(new String[] { "" + sid }, "" + floorId);
			}
			txt_floor.setText(floorname);
		}
	}
}
