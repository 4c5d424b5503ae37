package com.garvotro.lib.svg;

import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;

import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.bean.map.RoutePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A parsed floor plan: the picture of the whole plan, its bounds (the map's coordinate space), the
 * areas with their focus and highlight, and the area picture (each area in its own colour) for
 * colour hit tests.
 */
public class SVG {

    private Picture mPicture;
    private Picture mAreaPicture;
    private final RectF mBounds;
    private final List<Area> mAreas;
    private final MapInfo mMapInfo;

    SVG(Picture picture, Picture areaPicture, RectF bounds, List<Area> areas) {
        mPicture = picture;
        mAreaPicture = areaPicture;
        mBounds = bounds;
        mAreas = areas;
        mMapInfo = new MapInfo(bounds);
    }

    public Picture getPicture() {
        return mPicture;
    }

    public Picture getAreaPicture() {
        return mAreaPicture;
    }

    public RectF getBounds() {
        return mBounds;
    }

    public Iterable<Area> getAreas() {
        return mAreas;
    }

    public MapInfo getMapInfo() {
        return mMapInfo;
    }

    public void clearAllFocus() {
        for (Area area : mAreas) {
            area.setFocus(false);
        }
    }

    /**
     * Only the areas with these ids have the focus afterwards; null entries are skipped.
     */
    public void setAreaFocusById(String[] areaIds) {
        List<String> ids = areaIds == null ? new ArrayList<String>() : Arrays.asList(areaIds);
        for (Area area : mAreas) {
            area.setFocus(ids.contains(area.getId()));
        }
    }

    /**
     * Only the areas of these types have the focus afterwards. Areas of type none never get it, so
     * {none} clears the focus.
     */
    public void setAreaFocusByType(Poi.TPoiType[] types) {
        List<Poi.TPoiType> list = types == null ? new ArrayList<Poi.TPoiType>() : Arrays.asList(types);
        for (Area area : mAreas) {
            area.setFocus(area.getType() != Poi.TPoiType.none && list.contains(area.getType()));
        }
    }

    /**
     * Only the areas with these ids are highlighted afterwards; null entries are skipped.
     */
    public void highlightAreaById(String[] areaIds) {
        List<String> ids = areaIds == null ? new ArrayList<String>() : Arrays.asList(areaIds);
        for (Area area : mAreas) {
            area.setHighlight(ids.contains(area.getId()));
        }
    }

    public void clearAllHighlight() {
        for (Area area : mAreas) {
            area.setHighlight(false);
        }
    }

    /**
     * Frees the pictures and the areas; the SVG draws nothing afterwards.
     */
    public void onDestroy() {
        mAreas.clear();
        mPicture = new Picture();
        mAreaPicture = new Picture();
    }

    /**
     * Routes over the plan. The plain floor plans hold no road network, so a route is the straight
     * line between its ends, kept inside the map.
     */
    public static class MapInfo {

        private final RectF mBounds;

        MapInfo(RectF bounds) {
            mBounds = bounds;
        }

        /**
         * The point moved inside the map.
         */
        public PointF calcProjectedPoint(float x, float y) {
            return new PointF(Math.max(mBounds.left, Math.min(mBounds.right, x)),
                    Math.max(mBounds.top, Math.min(mBounds.bottom, y)));
        }

        /**
         * steps + 1 points from (x1, y1) to (x2, y2), each with the walking direction in degrees
         * (0 = along +x, clockwise on the screen).
         */
        public RoutePoint[] calcRoutePointBySteps(float x1, float y1, float x2, float y2, int steps) {
            PointF from = calcProjectedPoint(x1, y1);
            PointF to = calcProjectedPoint(x2, y2);
            if (steps < 1) {
                steps = 1;
            }
            float direction = (float) Math.toDegrees(Math.atan2(to.y - from.y, to.x - from.x));
            RoutePoint[] points = new RoutePoint[steps + 1];
            for (int i = 0; i <= steps; i++) {
                float t = (float) i / steps;
                RoutePoint rp = new RoutePoint();
                rp.setPointF(new PointF(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t));
                rp.setDirection(direction);
                points[i] = rp;
            }
            return points;
        }

        /**
         * Route points about lengthPerStep map units apart.
         */
        public RoutePoint[] calcRoutePointByLength(float x1, float y1, float x2, float y2, float lengthPerStep) {
            float length = (float) Math.hypot(x2 - x1, y2 - y1);
            int steps = lengthPerStep > 0 ? (int) Math.ceil(length / lengthPerStep) : 1;
            return calcRoutePointBySteps(x1, y1, x2, y2, steps);
        }
    }
}
