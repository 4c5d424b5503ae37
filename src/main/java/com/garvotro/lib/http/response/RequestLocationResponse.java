package com.garvotro.lib.http.response;

import com.garvotro.lib.httpBase.HttpTaskResponse;
import com.garvotro.lib.utils.LogMgr;

import org.json.JSONObject;

/**
 * The location service's answer: one JSON object with Status, x, y, Floor, BuildingId and
 * RequestDeviceId (read by JsonHelper.parseCoordinate). It succeeds when the body is such an object.
 */
public class RequestLocationResponse extends HttpTaskResponse {
    private static final String TAG = RequestLocationResponse.class.getSimpleName();

    private JSONObject mJsonObject;

    public void setDataFromJson(String body) {
        mData = body;
        mJsonObject = null;
        try {
            mJsonObject = new JSONObject(body);
        } catch (Exception e) {
            LogMgr.e(TAG, e);
        }
        mIsSucceed = mJsonObject != null;
    }

    @Override
    public void setData(String content) {
        setDataFromJson(content);
    }

    public JSONObject getJsonObject() {
        return mJsonObject;
    }
}
