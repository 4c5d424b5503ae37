/*
 * Holds the view state of one SVG floor map: the whole map rectangle, the visible map window, the
 * part of the screen it fills and the map-to-screen rate, plus the located point, hovered and
 * clicked POIs, and the route points animated toward new positions. changeMap sets the floor,
 * resets the geometry from the new SVG, then binds the floor's POIs to SVG areas. zoom recomputes
 * the visible window and then the rate. getPoi hit-tests a touch by rendering a small bitmap of
 * the area picture, reading one pixel's colour and matching it against the areas. setPoint builds
 * route points that callers walk with getDisplayPoint, stepRoutePoint and isLastStep.
 */
package com.garvotro.lib.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garvotro.lib.bean.Building;
import com.garvotro.lib.bean.Floor;
import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.bean.location.Location;
import com.garvotro.lib.bean.location.NavRoute;
import com.garvotro.lib.bean.map.RoutePoint;
import com.garvotro.lib.config.Config;
import com.garvotro.lib.svg.Area;
import com.garvotro.lib.svg.SVG;
import com.garvotro.lib.utils.LogMgr;
import com.garvotro.lib.utils.UiUtil;

import java.util.HashMap;

public class MapData {
    private static final String TAG = MapData.class.getSimpleName();

    private Rect mScreenRect;//屏幕地图区
    private SVG mSvg;
    private Location mLocation;
    private Poi mPoiClicked;
    private Poi mPoi;
    private NavRoute mCurrRoute;
    private RoutePoint[] mRoutePoints;
    private Rect mScreenUsedArea;//屏幕中实际可用地图显示区
    private RectF mMapRectF;//图片整体范围
    private RectF mMapVisibleArea;//当前可见地图范围
    private float mMapRate;//地图缩放比例
    private int mStep;//当前定位点步数
    private int mIntervalPerStep;//每步所用时间(ms) = 每次获取位置所用时间/总步数（例：每次获取位置所用时间要1秒，总步数10，那么每步用100ms）

    private Floor mCurrFloor;

    private int mMode = 0;//地图显示模式原始地图或模拟3D

    /**
     * Starts with no map, so geometry is null, the rate is 0 and the per-step interval is 1000 ms.
     */
    public MapData() {
        reset(null, 0, 0);
    }

    /**
     * 设置SVG初始数据
     *
     * @param svg
     * @param screenWidth
     * @param screenHeight
     */
    public void reset(SVG svg, int screenWidth, int screenHeight) {
        // The visible window starts as the whole map. mMapRate is forced to 0 so that the next
        // call sees a changed rate and fills mScreenUsedArea for any non-zero rate. mLocation,
        // mCurrFloor and mPoiClicked are left as they were.
        mSvg = svg;
        if (svg != null) {
            RectF coordinate = svg.getBounds();
            mMapRectF = new RectF(coordinate);
            mMapVisibleArea = new RectF(coordinate);
            mScreenRect = new Rect(0, 0, screenWidth, screenHeight);
            mMapRate = 0;
            calcScreenAreaAndRate(mScreenRect.width(), mScreenRect.height());
        } else {
            mMapRectF = null;
            mMapVisibleArea = null;
            mScreenUsedArea = null;
            mScreenRect = null;
            mMapRate = 0;
        }
        mPoi = null;
        mCurrRoute = null;

        mRoutePoints = null;
        mStep = 0;
        mIntervalPerStep = 1000;
    }

    public boolean needChangeMap(String floorId) {
        // Needs a current floor; with none set, this throws NullPointerException.
        return !mCurrFloor.getId().equals(floorId);
    }

    /**
     * @param newSvg     加载地图
     * @param indoorLoc  设定定位点
     * @param mode       显示模式
     * @param building   设置建筑物
     * @param viewWidth
     * @param viewHeight
     */
    public void changeMap(SVG newSvg, Location indoorLoc, int mode, Building building, int viewWidth, int viewHeight) {
        mLocation = new Location(indoorLoc);
        if (indoorLoc != null) {
            // The floor comes from the building by the location's floor id. reset must run before
            // onBindFloor, because binding reads the new mSvg and skips all work without both an
            // SVG and a floor.
            mCurrFloor = building.getFloor(indoorLoc.getFloorId());
        } else {
            mCurrFloor = null;
        }
        reset(newSvg, viewWidth, viewHeight);
        onBindFloor();
        mMode = mode;
    }

