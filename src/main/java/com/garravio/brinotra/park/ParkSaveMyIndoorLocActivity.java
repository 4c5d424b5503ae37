/*
 * Lets a user pick an indoor parking spot on a floor map and post it to a server as a park record.
 * When started with type 2 it instead shows which parking spaces are taken and repeats that query
 * every 30 seconds. onCreate reads mall data from the application object and floor data from the
 * intent, builds the views and adds the floor fragment. The fragment's default-floor callback is
 * what calls setupMapView, so mMapView stays null until floor data arrives. A map tap reaches
 * onPoiChanged, which stores the spot that saveMyParkLoc later sends; the save reply returns
 * through getResult, while the occupancy query uses its own Volley listeners.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.entity.MallInfo;
import com.garravio.brinotra.fragment.FloorFragment;
import com.garravio.brinotra.handler.HandlerFragmentActivity;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存车库位置
 */

public class ParkSaveMyIndoorLocActivity extends HandlerFragmentActivity implements View.OnClickListener {
	private View vFloorCon;
	private Button btnSaveLoc;
	private View vMyLocCon;
	private View vMyLocTips;
	private TextView txtMyLoc;//我的车位
	private TextView txtTitle;
	/**
	 * Map coordinates of the last POI reported by onPoiChanged; they stay 0 until a POI is
	 * reported, and saveMyParkLoc sends whatever they hold.
	 */
	private double dIndoorX;
	private double dIndoorY;
	private String mallName;
	private String mallId;
	private String mallAddress;
	/**
	 * Starts from the intent and is replaced by each floor-fragment callback; setupMapView turns
	 * null or empty into "0".
	 */
	private String floorId;
	private String floorName;
	private FloorFragment mFloorFragment;
	private LoadingDialog dialog;
	private LoadingDialog lDialog;//保存对话框
	private MapView mMapView;
	private ImageButton btnLoc;
	private ImageButton btnZoomIn;
	private ImageButton btnZoomOut;
	/**
	 * Name of the last named POI, used in the saved Desc field.
	 */
	private String parkName;
	private LinearLayout btnBack;
	/**
	 * From the intent; when true, saving first asks the user to confirm overwriting the earlier
	 * record.
	 */
	private boolean isParked = false;
	/**
	 * Static, so it is shared by every instance of this activity; 2 selects the occupancy view,
	 * and the intent default is 0.
	 */
	private static int type = -1;
	/**
	 * The what code given to postData; getResult dispatches the save reply on it.
	 */
	private final int PARK_ADD = 1;
	/**
	 * Resolved in onCreate and read by MyAreaDrawer while the map draws.
	 */
	public int FOCUS_COLOR;// 可视化区域涂色
	public int GREEN;//未购买循环区域涂色
	public int RED;//购买循环区域涂色
	private LinearLayout btnParkList;

	private final int Park_HaveParkNum = 2;
	/**
	 * Spot ids from the last occupancy reply, handed to the map for highlighting.
	 */
	private String[] arr;//记车

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the map library's context with an app id and key before the layout holding
		// the map view is inflated.
		AppContext.init(getApplicationContext(), 10001, "YOUR_APP_KEY");
		setContentView(R.layout.park_savemyindoorlocation);

		FOCUS_COLOR = getResources().getColor(R.color.map_park_focus);
		RED = getResources().getColor(R.color.red_bg);
		GREEN = getResources().getColor(R.color.green_bg);
		MallInfo mallInfo = BrinotraApplication.getInstance().mallInfo;
		mallId = mallInfo.getMid();
		mallName = mallInfo.getName();
		mallAddress = mallInfo.getAddress();

		Intent intent = getIntent();
		floorId = intent.getStringExtra("floorId");
		isParked = intent.getBooleanExtra("isParked", false);
		type = intent.getIntExtra("type", 0);
		setupViews();
		// In type 2 mode the save bar and its hint are hidden here, and onPoiChanged keeps them
		// hidden.
		if(type == 2){
			vMyLocTips.setVisibility(View.GONE);
			vMyLocCon.setVisibility(View.GONE);
		}
		
