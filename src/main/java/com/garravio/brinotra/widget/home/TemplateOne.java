/*
 * Builds the irregular-template icon section of the home page. initTemplateOne inflates a
 * TemplateOneWidget and fills it at once from a fixed eight-item array built in code, passing 5 as
 * the segmentation value and a retry callback. Retry rebuilds the same array and calls init again,
 * so it shows the same items. No network request is made.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 不规则模板
 */
public class TemplateOne {
    private Context context;
    /**
     * Set by initTemplateOne and reused by the retry path, so initTemplateOne must run first.
     */
    private TemplateOneWidget templateOne;

    /**
     * 初始化
     * @param context
     */
    public TemplateOne(Context context){
        this.context = context;
    }

    /**
     * 初始化不规则模板icon
     * @param itemClickListener
     * @return
     */
    public View initTemplateOne(HomeWidgetUtil.IClickListener itemClickListener){
        // Null root; the caller adds the returned view to its own layout.
        templateOne = (TemplateOneWidget) LayoutInflater.from(context).inflate(R.layout.item_template_one, null);
        getTemplateOneData(itemClickListener);
        return templateOne;
    }

    /**
     * 获得不规则模板数据
     * @param itemClickListener
     */
    private void getTemplateOneData(HomeWidgetUtil.IClickListener itemClickListener) {
        JSONArray jsonArray = getTemplateOne();
        // The 5 is passed unchanged to TemplateOneWidget.init as its segmentation argument.
        setTemplateOneData(jsonArray, 5, itemClickListener);
    }

    /**
     * 设置不规则模板数据
     * @param jsonArray
     * @param segmentation
     * @param itemClickListener
     */
    private void setTemplateOneData(JSONArray jsonArray, int segmentation, final HomeWidgetUtil.IClickListener itemClickListener) {
        // The retry callback captures the item listener, which is why that parameter is final.
        templateOne.init(jsonArray, segmentation, itemClickListener, new TemplateOneWidget.ILoadFail() {
            @Override
            public void onLoadFail() {
                getTemplateOneData(itemClickListener);
            }
        });
    }

    /**
     * 获取不规则模板
     * @return
     */
    private JSONArray getTemplateOne(){
        // Each item has "img" as a drawable resource id (an int), a "name", a "size" held as the
        // string "1" or "0", and a background colour string. Items n1, n3, n6 and n8 have size "1"
        // and the other four have "0"; TemplateOneWidget decides how size affects the layout.
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("img",R.drawable.icon);
            jsonObject1.put("name", "n1");
            jsonObject1.put("size","1");
            jsonObject1.put("bgColor","#F58074");
            jsonArray.put(jsonObject1);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("img",R.drawable.icon);
            jsonObject2.put("name","n2");
            jsonObject2.put("size","0");
            jsonObject2.put("bgColor","#BCCB30");
            jsonArray.put(jsonObject2);
            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put("img",R.drawable.icon);
            jsonObject3.put("name", "n3");
            jsonObject3.put("size","1");
            jsonObject3.put("bgColor","#FF6A6A");
            jsonArray.put(jsonObject3);
            JSONObject jsonObject4 = new JSONObject();
            jsonObject4.put("img",R.drawable.icon);
            jsonObject4.put("name","n4");
            jsonObject4.put("size","0");
            jsonObject4.put("bgColor","#73A5F7");
            jsonArray.put(jsonObject4);
            JSONObject jsonObject5 = new JSONObject();
            jsonObject5.put("img",R.drawable.icon);
            jsonObject5.put("name", "n5");
            jsonObject5.put("size","0");
            jsonObject5.put("bgColor","#F49B59");
            jsonArray.put(jsonObject5);
            JSONObject jsonObject6 = new JSONObject();
            jsonObject6.put("img",R.drawable.icon);
            jsonObject6.put("name","n6");
            jsonObject6.put("size","1");
            jsonObject6.put("bgColor","#D766BE");
            jsonArray.put(jsonObject6);
            JSONObject jsonObject7 = new JSONObject();
            jsonObject7.put("img",R.drawable.icon);
            jsonObject7.put("name", "n7");
            jsonObject7.put("size","0");
            jsonObject7.put("bgColor","#7ED2EB");
            jsonArray.put(jsonObject7);
            JSONObject jsonObject8 = new JSONObject();
            jsonObject8.put("img",R.drawable.icon);
            jsonObject8.put("name","n8");
            jsonObject8.put("size","1");
            jsonObject8.put("bgColor","#7AC55F");
            jsonArray.put(jsonObject8);
        } catch (JSONException e) {
            // If a put failed, the array would still be returned with only the items added before
            // the failure.
            e.printStackTrace();
        }
        return jsonArray;
    }
}
