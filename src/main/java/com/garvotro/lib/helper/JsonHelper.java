/*
 * Converts server JSON into Floor, Poi, Building and Coordinate beans, and builds the JSON body of
 * a Wi-Fi location request from scan results. parseBuilding walks floorList through parseFloor,
 * which walks bizList through parsePoi; parseCoordinate reads one location reply. The nested tag
 * classes hold the key names for each message. All reads go through getString, getInt and
 * getDouble, which fall back to an empty string or zero instead of throwing when a key is absent.
 */
package com.garvotro.lib.helper;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.garvotro.lib.bean.Building;
import com.garvotro.lib.bean.Coordinate;
import com.garvotro.lib.bean.Floor;
import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.utils.DeviceUtils;
import com.garvotro.lib.utils.LogMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    @SuppressWarnings("unused")
    private static final String TAG = JsonHelper.class.getSimpleName();

    /**
     * Returned by getString in place of null.
     */
    private static final String KJsonValueNull = "";

    /**
     * Keys of the request built by getScanResults, plus the limit on how many access points it
     * sends.
     */
    private class LocationTag {
        private static final String KAppId = "ApplicationId";

        private static final String KOsModel = "OSModel";

        private static final String KCarrier = "Carrier";

        private static final String KHardwareModel = "HardwareModel";

        private static final String KDeviceId = "RequestDeviceId";

        private static final String KUserId = "RequestUserId";

        private static final String KLocation = "Location";

        private static final String KBssList = "BssList";

        private static final String KBssid = "Bssid";

        private static final String KChannel = "Channel";

        private static final String KPhysicalType = "PhysicalType";

        private static final String KRss = "Rss";

        private static final String KSsid = "Ssid";

        public static final int KMaxScanList = 15;
    }

    /**
     * Keys read by parseCoordinate; KMacAddress reuses the RequestDeviceId key that the request
     * sends.
     */
    private class CoordinateTag {
        private static final String KX = "x";

        private static final String KY = "y";

        private static final String KStatus = "Status";

        private static final String KFloorId = "Floor";

        private static final String KBuildingId = "BuildingId";

        private static final String KMacAddress = "RequestDeviceId";
    }

    private class BuildingTag {
        private static final String KBId = "bid";

        private static final String KFloorList = "floorList";
    }

    private class FloorTag {
        private static final String KNum = "num";

        private static final String KBizList = "bizList";
    }

    private class PoiTag {
        private static final String KBizId = "bizId";
        
        private static final String KMapAreaId = "mapAreaId";

        private static final String KName = "name";

    }
    
    public static Floor parseFloor(String content) throws Exception {
        // Throws if the content is not a JSON object, so callers must handle a malformed document.
        JSONObject objRoot = new JSONObject(content);
        return JsonHelper.parseFloor(objRoot);
    }

    private static Floor parseFloor(JSONObject jsonObject) throws Exception {
        Floor floor = new Floor();
        // optString turns a numeric num such as 3 into the string "3".
        floor.setId(getString(jsonObject, FloorTag.KNum));
        // A missing bizList, or one that is not an array, leaves the floor with no POIs.
        JSONArray bizArray = jsonObject.optJSONArray(FloorTag.KBizList);
        if (bizArray != null) {
            int length = bizArray.length();
            for (int i = 0; i < length; i++) {
                // A non-object entry arrives as null; getString then catches the resulting
                // exception, so a Poi with all-empty fields is still added.
                Poi poi = parsePoi(bizArray.optJSONObject(i));
                floor.addPoi(poi);
            }
        }
        return floor;
    }
    
    public static Poi parsePoi(JSONObject json) {
        Poi poi = new Poi();
        poi.setId(getString(json, PoiTag.KBizId));
        poi.setMapAreaId(getString(json, PoiTag.KMapAreaId));
        poi.setName(getString(json, PoiTag.KName));
        return poi;
    }

    public static Building parseBuilding(JSONObject jsonObject)
            throws Exception {
        Building building = new Building();
        building.setId(getString(jsonObject, BuildingTag.KBId));
        JSONArray floorArray = jsonObject.optJSONArray(BuildingTag.KFloorList);
        if (floorArray != null) {
            for (int i = 0; i < floorArray.length(); i++) {
                // A non-object entry reaches parseFloor as null. There, optJSONArray throws a
                // NullPointerException, which propagates out of this method.
                Floor floor = parseFloor(floorArray.optJSONObject(i));
                building.addFloor(floor);
            }
        }
        return building;
    }

    public static Coordinate parseCoordinate(JSONObject jsonObject) {
        Coordinate coordinate = null;
        // Both a null reply and any non-zero Status yield a Coordinate built by the no-argument
        // constructor.
        if (jsonObject == null) {
            coordinate = new Coordinate();
        } else {
            // A missing Status reads as 0, so a reply without it is parsed as a location.
            int status = getInt(jsonObject, CoordinateTag.KStatus);
            if (status != 0) {
                coordinate = new Coordinate();
            } else {
                String floorId = getString(jsonObject, CoordinateTag.KFloorId);
                // Values are read as doubles and narrowed to float; a missing x or y becomes 0.
                float x = (float) getDouble(jsonObject, CoordinateTag.KX);
                float y = (float) getDouble(jsonObject, CoordinateTag.KY);

                String buildingId = getString(jsonObject,
                        CoordinateTag.KBuildingId);
                String macAddress = getString(jsonObject,
                        CoordinateTag.KMacAddress);
                coordinate = new Coordinate(x, y, floorId, buildingId,
                        macAddress);
            }
        }
        return coordinate;
    }

    /**
     * A JSONException is logged, and whatever was already put is still serialized and returned.
     */
    public static String getScanResults(Collection<ScanResult> scanResultList,
            Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(LocationTag.KAppId,
                    DeviceUtils.getPackageName(context));
            jsonObject.put(LocationTag.KOsModel, DeviceUtils.getOSInfo());
            // The Carrier key is filled with the BSSID of the connected access point.
            jsonObject.put(LocationTag.KCarrier, DeviceUtils
                    .getWifiInfo(context).getBSSID());
            jsonObject.put(LocationTag.KHardwareModel, "");
            jsonObject.put(LocationTag.KDeviceId,
                    DeviceUtils.getWifiInfo(context).getMacAddress());
            jsonObject.put(LocationTag.KUserId, android.os.Build.USER);
            jsonObject.put(LocationTag.KLocation, "");
            if (scanResultList != null) {
                // Copying into a new list means the sort never reorders the caller's collection.
                ArrayList<ScanResult> list = new ArrayList<ScanResult>();
                list.addAll(scanResultList);
                // strongest signal first
                Collections.sort(list, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult lhs, ScanResult rhs) {
                        // Sorts by descending level: for lhs -70 and rhs -40 this returns 30, so
                        // -40 comes first.
                        return rhs.level - lhs.level;
                    }
                });

                JSONObject tmpObject = null;
                JSONArray tmpArray = new JSONArray();
                // Stops at the smaller of the list size and 15; for example, 20 results give 15
                // entries and 4 give 4.
                for (int i = 0; i < list.size()
                        && i < LocationTag.KMaxScanList; i++) {
                    ScanResult result = list.get(i);
                    tmpObject = new JSONObject();
                    tmpObject.put(LocationTag.KBssid, result.BSSID);
                    // Channel receives ScanResult.frequency, a frequency in MHz rather than a
                    // channel number.
                    tmpObject.put(LocationTag.KChannel,
                            result.frequency);
                    tmpObject.put(LocationTag.KPhysicalType, 7);
                    tmpObject.put(LocationTag.KRss, result.level);
                    // Every entry sends the literal "SSID" instead of the network name.
                    tmpObject.put(LocationTag.KSsid, "SSID");
                    tmpArray.put(tmpObject);
                }

                jsonObject.put(LocationTag.KBssList, tmpArray);
            } else {
                // test code
                JSONObject tmpObject = null;
                // With a null list, one fixed entry is sent. Unlike the scan path, it puts Channel
                // and Rss as strings.
                JSONArray tmpArray = new JSONArray();
                tmpObject = new JSONObject();
                tmpObject.put(LocationTag.KBssid, "0c:da:41:04:f3:30");
                tmpObject.put(LocationTag.KChannel, "2437");
                tmpObject.put(LocationTag.KPhysicalType, 7);
                tmpObject.put(LocationTag.KRss, "-32");
                tmpObject.put(LocationTag.KSsid, "SSID");
                tmpArray.put(tmpObject);

                jsonObject.put(LocationTag.KBssList, tmpArray);
            }
        } catch (JSONException e) {
            LogMgr.e(TAG, e);
        }

        return jsonObject.toString();
    }

    public static String getString(JSONObject json, String tag) {
        String ret = null;
        try {
            // An exception, such as the NullPointerException from a null json, is swallowed and
            // leaves ret null, so the empty string is returned.
            ret = json.optString(tag);
        } catch (Exception ignore) {
        }
        if (ret == null) {
            ret = KJsonValueNull;
        }
        return ret;
    }

    public static int getInt(JSONObject json, String tag) {
        int ret = 0;
        try {
            // The has() check returns 0 for a missing key; a present but non-numeric value also
            // yields 0 through optInt.
            if (json.has(tag)) {
                ret = json.optInt(tag);
            }
        } catch (Exception ignore) {
        }
        return ret;
    }

    public static double getDouble(JSONObject json, String tag) {
        double ret = 0;
        try {
            if (json.has(tag)) {
                // optDouble yields NaN for a present but non-numeric value, so unlike getInt this
                // can return NaN rather than 0.
                ret = json.optDouble(tag);
            }
        } catch (Exception ignore) {
        }
        return ret;
    }
}
