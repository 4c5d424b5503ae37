package com.garvotro.lib.svg;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.garvotro.lib.bean.Poi;

import java.util.List;

/**
 * A shape of the floor plan that has an id: a shop, a parking space, a toilet... Its type comes from
 * the id of the group it is in (a Poi.TPoiType name), its outline is kept as polygons in map units.
 * Each area has its own colour in the SVG's area picture, used for colour hit tests.
 */
public class Area {

    private final String mId;
    private Poi.TPoiType mType;
    private String mName = "";
    private String mBuildingId = "";
    private String mLogoFileName = "";

    private final List<float[]> mPolygons;
    private final Path mPath;
    private final RectF mBounds;
    private final int mColor;

    private boolean mFocus = false;
    private boolean mHighlight = false;

    Area(String id, Poi.TPoiType type, List<float[]> polygons, Path path, RectF bounds, int color) {
        mId = id;
        mType = type;
        mPolygons = polygons;
        mPath = path;
        mBounds = bounds;
        mColor = color;
    }

    public String getId() {
        return mId;
    }

    public Poi.TPoiType getType() {
        return mType;
    }

    public void setType(Poi.TPoiType type) {
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name == null ? "" : name;
    }

    public String getBuildingId() {
        return mBuildingId;
    }

    public void setBuildingId(String buildingId) {
        mBuildingId = buildingId;
    }

    public void setLogoFileName(String logoFileName) {
        mLogoFileName = logoFileName;
    }

    public Path getPath() {
        return mPath;
    }

    public RectF getBounds() {
        return mBounds;
    }

    public RectF bounds() {
        return mBounds;
    }

    public boolean isFocus() {
        return mFocus;
    }

    void setFocus(boolean focus) {
        mFocus = focus;
    }

    public boolean isHighlight() {
        return mHighlight;
    }

    void setHighlight(boolean highlight) {
        mHighlight = highlight;
    }

    int getColor() {
        return mColor;
    }

    /**
     * Whether the point is inside the outline (even-odd rule over all its polygons).
     */
    public boolean exactContains(PointF pt) {
        if (pt == null || !mBounds.contains(pt.x, pt.y)) {
            return false;
        }
        boolean inside = false;
        for (float[] poly : mPolygons) {
            int n = poly.length / 2;
            for (int i = 0, j = n - 1; i < n; j = i++) {
                float xi = poly[2 * i], yi = poly[2 * i + 1];
                float xj = poly[2 * j], yj = poly[2 * j + 1];
                if ((yi > pt.y) != (yj > pt.y) && pt.x < (xj - xi) * (pt.y - yi) / (yj - yi) + xi) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    public boolean boundsContains(PointF pt) {
        return pt != null && mBounds.contains(pt.x, pt.y);
    }

    /**
     * Whether a pixel of the area picture is this area's colour.
     */
    public boolean matchColor(int argb) {
        return argb == mColor;
    }
}
