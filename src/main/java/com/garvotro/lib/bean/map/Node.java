/*
 * A map point that is identified only by its x and y coordinates and keeps a list of outgoing
 * one-way roads. Roads are added at most once per end node and removed by end node. Equality,
 * hashing and ordering ignore the roads, so two nodes at the same position count as the same node.
 */
package com.garvotro.lib.bean.map;

import android.graphics.PointF;

import java.util.ArrayList;

public class Node implements Comparable<Node> {

    private float mX;
    private float mY;
    /**
     * Outgoing roads only; 4 is just the initial capacity.
     */
    private ArrayList<OneWayRoad> mRoads = new ArrayList<OneWayRoad>(4);

    public Node(float x, float y) {
        mX = x;
        mY = y;
    }
    
    /**
     * Removes the first road whose end equals the node. Because addRoadTo keeps at most one road
     * per end, that is the only such road.
     */
    public void removeRoadTo(Node node) {
        for (int i = 0; i < mRoads.size(); i++) {
            OneWayRoad r = mRoads.get(i);
            if (r.getNodeEnd().equals(node)) {
                mRoads.remove(i);
                break;
            }
        }
    }

    /**
     * Returns early if a road to this node already exists, so the distance of an existing road is
     * never updated.
     */
    public void addRoadTo(Node node, float distance) {
        for (int i = 0; i < mRoads.size(); i++) {
            OneWayRoad r = mRoads.get(i);
            if (r.getNodeEnd().equals(node)) {
                return;
            }
        }
        mRoads.add(new OneWayRoad(node, distance));
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public ArrayList<OneWayRoad> getRoads() {
        return mRoads;
    }
    
    public PointF toPoint() {
        return new PointF(mX, mY);
    }
    
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object == this) {
            result = true;
        } else if (object instanceof Node) {
            Node node = (Node) object;
            if (this.mX == node.mX && node.mY == mY) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Float.valueOf(mX).hashCode() ^ Float.valueOf(mY).hashCode();
    }

    @Override
    public int compareTo(Node node) {
        // Orders by x, then by y; for example (1,5) sorts before (2,0), and (1,2) before (1,5).
        int result = Float.compare(mX, node.mX);
        if (result == 0) {
            result = Float.compare(mY, node.mY);
        }
        return result;
    }
}
