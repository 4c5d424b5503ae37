package com.garvotro.lib.bean.location;

/**
 * A straight road between two route nodes. Its length is the distance between their indoor
 * locations, in map units; a node without a location gives 0.
 */
public class NavRoad {

    private NavNode mEndNode;
    private float mDistance;

    public NavRoad(NavNode start, NavNode end) {
        mEndNode = end;
        Location from = start == null ? null : start.getIndoorLocation();
        Location to = end == null ? null : end.getIndoorLocation();
        if (from != null && to != null) {
            float dx = to.getX() - from.getX();
            float dy = to.getY() - from.getY();
            mDistance = (float) Math.sqrt(dx * dx + dy * dy);
        }
    }

    public float getDistance() {
        return mDistance;
    }

    public NavNode getEndNode() {
        return mEndNode;
    }
}
