/*
 * A path made of a start node and an ordered list of one-way roads: each road's end node is the
 * next stop, and the last road's end is the route's end. The total distance is stored through
 * setTotalDistance rather than summed from the roads, and it alone drives ordering, so sorted
 * routes come shortest first. clone builds a new road list but shares the road and node objects.
 */
package com.garvotro.lib.bean.map;

import java.util.ArrayList;

public class Route implements Comparable<Route> {

    private Node mNodeStart;
    private ArrayList<OneWayRoad> mRoads;
    private float mTotalDistance;

    public Route(Node start) {
        mNodeStart = start;
        mRoads = new ArrayList<OneWayRoad>(6);
    }
    
    public boolean containsNode(Node node) {
        // Starts as true so the start node matches without a scan; any other node is checked only
        // against road end nodes.
        boolean found = true;
        if (!node.equals(mNodeStart)) {
            found = false;
            for (OneWayRoad oneWayRoad : mRoads) {
                if (node.equals(oneWayRoad.getNodeEnd())) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    public OneWayRoad[] toArray() {
        OneWayRoad[] roads = new OneWayRoad[mRoads.size()];
        return mRoads.toArray(roads);
    }

    public ArrayList<OneWayRoad> getRoads() {
        return mRoads;
    }

    public void addRoad(OneWayRoad road) {
        mRoads.add(road);
    }

    public Node getNodeStart() {
        return mNodeStart;
    }

    public Node getNodeEnd() {
        // With no roads, the route ends where it starts.
        return mRoads.size() > 0 ?mRoads.get(mRoads.size() - 1).getNodeEnd() : mNodeStart;
    }

    @Override
    public Route clone() {
        Route copy = new Route(mNodeStart);
        copy.mRoads.addAll(this.mRoads);
        copy.mTotalDistance = this.mTotalDistance;
        return copy;
    }

    @Override
    public int compareTo(Route another) {
        return Float.compare(this.mTotalDistance, another.mTotalDistance);
    }

    public void setTotalDistance(float distance) {
        mTotalDistance = distance;
    }

    public float getTotalDistance() {
        return mTotalDistance;
    }
}