    /**
     * 计算可见区对应的屏幕区
     *
     * @param screenWidth
     * @param screenHeight
     * @return 是否屏幕可见区改变
     */
    public boolean calcScreenAreaAndRate(int screenWidth, int screenHeight) {
        // Returns true only when the rate actually changes, and mScreenUsedArea is recomputed only
        // in that case.
        if (mSvg != null) {
            float rate = MapUtil.calcMapRate(mMapVisibleArea.width(), mMapVisibleArea.height(), screenWidth, screenHeight);
            if (mMapRate != rate) {
                mMapRate = rate;
                mScreenUsedArea = MapUtil.calcUsedScreenArea(mMapVisibleArea, mMapRate, screenWidth, screenHeight);
                return true;
            }
        }
        return false;
    }

    public float getZoom() {
        // Whole-map width over visible width: a map 1000 wide showing a window 250 wide gives 4,
        // and 1 means the whole map is shown.
        return mSvg == null ? 0 : mMapRectF.width() / mMapVisibleArea.width();
    }

    public boolean zoom(float zoom, Point zoomScreenPoint, PointF zoomMapPoint) {
        boolean changed = false;

        if (mSvg != null) {
            // Clamped to at least 1, the whole-map level in getZoom's terms.
            if (zoom < 1) {
                zoom = 1;
            }

            // With no anchor given, the zoom centres on the used screen area, and the matching map
            // point is derived from the current window.
            if (zoomScreenPoint == null) {
                zoomScreenPoint = new Point(mScreenUsedArea.centerX(), mScreenUsedArea.centerY());
            }

            if (zoomMapPoint == null) {
                zoomMapPoint = MapUtil.screenPointToMap(mMapVisibleArea, mScreenUsedArea, zoomScreenPoint);
            }

            RectF rtMapVisible = MapUtil.calcVisibleArea(mMapRectF, mScreenRect, zoom, zoomMapPoint, zoomScreenPoint);
            // A null or empty window is rejected, and the earlier window and rate stay in place.
            if (rtMapVisible != null && rtMapVisible.width() > 0 && rtMapVisible.height() > 0) {
                mMapVisibleArea = rtMapVisible;

                calcScreenAreaAndRate(mScreenRect.width(), mScreenRect.height());

                changed = true;
            }
        }

        return changed;
    }

    public boolean isLastStep() {
        // True with no route or once the step reaches the last index; with 5 points, that is from
        // step 4 on.
        return mRoutePoints == null || mStep >= mRoutePoints.length - 1;
    }

    public RoutePoint getDisplayPoint() {
        RoutePoint point = null;
        if (mRoutePoints != null && mRoutePoints.length > 0) {
            if (mStep < mRoutePoints.length) {
                point = mRoutePoints[mStep];
            } else {
                // Pulls a step that has run past the end back to the last index, so stepRoutePoint
                // can keep incrementing while the marker stays on the final point.
                mStep = mRoutePoints.length - 1;
                point = mRoutePoints[mStep];
            }
        }
        return point;
    }

    public void stepRoutePoint() {
        mStep++;
    }

    /**
     * 楼层加载之后加载楼层和Poi信息
     */
    public void onBindFloor() {
        if (mCurrFloor == null || mSvg == null) {
            return;
        }
        String buildingId = "buildid";
        String floorId = mCurrFloor.getId();
        HashMap<String, Poi> poisByAreaId = mCurrFloor.getPoisByAreaId();
        // For each SVG area with a registered POI, the area takes the POI's building id, name and
        // a logo path of the form buildid/<floorId>/<poi building id>.png, and the POI takes the
        // area's bounds and path. A POI type other than none overrides the area's type; otherwise
        // the POI adopts the area's type. An exception is logged and the loop moves on to the next
        // area.
        for (Area area : mSvg.getAreas()) {
            if (poisByAreaId.containsKey(area.getId())) {
                try {
                    Poi poi = poisByAreaId.get(area.getId());
                    area.setBuildingId(poi.getBuildingId());
                    area.setName(poi.getName());
                    String logoFileName = (String.format("%s/%s/%s.png", buildingId, floorId, poi.getBuildingId()));
                    area.setLogoFileName(logoFileName);
                    poi.setBounds(area.bounds());
                    poi.setPath(area.getPath());
                    if (poi.getType() != Poi.TPoiType.none) {
                        area.setType(poi.getType());
                    } else {
                        poi.setType(area.getType());
                    }
                } catch (Exception ex) {
                    LogMgr.e(TAG, ex);
                }
            }
        }
    }

