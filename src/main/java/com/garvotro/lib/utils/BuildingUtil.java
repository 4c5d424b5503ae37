/*
 * Both directions return their input unchanged, so the two ids can be used interchangeably.
 */
package com.garvotro.lib.utils;

/**
 * Mall id <-> building id. A mall has one building here, and the building id ("bid" of the
 * building record, the prefix of its SVG file names) is the mall id.
 */
public class BuildingUtil {

    public static String getMallId(String buildingId) {
        return buildingId;
    }

    public static String getBuildingId(String mallId) {
        return mallId;
    }
}
