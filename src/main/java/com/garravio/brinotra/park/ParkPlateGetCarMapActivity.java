/*
 * Shows the indoor map of the current mall, opened at the floor passed in the intent, and marks
 * the parked car's space once the map is ready. onCreate first initialises AppContext and only
 * then inflates the layout that holds the MapView. It also reads the two paint colours, the mall
 * id from the application's MallInfo and the park and floor extras. setupMapView then loads the
 * building, sets location options, static style values in Config, the custom drawer and the
 * listeners. When onMapReady fires, the space whose id came from ParkPlateGetCarActivity is
 * highlighted and drawn in RED by MyAreaDrawer. Buttons zoom, locate and toggle navigation;
 * location and navigation are only requested after the Wi-Fi check returns true.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.entity.MallInfo;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.Common;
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

public class ParkPlateGetCarMapActivity extends HandlerActivity implements
		View.OnClickListener {

	/**
	 * Custom painting for map areas: common icons are suppressed, focus is filled only for
	 * merchant and parking areas, and highlighted areas are filled with RED.
	 */
	class MyAreaDrawer extends DefaultAreaDrawer {

		@Override
		public void drawCommenIcon(Canvas canvas, Area area) {
			// common icons are not drawn
		}

		@Override
		public void drawFocus(Canvas c, Area area) {
			// Other area types get no focus fill at all.
			if (area.getType() == Poi.TPoiType.merchant
					|| area.getType() == Poi.TPoiType.parking) {
				Paint paint = new Paint();
				paint.setColor(FOCUS_COLOR);
				paint.setStyle(Paint.Style.FILL);
				c.drawPath(area.getPath(), paint);
			}
		}

		@Override
		public void drawHighlight(Canvas c, Area area) {
			// Highlighted areas include the space set by setPoisHighlightByIds in onMapReady.
			if (area.isHighlight()) {
				Paint paint = new Paint();
				paint.setColor(RED);
				paint.setStyle(Paint.Style.FILL);
				c.drawPath(area.getPath(), paint);
			}
		}
	}

	/**
	 * Turns a tap into a map click by rounding the float coordinates to whole pixels, for example
	 * (12.6, 40.4) becomes (13, 40); returning true consumes the tap.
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
	 * Both colours are read from resources in onCreate before the drawer is set, and MyAreaDrawer
	 * reads them each time it draws.
	 */
	public int FOCUS_COLOR;
	public int RED;

	final OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {
		@Override
		public void onVisibleAreaChanged(RectF mapVisibleArea,
				Rect screenUsedArea) {
			// The map point (10, 10) is converted to screen pixels only to log where it lands
			// after each visible-area change.
			PointF ptMap = new PointF();
			ptMap.x = 10;
			ptMap.y = 10;
			Point ptScreen = mMapView.mapPointToScreen(ptMap);
			Log.v("MallooSdkTest", "onVisibleAreaChanged: " + "("
					+ ptScreen.x + "," + ptScreen.y + ")");
		}

		@Override
		public void onZoomChanged(float level) {
			Log.v("MallooSdkTest", "onZoomChanged: " + "level=" + level);
		}

		@Override
		public void onFloorChanged(String buildingId, String floorId) {
		}
	};

	final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {
		@Override
		public void onPoiChanged(Poi poi, Point pt, boolean is_click) {
		}
	};

	private LinearLayout btnBack;
	private ImageButton btnLoc, btnZoomIn, btnZoomOut;
	private ToggleButton btnTrace;
	private TextView txtTitle;
	private MapView mMapView;
	private String parkId;
	private String floorId;
	private String floorName;
	private String parkName;
	private String mallId, mallName, mallAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView, so the map library is initialised before the MapView in the
		// layout is created.
		AppContext.init(getApplicationContext(), 10001, "aegean");
		setContentView(R.layout.park_plategetcarmap);

		FOCUS_COLOR = getResources().getColor(R.color.map_park_focus);
		RED = getResources().getColor(R.color.red_bg);

		// The building loaded below is the mall held by the application, not one passed in the
		// intent.
		MallInfo minfo = BrinotraApplication.getInstance().mallInfo;
		mallId = minfo.getMid();
		mallName = minfo.getName();
		mallAddress = minfo.getAddress();

		Intent intent = getIntent();
		floorId = intent.getStringExtra("floorId");
		floorName = intent.getStringExtra("floorName");
		parkId = intent.getStringExtra("parkId");
		parkName = intent.getStringExtra("parkName");
		setupViews();
		setupMapView();
	}

	private void setupViews() {
		this.btnBack = (LinearLayout) this.findViewById(R.id.new_back);
		txtTitle = (TextView) this.findViewById(R.id.text);
		// String.format prints null extras as "null".
		txtTitle.setText(String.format("停车场(%s/%s)", floorName, parkName));

		this.btnLoc = (ImageButton) this.findViewById(R.id.btn_loc);
		this.btnZoomIn = (ImageButton) this.findViewById(R.id.btn_zoomin);
		this.btnZoomOut = (ImageButton) this.findViewById(R.id.btn_zoomout);
		this.btnTrace = (ToggleButton) this.findViewById(R.id.btn_trace);

		btnBack.setOnClickListener(this);
		btnLoc.setOnClickListener(this);
		btnZoomIn.setOnClickListener(this);
		btnZoomOut.setOnClickListener(this);
		btnTrace.setOnClickListener(this);
	}

	@Override
	public void getResult(Message msg) {
	}

	protected void setupMapView() {
		mMapView = (MapView) this.findViewById(R.id.mapView);
		Common.println("parkId:" + this.parkId + ":floorId:" + this.floorId
				+ ":floorName:" + this.floorName);
		// A missing or empty floor id falls back to "0", and that value is also used when
		// highlighting in onMapReady.
		if (floorId == null || "".equals(floorId)) {
			floorId = "0";
		}
		mMapView.loadBuilding(mallId, floorId);
		LocationOption option = new LocationOption();
		// The option values are passed to the library as they stand.
		option.setScanInterval(200);
		option.setScanMaxCount(7);
		option.setNotifyMillis(800);
		option.setActiveState(true);
		mMapView.setLocationOptions(option);
		mMapView.setLocationIconResId(R.drawable.icon_loc_poi);

		// map style
		Config.MapViewBackgroundColor = Color.WHITE;
		Config.KMapViewHighlightBorderColor = this.getResources().getColor(
				R.color.map_high_light);
		Config.KMapViewPoiNameColor = Color.BLACK;
		mMapView.setAreaDrawer(new MyAreaDrawer());
		mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
		mMapView.setOnMapChangedListener(mMapViewMapChangedListener);
		mMapView.setOnGestureListener(new InnerGestureListener());
        mMapView.setOnMapLoadListener(new OnMapLoadListener() {

			@Override
			public void onMapReady() {

				// highlight the parking space
				if (ParkPlateGetCarMapActivity.this.parkId != null
						&& !"".equals(ParkPlateGetCarMapActivity.this.parkId)) {
					mMapView.setPoisHighlightByIds(
							new String[] { ParkPlateGetCarMapActivity.this.parkId },
							ParkPlateGetCarMapActivity.this.floorId);
				}

			}

			@Override
			public void onMapPrepare() {
			}

			@Override
			public void onMapError(TMapError arg0) {
				// map loading failed
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		case R.id.btn_loc:
			// When the Wi-Fi check returns false, no location is requested.
			if (Common.checkWifiisOpenShowAlert(this))
				mMapView.requestLocation();
			break;
		case R.id.btn_zoomin:
			mMapView.zoomIn();
			break;
		case R.id.btn_zoomout:
			mMapView.zoomOut();
			break;
		case R.id.btn_trace:
            if (Common.checkWifiisOpenShowAlert(this)) {
                // A ToggleButton flips its state before onClick runs, so isChecked already holds
                // the state the user just chose.
                if (btnTrace.isChecked()) {
                    mMapView.requestNavigation(true);
                } else {
                    mMapView.requestNavigation(false);
                }
            } else {
                // Undoes the toggle when the Wi-Fi check fails, so the button does not show
                // navigation as on.
                btnTrace.setChecked(false);
            }
			break;
		default:
			break;
		}
	}
}
