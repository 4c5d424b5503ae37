/*
 * Loads an indoor map in stages and draws it on a surface. The stages are the building JSON, a
 * shared icon SVG, the current floor's SVG and an optional list of snapping points, each taken
 * from the network or from a file cache. setMapState drives a chain: prepare fetches the building
 * if needed, then the icons, then the floor SVG. On ready it builds or switches MapData and starts
 * the snapping-point load. Worker threads move the chain on by posting to mMapLoadHandler.
 * Location fixes from LocationMgr are optionally snapped to the nearest point and passed to
 * setLocation, which can switch floors and replay the fix once the new floor is ready.
 */
package com.garvotro.lib.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.garvotro.lib.base.SurfaceViewEx;
import com.garvotro.lib.bean.Building;
import com.garvotro.lib.bean.Coordinate;
import com.garvotro.lib.bean.Floor;
import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.bean.location.Location;
import com.garvotro.lib.bean.map.RoutePoint;
import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.config.Config;
import com.garvotro.lib.helper.JsonHelper;
import com.garvotro.lib.http.HttpRequestFactory;
import com.garvotro.lib.http.response.AdsorbResponse;
import com.garvotro.lib.http.response.BuildingResponse;
import com.garvotro.lib.http.response.SvgResponse;
import com.garvotro.lib.httpBase.HttpTaskResponse;
import com.garvotro.lib.location.LocationMgr;
import com.garvotro.lib.location.LocationOption;
import com.garvotro.lib.location.interfaces.OnLocationChangedListener;
import com.garvotro.lib.map.gesture.MultiTouchDetector;
import com.garvotro.lib.map.interfaces.IAreaDrawer;
import com.garvotro.lib.map.interfaces.OnMapChangedListener;
import com.garvotro.lib.map.interfaces.OnMapLoadListener;
import com.garvotro.lib.map.interfaces.OnMapLoadListener.TMapError;
import com.garvotro.lib.map.interfaces.OnPoiChangedListener;
import com.garvotro.lib.map.interfaces.OnZoomChangedListener;
import com.garvotro.lib.svg.SVG;
import com.garvotro.lib.svg.SVGParser;
import com.garvotro.lib.svg.SpSVG;
import com.garvotro.lib.utils.BuildingUtil;
import com.garvotro.lib.utils.CacheUtil;
import com.garvotro.lib.utils.FileUtil;
import com.garvotro.lib.utils.LogMgr;
import com.garvotro.lib.utils.MilliUtil;
import com.garvotro.lib.utils.StringUtil;
import com.garvotro.lib.utils.Utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapView extends SurfaceViewEx {

	// map data and CONST
	private static final String TAG = MapView.class.getSimpleName();
	/**
	 * Floor used by loadBuilding(mallId), and the value verifyFloorId falls back to when the
	 * requested floor is not in the building.
	 */
	private static final String KFloorIdDefault = "0";

	// map change listener
	private OnMapChangedListener mOnMapChangedListener = null;
	private OnPoiChangedListener mOnPoiChangedListener = null;
	private OnMapLoadListener mOnMapLoadListener = null;

	// Handlers
	private Handler mMapLoadHandler;
	/**
	 * Codes sent to mMapLoadHandler from worker threads; handleMessage maps each one to a
	 * TMapState.
	 */
	private static final int KMapWhatMapSvgReady = 0;
	private static final int KMapWhatError = 1;
	private static final int KMapWhatLoadingMapSvg = 2;

	/**
	 * Request codes passed to executeHttpTask and switched on in onHttpTaskSuccess and
	 * onHttpTaskFailed.
	 */
	private static final int KHttpWhatGetBuildingJson = 0;
	private static final int KHttpWhatGetSvgMap = 1;
	private static final int KHttpWhatGetSvgCommon = 2;
	private static final int KHttpWhatGetAdsorb = 3;

	// if not null, this poi gets the focus once the new floor is loaded
	private String mFocusPoiId = null;

	// to draw
	private Bitmap mBmpMark;
	private Bitmap mBmpLocation;

	// loading svg prepared
	private boolean mIsBuildingReady = false;
	/**
	 * Latest parsed floor SVG; whenever a network or cache load replaces it, the previous instance
	 * is destroyed.
	 */
	private SVG mSvgMap = null;
	/**
	 * Built by getSvgFileName as building id, "_", floor id, ".svg". It names the cache file and
	 * is appended to the SpSVG timestamp keys, so each floor has its own refresh time.
	 */
	private String mSvgFileName = "";
	private TMapError mMapError = TMapError.ENone;
	/**
	 * A cached item whose last fetch is at least this old is fetched again when the network is
	 * connected.
	 */
	private static final long KMapUpdateInterval = MilliUtil.minutes(5);
	private Building mBuilding;

	// commen icon picture data
	private static HashMap<String, Picture> mCommenIconMap = new HashMap<String, Picture>();

	/**
	 * Both maps are keyed by floor id and hold the last names or ids highlighted on that floor;
	 * clicks consult them to report whether the tapped poi is highlighted.
	 */
	private HashMap<String, String[]> mMapAreaHighlightByNames = new HashMap<String, String[]>();
	private HashMap<String, String[]> mMapAreaHighlightByIds = new HashMap<String, String[]>();

	/**
	 * Keyed by "<mallId>_<floorId>", the same key that setAdsorbList, getAdsorbList and
	 * loadCacheAdsorbInBackground build.
	 */
	private HashMap<String, List<PointF>> mAdsorbMap = new HashMap<String, List<PointF>>();
	private String mCurrFloorId;
	private String mMallId;
	/**
	 * Once true, mapPrepare skips the icon load for every later floor change.
	 */
	private boolean mIsLoadCommenIconSucceed = false;

	// map
	private PointF mPointMark;
	private boolean mShowMark;
	/**
	 * A fix for another floor is parked in mLocationKeep with mIsChangedFloor set, and replayed by
	 * mapSvgReady; only mLocationOnMap is drawn.
	 */
	private boolean mIsChangedFloor = false;
	private Location mLocationKeep = null;
	private Location mLocationOnMap = null;

	// to draw map view
	private SurfaceHolder mHolder;
	private MapDrawThread mMapDrawThread;
	private MapData mMapData;
	private Paint mPaintFill;
	private AnimateThread mAnimatedDraggingThread;
	private IAreaDrawer mAreaDrawer;

	private int mPicLoadingMap;
	private LoadSvgCacheTask mLoadMapSvgCacheTask;

	// user gesture listener
	private GestureDetector.SimpleOnGestureListener mListenerOnGesture;

	// loc listener
	private OnLocationChangedListener mOnLocationChangedListener; // set by init() from the super constructor

	// for adsorb
	private Location mLocIndoor;
	/**
	 * Gates most public calls and touch handling; mapSvgLoading clears it and mapSvgReady sets it.
	 */
	private boolean mIsMapReady;
	private boolean mIsAdsorbReady;
	/**
	 * Time of the last snapped fix; while snapping is ready, fixes arriving within
	 * KAdsorbMaxInterval of it are dropped.
	 */
	private long mAdsorbInterval = 0;
	private final long KAdsorbMaxInterval = 500;
	private final String KSvgFileNameSplit = "_";
	private final String KSvgFileNameExtend = ".svg";

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The list is stored under the current mall and floor, so it must be called after mCurrFloorId
	 * names the floor the points belong to.
	 */
	private void setAdsorbList(List<PointF> cxyList) {
		String key = mMallId + KSvgFileNameSplit + mCurrFloorId;
		mAdsorbMap.put(key, cxyList);
	}

	private List<PointF> getAdsorbList() {
		String key = mMallId + KSvgFileNameSplit + mCurrFloorId;
		return mAdsorbMap.get(key);
	}

	/**
	 * None of the fields set here has an initializer in its declaration; if init() runs during the
	 * superclass constructor, such an initializer would run afterwards and overwrite the value.
	 */
	@Override
	protected void init() {
		initLocation();
		mHolder = getHolder();
		mHolder.addCallback(this);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);
		super.setOnTouchListener(new InnerTouchListener());

		mAnimatedDraggingThread = new AnimateThread(this);

		// textpaint
		mPaintFill = new Paint();
		mPaintFill.setColor(Config.KMapViewPoiNameColor);
		mPaintFill.setTextAlign(Paint.Align.CENTER);
		mPaintFill.setAntiAlias(true);
		mAreaDrawer = new DefaultAreaDrawer();

		// Background threads and the AsyncTask post here rather than calling setMapState
		// themselves, so the state handlers run on the thread that owns this handler.
		mMapLoadHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
					case KMapWhatMapSvgReady:
						setMapState(TMapState.EMapSvgReady);
						break;
					case KMapWhatError:
						setMapState(TMapState.EError);
						break;
					case KMapWhatLoadingMapSvg:
						setMapState(TMapState.ELoadingMapSvg);
						break;
					default:

						break;
				}
			}
		};
	}

	private void initLocation() {
		mOnLocationChangedListener = new OnLocationChangedListener() {

			@Override
			public void onLocationChanged(Coordinate coordinate) {

				try {

					// Fixes are ignored until a floor is ready, and invalid coordinates are
					// ignored always.
					if (isMapReady() && coordinate.isValid()) {
						Location location = new Location();

						// indoor
						location.setBuildingId(mMallId);
						location.setFloorId(coordinate.getFloorId());


						if (mIsAdsorbReady) {

							// Throttle: with fixes at 0, 300 and 600 ms after a snapped one, the
							// 300 ms fix is dropped entirely and the 600 ms one is applied.
							if ((System.currentTimeMillis() - mAdsorbInterval) >= KAdsorbMaxInterval) {
								LogMgr.d(TAG, "use adsorb");
								PointF mapPoint = calculateAdsorbPoint(coordinate);

								// A null result means no snapping list exists for the current
								// floor key, so the raw coordinate is kept.
								if (mapPoint != null) {

									location.setX(mapPoint.x);
									location.setY(mapPoint.y);
								} else {
									location.setX(coordinate.getX());
									location.setY(coordinate.getY());
								}

								mAdsorbInterval = System.currentTimeMillis();
								setLocation(location);
							}

						} else {
							LogMgr.d(TAG, "not use adsorb");
							location.setX(coordinate.getX());
							location.setY(coordinate.getY());
							setLocation(location);
						}
					}
				} catch (Exception e) {
					LogMgr.e(TAG, e);
				}
			}
		};
		LocationMgr.getInstance().addLocationChangedListener(mOnLocationChangedListener);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		LogMgr.d(TAG, "surfaceChanged : width = " + width + " height = " + height);

		// Before the first floor is ready mMapData is null; mapSvgReady later passes getWidth and
		// getHeight to changeMap instead.
		if (mMapData != null)
			mMapData.calcScreenAreaAndRate(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogMgr.d(TAG, "surfaceCreated");
		// A new draw thread is started for every surface; surfaceDestroyed stops the old one with
		// setRunState(false).
		mMapDrawThread = new MapDrawThread(mHolder, this);
		mMapDrawThread.start();
		// surfaceDestroyed removes the listener, so it is added back here when the surface
		// returns.
		LocationMgr.getInstance().removeLocationChangedListener(mOnLocationChangedListener);
		LocationMgr.getInstance().addLocationChangedListener(mOnLocationChangedListener);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogMgr.d(TAG, "surfaceDestroyed");
		if (mMapDrawThread != null) {
			mMapDrawThread.setRunState(false);
			mMapDrawThread = null;
		}

		LocationMgr.getInstance().removeLocationChangedListener(mOnLocationChangedListener);
		LocationMgr.getInstance().onDestroy();
	}

	/**
	 * Runs on the caller's thread: onHttpTaskSuccess calls it directly, while worker threads reach
	 * it through mMapLoadHandler.
	 */
	private void setMapState(TMapState state) {
		switch (state) {
			case EPrepare:
				mapPrepare();
				break;
			case ELoadingMapSvg:
				mapSvgLoading();
				break;
			case EMapSvgReady:
				mapSvgReady();
				break;
			case EError:
				mapError();
				break;
			default:
				break;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// /////////////////////// User Public Interface //////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////
	public void loadBuilding(String mallId) {
		loadBuilding(mallId, KFloorIdDefault);
	}

	/**
	 * Switching to another mall clears readiness and the floor, so loadMap sees a floor change and
	 * mapPrepare fetches the new building. The same mall with the same floor does nothing.
	 */
	public void loadBuilding(String mallId, String floorId) {
		if (mMallId != null && !mMallId.equals(mallId)) {
			mIsBuildingReady = false;
			mCurrFloorId = null;
		}
		mMallId = mallId;
		loadMap(floorId);
	}

	public void setOnGestureListener(GestureDetector.SimpleOnGestureListener listener) {
		mListenerOnGesture = listener;
	}

	/**
	 * request locate,the location will send to OnLocationChangedListener
	 */
	public void requestLocation() {
		LocationMgr.getInstance().startLocation();
	}

	public void requestNavigation(boolean following) {
		if (following)
			LocationMgr.getInstance().startFollowing();
		else
			LocationMgr.getInstance().stopFollowing();
	}

	public void setLocationOptions(LocationOption options) {
		LocationMgr.getInstance().setOptions(options);
	}

	public void setLocationIconResId(int resId) {
		mBmpLocation = BitmapFactory.decodeResource(getResources(), resId);
	}

	public boolean isMapReady() {
		return mIsMapReady;
	}

	public Floor getCurFloor() {
		return mMapData.getCurrFloor();
	}


	/**
	 * internal call to start the routing animation
	 */
	void setMapPoint(PointF ptMap) {
		// mode bit 0x1 enables routing
		if (isMapReady() && (mMapData.getMode() & 1) != 0)
			mAnimatedDraggingThread.startRouting(ptMap);
	}

	public void loadMap(String floorId) {
		loadMap(floorId, null);
	}

	/**
	 * The mark is cleared on every call. Loading only starts when the floor differs, and poiId is
	 * kept only in that case, to be focused once by mapSvgReady.
	 */
	public void loadMap(String floorId, String poiId) {
		clearMark();

		if (mCurrFloorId == null || !mCurrFloorId.equals(floorId)) {
			mCurrFloorId = floorId;
			setMapState(TMapState.EPrepare);
			mFocusPoiId = poiId;
		}

	}

	public void setPoiFocus(Poi.TPoiType type) {
		Poi.TPoiType[] types = {type};
		setPoisFocusByType(types);
	}

	private void setPoisFocusByType(Poi.TPoiType[] types) {
		if (isMapReady())
			try {
				mMapData.getSvg().setAreaFocusByType(types);
			} catch (Exception e) {
				LogMgr.e(TAG, e);
			}
	}

	public void clearPoiFocus() {
		mMapData.getSvg().clearAllFocus();
	}


	/**
	 * A poi not found on the current floor changes nothing, and mFocusPoiId keeps its previous
	 * value.
	 */
	public void setPoiFocusById(String poiId) {
		if (StringUtil.isEmpty(poiId) || !isMapReady())
			return;

		Floor floor = mBuilding.getFloor(mCurrFloorId);
		String[] areaIds;
		Poi poi;

		if (floor.hasPoi(poiId)) {
			poi = floor.getPoi(poiId);
			areaIds = new String[]{poi.getMapAreaId()};
			mMapData.getSvg().setAreaFocusById(areaIds);
			mFocusPoiId = poiId;
		}
	}

	/**
	 * A fix for another floor starts loading that floor and is kept for replay. A fix for the
	 * shown floor is drawn on the next frame, and any kept fix is dropped.
	 */
	public void setLocation(Location location) {

		try {

			if (mMapData.needChangeMap(location.getFloorId())) {
				mCurrFloorId = location.getFloorId();

				setMapState(TMapState.EPrepare);
				mIsChangedFloor = true;
				mLocationKeep = location;//cache
				mLocationOnMap = null;
			} else {
				mLocationKeep = null;
				mLocationOnMap = location;
			}
		} catch (Exception ex) {
			LogMgr.e(TAG, ex);
		}
	}

	/**
	 * Keeps the current route point at least 150 px inside the used screen area. With a used area
	 * of 1080x1920 the inner rect spans 150..930 by 150..1770 with centre (540,960). A point at
	 * (1000,960) gives dx 460, which is converted to a map offset and panned so the point lands
	 * near the centre, unless bounds clamp the move.
	 */
	void innerAdjustMapForRoutePoint() {
		if (!isMapReady()) return;
		try {

			// mode bit 0x10 is set while the user scrolls
			if ((mMapData.getMode() & 0x10) == 0) {
				final RoutePoint rp = mMapData.getDisplayPoint();
				if (rp != null) {

					final PointF pMap = rp.getPoint();

					final Rect screenArea = getViewUsedArea();
					Point p = MapUtil.mapPointToScreen(getMapVisibleArea(), screenArea, pMap);
					final Rect rtScreen = new Rect(screenArea);
					rtScreen.inset(150, 150);
					if (!rtScreen.contains(p.x, p.y)) {
						int x = rtScreen.centerX();
						int y = rtScreen.centerY();
						int dx = p.x - x;
						int dy = p.y - y;

						final PointF mapOffset = MapUtil.screenOffset2Map(getMapVisibleArea(), screenArea, new Point(dx, dy));
						if (moveToMap(mapOffset.x, mapOffset.y, false)) {
							MapUtil.mapPointToScreen(getMapVisibleArea(), screenArea, pMap);
						}

					}
				}
			}

		} catch (Exception ex) {
			LogMgr.e(TAG, ex);
		}
	}

	/**
	 * move screen a distance
	 *
	 * @param dxScreen horizontal move distance
	 * @param dyScreen vertical move distance
	 */
	public boolean moveToScreen(float dxScreen, float dyScreen) {
		// The screen delta is truncated to int first, so a fling step of 0.7 px on both axes
		// becomes zero. The map then does not move and false is returned, which ends the fling in
		// AnimateThread.
		boolean ret = false;
		if (!isMapReady()) return ret;

		try {

			final Rect screenArea = getViewUsedArea();
			final PointF ptMap = MapUtil.screenOffset2Map(getMapVisibleArea(),
					screenArea, new Point((int) dxScreen, (int) dyScreen));
			ret = moveToMap(ptMap.x, ptMap.y, true);
		} catch (Exception ex) {
			LogMgr.e(TAG, ex);
		}
		return ret;
	}

	/**
	 * move map a distance
	 *
	 * @param dxMap  horizontal move distance
	 * @param dyMap  vertical move distance
	 */
	private boolean moveToMap(float dxMap, float dyMap, boolean notify) {
		// Offsets the visible area and clamps it to the map bounds. Comparing left and top with
		// the copy taken before the offset tells whether anything moved: at the left edge a dx of
		// -10 is clamped back, and the method returns false without notifying.
		boolean ret = false;
		if (!(dxMap == 0 && dyMap == 0) && isMapReady()) {

			final RectF rtArea = mMapData.getMapVisibleArea();
			final RectF oldArea = new RectF(rtArea);
			rtArea.offset(dxMap, dyMap);
			MapUtil.makesureAreaInsideBounds(getMapBounds(), rtArea);
			if (oldArea.left != rtArea.left || oldArea.top != rtArea.top) {

				mapVisibleAreaChanged();
				ret = true;

			}
		}
		return ret;
	}

	/**
	 * get zoom level,if the map show in 1:1,return 1; if in 1/2,return 2; if in 1/3,return 3
	 *
	 * @return zoom level
	 */
	public float getZoomLevel() {
		return mMapData.getZoom();
	}

	/**
	 * get the scale between map area and screen area
	 */
	public float getScale() {
		// Map units per used-screen pixel, or 0 before a floor is ready.
		return !isMapReady() ? 0 : (getMapVisibleArea().width() / (float) getViewUsedArea().width());

	}

	/**
	 * get the map's rate
	 */
	public float getRate() {

		return mMapData.getMapRate();
	}

	/**
	 * get the current view's bound(including blank area)
	 *
	 * @return view's bounds
	 */
	public Rect getViewBounds() {
		return new Rect(0, 0, getWidth(), getHeight());
	}

	/**
	 * get the max boundary,map can show in this area.
	 *
	 * @return max boundary
	 */
	public Rect getViewUsedArea() {
		return mMapData.getScreenUseArea();
	}

	/**
	 * get the current visible area of the map.
	 *
	 * @return svg's visibled area
	 */
	public RectF getViewVisibleArea() {
		return mMapData.getMapVisibleArea();
	}

	/**
	 * get current zoom
	 */
	public float getZoom() {
		return mMapData.getZoom();
	}

	/**
	 * get the max boundary of current map
	 *
	 * @return max boundary
	 */
	public RectF getMapBounds() {
		// Returns a new RectF, so callers cannot change MapData's bounds; an empty rect is
		// returned when no bounds exist yet.
		return mMapData.getMapBounds() == null ? new RectF(0.0f, 0.0f, 0.0f, 0.0f) : new RectF(mMapData.getMapBounds());
	}

	/**
	 * get current map's visible area
	 */
	public RectF getMapVisibleArea() {
		return mMapData.getMapVisibleArea();
	}


	public Point mapPointToScreen(PointF mapPoint) {
		return MapUtil.mapPointToScreen(getMapVisibleArea(), getViewUsedArea(), mapPoint);
	}


	public PointF screenPointToMap(Point ptScreen) {

		return MapUtil.screenPointToMap(mMapData.getMapVisibleArea(),
				getViewUsedArea(), ptScreen);

	}


	public int getImageBeforeLoadMap() {
		return mPicLoadingMap;
	}

	public void setImageBeforeLoadMap(int resId) {
		this.mPicLoadingMap = resId;
	}

	public IAreaDrawer getAreaDrawer() {
		return mAreaDrawer;
	}

	public void setAreaDrawer(IAreaDrawer areaDrawer) {
		this.mAreaDrawer = areaDrawer;
	}

	//
	// Zoom //////////////////////////////////////////////////////////////////////
	//

	/**
	 * @param pinnedPointOfScreen is not null,the point will pinned when zoomout or zoomin.when double tap,the pointOfScreen is the point that was double tap.
	 *                            if this is null,the zoom will center.
	 */
	public void zoom(float zoomLevel, Point pinnedPointOfScreen, PointF pinnedPointOfMap) {
		// Levels below 1 are raised to 1, so zoomOut at level 1 asks for 0.5, gets 1 again and
		// changes nothing. No upper limit is applied here.
		if (!isMapReady()) return;
		if (zoomLevel < 1.0f)
			zoomLevel = 1.0f;
		try {

			if (zoomLevel != getZoomLevel()) {
				mMapData.zoom(zoomLevel, pinnedPointOfScreen, pinnedPointOfMap);
				zoom(zoomLevel);
			}

		} catch (Exception ex) {
			LogMgr.e(TAG, ex);
		}
	}

	/**
	 * Listeners get the new visible area before the new zoom level.
	 */
	private void zoom(float zoomLevel) {
		if (mOnMapChangedListener != null) {
			final RectF mapVisibleArea = getMapVisibleArea();
			final Rect screenUsedArea = getViewUsedArea();

			mOnMapChangedListener.onVisibleAreaChanged(mapVisibleArea,
					screenUsedArea);
			mOnMapChangedListener.onZoomChanged(zoomLevel);

		}
	}

	private void mapVisibleAreaChanged() {
		if (mOnMapChangedListener != null) {
			final RectF mapVisibleArea = getMapVisibleArea();
			final Rect screenUsedArea = getViewUsedArea();

			mOnMapChangedListener.onVisibleAreaChanged(mapVisibleArea,
					screenUsedArea);
		}
	}

	/**
	 * Each step doubles or halves the level: 2 becomes 4 on zoomIn and 1 on zoomOut.
	 */
	public void zoomIn(final Point pinnedPointOfScreen) {
		zoom(getZoomLevel() * 2.0f, pinnedPointOfScreen, null);
	}

	public void zoomOut(final Point pinnedPointOfScreen) {
		zoom(getZoomLevel() / 2.0f, pinnedPointOfScreen, null);
	}

	/**
	 * zoom in
	 */
	public void zoomIn() {
		zoom(getZoomLevel() * 2.0f, null, null);
	}

	/**
	 * zoom out
	 */
	public void zoomOut() {
		zoom(getZoomLevel() / 2.0f, null, null);
	}


	/**
	 * Parses the cached floor SVG off the main thread. The SVG it replaces is remembered and
	 * destroyed only after a successful swap, so on failure the old SVG stays in use.
	 */
	private class LoadSvgCacheTask extends AsyncTask<Void, Void, Boolean> {

		private SVG mSvgNeedDestroy;

		@Override
		protected Boolean doInBackground(Void... arg0) {

			mSvgNeedDestroy = mSvgMap;

			String svgFilePath = CacheUtil.getMapSvgCachePath(mSvgFileName);
			LogMgr.d(TAG, "mSvg = " + mSvgNeedDestroy);
			LogMgr.d(TAG, "mSvgFileName = " + svgFilePath);
			SVG svg = getSvgFromCache(svgFilePath);
			if (svg != null) {
				mSvgMap = svg;
				return true;
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (ok) {
				// The ready message is only queued, so mapSvgReady runs later on the handler's
				// thread.
				mMapLoadHandler.sendEmptyMessage(KMapWhatMapSvgReady);

				if (mSvgNeedDestroy != null) {
					mSvgNeedDestroy.onDestroy();
					mSvgNeedDestroy = null;
				}

			} else {
				mMapError = TMapError.ELoadMapSvgErr;
				mMapLoadHandler.sendEmptyMessage(KMapWhatError);
			}
		}

	}

	/**
	 * Drawing order: background; then either the placeholder image when no SVG exists yet, or the
	 * SVG, the mark, and the location. The location is drawn only when it is on the shown floor.
	 * Exceptions are logged and the frame is left as drawn so far.
	 */
	@Override
	public void draw(Canvas canvas) {

		try {
			MapUtil.fillBG(canvas, getViewBounds(), Config.MapViewBackgroundColor);
			if (mMapData != null) {

				SVG svg = mMapData.getSvg();
				// current svg had not loaded yet
				if (svg == null) {
					if (mPicLoadingMap != 0) {
						// The placeholder resource is decoded on every frame that has no SVG.
						Bitmap drawable = BitmapFactory.decodeResource(getResources(), mPicLoadingMap);
						int cx = canvas.getWidth() / 2;
						int cy = canvas.getHeight() / 2;
						MapUtil.drawImageCenter(drawable, canvas, cx, cy, 0.0f);
					}
				} else {
					MapUtil.drawSVG(svg, canvas, getMapBounds(), getMapVisibleArea(),
							getViewBounds(), getViewUsedArea(), mAreaDrawer);

					if (mShowMark && mBmpMark != null) {
						Point pointMark = mapPointToScreen(mPointMark);
						MapUtil.drawImageCenter(mBmpMark, canvas, pointMark.x, pointMark.y, 0);
					}

					if (mLocationOnMap != null
							&& mBmpLocation != null
							&& mLocationOnMap.getFloorId().equals(mCurrFloorId)) {

						Point p = mapPointToScreen(new PointF(mLocationOnMap.getX(), mLocationOnMap
								.getY()));
						MapUtil.drawImageCenter(mBmpLocation, canvas, p.x, p.y, 0);
					}
				}
			}
		} catch (Exception ex) {
			LogMgr.e(TAG, "MapView.draw", ex);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////// Http Loading ///////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////

	private static final String KSpKeyBuilding = "interval_building_json";
	private static final String KSpKeyCommen = "interval_commen_icon";
	private static final String KSpKeyMapSvg = "interval_map_svg";
	private static final String KSpKeyAdsord = "interval_adsorb";

	/**
	 * A missing cache file, or cached content that is not valid JSON, ends in
	 * ELoadBuildingJsonErr. Otherwise handleBuildingJsonReady continues the chain.
	 */
	private void getBuildingJson() {

		boolean getFromNet = shouldGetDataFromNet(KSpKeyBuilding, CacheUtil.getBuildingCachePath(mMallId));
		if (getFromNet) {
			executeHttpTask(KHttpWhatGetBuildingJson,
					HttpRequestFactory.buildingJson(mMallId),
					new BuildingResponse());
		} else {

			String content = FileUtil.readFile(CacheUtil.getBuildingCachePath(mMallId));
			if (content == null) {
				mMapError = TMapError.ELoadBuildingJsonErr;
				setMapState(TMapState.EError);
			} else {

				try {
					JSONObject jsonObject = new JSONObject(content);
					handleBuildingJsonReady(jsonObject);
				} catch (JSONException e) {
					LogMgr.e(TAG, e);
					mMapError = TMapError.ELoadBuildingJsonErr;
					setMapState(TMapState.EError);
				}
			}
		}
	}

	/**
	 * The network path continues in onHttpTaskSuccess. The cache path parses on a new thread and
	 * reports through mMapLoadHandler, since it must not call setMapState off that handler's
	 * thread.
	 */
	private void getCommenIcons() {

		boolean getFromNet = shouldGetDataFromNet(KSpKeyCommen, CacheUtil.getCommenCachePath());

		if (getFromNet) {
			executeHttpTask(KHttpWhatGetSvgCommon, HttpRequestFactory.mapSvgCommon(), new SvgResponse());
		} else {

			String content = FileUtil.readFile(CacheUtil.getCommenCachePath());
			if (content == null) {
				mMapError = TMapError.ELoadCommenIconErr;
				setMapState(TMapState.EError);
			} else {

				new Thread() {

					public void run() {
						SVG svg = getSvgFromString(content);
						if (svg == null) {

							mMapError = TMapError.ELoadCommenIconErr;

							mMapLoadHandler.sendEmptyMessage(KMapWhatError);
						} else {

							mIsLoadCommenIconSucceed = true;
							mMapLoadHandler.sendEmptyMessage(KMapWhatLoadingMapSvg);
						}
					}

				}.start();
			}
		}
	}

	/**
	 * If building or sending the request throws, the cached copy is tried instead.
	 */
	private void getMapSvg() {

		boolean getFromNet = shouldGetDataFromNet(KSpKeyMapSvg + mSvgFileName, CacheUtil.getMapSvgCachePath(mSvgFileName));

		if (getFromNet) {
			try {
				executeHttpTask(KHttpWhatGetSvgMap, HttpRequestFactory.mapSvg(mSvgFileName), new SvgResponse());
			} catch (Exception ex) {
				loadMapSvgCacheInBackground();
			}
		} else {
			loadMapSvgCacheInBackground();// load from cache
		}
	}

	/**
	 * The request names the file from BuildingUtil.getBuildingId, while the cache path and
	 * timestamp key use mSvgFileName. Any exception falls back to the cache.
	 */
	private void getAdsorbSvgFromNet() {

		boolean getFromNet = shouldGetDataFromNet(KSpKeyAdsord + mSvgFileName, CacheUtil.getAdsorbCachePath(mSvgFileName));

		if (getFromNet) {
			try {
				String bId = BuildingUtil.getBuildingId(mMallId);
				String param = new StringBuilder().append(bId)
						.append(KSvgFileNameSplit)
						.append(mBuilding.getFloor(mCurrFloorId).getId())
						.append(KSvgFileNameExtend)
						.toString();

				executeHttpTask(KHttpWhatGetAdsorb, HttpRequestFactory.adsorbSvg(param), new AdsorbResponse());
			} catch (Exception ex) {
				loadCacheAdsorbInBackground();
			}
		} else {
			loadCacheAdsorbInBackground();
		}
	}

	/**
	 * A cancelled AsyncTask never reaches onPostExecute, so only the newest task posts ready or
	 * error.
	 */
	private void loadMapSvgCacheInBackground() {
		if (mLoadMapSvgCacheTask != null
				&& mLoadMapSvgCacheTask.getStatus() != AsyncTask.Status.FINISHED) {
			mLoadMapSvgCacheTask.cancel(true);
			mLoadMapSvgCacheTask = null;
		}
		mLoadMapSvgCacheTask = new LoadSvgCacheTask();
		mLoadMapSvgCacheTask.execute();
	}

	/**
	 * A key never saved reads as 0, so the first check for any item always reports it stale.
	 */
	private boolean needUpdate(String spKey) {

		long lastTime = SpSVG.getInstance().getLong(spKey, 0);

		long intervals = System.currentTimeMillis() - lastTime;

		return intervals >= KMapUpdateInterval;
	}

	/**
	 * Offline always uses the cache, even if the file is missing, in which case the caller reports
	 * an error. Online uses the network when the item is stale or its cache file is absent, and
	 * the cache otherwise.
	 */
	private boolean shouldGetDataFromNet(String spKey, String cacheFilePath) {
		boolean ret = false;
		if (Utils.isNetworkConnected(getContext())) {

			if (needUpdate(spKey))
				ret = true;
			else if (FileUtil.fileExists(cacheFilePath))
				ret = false;
			else
				ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse baseResp) {
		super.onHttpTaskSuccess(what, baseResp);
		// An unsuccessful response is handled like a transport failure, with failed code 0.
		if (!baseResp.isSucceed()) {
			onHttpTaskFailed(what, 0);
			return;
		}

		switch (what) {
			case KHttpWhatGetBuildingJson:
				BuildingResponse buildingResp = (BuildingResponse) baseResp;
				if (!buildingResp.isSucceed()) {
					LogMgr.d(TAG, "KHttpWhatGetBuildingJson = " + buildingResp.isSucceed());
				} else {
					JSONObject content = buildingResp.getJsonObject();
					handleBuildingJsonReady(content);
					CacheUtil.saveBuildingFile(mMallId, content.toString());
					SpSVG.getInstance().save(KSpKeyBuilding, System.currentTimeMillis());

				}
				break;

			case KHttpWhatGetSvgMap:

				SvgResponse svgResp = (SvgResponse) baseResp;
				if (svgResp.isSucceed()) {
					// The previous SVG is destroyed once mSvgMap has been reassigned, whether or
					// not the new content parsed.
					SVG svgKeep = mSvgMap;
					String content = svgResp.getData();

					mSvgMap = getSvgFromString(content);
					if (mSvgMap == null) {
						mMapError = TMapError.ELoadMapSvgErr;
						setMapState(TMapState.EError);
					} else {
						CacheUtil.saveMapSvg(mSvgFileName, content);
						setMapState(TMapState.EMapSvgReady);
						// The timestamp is saved only after a successful parse, so a failed
						// download leaves the item stale and the next load tries the network
						// again.
						SpSVG.getInstance().save(KSpKeyMapSvg + mSvgFileName, System.currentTimeMillis());
					}

					if (svgKeep != null)
						svgKeep.onDestroy();

				}

				break;

			case KHttpWhatGetSvgCommon:

				SvgResponse commonResp = (SvgResponse) baseResp;

				if (commonResp.isSucceed()) {

					String content = commonResp.getData();

					SVG svg = getSvgFromString(content);
					if (svg == null) {
						mMapError = TMapError.ELoadCommenIconErr;
						setMapState(TMapState.EError);
					} else {
						mIsLoadCommenIconSucceed = true;
						CacheUtil.saveCommenIcon(content);

						setMapState(TMapState.ELoadingMapSvg);
						SpSVG.getInstance().save(KSpKeyCommen, System.currentTimeMillis());

					}
				}

				break;

			case KHttpWhatGetAdsorb:

				AdsorbResponse aResp = (AdsorbResponse) baseResp;
				if (aResp.isSucceed()) {

					String content = aResp.getData();
					// Missing or unparsable snapping data is shown as an error only in develop
					// mode; otherwise fixes stay unsnapped.
					if (StringUtil.isEmpty(content)) {
						if (LogMgr.isDevelopMode()) {
							mMapError = TMapError.ELoadAdsorbErr;
							setMapState(TMapState.EError);
						}
						return;
					}
					List<PointF> cxyList = null;

					try {
						cxyList = SVGParser.parseCxyList(content);
					} catch (Exception ex) {
						LogMgr.e(TAG, ex);
					}

					if (cxyList == null || cxyList.isEmpty()) {

						if (LogMgr.isDevelopMode()) {
							mMapError = TMapError.ELoadAdsorbErr;
							setMapState(TMapState.EError);
						}

					} else {

						mIsAdsorbReady = true;
						setAdsorbList(cxyList);
						CacheUtil.saveAdsorb(mSvgFileName, content);
						SpSVG.getInstance().save(KSpKeyAdsord + mSvgFileName, System.currentTimeMillis());

					}

					LogMgr.d(TAG, "mCxyMap size = " + mAdsorbMap.size());
				}

				break;

			default:
				break;
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {

		LogMgr.d(TAG, "onHttpTaskFailed = " + what + ": failedCode = " + failedCode);
		if (what == KHttpWhatGetAdsorb) return; // adsorb data is optional
		// Any code that is neither building nor icons is reported as a map SVG error.
		mMapError = what == KHttpWhatGetBuildingJson ? TMapError.ELoadBuildingJsonErr
				: what == KHttpWhatGetSvgCommon ? TMapError.ELoadCommenIconErr : TMapError.ELoadMapSvgErr;
		setMapState(TMapState.EError);
	}

	/**
	 * Each of these parsers logs and returns null on failure; callers treat null as a load error.
	 */
	public SVG getSvgFromResouce(String name) {
		SVG svg = null;
		try {
			svg = SVGParser.getSVGFromResource(AppContext.getContext().getAssets(), name);
		} catch (Exception e) {
			LogMgr.e(TAG, "getSvgFromResouce", e);
		}

		return svg;
	}

	public SVG getSvgFromString(String svgString) {
		SVG svg = null;
		try {
			svg = SVGParser.getSVGFromString(svgString);
		} catch (Exception e) {
			LogMgr.e(TAG, "getSvg", e);
		}

		return svg;
	}

	public SVG getSvgFromStream(InputStream svgStream) {
		SVG svg = null;
		try {
			svg = SVGParser.getSVGFromInputStream(svgStream);
		} catch (Exception e) {
			LogMgr.e(TAG, "getSvg", e);
		}

		return svg;
	}


	public void setOnMapLoadListener(OnMapLoadListener listener) {
		this.mOnMapLoadListener = listener;
	}

	/**
	 * handleBuildingJsonReady calls this again after parsing, so on a load that needs the
	 * building, onMapPrepare fires twice.
	 */
	private void mapPrepare() {

		if (mOnMapLoadListener != null)
			mOnMapLoadListener.onMapPrepare();

		if (mIsBuildingReady) {

			if (mIsLoadCommenIconSucceed)
				setMapState(TMapState.ELoadingMapSvg);//have load commen icon.then load svg
			else
				getCommenIcons();// load commen icons

		} else
			getBuildingJson();

	}

	/**
	 * For a building with id B1 and floor id 3 this gives "B1_3.svg".
	 */
	private String getSvgFileName() {
		return new StringBuilder().append(mBuilding.getId())
				.append(KSvgFileNameSplit)
				.append(mBuilding.getFloor(mCurrFloorId).getId())
				.append(KSvgFileNameExtend)
				.toString();
	}

	private void mapSvgLoading() {

		// Clearing readiness first stops touches, location fixes and public calls from using the
		// old floor while the new one loads.
		mIsMapReady = false;

		if (!verifyFloorId()) {
			mMapError = TMapError.EFloorIdNotValid;
			mMapLoadHandler.sendEmptyMessage(KMapWhatError);
		} else {

			mSvgFileName = getSvgFileName();
			getMapSvg();
		}
	}

	/**
	 * An unknown floor resets mCurrFloorId to the default and reports failure; no load of the
	 * default floor is started here.
	 */
	private boolean verifyFloorId() {
		final Floor currFloor = mBuilding.getFloor(mCurrFloorId);

		if (currFloor == null) {

			mCurrFloorId = KFloorIdDefault;
			return false;
		} else
			return true;
	}

	private void mapSvgReady() {

		boolean needChangeMap = false;

		// MapData is created once; later it is rebuilt only when the floor or the SVG instance has
		// changed.
		if (mMapData == null) {

			mMapData = new MapData();
			needChangeMap = true;

		} else if (mMapData.needChangeMap(mCurrFloorId) || mMapData.getSvg() != mSvgMap) {

			needChangeMap = true;
		}

		if (needChangeMap) {

			Location loc = new Location();

			if (mLocIndoor == null) {

				loc.setBuildingId(mMallId);
				if(mCurrFloorId == null)
					loc.setFloorId(KFloorIdDefault);
				else
					loc.setFloorId(mCurrFloorId);

			} else {
				loc.setBuildingId(mMallId);
				loc.setFloorId(mLocIndoor.getFloorId());
			}

			mMapData.changeMap(mSvgMap, loc, 0, mBuilding, getWidth(), getHeight());

			if (mOnMapChangedListener != null)
				mOnMapChangedListener.onFloorChanged(mMallId, mCurrFloorId);

			// Readiness is set before the pending focus is applied, because setPoiFocusById
			// returns early while the map is not ready; the focus is then cleared so it applies
			// once.
			mIsMapReady = true;
			setPoiFocusById(mFocusPoiId);
			mFocusPoiId = null;//once
		}

		if (mIsChangedFloor) {

			// The kept fix now belongs to the loaded floor, so setLocation stores it for drawing
			// instead of starting another load.
			setLocation(mLocationKeep);
			mIsChangedFloor = false;
		}

		mIsMapReady = true;

		if (mOnMapLoadListener != null)
			mOnMapLoadListener.onMapReady();

		// Starting the snapping load clears mIsAdsorbReady, so raw coordinates are used until the
		// new floor's points arrive.
		loadAdsorb();
	}

	private void loadAdsorb() {

		mIsAdsorbReady = false;
		getAdsorbSvgFromNet();
	}

	/**
	 * Runs on the calling thread, reading and parsing the cached point list for the current floor.
	 */
	private void loadCacheAdsorbInBackground() {

		String content = FileUtil.readFile(CacheUtil.getAdsorbCachePath(mSvgFileName));
		List<PointF> cxyList = null;

		try {
			cxyList = SVGParser.parseCxyList(content);
		} catch (Exception ex) {
			LogMgr.e(TAG, ex);
		}

		if (cxyList == null || cxyList.isEmpty()) {

			if (LogMgr.isDevelopMode()) {
				mMapError = TMapError.ELoadAdsorbErr;
				setMapState(TMapState.EError);
			}

		} else {

			String key = mMallId + KSvgFileNameSplit + mCurrFloorId;
			mAdsorbMap.put(key, cxyList);
			mIsAdsorbReady = true;
		}

		LogMgr.d(TAG, "mCxyMap size cache = " + mAdsorbMap.size());
	}

	private void mapError() {

		if (mOnMapLoadListener != null)
			mOnMapLoadListener.onMapError(mMapError);

		// show to the user when in debug mode
		if (LogMgr.isDevelopMode())
			showToask("加载地图出错 = " + mMapError);
	}

	/**
	 * An empty path or unreadable file returns null, which LoadSvgCacheTask reports as
	 * ELoadMapSvgErr.
	 */
	private SVG getSvgFromCache(String svgFilePath) {
		SVG svg = null;
		if (svgFilePath.isEmpty())
			return null;

		String svgSource = FileUtil.readFile(svgFilePath);
		if (svgSource != null) {
			svg = getSvgFromString(svgSource);
		}
		return svg;
	}

	/**
	 * After a successful parse it re-enters mapPrepare to continue with the icons or the floor
	 * SVG. A parse failure clears readiness so the next prepare fetches the building again.
	 */
	private void handleBuildingJsonReady(JSONObject content) {

		try {
			this.mBuilding = JsonHelper.parseBuilding(content);
			mIsBuildingReady = true;

			mapPrepare();

		} catch (Exception ex) {

			LogMgr.e(TAG, ex);
			mIsBuildingReady = false;//parse json error

			mMapError = TMapError.ELoadBuildingJsonErr;
			setMapState(TMapState.EError);
		}

	}

	/**
	 * areaIds runs parallel to ids, and ids not on the floor leave null slots: {"a","x"} with x
	 * unknown gives {areaOfA, null}.
	 */
	private void highlightPoisByIds(String[] ids, String floorId) {

		Floor floor = mBuilding.getFloor(floorId);
		Poi poi;
		String[] areaIds = null;

		if (floor != null) {

			int lengh = ids.length;
			areaIds = new String[lengh];
			String id;

			for (int i = 0; i < lengh; i++) {
				id = ids[i];

				if (floor.hasPoi(id)) {
					poi = floor.getPoi(id);
					if (poi != null)
						areaIds[i] = poi.getMapAreaId();
				}
			}

			mMapData.getSvg().highlightAreaById(areaIds);
		}
	}

	/**
	 * @param ids  poi ids
	 */
	public void setPoisHighlightByIds(String[] ids, String floorId) {

		if (floorId == null || ids == null)
			return;

		mMapAreaHighlightByIds.put(floorId, ids);

		if (mCurrFloorId.equals(floorId) && isMapReady()) {

			highlightPoisByIds(ids, floorId);
		}

	}

	/**
	 * clear map highlight
	 */
	public void clearAllHighlight() {

		boolean needClear = false;

		if (isMapReady()
				&& (mMapAreaHighlightByNames.get(mCurrFloorId) != null ||
				mMapAreaHighlightByIds.get(mCurrFloorId) != null)) {
			needClear = true;
		}

		if (needClear)
			mMapData.getSvg().clearAllHighlight();

		this.mMapAreaHighlightByNames.clear();
		this.mMapAreaHighlightByIds.clear();

	}

	// //////////////////////////////////////// Event
	// ////////////////////////////////////////

	/**
	 * select the poi that nearby to the screen point.
	 */
	public void setPoiOnScreen(final Point ptScreen) {
		if (!isMapReady())
			return;
		try {

			final PointF pointMap = MapUtil.screenPointToMap(getMapVisibleArea(), getViewUsedArea(), ptScreen);
			mMapData.setPoiPoint(pointMap, ptScreen);

		} catch (Exception ex) {
			LogMgr.e(TAG, ex);
		}
	}

	/**
	 * The listener always gets the clicked poi, possibly null. The flag is true when that poi's
	 * name is in the floor's highlighted names, or its id is in the floor's highlighted ids.
	 */
	public void setClickPoiOnScreen(Point pointScreen) {

		if (!isMapReady())
			return;

		final PointF pointMap = MapUtil.screenPointToMap(getMapVisibleArea(), getViewUsedArea(), pointScreen);

		try {

			mMapData.setClickPoiPoint(pointMap, pointScreen);

			if (mOnPoiChangedListener != null) {

				boolean isHighlited = false;

				Poi poi = mMapData.getPoiClicked();

				if (poi != null) {

					String[] poisNames = mMapAreaHighlightByNames.get(mCurrFloorId);
					if (poisNames != null) {

						for (int i = 0; i < poisNames.length; i++) {
							if (poisNames[i].equals(mMapData.getPoiClicked().getName())) {
								isHighlited = true;
								break;
							}
						}
					}

					if (!isHighlited) {

						String[] poiIds = mMapAreaHighlightByIds.get(mCurrFloorId);

						if (poiIds != null) {

							for (int i = 0; i < poiIds.length; i++) {
								if (poiIds[i].equals(mMapData.getPoiClicked().getId())) {
									isHighlited = true;
									break;
								}
							}
						}
					}

				}

				mOnPoiChangedListener.onPoiChanged(mMapData.getPoiClicked(), pointScreen, isHighlited);

			}
		} catch (Exception ex) {

			LogMgr.e(TAG, ex);
		}

	}

	public Poi getPoiByScreen(final Point ptScreen) {

		return !isMapReady() ? null : mMapData.getPoi(
				MapUtil.screenPointToMap(getMapVisibleArea(), getViewUsedArea(), ptScreen), ptScreen);
	}

	public Poi getPoi(PointF ptMap) {
		return !isMapReady() ? null : mMapData.getPoi(ptMap, MapUtil.mapPointToScreen(getMapVisibleArea(), getViewUsedArea(), ptMap));
	}

	public static HashMap<String, Picture> getCommenIconMap() {
		return mCommenIconMap;
	}


	/**
	 * Ignored for other floors. The coordinates are truncated, so (12.7, 3.2) marks (12, 3);
	 * loadMap clears the mark.
	 */
	public void mark(String floorId, float x, float y) {
		if (mCurrFloorId.equals(floorId)) {

			mShowMark = true;
			mPointMark = new PointF((int) x, (int) y);
		}
	}

	public void clearMark() {
		mShowMark = false;
	}

	public void setMarkBmpById(int resId) {

		mBmpMark = BitmapFactory.decodeResource(getResources(), resId);
	}

	public void setOnMapChangedListener(OnMapChangedListener listener) {

		this.mOnMapChangedListener = listener;
	}

	public void setOnPoiChangedListener(OnPoiChangedListener listener) {

		this.mOnPoiChangedListener = listener;
	}

	//user internal located coordinate to adsorb a nearer point
	private PointF calculateAdsorbPoint(Coordinate coordinate) {

		List<PointF> cxyList = getAdsorbList();
		if (cxyList == null) return null;

		PointF targetPoint = null;
		PointF ptMap = null;
		//use the squared distance to find the nearest point
		float minDiff = Float.MAX_VALUE, diff;
		for (int i = 0; i < cxyList.size(); i++) {
			ptMap = cxyList.get(i);

			diff = (float) (Math.pow(coordinate.getX() - ptMap.x, 2) + Math.pow(coordinate.getY() - ptMap.y, 2));
			if (diff < minDiff) {
				targetPoint = ptMap;
				minDiff = diff;
			}
		}

		return targetPoint;
	}

	/**
	 * Forwards each gesture to the external listener when one is set, and otherwise applies a
	 * built-in map action; flings always animate.
	 */
	class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {

		InnerTouchListener mTouchListener;
		/**
		 * Clears the scrolling bit five seconds after the last scroll, letting route auto-panning
		 * resume.
		 */
		Runnable mStopScroll = new Runnable() {

			@Override
			public void run() {
				mMapData.setMode(mMapData.getMode() & ~0x10);
			}

		};

		public InnerGestureListener(InnerTouchListener touchListener) {
			super();
			this.mTouchListener = touchListener;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			return mListenerOnGesture != null ? mListenerOnGesture.onDown(e)
					: false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			mAnimatedDraggingThread.startDragging(velocityX, velocityY,
					e1.getX(), e1.getY(), e2.getX(), e2.getY());
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

			// Long presses during a pinch are ignored.
			if (!mTouchListener.ignoreGestureEvent()) {

				if (mListenerOnGesture != null) {
					mListenerOnGesture.onLongPress(e);
				} else {
					int x = Math.round(e.getX());
					int y = Math.round(e.getY());
					setPoiOnScreen(new Point(x, y));
				}
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Each scroll pushes the clear back another five seconds.
			removeCallbacks(mStopScroll);
			postDelayed(mStopScroll, 5000);

			mMapData.setMode(mMapData.getMode() | 0x10);
			moveToScreen(distanceX, distanceY);
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			if (mListenerOnGesture != null)
				mListenerOnGesture.onShowPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return mListenerOnGesture != null ? mListenerOnGesture.onSingleTapUp(e) : true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			if (mListenerOnGesture != null)
				return mListenerOnGesture.onDoubleTap(e);
			else {
				zoomIn(new Point((int) e.getX(), (int) e.getY()));
				return true;
			}

		}
	}

	/**
	 * Only EPrepare through EError are dispatched by setMapState.
	 */
	private enum TMapState {
		EUnKnow, EPrepare, ELoadingMapSvg, EMapSvgReady, EError, EEnd
	}


	/**
	 * Touches are not consumed before a floor is ready. Mask 0xFF stops a fling (type 1) but not
	 * routing (type 256).
	 */
	private class InnerTouchListener implements View.OnTouchListener {

		private GestureDetector mGestureDetctor;
		private MultiTouchDetector mMultiTouchDetector;

		InnerTouchListener() {
			mGestureDetctor = new GestureDetector(getContext(), new InnerGestureListener(this));
			mMultiTouchDetector = new MultiTouchDetector(new MyZoomListener());
		}

		public boolean ignoreGestureEvent() {
			return mMultiTouchDetector.isInMultiTouchMode();
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (!isMapReady())
				return false;
			mAnimatedDraggingThread.stopAnimating(0xFF);
			// The pinch detector gets each event first; while it is in multi-touch mode the
			// gesture detector is not fed, so scrolls and taps do not mix with a pinch.
			return mMultiTouchDetector.onTouchEvent(event)
					|| mMultiTouchDetector.isInMultiTouchMode() || mGestureDetctor.onTouchEvent(event);
		}
	}

	/**
	 * Zoom tracks finger spread relative to the start: starting 200 px apart at level 2 and moving
	 * to 300 px gives level 3. The map point under the starting midpoint stays pinned to that
	 * screen point.
	 */
	private class MyZoomListener implements OnZoomChangedListener {

		private float mStartZoom = 1.0f;
		private float mStartDistance = 0;
		private Point mPinnedPointOfScreen;
		private PointF mPinnedPointOfMap;

		@Override
		public void onZoomStarted(float x1, float y1, float x2, float y2) {
			final float dx = (x2 - x1);
			final float dy = (y2 - y1);

			mStartDistance = (float) Math.sqrt(dx * dx + dy * dy);
			mPinnedPointOfScreen = new Point(((int) ((x1 + x2) / 2.0f)), ((int) ((y1 + y2) / 2.0f)));
			mPinnedPointOfMap = MapUtil.screenPointToMap(getMapVisibleArea(), getViewUsedArea(), mPinnedPointOfScreen);
			mStartZoom = getZoomLevel();
		}

		@Override
		public void onZooming(float x1, float y1, float x2, float y2) {

			final float dx = (x2 - x1);
			final float dy = (y2 - y1);
			final float dz = (float) Math.sqrt(dx * dx + dy * dy);
			zoom(dz / mStartDistance * mStartZoom, mPinnedPointOfScreen, mPinnedPointOfMap);
		}

		@Override
		public void onZoomEnded(float x1, float y1, float x2, float y2) {

			onZooming(x1, y1, x2, y2);
		}

		@Override
		public void onZoomEnded() {
		}

	}

	/**
	 * Runs at most one animation worker at a time: type 1 for a fling and 256 for routing. A
	 * routing run cannot be replaced by a fling.
	 */
	private class AnimateThread {

		private volatile boolean mStopped;
		private MapView mMapView;
		private int mCurrentAnimateType = 0;

		private volatile Thread mCurrentThread = null;

		public AnimateThread(MapView mapView) {

			this.mMapView = mapView;
		}

		public void startDragging(final float vx, final float vy,
								  final float x1, final float y1, final float x2, final float y2) {
			// animate type 1: user dragging
			startThreadAnimating(1, new Runnable() {

				@Override
				public void run() {
					// Velocity in px/s becomes px per 50 ms step, and the step shrinks as the
					// remaining time runs down, over at most 59 steps in 3 s. At 2000 px/s, the
					// first step moves about 100 px, the step at half time about 75 px, and the
					// last about 3 px.
					float T = 3000.0f;
					float vx1, vy1;

					vx1 = vx * 50.0f / 1000.0f;
					vy1 = vy * 50.0f / 1000.0f;
					DecelerateInterpolator di = new DecelerateInterpolator();
					while (!mStopped) {
						T -= 50.0f;
						if (T <= 0.0f)
							return;
						// Negated because onScroll distances run opposite to finger motion, while
						// fling velocity follows the finger.
						float f = -1.0f * di.getInterpolation(T / 3000.0f);
						float dx = f * vx1;
						float dy = f * vy1;
						// Stops early once the map can no longer move, at an edge or when a step
						// truncates to zero.
						if (!moveToScreen(dx, dy))
							return;
						try {
							Thread.sleep(50);
						} catch (Exception ex) {
							mStopped = true;
						}
					}
				}
			});
		}

		public void startRouting(final PointF ptMap) {
			mMapView.mMapData.setPoint(ptMap);
			// The low four bits of Config.RoutingMode give the sleep in ms between route steps;
			// zero means a single synchronous adjust with no animation.
			final int routingDelayTimes = (Config.RoutingMode & 0x0F);
			if (routingDelayTimes > 0) {

				// animate type 256: routing
				startThreadAnimating(256, new Runnable() {
					@Override
					public void run() {
						do {
							try {
								mMapData.stepRoutePoint();
								innerAdjustMapForRoutePoint();
								Thread.sleep(routingDelayTimes);
							} catch (InterruptedException e) {
								// An interrupt is only printed; the loop goes on until stopped or
								// at the last step.
								e.printStackTrace();
							}
						} while (!mStopped && !mMapData.isLastStep());
					}
				});
			} else {
				mMapView.innerAdjustMapForRoutePoint();
			}
		}

		/**
		 * Joining the previous worker matters: its finally block sets mStopped and clears the
		 * type. Without the wait, that could happen after the new worker has started and stop it
		 * at once.
		 */
		public void startThreadAnimating(int animateType, final Runnable paramRunnable) {
			if (mCurrentAnimateType == 256 && animateType != 256) // don't supend the 'routing' animating.
				return;
			stopAnimatingSync(0xFFFF);
			mStopped = false;
			mCurrentAnimateType = animateType;
			mCurrentThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						paramRunnable.run();
					} finally {
						mCurrentThread = null;
						mCurrentAnimateType = 0;
						mStopped = true;
					}
				}
			}, "Animating Thread");
			mCurrentThread.start();
		}

		/**
		 * Only sets the flag when the running type is in the mask; the worker sees it at its next
		 * loop check.
		 */
		public Boolean stopAnimating(int animateTypeMask) {
			Boolean result = (mCurrentAnimateType & animateTypeMask) != 0;
			if (result)
				mStopped = true;
			return result;
		}

		public Boolean stopAnimatingSync(int animateTypeMask) {
			if (stopAnimating(animateTypeMask)) {
				final Thread thread = mCurrentThread;
				if (thread != null)
					try {
						thread.join();
					} catch (InterruptedException ex) {
					}
				return true;
			} else
				return false;
		}

	} // private class AnimateThread

}
