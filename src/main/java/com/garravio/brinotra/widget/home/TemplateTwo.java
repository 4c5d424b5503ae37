/*
 * Builds the eight-entry home grid for the current app type and shows it in a TemplateTwoWidget.
 * initTemplateTwo inflates the widget, builds a fixed JSONObject for the app type and passes it to
 * the widget's init along with a retry callback. That callback rebuilds the same data and calls
 * init again on the same widget, so a retry redraws the grid from local data. Each entry carries a
 * drawable resource id, a label and a text colour.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.GgsjcUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateTwo {

    private Context context;
    /**
     * Set by initTemplateTwo and reused by the retry callback, so initTemplateTwo must run before
     * any retry.
     */
    private TemplateTwoWidget templateTwo;

    public TemplateTwo(Context context) {
        this.context = context;
    }

    /**
     * Returns the widget already filled; it is inflated with no parent, so the caller adds it to
     * its own layout.
     */
    public View initTemplateTwo(HomeWidgetUtil.IClickListener itemClickListener) {
        templateTwo = (TemplateTwoWidget) LayoutInflater.from(context).inflate(R.layout.item_template_two, null);
        getTemplateTwoData(itemClickListener);
        return templateTwo;
    }

    /**
     * Runs synchronously on the calling thread; the first fill and every retry both go through
     * here.
     */
    private void getTemplateTwoData(final HomeWidgetUtil.IClickListener itemClickListener) {
        JSONObject jsonObject = getTemplateTwo();
        setTemplateTwo(jsonObject , itemClickListener);
    }

    private void setTemplateTwo(JSONObject jsonObject, final HomeWidgetUtil.IClickListener itemClickListener){
        // The retry callback keeps itemClickListener, so reloaded tiles dispatch to the same
        // listener as the first ones.
        templateTwo.init(jsonObject, itemClickListener, new TemplateTwoWidget.ILoadFail() {
            @Override
            public void onLoadFail() {
                getTemplateTwoData(itemClickListener);
            }
        });
    }

    /**
     * Checks the Cydyc type first, so if both checks pass the Cydyc set wins; when neither passes
     * it returns null, and that null goes to init.
     */
    private JSONObject getTemplateTwo() {
        return CydycUtil.isCydycByAppType(context) ? getCydycTemplateTwo() : GgsjcUtil.isGgsjcByAppType(context) ? getGgsjcTemplateTwo() : null;
    }

    /**
     * Entries are listed in grid order: TemplateTwoWidget puts the first four in the top row and
     * the rest in the bottom row.
     */
    private JSONObject getCydycTemplateTwo(){
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject1 = new JSONObject();
            // img holds an int drawable resource id, which TemplateTwoWidget reads with optInt and
            // shows as a local image.
            jsonObject1.put("img", R.drawable.ic_template_two_shop);
            jsonObject1.put("name", "商户");
            jsonObject1.put("textColor", "#000000");
            jsonArray.put(jsonObject1);

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("img", R.drawable.ic_template_two_activity);
            jsonObject2.put("name", "活动");
            jsonObject2.put("textColor", "#000000");
            jsonArray.put(jsonObject2);

            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put("img", R.drawable.ic_template_two_promotion);
            jsonObject3.put("name", "优惠");
            jsonObject3.put("textColor", "#000000");
            jsonArray.put(jsonObject3);

            JSONObject jsonObject4 = new JSONObject();
            jsonObject4.put("img", R.drawable.ic_template_two_food);
            jsonObject4.put("name", "美食");
            jsonObject4.put("textColor", "#000000");
            jsonArray.put(jsonObject4);

            JSONObject jsonObject5 = new JSONObject();
            jsonObject5.put("img", R.drawable.ic_template_two_vip);
            jsonObject5.put("name", "会员");
            jsonObject5.put("textColor", "#000000");
            jsonArray.put(jsonObject5);

            JSONObject jsonObject6 = new JSONObject();
            jsonObject6.put("img", R.drawable.ic_template_two_map);
            jsonObject6.put("name", "地图");
            jsonObject6.put("textColor", "#000000");
            jsonArray.put(jsonObject6);

            JSONObject jsonObject7 = new JSONObject();
            jsonObject7.put("img", R.drawable.ic_template_two_park);
            jsonObject7.put("name", "停车场");
            jsonObject7.put("textColor", "#000000");
            jsonArray.put(jsonObject7);

            JSONObject jsonObject8 = new JSONObject();
            jsonObject8.put("img", R.drawable.ic_template_two_movie);
            jsonObject8.put("name", "电影");
            jsonObject8.put("textColor", "#000000");
            jsonArray.put(jsonObject8);

            // TemplateTwoWidget takes each entry's click target from its "img".
            jsonObject.put("d", jsonArray);
            // 0 hides the lines: TemplateTwoWidget shows the dividing line and the bottom line
            // only when these equal 1.
            jsonObject.put("isDividingLine", 0);
            jsonObject.put("isLine", 0);
        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned; if the failure comes
            // before "d" is put, the result has no entry array.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Uses the same eight images as the Cydyc set in another order; since each tile's click target
     * follows its img, reordering here moves tiles without changing what each one opens.
     */
    private JSONObject getGgsjcTemplateTwo(){
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("img", R.drawable.ic_template_two_shop);
            jsonObject1.put("name", "搜商家");
            jsonObject1.put("textColor", "#000000");
            jsonArray.put(jsonObject1);

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("img", R.drawable.ic_template_two_promotion);
            jsonObject2.put("name", "找优惠");
            jsonObject2.put("textColor", "#000000");
            jsonArray.put(jsonObject2);

            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put("img", R.drawable.ic_template_two_food);
            jsonObject3.put("name", "吃美食");
            jsonObject3.put("textColor", "#000000");
            jsonArray.put(jsonObject3);

            JSONObject jsonObject4 = new JSONObject();
            jsonObject4.put("img", R.drawable.ic_template_two_movie);
            jsonObject4.put("name", "看电影");
            jsonObject4.put("textColor", "#000000");
            jsonArray.put(jsonObject4);

            JSONObject jsonObject5 = new JSONObject();
            jsonObject5.put("img", R.drawable.ic_template_two_activity);
            jsonObject5.put("name", "精彩活动");
            jsonObject5.put("textColor", "#000000");
            jsonArray.put(jsonObject5);

            JSONObject jsonObject6 = new JSONObject();
            jsonObject6.put("img", R.drawable.ic_template_two_map);
            jsonObject6.put("name", "地图导航");
            jsonObject6.put("textColor", "#000000");
            jsonArray.put(jsonObject6);

            JSONObject jsonObject7 = new JSONObject();
            jsonObject7.put("img", R.drawable.ic_template_two_park);
            jsonObject7.put("name", "手机停车");
            jsonObject7.put("textColor", "#000000");
            jsonArray.put(jsonObject7);

            JSONObject jsonObject8 = new JSONObject();
            jsonObject8.put("img", R.drawable.ic_template_two_vip);
            jsonObject8.put("name", "会员福利");
            jsonObject8.put("textColor", "#000000");
            jsonArray.put(jsonObject8);

            jsonObject.put("d", jsonArray);
            jsonObject.put("isDividingLine", 0);
            jsonObject.put("isLine", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
