package com.garvotro.lib.bean.map;

/**
 * A directed road from the node that owns it to its end node.
 */
public class OneWayRoad {

    private Node mNodeEnd;
    private float mDistance;

    public OneWayRoad(Node end, float distance) {
        mNodeEnd = end;
        mDistance = distance;
    }

    public Node getNodeEnd() {
        return mNodeEnd;
    }
}