		initMallFloor();
		// A missing, empty or negative mall id only shows a toast; the floor fragment has already
		// been added.
		if(mallId==null||"".equals(mallId)||Integer.valueOf(mallId)<0){
			Toast.makeText(this, "抱歉，此商场暂无室内地图。", Toast.LENGTH_SHORT).show();
		}
	}

	//初始化界面控件
	private void setupViews() {
		// The floor list and the spot bar start hidden; the header's right slot becomes a
		// "refresh" label whose click runs the occupancy query.
		vFloorCon = findViewById(R.id.floorcon);
		vFloorCon.setVisibility(View.GONE);
		txtMyLoc = (TextView) findViewById(R.id.txtmyindoorloc);
		btnBack = (LinearLayout) findViewById(R.id.new_back);
		btnParkList = (LinearLayout) findViewById(R.id.new_share);
		btnParkList.setVisibility(View.VISIBLE);
		ImageView rightImg = (ImageView) findViewById(R.id.right_img);
		rightImg.setVisibility(View.GONE);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText("刷新");
		rightText.setVisibility(View.VISIBLE);

		txtTitle = (TextView) findViewById(R.id.text);
		txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_bottom_default, 0);
		txtTitle.setCompoundDrawablePadding(8);
		txtTitle.setText("停车场");
		vMyLocTips = findViewById(R.id.myloccontips);
		vMyLocCon = findViewById(R.id.myloccon);
		vMyLocCon.setVisibility(View.GONE);
		btnSaveLoc = (Button) findViewById(R.id.btnsaveloc);
		btnLoc = (ImageButton) findViewById(R.id.btn_loc);
		btnZoomIn = (ImageButton) findViewById(R.id.btn_zoomin);
		btnZoomOut = (ImageButton) findViewById(R.id.btn_zoomout);
		// This one dialog is reused for both the save progress and the overwrite confirmation.
		lDialog = new LoadingDialog();

		btnParkList.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSaveLoc.setOnClickListener(this);
		btnLoc.setOnClickListener(this);
		btnZoomIn.setOnClickListener(this);
		btnZoomOut.setOnClickListener(this);
		txtTitle.setOnClickListener(this);
	}

	//初始化楼层控件
	private void initMallFloor() {
		// Creates the floor fragment only once, then places it in the floor container; its
		// callbacks decide which floor the map shows.
		FragmentTransaction ft = (getSupportFragmentManager()).beginTransaction();

		if (mFloorFragment == null) {
			mFloorFragment = new FloorFragment(new FloorFragment.IFloorListCallBackListener() {

				@Override
				public void floorListItemClickCallBack(JSONObject jsonObject) {
					// Picking a floor hides the list, loads that floor on the map already built by
					// the default-floor callback, and hides the spot bar.
					vFloorCon.setVisibility(View.GONE);
					Common.println(jsonObject.toString());
					floorId = jsonObject.optString("ID");
					floorName = jsonObject.optString("Name");
					boolean IsHavePark = jsonObject.optBoolean("IsHavePark");
					mMapView.loadMap(floorId);
					if (IsHavePark) {
						// Example: floor "B1" with IsHavePark true gets the title "B1停车场";
						// otherwise the title is just "B1".
						txtTitle.setText(String.format("%s停车场", floorName));
					} else {
						txtTitle.setText(floorName);
					}
					vMyLocCon.setVisibility(View.GONE);
				}

				@Override
				public void dataReadyAndGetDefaultParkFloor(JSONObject jsonObject) {
					// This is the only caller of setupMapView, so the map is built for the default
					// floor the fragment reports; a null object leaves the map unbuilt.
					JSONObject json = jsonObject;
					if (json != null) {
						floorId = json.optString("ID");
						floorName = json.optString("Name");
						boolean IsHavePark = json.optBoolean("IsHavePark");
						if (IsHavePark) {
							txtTitle.setText(String.format("%s停车场", floorName));
						} else {
							txtTitle.setText(floorName);
						}
						setupMapView();
					}
				}
				@Override
				public void floorListLoadingComplete() {

				}

			});
		}
		ft.replace(R.id.floorcon, mFloorFragment, "floor");
		ft.commit();
	}

	protected void saveMyParkLoc() {
		// Does nothing unless a user is logged in.
		if (UserUtil.isLogin(ParkSaveMyIndoorLocActivity.this)) {
			lDialog.progressDialogShow(this);
			WebAPI api = WebAPI.getInstance(this);
			LocalData ld = new LocalData(this);
			JSONObject jobj = new JSONObject();
			// Parking time is sent as local time, e.g. "2015-06-01 09:30:00" in "yyyy-MM-dd
			// HH:mm:ss" form.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				JSONObject locItem = new JSONObject();
				locItem.put("X", dIndoorX);
				locItem.put("Y", dIndoorY);
				jobj.put("InnerLoc", locItem);
				jobj.put("MallID", mallId);
				jobj.put("MallName", mallName);
				jobj.put("FloorID", floorId);
				jobj.put("ParkName", mallName);
				jobj.put("Address", mallAddress);
				jobj.put("UID", ld.getUserUID());
				jobj.put("Type", "1");//车位类型（0：室外，1：室内）
				// Example: floor "B2" and spot "A12" give Desc "B2/A12".
				jobj.put("Desc", floorName + "/" + parkName);
				jobj.put("Photo", "");
				jobj.put("ParkTime", df.format(new Date()));
				List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				// The whole record travels as one form field named "d"; the reply arrives in
				// getResult under PARK_ADD.
				list.add(new BasicNameValuePair("d", jobj.toString()));
				api.postData(PARK_ADD, handler, "https://api.parkapp.example/ParkLog/Add", list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveMyParkLogResult(String strResult) {
		// The progress dialog is closed first, so it closes whatever the reply holds.
		lDialog.progressDialogClose();
		try {
			JSONObject jObj = new JSONObject(strResult);
			if (jObj != null) {
				// "m" equal to 1 means success; optInt gives 0 when "m" is absent, which takes the
				// failure toast branch.
				if (jObj.optInt("m") == 1) {
					int plid = jObj.optInt("plid");
					Intent intent = new Intent();

					intent.setClass(this, ParkIndoorMapActivity.class);
					intent.putExtra("plid", plid);

					// The returned plid opens the indoor map screen, REFRESH is set for this
					// activity's caller, and this activity finishes.
					startActivityForResult(intent, ParkListActivityV2.REFRESH);
					setResult(ParkListActivityV2.REFRESH);
					Toast.makeText(this, "车位保存成功!", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(this, "车位保存失败，请重试!", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("onActivityResult:" + resultCode);
		// Passes a REFRESH result from the map screen on to whoever started this activity.
		if (resultCode == ParkListActivityV2.REFRESH) {
			setResult(ParkListActivityV2.REFRESH);
		}
	}

	/**
	 * 加载地图控件
	 */
	protected void setupMapView() {

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.mapView);

		Common.println("mapBid::::::" + mallId + ":floorId:::::::::::::::::" + floorId);
		// 加载建筑物
		if (floorId == null || "".equals(floorId)) {
			floorId = "0";
		}
		// Loads the mall's building at the chosen floor, or at floor "0" when none was known.
		mMapView.loadBuilding(mallId, floorId);
		// 设置定位参数
		LocationOption option = new LocationOption();
		option.setScanInterval(200); // 扫描WIFI间隔，单位：毫秒
		option.setScanMaxCount(7); // 最大有效扫描结果个数
		option.setNotifyMillis(800); // 定位更新间隔，单位：毫秒
		option.setActiveState(true); // 发起定位后是否持续更新用户位置
		option.setUseSimulatorState(false); // 是否使用模拟数据
		mMapView.setLocationOptions(option);
		mMapView.setLocationIconResId(R.drawable.icon_loc_poi);

		// 设置WiFiPix SDK参数
		Config.MapViewBackgroundColor = 0xFFFFFFFF;
		// These Config values are static settings of the map library, set before the drawer and
		// listeners are attached.
		Config.KMapViewHighlightBorderColor = getResources().getColor(R.color.map_high_light);
		Config.KMapViewPoiNameColor = 0xFF000000;
		mMapView.setAreaDrawer(new MyAreaDrawer());
		mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
		mMapView.setOnMapChangedListener(mMapViewMapChangedListener);
		mMapView.setOnGestureListener(new InnerGestureListener());
		mMapView.setOnMapLoadListener(new mapLoadListener());
	}

	private final OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {
		@Override
		public void onFloorChanged(final String buildingId, final String floorId) {
			// Posting to the handler runs the title update on the handler's thread rather than on
			// the one that delivered the callback.
			handler.post(new Runnable() {
				public void run() {
					// Floor ids such as "F3" lose the "F" and are parsed, so "F3" looks up floor 3
					// in the fragment's list.
					int iFloorId = Integer.parseInt(floorId.replace("F", ""));
					JSONObject jsonObject = mFloorFragment.getFloorJsonObjectByFloorId(iFloorId);
					String floorName = jsonObject.optString("Name");
					if (jsonObject.optBoolean("IsHavePark")) {
						txtTitle.setText(floorName + "停车场");
					} else {
						txtTitle.setText(floorName);
					}
				}
			});
		}

		@Override
		public void onZoomChanged(float zoomLevel) {
			Log.v("MallooSdkTest", "onZoomChanged: level=" + zoomLevel);
		}

		@Override
		public void onVisibleAreaChanged(RectF mapVisibleArea, Rect screenUsedArea) {
			// Only logs where map point (10,10) falls on screen.
			PointF ptMap = new PointF();
			ptMap.x = 10;
			ptMap.y = 10;
			Point ptScreen = mMapView.mapPointToScreen(ptMap);
			Log.v("MallooSdkTest", "onVisibleAreaChanged: (" + ptScreen.x + "," + ptScreen.y + ")");
		}
	};

	private final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {

		@Override
		public void onPoiChanged(Poi poi, Point ptScreen, boolean isLocation) {
			// Ignored unless both the POI and its screen point are present.
			if (poi != null && ptScreen != null) {
				String name = poi.getName();
				if (type == 2) {
					vMyLocTips.setVisibility(View.GONE);
					vMyLocCon.setVisibility(View.GONE);
				} else if (name == null || "".equals(name)) {
					vMyLocTips.setVisibility(View.VISIBLE);
					vMyLocCon.setVisibility(View.GONE);
				} else {

					txtMyLoc.setText(String.format("当前车位 %s/%s", floorName, name));
					parkName = name;
					vMyLocTips.setVisibility(View.GONE);
					vMyLocCon.setVisibility(View.VISIBLE);
				}
				// Coordinates are stored in all three cases, so even an unnamed POI moves the
				// position that a save would send.
				dIndoorX = poi.getX();
				dIndoorY = poi.getY();
				Common.println("poi================================:x:" + poi.getX() + ":y:" + poi.getY() + ":name:" + name);
				Common.println("screenPoint================================:x:" + ptScreen.x + ":y:" + ptScreen.y + ":name:" + name);
			}
		}
	};

	protected void getUsedParkInfo() {
		// Each call makes a new progress dialog and overwrites the field, so the reply listeners
		// close the most recent one.
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this);
		Map<String, String> map = new HashMap<String, String>();
		// The query is keyed by the current floor id, sent as "fid".
		map.put("fid", floorId);
		WebAPI api = WebAPI.getInstance(this);
		api.requestPost("https://api.parkapp.example/Park/GetHaveCardParkNumList", map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println("response:" + response);
				dialog.progressDialogClose();
				try {
					JSONObject resultObj = new JSONObject(response);
					if (resultObj != null) {
						// getInt throws when "m" is missing, which lands in the catch below.
						if (resultObj.getInt("m") == 1) {
							JSONArray arrParkIds = resultObj.optJSONArray("list");
							if (arrParkIds != null) {
								arr = new String[arrParkIds.length()];
								for (int i = 0; i < arrParkIds.length(); i++) {
									JSONObject jsonObject = arrParkIds.optJSONObject(i);
									// Each list entry is an object whose "id" names a parking POI
									// to highlight on this floor.
									arr[i] = jsonObject.optString("id");
									Common.println("::::" + arrParkIds.optString(i) + ":floorId:" + floorId);
								}
								if (mMapView != null) {
									mMapView.setPoisHighlightByIds(arr, floorId);
								}

								// 每30秒刷新一次，页面销毁后停止
								if (isStop) {
									handler.removeCallbacks(runnable);
								} else {
									handler.postDelayed(runnable, 30 * 1000);
								}

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.progressDialogClose();
				if (!isStop) {
					// A failed request still schedules a retry 30 seconds later unless the
					// activity is gone.
					handler.postDelayed(runnable, 30 * 1000);
				}
			}

		});
	}

	/**
	 * Set only in onDestroy; both query callbacks check it before scheduling the next run.
	 */
	private boolean isStop = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isStop = true;
		// Together with isStop, this cancels any pending refresh so no query starts after
		// destruction.
		handler.removeCallbacks(runnable);
	}

	/**
	 * One shared instance, so removeCallbacks can cancel the exact runnable that was posted.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			getUsedParkInfo();
		}
	};

	@Override
	public void getResult(Message msg) {
		// Only PARK_ADD is handled; the reply text comes in the bundle under "str".
		Bundle bd = msg.getData();
		switch (msg.what) {
		case PARK_ADD:
			saveMyParkLogResult(bd.getString("str"));
			break;
		}
	}

	class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 通知WiFiPix SDK单击事件以获取详细POI
			int x = Math.round(e.getX());
			int y = Math.round(e.getY());
			mMapView.setClickPoiOnScreen(new Point(x, y));
			return true;
		}
	}

	//地图加载
	class mapLoadListener implements OnMapLoadListener {

		@Override
		public void onMapError(OnMapLoadListener.TMapError arg0) {

		}

		@Override
		public void onMapPrepare() {

		}

		@Override
		public void onMapReady() {
			Common.println("ffffffffffffff:"+type);
			// In type 2 mode the occupancy query starts only once a map has loaded, so the
			// highlights have areas to apply to.
			if (type == 2) {
				getUsedParkInfo();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		case R.id.btnsaveloc:
			// Confirmation is needed only when a record already exists; the callback value 1 means
			// the user confirmed.
			if (isParked) {
				lDialog.alertDialogCallback(this, "提示", "点击确定将覆盖之前的停车记录。", "确定", "取消", new LoadingDialog.CallbackListener() {

					@Override
					public void callback(int type) {

						if (type == 1) {
							saveMyParkLoc();
						}

					}
				});
			} else {
				saveMyParkLoc();
			}

			break;
		case R.id.btn_loc:
			// Location is requested only when the map exists and the Wi-Fi check passes.
			if (mMapView != null && Common.checkWifiisOpenShowAlert(this)) {
				mMapView.requestLocation();
			}
			break;
		case R.id.btn_zoomin:
			if (mMapView != null) {
				mMapView.zoomIn();
			}
			break;
		case R.id.btn_zoomout:
			if (mMapView != null) {
				mMapView.zoomOut();
			}
			break;
		case R.id.text:
			// Clicking the title toggles the floor list.
			if (vFloorCon.isShown()) {
				vFloorCon.setVisibility(View.GONE);
			} else {
				vFloorCon.setVisibility(View.VISIBLE);
			}
			break;
		// The header refresh label reruns the occupancy query on demand.
		case R.id.new_share:
			getUsedParkInfo();
			break;
		default:
			break;
		}
	}

	/*
	*可视化POI区域变色
	*/
	class MyAreaDrawer extends DefaultAreaDrawer {
		@Override
		public void drawFocus(Canvas c, Area area) {
			// Only merchant and parking areas get the focus fill; focus on other types draws
			// nothing.
			if (area.getType() == Poi.TPoiType.merchant || area.getType() == Poi.TPoiType.parking) {// 可视化区域
				Paint paint = new Paint();
				paint.setColor(FOCUS_COLOR);
				paint.setStyle(Paint.Style.FILL);
				c.drawPath(area.getPath(), paint);
			}
		}

		@Override
		public void drawHighlight(Canvas c, Area area) {
			// Only in type 2 mode, and only for parking areas: spots returned by the occupancy
			// query are highlighted and filled red, all others green.
			if (type == 2) {
				if (area.getType() == Poi.TPoiType.parking) {
					if (area.isHighlight()) {
						Paint paint = new Paint();
						paint.setColor(RED);
						paint.setStyle(Paint.Style.FILL);
						c.drawPath(area.getPath(), paint);
					} else {
						Paint paint = new Paint();
						paint.setColor(GREEN);
						paint.setStyle(Paint.Style.FILL);
						c.drawPath(area.getPath(), paint);
					}
				}
			}
		}
	}
}
