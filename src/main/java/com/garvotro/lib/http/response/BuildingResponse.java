package com.garvotro.lib.http.response;

import com.garvotro.lib.httpBase.HttpTaskResponse;
import com.garvotro.lib.utils.LogMgr;

import org.json.JSONObject;

/**
 * The building record (MallFloorPOI): {"m":1,"d":{"bid":..,"floorList":[..]}}. It succeeds when m is
 * 1 and d is an object; getJsonObject gives d.
 */
public class BuildingResponse extends HttpTaskResponse {
    private static final String TAG = BuildingResponse.class.getSimpleName();

    private JSONObject mJsonObject;

    @Override
    public void setData(String content) {
        mData = content;
        mJsonObject = null;
        try {
            JSONObject root = new JSONObject(content);
            if (root.optInt("m") == 1) {
                mJsonObject = root.optJSONObject("d");
            }
        } catch (Exception e) {
            LogMgr.e(TAG, e);
        }
        mIsSucceed = mJsonObject != null;
    }

    public JSONObject getJsonObject() {
        return mJsonObject;
    }
}