    public Poi getPoi(PointF ptMap, Point ptScreen) {
        // The fallback result is a POI at the touched map point tied to the current location; it
        // is returned unchanged when there is no floor, no bitmap or no matching area.
        Poi poi = new Poi(mLocation);
        poi.setX(ptMap.x);
        poi.setY(ptMap.y);
        if (mCurrFloor == null) {
            return poi;
        }
        int ptX, ptY;
        Bitmap bmp;
        // Inside the used area, the visible window is rendered at 10% size. For example, a used
        // area of 1000x800 at left 40, top 100 gives a 100x80 bitmap, and a touch at (540, 500)
        // samples pixel (50, 40).
        if (mScreenUsedArea.contains(ptScreen.x, ptScreen.y)) {
            //在手机屏上取图
            float rateMapMini = 0.1f;
            int wMapMini = Math.round(mScreenUsedArea.width() * rateMapMini);
            int hMapMini = Math.round(mScreenUsedArea.height() * rateMapMini);
            bmp = getMapImage(wMapMini, hMapMini);
            ptX = Math.round((ptScreen.x - mScreenUsedArea.left) * rateMapMini);
            ptY = Math.round((ptScreen.y - mScreenUsedArea.top) * rateMapMini);
        } else {
            //以设定大小生成图片后取图，比手机屏要小
            int bmpWidth = 120;//图片最大边长
            // Outside it, the whole map is rendered with its longest side at 120 px. A map
            // 2400x1200 gives rate 0.05 and a 120x60 bitmap, so map point (600, 300) samples pixel
            // (30, 15).
            bmp = getWholeMapImage(bmpWidth);
            if (bmp != null) {
                float rateMapMini = bmp.getWidth() / mMapRectF.width();//取图比例
                ptX = Math.round(ptMap.x * rateMapMini);
                ptY = Math.round(ptMap.y * rateMapMini);
            } else {
                ptX = 0;
                ptY = 0;
            }
        }
        if (bmp != null) {
            // A pixel beyond the bitmap's width or height yields null. The bitmap is recycled on
            // both paths because only its single colour value is needed.
            if (ptX >= bmp.getWidth() || ptY >= bmp.getHeight()) {//超出边界
                bmp.recycle();
                return null;
            }
            int color = bmp.getPixel(ptX, ptY);
            bmp.recycle();

            for (Area area : mSvg.getAreas()) {
                //判断某个点是否在多边形内部
                if (area.exactContains(ptMap) || (area.matchColor(color) && area.boundsContains(ptMap))) {
                    if (area.bounds().contains(ptMap.x, ptMap.y)) {
                        HashMap<String, Poi> pois = mCurrFloor.getPoisByAreaId();
                        if (pois.containsKey(area.getId())) {
                            // A registered POI is the floor's own instance, so setting its x and y
                            // below changes the shared object; an area with no POI gets a fresh
                            // Poi built from the area's fields.
                            poi = pois.get(area.getId());
                        } else {
                            poi = new Poi();
                            poi.setFloor(mCurrFloor);
                            poi.setBounds(area.bounds());
                            poi.setMapAreaId(area.getId());
                            poi.setPath(area.getPath());
                            poi.setBuildingId(area.getBuildingId());
                            poi.setType(area.getType());
                            poi.setName(area.getName());
                        }
                        poi.setX(ptMap.x);
                        poi.setY(ptMap.y);
                        LogMgr.d(TAG, "focus ID = " + poi.getId());
                        LogMgr.d(TAG, "focus name " + poi.getName());
                        return poi;
                    }
                }
            }
        }
        return poi;
    }

    public void setPoiPoint(final PointF ptMap, final Point ptScreen) {
        // Runs only once a location is set, and mSvg must then be non-null. A touch outside the
        // used screen area clears the hover POI, and a null POI clears all SVG focus instead of
        // focusing one area.
        if (mLocation != null) {
            if (ptMap == null || ptScreen == null || !mScreenUsedArea.contains(ptScreen.x, ptScreen.y)) {
                mPoi = null;
            } else {
                mPoi = getPoi(ptMap, ptScreen);
            }

            if (mPoi == null) {
                mSvg.clearAllFocus();
            } else {
                mSvg.setAreaFocusById(new String[]{mPoi.getMapAreaId()});
            }
        }
    }

    public void setClickPoiPoint(final PointF ptMap, final Point ptScreen) {
        if (mLocation != null) {
            // Same rules as setPoiPoint, but for the clicked POI, which is kept apart from the
            // hover POI.
            if (ptMap == null || ptScreen == null || !mScreenUsedArea.contains(ptScreen.x, ptScreen.y)) {
                mPoiClicked = null;
            } else {
                mPoiClicked = getPoi(ptMap, ptScreen);
            }

            if (mPoiClicked == null) {
                mSvg.clearAllFocus();
            } else {
                mSvg.setAreaFocusById(new String[]{mPoiClicked.getMapAreaId()});
            }
        }
    }

