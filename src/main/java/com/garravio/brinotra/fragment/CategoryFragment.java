/*
 * Fetches the category list with a POST request once the host activity exists, then adds one
 * inflated row per category to the floor container, showing the "val" text and hiding the tag
 * view. onCreateView must run first, because setData writes into the container it looks up there;
 * onActivityCreated, which the framework calls later, starts the request. Tapping a row hands that
 * row's JSON object to the listener given to the constructor.
 */
package com.garravio.brinotra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression is needed because the fragment has a constructor with arguments; when the
 * system recreates it, the no-argument constructor is used, so listener stays null and row clicks
 * do nothing.
 */
@SuppressLint("ValidFragment")
public class CategoryFragment extends Fragment {

    private View                       view;                                 // Fragment进行UI渲染的view
    private LinearLayout               floor;                               // 正文所在的区域
    // 类成员变量
    private Activity                   mActivity;
    private IItmeClickCallBackListener listener;

    public CategoryFragment(IItmeClickCallBackListener listener) {
        super();
        this.listener = listener;
    }

    public CategoryFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = this.getActivity();
        // mActivity must be set before getData, since the request and the later row inflation both
        // use it.
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.floor_list, container, false);
        floor = (LinearLayout) view.findViewById(R.id.floor);
        return view;
    }

    private void setData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            // The object is final so each row's click handler keeps the entry it was built from.
            final JSONObject jsonObject = jsonArray.optJSONObject(i);
            View item = LayoutInflater.from(mActivity).inflate(
                    R.layout.floor_list_item, null);
            TextView name = (TextView) item.findViewById(R.id.name);
            TextView tag = (TextView) item.findViewById(R.id.tag);
            tag.setVisibility(View.GONE);

            name.setText(jsonObject.optString("val"));

            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItmeClickCallBackListener(jsonObject);
                    }
                }
            });
            // Rows are only appended, so each successful response adds to any rows already shown.
            floor.addView(item);
        }
    }

    private void getData() {
        WebAPI.getInstance(mActivity).requestPost(
                "https://api.retail.example/mall/GetCategory",
                new HashMap<String, String>(), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Common.println("response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a response whose "m" equals 1 builds rows; a missing "m" or
                            // "c", or a body that is not JSON, throws JSONException, which is only
                            // logged, and the list stays empty.
                            boolean isSuccess = jsonObject.getInt("m") == 1;
                            if (isSuccess) {
                                setData(jsonObject.getJSONArray("c"));

                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * 
     * (点击事件回调接口) <br>
     */
    public static interface IItmeClickCallBackListener {
        /**
         * 
         * (点击事件出发内容) <br>
         * 
         * @param jsonObject
         */
        public void onItmeClickCallBackListener(JSONObject jsonObject);
    }

}
