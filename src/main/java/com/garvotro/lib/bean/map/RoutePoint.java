package com.garvotro.lib.bean.map;

import android.graphics.PointF;

/**
 * One step of a route on the map: the point and the walking direction there, in degrees.
 */
public class RoutePoint {

    private PointF mPoint;
    private float mDirection;

    public RoutePoint() {
    }

    public void setPointF(PointF point) {
        mPoint = point;
    }

    public PointF getPoint() {
        return mPoint;
    }

    public void setDirection(float direction) {
        mDirection = direction;
    }
}
