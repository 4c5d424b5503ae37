/*
 * A Coordinate compared by building, floor and exact x/y. Two locations are equal only when both
 * ids match by TextUtils.equals and both coordinates compare equal with ==. hashCode hashes those
 * same four fields, so a Location can serve as a hash key.
 */
package com.garvotro.lib.bean.location;

import android.graphics.PointF;
import android.text.TextUtils;

import com.garvotro.lib.bean.Coordinate;

public class Location extends Coordinate {

    public Location() {
    }

    /**
     * Copies building, floor, x and y only. The MAC address stays null and the cached value stays
     * at the 0 computed by the implicit default constructor. A null argument leaves the default
     * origin on floor "0" of building "0".
     */
    public Location(Location location) {
        if (null != location) {
            mBuildingId = location.mBuildingId;
            mFloorId = location.mFloorId;
            mX = location.mX;
            mY = location.mY;
        }
    }

    public boolean isSameBuilding(Location location) {
        return location != null && TextUtils.equals(mBuildingId, location.mBuildingId);
    }

    public boolean isSameFloor(Location location) {
        // TextUtils.equals treats two null ids as equal.
        return location != null && isSameBuilding(location) && TextUtils.equals(mFloorId, location.mFloorId);
    }

    @Override
    public String getBuildingId() {
        return mBuildingId;
    }

    @Override
    public void setBuildingId(String buildingId) {
        mBuildingId = buildingId;
    }

    @Override
    public String getFloorId() {
        return mFloorId;
    }

    @Override
    public void setFloorId(String floorId) {
        mFloorId = floorId;
    }

    public PointF getPoint() {
        return new PointF(mX, mY);
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = false;

        if (o instanceof Location) {
            if (o == this) {
                isEquals = true;
            }
            else {
                Location loc = (Location) o;
                if (isSameFloor(loc) && mX == loc.mX && mY == loc.mY) {
                    isEquals = true;
                }
            }
        }

        return isEquals;
    }

    @Override
    public int hashCode() {
        int result = mBuildingId == null ? 0 : mBuildingId.hashCode();
        result = 31 * result + (mFloorId == null ? 0 : mFloorId.hashCode());
        // 0.0f and -0.0f compare equal with == but have different bit patterns, so both are mapped
        // to 0 to keep hashCode consistent with equals.
        result = 31 * result + (mX == 0.0f ? 0 : Float.floatToIntBits(mX));
        result = 31 * result + (mY == 0.0f ? 0 : Float.floatToIntBits(mY));
        return result;
    }

    @Override
    public Location clone() {
        // Built directly instead of through Coordinate.copy, so the MAC address and the cached
        // value are not carried over.
        Location copy = new Location();
        copy.mBuildingId = this.mBuildingId;
        copy.mFloorId = this.mFloorId;
        copy.mX = this.mX;
        copy.mY = this.mY;
        return copy;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("building id = ");
        buffer.append(mBuildingId);
        buffer.append("\n");
        buffer.append("floor id = ");
        buffer.append(mFloorId);
        buffer.append("\n");
        buffer.append("mX = ");
        buffer.append(mX);
        buffer.append("\n");
        buffer.append("mY = ");
        buffer.append(mY);
        return buffer.toString();
    }

}
