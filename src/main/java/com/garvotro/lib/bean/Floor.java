package com.garvotro.lib.bean;

import java.util.HashMap;

/**
 * One floor of a building and its POIs. The id is the building's floor "num"; POIs are kept both by
 * their own id (bizId) and by the id of their map area.
 */
public class Floor {

    private String mId;

    private HashMap<String, Poi> mPoisById = new HashMap<String, Poi>();

    private HashMap<String, Poi> mPoisByAreaId = new HashMap<String, Poi>();

    public Floor() {
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * A POI with an empty area id is kept by its id only, since no map area can show it.
     */
    public void addPoi(Poi poi) {
        poi.setFloor(this);
        mPoisById.put(poi.getId(), poi);
        String areaId = poi.getMapAreaId();
        if (areaId != null && areaId.length() > 0) {
            mPoisByAreaId.put(areaId, poi);
        }
    }

    /**
     * Returns the live map.
     */
    public HashMap<String, Poi> getPoisByAreaId() {
        return mPoisByAreaId;
    }

    public boolean hasPoi(String poiId) {
        return mPoisById.containsKey(poiId);
    }

    public Poi getPoi(String poiId) {
        return mPoisById.get(poiId);
    }
}
