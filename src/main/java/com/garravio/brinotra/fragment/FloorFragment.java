/*
 * Loads the floor list with a POST request, turns each floor into a tappable row and picks a
 * default parking floor for the listener. onActivityCreated starts the request and creates the
 * floor array. getResult, matched by FLOOR_LIST, checks the result, reports loading complete,
 * optionally adds an "all" entry, appends every returned floor, then runs getDefaultParkFloor and
 * setFloorData over the collected array, which the lookups by floor id use afterwards.
 */
package com.garravio.brinotra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerFragment;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楼层 <br>
 */
@SuppressLint("ValidFragment")
public class FloorFragment extends HandlerFragment {
    private final int       FLOOR_LIST  = 0;
    private View            view;
    private LinearLayout    floor;
    private JSONArray       floorArr;
    // 类成员变量
    private Activity        mActivity;
    /**
     * When true, a synthetic entry with ID -99 and name 全部 is placed ahead of the returned floors.
     */
    private boolean         isAllTag    = false;
    private IFloorListCallBackListener listener;

    public FloorFragment(IFloorListCallBackListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * 
     * @param isAllTag
     *            ：true 包含全部 false不包含全部
     */
    public FloorFragment(boolean isAllTag, IFloorListCallBackListener listener) {
        super();
        this.isAllTag = isAllTag;
        this.listener = listener;
    }

    /**
     * Also used when the system recreates the fragment; listener then stays null and isAllTag
     * false, so no callbacks fire and no 全部 entry is added.
     */
    public FloorFragment() {
        super();
    }

    @Override
    public void getResult(Message msg) {
        switch (msg.what) {
        case FLOOR_LIST:
            try {
                JSONObject jsonObject = new JSONObject(msg.getData().getString(
                        "str"));
                if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
                    // 加载完毕的回调
                    if (listener != null) {
                        // Loading complete is reported before the rows are built and before the
                        // default parking floor is chosen.
                        listener.floorListLoadingComplete();
                    }
                    // 判断是否添加"全部楼层"
                    if (isAllTag == true) {
                        // tag 全部再数组最前面插入
                        JSONObject jo = new JSONObject();
                        jo.put("ID", -99);
                        jo.put("Name", "全部");
                        jo.put("Tag", "");
                        jo.put("IsHavePark", "false");
                        // put appends, so this entry comes first only because it goes into the
                        // array before the returned floors.
                        floorArr.put(jo);
                    }
                    // Every returned floor is appended in the order the server sent it.
                    for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
                        floorArr.put(jsonObject.optJSONArray("d").opt(i));
                    }
                    // 寻找含有停车场的Floor
                    getDefaultParkFloor(floorArr);
                    setFloorData(floorArr);
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
            break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        getFloorData();
        // floorArr must exist before getResult appends to it; lookups before any reply find an
        // empty array and return "" or null.
        floorArr = new JSONArray();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.floor_list, container, false);
        floor = (LinearLayout) view.findViewById(R.id.floor);
        return view;
    }

    public String getFloorNameByFloorId(int floorId) {
        // Returns the name of the first entry whose ID matches, or "" when none does; with the 全部
        // entry present, ID -99 gives 全部.
        String floorName = "";
        if (floorArr != null) {
            for (int i = 0; i < floorArr.length(); i++) {
                JSONObject jObj = floorArr.optJSONObject(i);
                if (jObj.optInt("ID") == floorId) {
                    floorName = jObj.optString("Name");
                    break;
                }
            }
        }
        return floorName;
    }

    public JSONObject getFloorJsonObjectByFloorId(int floorId) {
        if (floorArr != null) {
            for (int i = 0; i < floorArr.length(); i++) {
                JSONObject object = null;
                object = floorArr.optJSONObject(i);
                // optInt returns 0 when ID is missing or not numeric, so floorId 0 also matches
                // such entries.
                if (object.optInt("ID") == floorId) {
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * 
     * (在楼层中查找含有停车场的楼层) <br>
     * 
     * @param arr
     * @return 默认带停车场的楼层
     */
    public JSONObject getDefaultParkFloor(JSONArray arr) {
        // The first floor flagged IsHavePark wins, and only if none is flagged does the second
        // pass look for ID 0; for floors [1 without parking, 0, 2 with parking] floor 2 is chosen.
        JSONObject jsonDefaultPark = null;
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jObj = arr.optJSONObject(i);
                if (jObj != null) {
                    // optBoolean accepts booleans and the strings "true" or "false", so the 全部
                    // entry's "false" string never counts as a parking floor.
                    boolean isPark = jObj.optBoolean("IsHavePark");
                    if (isPark) {
                        jsonDefaultPark = jObj;
                        break;
                    }
                }
            }
            // 如果不存在含有停车场的楼层，就默认取ID为0的楼层
            if (jsonDefaultPark == null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jObj = arr.optJSONObject(i);
                    if (jObj != null) {
                        int floorId = jObj.optInt("ID");
                        if (floorId == 0) {
                            jsonDefaultPark = jObj;
                            break;
                        }
                    }
                }
            }
        }

        if (listener != null) {
            // The listener is told the result even when it is null.
            listener.dataReadyAndGetDefaultParkFloor(jsonDefaultPark);
        }
        return jsonDefaultPark;
    }

    private void setFloorData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            // Captured as final so each row's click passes its own floor entry, including the 全部
            // entry with ID -99.
            final JSONObject jsonObject = jsonArray.optJSONObject(i);
            View item = LayoutInflater.from(mActivity).inflate(
                    R.layout.floor_list_item, null);
            TextView name = (TextView) item.findViewById(R.id.name);
            TextView tag = (TextView) item.findViewById(R.id.tag);
            name.setText(jsonObject.optString("Name"));
            // The 全部 entry has an empty Tag, so its tag view shows no text.
            tag.setText(jsonObject.optString("Tag"));
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.floorListItemClickCallBack(jsonObject);
                    }

                }
            });
            floor.addView(item);
        }
    }

    private void getFloorData() {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        // The request has no parameters; the reply arrives in getResult under FLOOR_LIST.
        WebAPI.getInstance(mActivity).postData(FLOOR_LIST,
                handler, "https://api.retail.example/mall/Getfloorlist", list);
    }

    /**
     * 
     * (楼层点击事件) <br>
     */
    public static interface IFloorListCallBackListener {

        /**
         * Called when a row is tapped, with that row's floor object.
         */
        public void floorListItemClickCallBack(JSONObject floorJsonObject);

        /**
         * Called for each successful response, before the rows are built.
         */
        public void floorListLoadingComplete();

        /**
         * Called from getDefaultParkFloor with the chosen floor, which may be null.
         */
        public void dataReadyAndGetDefaultParkFloor(JSONObject floorJsonObject);
    }

}