    public void setPoint(PointF p) {
        if (mSvg != null) {
            RoutePoint prevPoint = getDisplayPoint();
            // With no displayed point yet, the new point is projected onto the map and becomes a
            // one-point route with direction 0.
            if (prevPoint == null) {
                RoutePoint rp = new RoutePoint();
                rp.setPointF(mSvg.getMapInfo().calcProjectedPoint(p.x, p.y));
                rp.setDirection(0);
                this.mRoutePoints = new RoutePoint[]{rp};
                mStep = 0;
            } else {
                // A new route starts from the point shown now, which may be partway through the
                // previous route, so the marker does not jump back.
                PointF displayPoint = prevPoint.getPoint();

                // When the low four bits of the routing mode are 0, a one-step route is built and
                // the marker jumps straight to its last point.
                if ((Config.RoutingMode & 0xf) == 0) {
                    mRoutePoints = mSvg.getMapInfo().calcRoutePointBySteps(displayPoint.x, displayPoint.y, p.x, p.y, 1);
                    mStep = mRoutePoints.length - 1;
                } else {
                    mRoutePoints = mSvg.getMapInfo().calcRoutePointByLength(displayPoint.x, displayPoint.y, p.x, p.y, Config.RoutingDistancePerStep);
                    mStep = 0;

                    // Otherwise the request interval is spread over the route's segments and never
                    // falls below the minimum. For example, a 1000 ms interval over 11 points
                    // gives 10 segments and 100 ms per step; a null route or a single point counts
                    // as one segment.
                    int requestCount = mRoutePoints == null ? 1 : mRoutePoints.length - 1;
                    if (requestCount < 1) {
                        requestCount = 1;
                    }
                    mIntervalPerStep = (int) Math.ceil(Config.LocIntervalPerRequest / requestCount);
                    if (mIntervalPerStep < Config.RoutingMinInterval) {
                        mIntervalPerStep = Config.RoutingMinInterval;
                    }
                }
            }
        }
    }

    /**
     * 获取当前地图显示区域,生成图片.用于定位当前脚印的颜色
     *
     * @param viewWidth
     * @param viewHeight
     * @return
     */
    private Bitmap getMapImage(int viewWidth, int viewHeight) {
        if (mSvg == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            Rect rtUsedView = new Rect(0, 0, viewWidth, viewHeight);
            bitmap = Bitmap.createBitmap(rtUsedView.width(), rtUsedView.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = UiUtil.createCanvas(bitmap);
            Rect dst = MapUtil.mapRect2Screen(mMapVisibleArea, rtUsedView, getMapBounds());
            canvas.clipRect(rtUsedView);
            canvas.drawPicture(mSvg.getAreaPicture(), dst);
        } catch (Exception ex) {
            LogMgr.e(TAG, "MapView.innerGetMapImage", ex);
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 获取当前最大地图显示区域，不会生成很大的图.用于定位当前脚印的颜色
     *
     * @param bmpWidth
     * @return
     */
    private Bitmap getWholeMapImage(int bmpWidth) {
        if (mSvg == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            RectF mapBounds = getMapBounds();

            // The smaller of the two rates keeps the aspect ratio and makes the longer side equal
            // bmpWidth.
            float rateX = bmpWidth / mapBounds.width();
            float rateY = bmpWidth / mapBounds.height();
            float rate = (rateX > rateY) ? rateY : rateX;

            Rect rtBmp = new Rect(0, 0, Math.round(mapBounds.width() * rate), Math.round(mapBounds.height() * rate));

            bitmap = Bitmap.createBitmap(rtBmp.width(), rtBmp.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = UiUtil.createCanvas(bitmap);
            canvas.drawPicture(mSvg.getAreaPicture(), rtBmp);
        } catch (Exception ex) {
            LogMgr.e(TAG, "MapView.innerGetMapImage", ex);
            bitmap = null;
        }
        return bitmap;
    }

    public SVG getSvg() {
        return mSvg;
    }

    public Floor getCurrFloor() {
        return this.mCurrFloor;
    }

    /**
     * 设置显示模式
     */
    public void setMode(int mMode) {
        this.mMode = mMode;
    }

    /**
     * 获取显示模式
     */
    public int getMode() {
        return mMode;
    }

    public RectF getMapVisibleArea() {
        return mMapVisibleArea;
    }

    /**
     * svg图片的范围
     *
     * @return
     */
    public RectF getMapBounds() {
        // Gives an empty rectangle when no map is loaded; otherwise it returns the live field
        // itself, so callers must not modify it.
        return mMapRectF == null ? new RectF() : mMapRectF;
    }

    public float getMapRate() {
        return mMapRate;
    }

    public Location getIndoorLocation() {
        return mLocation;
    }

    public Poi getPoiClicked() {
        return mPoiClicked;
    }

    public Poi getPoi() {
        return mPoi;
    }

    public Rect getScreenUseArea() {
        return mScreenUsedArea;
    }

    public NavRoute getCurrRoute() {
        return mCurrRoute;
    }
}
