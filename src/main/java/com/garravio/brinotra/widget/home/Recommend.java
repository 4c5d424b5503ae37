/*
 * Fetches the hot-recommendation list from the server and fills a RecommendWidget with it. init
 * inflates the widget, starts the request and returns the widget at once, so the list appears
 * later, when the response arrives. On success the "d" array goes to the widget together with a
 * retry callback that runs the whole request again.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最热推荐
 */
public class Recommend {
    private RecommendWidget recommendWidget;
    private Context context;

    /**
     * 初始化
     * @param context
     */
    public Recommend(Context context){
        this.context = context;
    }

    /**
     * 设置最热推荐
     * @param itemClickListener
     * @return
     */
    public View init(HomeWidgetUtil.IClickListener itemClickListener){
        // Inflated with a null root; the caller adds the returned view to its own layout.
        recommendWidget = (RecommendWidget) LayoutInflater.from(context).inflate(R.layout.item_recommend, null);
        getRecommend(itemClickListener);
        return recommendWidget;
    }

    /**
     * 获取最热推荐
     * @param itemClickListener
     */
    private void getRecommend(final HomeWidgetUtil.IClickListener itemClickListener) {
        // Shown before the request; both the success listener and the error listener hide it
        // again.
        recommendWidget.setLoadingVisibility(View.VISIBLE);

        // The request is sent with an empty parameter map.
        Map<String, String> params = new HashMap<String, String>();

        WebAPI.getInstance(context).requestPost("https://api.shop.example/Mall/GetMallHotRecommend", params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                recommendWidget.setLoadingVisibility(View.GONE);
                Common.println("最热推荐：" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The widget is filled only when CheckCallback returns 1; any other value
                    // leaves it empty.
                    if (CheckCallback.checkHttpResult(context, jsonObject) == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("d");
                        recommendWidget.setRecommend(jsonArray, itemClickListener, new RecommendWidget.ILoadFail() {
                            @Override
                            public void onLoadFail() {
                                // Retry starts a fresh request with the same item listener.
                                getRecommend(itemClickListener);
                            }
                        });
                    }
                } catch (JSONException e1) {
                    // A body that is not valid JSON is only logged, and the loading view has
                    // already been hidden.
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                recommendWidget.setLoadingVisibility(View.GONE);
                // networkResponse is null when no HTTP response arrived, for example on a timeout,
                // so the status code is logged only when there is one.
                if (error.networkResponse != null) {
                    Common.println("error:" + error.networkResponse.statusCode);
                }
                Common.println("error:" + error.getMessage());
            }

        });
    }
}
