/*
 * Builds the home page's scrolling container and appends content sections to it. initScrollView
 * must run first: it inflates the layout, keeps the inner LinearLayout that every init* method
 * appends to, and returns the scroll view for the caller to attach. Before returning, it also
 * passes a locally built config object to the caller's IConfigInfo callback. That object holds
 * "promotions" (location 1, template 1) and "template" (location 2, template 1). Each init* call
 * appends one section, so the order of calls sets the order of sections in the container.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.ScrollViewForHorizontal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化首页配置信息和界面
 */
public class HomeModule {
    private Context context;
    private LinearLayout lin;
    /**
     * Stored here but read only inside initConfigInfo.
     */
    private IConfigInfo listener;
    private ScrollViewForHorizontal scrollView;

    public HomeModule(Context context) {
        this.context = context;
    }

    public ScrollViewForHorizontal initScrollView(IConfigInfo listener) {
        // Inflated with a null parent, so the layout's root view is discarded; only the scroll
        // view is handed back to the caller to attach.
        View view = LayoutInflater.from(context).inflate(R.layout.home_module, null);
        scrollView = (ScrollViewForHorizontal) view.findViewById(R.id.scroll_view);
        lin = (LinearLayout) view.findViewById(R.id.lin);
        // Runs the callback synchronously, so the caller receives the config before it gets the
        // scroll view.
        initConfigInfo(listener);
        return scrollView;
    }

    /**
     * 初始化促销快报
     */
    public void initPromotions(HomeWidgetUtil.IClickListener itemClickListener, PromotionsWidget.IChoiceClickListener choiceClickListener) {
        // lin is assigned only in initScrollView, so this and the other init* methods depend on
        // that call having happened first.
        lin.addView(new Promotions(context).initPromotions(itemClickListener, choiceClickListener));
    }

    /**
     * 初始化模板1
     */
    public void initTemplateOne(HomeWidgetUtil.IClickListener itemClickListener) {
        lin.addView(new TemplateOne(context).initTemplateOne(itemClickListener));
    }

    /**
     * 初始化模板2
     */
    public void initTemplateTwo(HomeWidgetUtil.IClickListener itemClickListener) {
        lin.addView(new TemplateTwo(context).initTemplateTwo(itemClickListener));
    }

    /**
     * 初始化推荐商户
     */
    public void initRecommend(HomeWidgetUtil.IClickListener itemClickListener) {
        lin.addView(new Recommend(context).init(itemClickListener));
    }

    private void initConfigInfo(IConfigInfo listener) {
        this.listener = listener;
        // The listener must be non-null; its callback runs on the calling thread.
        listener.configInfo(getConfigData());
    }

    /**
     * 模拟配置数据
     */
    private JSONObject getConfigData() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is printed and not rethrown, so a partly filled object can still be
        // returned.
        try {
            jsonObject.put("promotions", getPromotionsConfig());
            jsonObject.put("template", getTemplateConfig());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject getPromotionsConfig() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Promotions config: location 1, template 1.
            jsonObject.put("location", 1);
            jsonObject.put("template", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject getTemplateConfig() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Template config: location 2, template 1, so it comes after promotions by location.
            jsonObject.put("location", 2);
            jsonObject.put("template", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public interface IConfigInfo {
        void configInfo(JSONObject jsonObject);
    }
}
