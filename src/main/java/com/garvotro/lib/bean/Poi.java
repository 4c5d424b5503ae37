/*
 * A named point of interest on a floor: a Location carrying an id, a map-area id, a category,
 * bounds and a Path outline. Its type can be set from an enum value or parsed from a string.
 */
package com.garvotro.lib.bean;

import android.graphics.Path;
import android.graphics.RectF;

import com.garvotro.lib.bean.location.Location;
import com.garvotro.lib.utils.LogMgr;

public class Poi extends Location {

    public static enum TPoiType {
        none, //
        stair, //
        elevator, //
        escalator, //
        toilet, //
        merchant, //
        parking, //
        EEnd
    }

    private static final String TAG = Location.class.getSimpleName();

    /**
     * The owning floor object is set separately from the inherited floor id, and nothing here
     * keeps the two in step.
     */
    private Floor mFloor;

    private RectF mBounds;
    private String mId;
    private String mMapAreaId;
    private String mName = "";
    private TPoiType mPoiType = TPoiType.none;
    private Path mPath;

    public Poi() {
    }

    /**
     * Takes building, floor, x and y from the given location; every other field keeps its default.
     */
    public Poi(Location location) {
        super(location);
    }

    public Floor getFloor() {
        return mFloor;
    }

    public void setFloor(Floor floor) {
        mFloor = floor;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getMapAreaId() {
        return mMapAreaId;
    }

    public void setMapAreaId(String mapAreaId) {
        mMapAreaId = mapAreaId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public TPoiType getType() {
        return mPoiType;
    }

    public void setType(TPoiType type) {
        this.mPoiType = type;
    }

    public void setType(String type) {
        try {
            // Needs the exact constant name, case included: "toilet" parses but "Toilet" throws.
            this.mPoiType = TPoiType.valueOf(type);
        }
        catch (Exception e) {
            // An unknown or null name is logged, and the previous type (none by default) is kept.
            LogMgr.e(TAG, e);
        }
    }

    public Path getPath() {
        return mPath;
    }

    public void setPath(Path path) {
        this.mPath = path;
    }

    public RectF getBounds() {
        return mBounds;
    }

    public void setBounds(RectF bounds) {
        this.mBounds = bounds;
    }
}
