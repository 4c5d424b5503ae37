/*
 * Shows the indoor map of a parking lot with the user's recorded parking spot, the time parked so
 * far, and a button to end the parking. onCreate reads plid from the intent and posts a details
 * request. WebAPI's reply comes back through the handler to getResult, which stores floor, label,
 * coordinates and start time, starts a once-a-minute elapsed-time ticker, and only then builds the
 * map; the map's onMapReady marks the saved point. Ending the parking posts the same plid, and on
 * success returns a refresh result and finishes. The ticker stops when onDestroy clears isStart
 * and removes the pending runnable.
 */
package com.garravio.brinotra.park;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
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
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车场室内地图
 */
public class ParkIndoorMapActivity extends HandlerActivity implements
		OnClickListener {

	/**
	 * Request code for the leave-park post; getResult matches it against msg.what, so it must
	 * differ from MYPARK_LOG.
	 */
	public final int LEAVE_PARK = 2;// 取消停车

	public final int MYPARK_LOG = 1;// 我的停车信息

	private LinearLayout btnBack;

	private TextView txtTitle;

	private TextView txtMyLocal, txtParkTime, txtParkTimeTitle;

	private View vParkInfoCon;
	private Button btnGetMyCar;

	private MapView mMapView;

	private ImageButton btnZoomIn, btnZoomOut, btnLocal;

	private ToggleButton btnTrace;

	LoadingDialog dialog;

	/**
	 * Set from field "f" of the details reply; setupMapView replaces null or empty with "0" before
	 * loading the building.
	 */
	private String floorId;

	private String floorName;

	/**
	 * Map coordinate from reply field "x"; optDouble yields NaN when the field is absent.
	 */
	private double indoorX;

	private double indoorY;

	/**
	 * Start time from reply field "pt", which the ticker compares with the current time.
	 */
	private String parkTime;

	private String mid;

	/**
	 * Read from resources in onCreate; MyAreaDrawer.drawFocus fills focused areas with it.
	 */
	public int FOCUS_COLOR;

	/**
	 * Parking log id from the intent extra, default 0, and the only parameter sent by both
	 * requests.
	 */
	private int plid = 0;

	private String parkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.init(getApplicationContext(), 10001, "YOUR_APP_KEY");
        setContentView(R.layout.park_indoormap);
		FOCUS_COLOR = getResources().getColor(R.color.map_park_focus);
		mid = BrinotraApplication.getInstance().mallInfo.getMid();
		plid = getIntent().getIntExtra("plid", 0);
		setupViews();
		// The map is not built here; it waits for the reply so floorId and the coordinates are set
		// before loadBuilding and mark run.
		getMyParkLogDetails();
	}

	private void setupViews() {
		vParkInfoCon = findViewById(R.id.myloccon);
		vParkInfoCon.setVisibility(View.GONE);

		txtMyLocal = (TextView) findViewById(R.id.txtmyindoorloc);
		txtParkTime = (TextView) findViewById(R.id.txtparktime);
		txtParkTimeTitle = (TextView) findViewById(R.id.txttimetitle);
		// Taps on the time title go to this activity's onClick, which shows the timing disclaimer.
		txtParkTimeTitle.setOnClickListener(this);

		dialog = new LoadingDialog();
		btnTrace = (ToggleButton) findViewById(R.id.btn_trace);
		btnZoomIn = (ImageButton) findViewById(R.id.btn_zoomin);
		btnZoomOut = (ImageButton) findViewById(R.id.btn_zoomout);

		btnBack = (LinearLayout) findViewById(R.id.new_back);
		txtTitle = (TextView) findViewById(R.id.text);
		txtTitle.setText("停车场");
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnLocal = (ImageButton) findViewById(R.id.btn_loc);
		btnLocal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				locationButtonClick();
			}
		});
		btnGetMyCar = (Button) findViewById(R.id.btn_getmycar);
		btnGetMyCar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				leavePark();
			}
		});

		btnZoomIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				zoomin_click();
			}
		});
		btnZoomOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				zoomout_click();
			}
		});
		btnTrace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				trace_click();
			}
		});
	}

	/**
	 * Must run after myParkLogResult has stored floorId, indoorX and indoorY, because onMapReady
	 * reads them once loading ends.
	 */
	protected void setupMapView() {
		AppContext.init(getApplicationContext(), 10001, "YOUR_APP_KEY");
		mMapView = (MapView) findViewById(R.id.mapView);
		Common.println("mapBid:" + mid + ":floorId:" + floorId + ":indoorX:"
				+ indoorX + ":indoorY:" + indoorY);
		// For example, a reply whose result is not 1 leaves floorId null, so the building loads
		// floor "0".
		if (floorId == null || "".equals(floorId)) {
			floorId = "0";
		}
		mMapView.loadBuilding(mid, floorId);

		LocationOption option = new LocationOption();
		option.setScanInterval(200);
		option.setScanMaxCount(7);
		option.setNotifyMillis(800);
		option.setActiveState(true);
		mMapView.setLocationOptions(option);
		mMapView.setLocationIconResId(R.drawable.icon_loc_poi);
		// 背景色
		Config.MapViewBackgroundColor = Color.WHITE;
		// 线的颜色
		Config.KMapViewHighlightBorderColor = getResources().getColor(
				R.color.map_high_light);
		// poi的名称颜色
		Config.KMapViewPoiNameColor = Color.BLACK;
		mMapView.setAreaDrawer(new MyAreaDrawer());
		mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
		mMapView.setOnMapChangedListener(mMapViewMapChangedListener);
		mMapView.setOnGestureListener(new InnerGestureListener());
		mMapView.setOnMapLoadListener(new OnMapLoadListener() {

			@Override
			public void onMapReady() {
				// The mark icon is set before mark so the saved spot is drawn with the pressed-poi
				// drawable.
				mMapView.setMarkBmpById(R.drawable.ico_poi_pressed);
				// The stored doubles are narrowed to float; the PointF only carries them into
				// mark.
				PointF point = new PointF((float) indoorX, (float) indoorY);
				mMapView.mark(floorId, point.x, point.y);
				Common.println("mapBid:" + mid + ":floorId:" + floorId
						+ ":indoorX:" + indoorX + ":indoorY:" + indoorY
						+ ":pointX:" + point.x + ":pointY:" + point.y);
			}

			@Override
			public void onMapPrepare() {

			}

			@Override
			public void onMapError(OnMapLoadListener.TMapError error) {

			}
		});
	}

	final OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {

		@Override
		public void onFloorChanged(String mapId, String floorId) {
		}

		@Override
		public void onVisibleAreaChanged(RectF mapVisibleArea,
				Rect screenUsedArea) {
			// A fixed map point (10,10) is converted to screen coordinates only to be logged.
			PointF ptMap = new PointF();
			ptMap.x = 10;
			ptMap.y = 10;
			Point ptScreen = mMapView.mapPointToScreen(ptMap);
			Log.v("MapSdkTest", "onVisibleAreaChanged: (" + ptScreen.x + ","
					+ ptScreen.y + ")");
		}

		@Override
		public void onZoomChanged(float level) {
			Log.v("MapSdkTest", "onZoomChanged: level=" + level);
		}
	};

	final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {
		@Override
		public void onPoiChanged(Poi poi, Point pointAtScreen, boolean isLogo) {

		}
	};

	/**
	 * On a single tap, rounds the float touch position to ints and asks the map to select the POI
	 * at that screen point; returning true consumes the tap.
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

	class MyAreaDrawer extends DefaultAreaDrawer {
		@Override
		public void drawCommenIcon(Canvas canvas, Area area) {
		}

		@Override
		public void drawFocus(Canvas c, Area area) {
			// Only merchant and parking areas get a fill; other types draw nothing on focus
			// because super is not called.
			if (area.getType() == Poi.TPoiType.merchant
					|| area.getType() == Poi.TPoiType.parking) {
				Paint paint = new Paint();
				paint.setColor(FOCUS_COLOR);
				paint.setStyle(Paint.Style.FILL);
				c.drawPath(area.getPath(), paint);
			}
		}

		@Override
		public void drawHighlight(Canvas canvas, Area area) {

		}
	}

	public void zoomin_click() {
		mMapView.zoomIn();
	}

	public void zoomout_click() {
		mMapView.zoomOut();
	}

	public void trace_click() {
		// When the Wi-Fi check fails (it shows an alert itself), the toggle is unchecked so it
		// does not show a navigation that was never requested.
		if (!Common.checkWifiisOpenShowAlert(this)) {
			btnTrace.setChecked(false);
		} else {
			// The toggle's new checked state is passed straight to requestNavigation.
			if (btnTrace.isChecked())
				mMapView.requestNavigation(true);
			else
				mMapView.requestNavigation(false);
		}
	}

	public void locationButtonClick() {
		// mMapView stays null until the details reply arrives, so location requests are skipped
		// before then.
		if (mMapView != null && Common.checkWifiisOpenShowAlert(this)) {
			mMapView.requestLocation();
		}
	}

	/**
	 * 取消停车
	 */
	protected void leavePark() {
		// Closed in the LEAVE_PARK branch of getResult.
		dialog.progressDialogShow(this, "数据提交中...");
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("plid", "" + plid));
		WebAPI api = new WebAPI(this);
		api.postData(LEAVE_PARK, handler,
				"https://api.parkapp.example/ParkLog/LeavePark", list);
	}

	/**
	 * 获取我的停车记录
	 */
	protected void getMyParkLogDetails() {
		// Closed at the start of myParkLogResult.
		dialog.progressDialogShow(this, "加载数据中...");
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("plid", "" + plid));
		WebAPI api = new WebAPI(this);
		api.postData(MYPARK_LOG, handler,
				"https://api.parkapp.example/ParkLog/Details_V2", list);
	}

	/**
	 * 我的停车记录回调
	 */
	protected void myParkLogResult(String strResult) {
		dialog.progressDialogClose();
		try {
			JSONObject jObj = new JSONObject(strResult);
			// Only result 1 applies the reply data; any other result still goes on to setupMapView
			// with the old fields.
			int success = CheckCallback.checkHttpResult(this, jObj);
			if (success == 1) {
				JSONObject model = jObj.optJSONObject("d");
				floorId = model.optString("f");
				floorName = model.optString("d");
				indoorX = model.optDouble("x");
				indoorY = model.optDouble("y");
				txtMyLocal.setText(floorName);
				if (floorName != null && !"".equals(floorName)) {
					try {
						// A label "B1/A12" gives parkId "A12"; a label without "/" throws an index
						// exception that is caught, leaving parkId unchanged.
						String[] floors = floorName.split("/");
						parkId = floors[1];
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				vParkInfoCon.setVisibility(View.VISIBLE);
				parkTime = model.optString("pt");
				// isStart becomes false only in onDestroy, so a reply arriving after destruction
				// does not start the ticker.
				if (isStart) {
					// A delay of 0 shows the elapsed time at once; run then reposts itself every
					// 60000 ms.
					handler.postDelayed(run, 0);
				} else {
					handler.removeCallbacks(run);
				}
			}
			setupMapView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private boolean isStart = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isStart = false;
		// Removing the pending run stops the self-rescheduling loop.
		handler.removeCallbacks(run);
	}

	Runnable run = new Runnable() {
		@Override
		public void run() {
			// Formats now as yyyy-MM-dd HH:mm:ss and passes it with parkTime to
			// Common.getTimeDifference.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			String time = df.format(new Date());
			txtParkTime.setText(Common.getTimeDifference(parkTime, time));
			// Reposting itself keeps the loop alive until removeCallbacks is called.
			handler.postDelayed(this, 60 * 1000);
		}
	};

	@Override
	public void getResult(Message msg) {
		Bundle bd = msg.getData();
		switch (msg.what) {
		case MYPARK_LOG:
			// 获取我的停车记录
			myParkLogResult(bd.getString("str"));
			break;
		case LEAVE_PARK:
			// 取消停车
			dialog.progressDialogClose();
			JSONObject jObj = null;
			try {
				jObj = new JSONObject(bd.getString("str"));
				// getInt throws JSONException when "m" is missing; that is caught, leaving the
				// activity open with no toast.
				if (jObj.getInt("m") == 1) {
					// 成功取消
					setResult(ParkListActivityV2.REFRESH);
					finish();
				} else {
					Toast.makeText(this, "取车失败，请重试！",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The time title is the only view id handled by this listener.
		case R.id.txttimetitle:
			dialog.alertDialog(
					this,
					"提示",
					"由于停车场取卡时间与APP的计时时间有所不同，此数据仅供参考，实际时间以停车场公布的数据为准。",
					"我知道了");
			break;
		}
	}
}
