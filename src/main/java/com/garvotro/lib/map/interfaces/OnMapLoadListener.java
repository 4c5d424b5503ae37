package com.garvotro.lib.map.interfaces;

/**
 * Loading of a floor map: onMapPrepare when a load starts, onMapReady when the floor is shown,
 * onMapError when a step failed.
 */
public interface OnMapLoadListener {

    enum TMapError {
        ENone, ELoadBuildingJsonErr, ELoadCommenIconErr, ELoadMapSvgErr, ELoadAdsorbErr, EFloorIdNotValid
    }

    void onMapPrepare();

    void onMapReady();

    void onMapError(TMapError error);
}
