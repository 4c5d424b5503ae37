/*
 * A planar point tagged with floor, building and MAC address, plus a cached squared distance from
 * the origin. That value is computed only in the main constructor and in calculateValue, so setX
 * and setY leave it stale until calculateValue is called again.
 */
package com.garvotro.lib.bean;

import com.garvotro.lib.utils.BuildingUtil;

public class Coordinate {

    protected float mX = 0.0F;
    protected float mY = 0.0F;
    protected String mFloorId = "0";
    protected String mBuildingId = "";
    protected String mMacAddress;
    protected double mValue;

    public Coordinate(float x, float y, String floorId, String building, String address) {
        mX = x;
        mY = y;
        mFloorId = floorId;
        mBuildingId = building;
        mMacAddress = address;
        calculateValue();
    }

    public Coordinate() {
        // Every constructor except the full one passes "0" for both floor and building, so the
        // field initializers never survive construction.
        this(0.0f, 0.0f, "0", "0", null);
    }

    public Coordinate(float x, float y) {
        this(x, y, "0", "0", null);
    }

    public Coordinate(double x, double y) {
        this((float) x, (float) y, "0", "0", null);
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

    public String getFloorId() {
        return mFloorId;
    }

    public void setFloorId(String floorId) {
        mFloorId = floorId;
    }

    public String getBuildingId() {
        return mBuildingId;
    }

    public void setBuildingId(String building) {
        mBuildingId = building;
    }

    public void setMacAddress(String address) {
        this.mMacAddress = address;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public double getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("x = ");
        sBuffer.append(mX);
        sBuffer.append(" y = ");
        sBuffer.append(mY);
        sBuffer.append(" floor id = ");
        sBuffer.append(mFloorId);
        return sBuffer.toString();
    }

    /**
     * Copies mValue as it is rather than recomputing it, so the copy keeps the source's cached
     * value even when that value was stale.
     */
    public void copy(Coordinate coordinate) {
        mX = coordinate.getX();
        mY = coordinate.getY();
        mBuildingId = coordinate.getBuildingId();
        mFloorId = coordinate.getFloorId();
        mMacAddress = coordinate.getMacAddress();
        mValue = coordinate.getValue();
    }

    @Override
    public Coordinate clone() {
        Coordinate coordinate = new Coordinate();
        coordinate.copy(this);
        return coordinate;
    }

    public void calculateValue() {
        // Squared distance from the origin, e.g. (3, 4) gives 9 + 16 = 25.
        mValue = Math.pow(mX, 2) + Math.pow(mY, 2);
    }

    public boolean isValid() {
        // Both axes must be nonzero, so (5, 0) counts as invalid.
        return mX != 0.0f && mY != 0.0f;
    }

    public String getMallId() {
        return BuildingUtil.getMallId(mBuildingId);
    }

}
