/*
 * A route built as a chain of NavRoad segments, each running from the previous end node to the
 * next, with a running total of their distances. Nodes come either all at once from an array or
 * one by one through addNode. The synchronized methods guard the road list and start node.
 */
package com.garvotro.lib.bean.location;

import java.util.ArrayList;

public class NavRoute {

    private NavNode mNodeStart;
    private ArrayList<NavRoad> mRoads;
    private float mTotalDistance = 0.0f;

    public NavRoute() {
        mRoads = new ArrayList<NavRoad>(6);
        mNodeStart = null;
    }

    public NavRoute(NavNode[] nodes) {
        // One node sets only the start; n nodes give n - 1 roads, e.g. A, B, C make A-B and B-C.
        // Unlike addNode, this does not skip repeated neighbours.
        int nodelen = (nodes == null ? 0 : nodes.length);
        mRoads = new ArrayList<NavRoad>(nodelen);
        if (nodelen > 0) {
            mNodeStart = nodes[0];
        }
        if (nodelen >= 2) {
            for (int i = 0; i < nodelen - 1; i++) {
                NavRoad navRoad;
                navRoad = new NavRoad(nodes[i], nodes[i + 1]);
                mRoads.add(navRoad);
                mTotalDistance += navRoad.getDistance();
            }
        }
    }

    public synchronized void addNode(NavNode node) {
        if (mNodeStart == null) {
            mNodeStart = node;
        }
        else {
            NavNode endNode = getNodeEnd();
            if (endNode == null) {
                endNode = mNodeStart;
            }
            // A node equal to the current end adds no road, so adding A, A, B yields the single
            // road A-B.
            if (!NavNode.equals(endNode, node)) {
                NavRoad navRoad = new NavRoad(endNode, node);
                mRoads.add(navRoad);
                mTotalDistance += navRoad.getDistance();
            }
        }
    }

    public synchronized NavRoad[] getRoads() {
        NavRoad[] roads = new NavRoad[mRoads.size()];
        return mRoads.toArray(roads);
    }

    public float getTotalDistance() {
        return mTotalDistance;
    }

    public synchronized NavNode getNodeStart() {
        return mNodeStart;
    }

    public synchronized NavNode getNodeEnd() {
        int endNodeIndex = mRoads.size();
        return (endNodeIndex == 0 ? null : mRoads.get(endNodeIndex - 1).getEndNode());
    }

    public void onDestroy() {
        mRoads.clear();
    }
}
