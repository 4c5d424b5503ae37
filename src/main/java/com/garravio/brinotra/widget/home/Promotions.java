/*
 * Builds the promotions section. initPromotions inflates a PromotionsWidget, starts a POST request
 * with no parameters, and returns the widget straight away; its content arrives later through the
 * response callback. The loading view shows while the request is in flight and hides on both
 * success and error. When CheckCallback.checkHttpResult returns 1 and the "d" array is non-empty,
 * the widget is initialised at full screen width with a height of 0.45 of that width. The widget's
 * ILoadFail retry runs the same request again with the same listeners.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页促销快报初始化
 */
public class Promotions {

    private PromotionsWidget promotionsWidget;
    private Context context;

    public Promotions(Context context) {
        this.context = context;
    }

    public View initPromotions(HomeWidgetUtil.IClickListener itemClickListener, PromotionsWidget.IChoiceClickListener choiceClickListener) {
        promotionsWidget = (PromotionsWidget) LayoutInflater.from(context).inflate(R.layout.item_promotions, null);
        getPromotionsData(itemClickListener, choiceClickListener);
        return promotionsWidget;
    }

    /**
     * 获取首页促销快报
     */
    private void getPromotionsData(final HomeWidgetUtil.IClickListener itemClickListener, final PromotionsWidget.IChoiceClickListener choiceClickListener) {
        // Shown before the request, so the section shows progress until a callback hides it.
        promotionsWidget.setLoadingVisibility(View.VISIBLE);
        WebAPI.getInstance(context).requestPost("https://api.retail-center.example/mall/GetMallScrollPics",
                new HashMap<String, String>(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing. If parsing fails or the result check fails, the
                        // section stays empty with no loading view.
                        promotionsWidget.setLoadingVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Common.println("" + jsonObject);
                            if (CheckCallback.checkHttpResult(context, jsonObject) == 1) {
                                // optJSONArray returns null when "d" is missing or is not an
                                // array.
                                JSONArray jsonArray = jsonObject.optJSONArray("d");
                                // An empty array leaves the widget without content and without an
                                // error.
                                if (jsonArray.length() > 0) {
                                    setPromotionsData(jsonArray, 0.45, itemClickListener, null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        promotionsWidget.setLoadingVisibility(View.GONE);
                    }
                });
    }

    private void setPromotionsData(final JSONArray jsonArray, final double proportion, final HomeWidgetUtil.IClickListener itemClickListener, final PromotionsWidget.IChoiceClickListener choiceClickListener) {
        // 设置轮播与容器比例
        int width = Common.getWidth(context);
        // The cast truncates the height. For example, 1080 × 0.45 gives 486, while 1079 × 0.45 =
        // 485.55 gives 485.
        int height = (int) (width * proportion);
        // Selects the PromotionsWidget.init overload: with a non-null choiceClickListener it is
        // passed through, otherwise the overload without it is used.
        if (choiceClickListener != null) {
            promotionsWidget.init(context, jsonArray, width, height, itemClickListener, choiceClickListener, new PromotionsWidget.ILoadFail() {
                @Override
                public void onLoadFail() {
                    // A retry re-runs the whole request, which shows the loading view again and
                    // re-initialises the widget on success.
                    getPromotionsData(itemClickListener, choiceClickListener);
                }
            });
        } else {
            promotionsWidget.init(context, jsonArray, width, height, itemClickListener, new PromotionsWidget.ILoadFail() {
                @Override
                public void onLoadFail() {
                    getPromotionsData(itemClickListener, choiceClickListener);
                }
            });
        }
    }
}
