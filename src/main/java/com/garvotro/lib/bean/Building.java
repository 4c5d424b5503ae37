/*
 * Holds one building id and its floors, indexed by floor id.
 */
package com.garvotro.lib.bean;

import java.util.HashMap;

public class Building {

    private String mId;

    /**
     * Keyed by Floor.getId(). A second floor with the same id replaces the first, and getFloor
     * returns null for an unknown id.
     */
    private HashMap<String, Floor> mFloorMap = null;

    public Building() {
        mFloorMap = new HashMap<String, Floor>();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public HashMap<String, Floor> getFloorMap() {
        return mFloorMap;
    }

    public Floor getFloor(String floorId) {
        return mFloorMap.get(floorId);
    }

    public void addFloor(Floor floor) {
        mFloorMap.put(floor.getId(), floor);
    }

}
