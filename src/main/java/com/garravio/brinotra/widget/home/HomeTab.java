/*
 * Supplies the bottom navigation bar. initHomeTab inflates a HomeTabWidget, passes it the item
 * data and the click listener, and highlights item 0. The data is a JSON object with "item" and
 * "bg" keys. "item" is an ordered array of default and pressed drawable resource IDs, and "bg" is
 * a colour string. Common.checkMall picks the set: 27 gives four items, 35 gives five, and any
 * other value gives null. selectItem forwards a later highlight and does nothing until initHomeTab
 * has created the widget.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化底部导航栏
 */
public class HomeTab {

    private Context context;
    private HomeTabWidget homeTabWidget;

    public HomeTab() {
    }

    public View initHomeTab(Context context, HomeWidgetUtil.IClickListener clickListener) {
        this.context = context;
        // The cast requires the root of home_tab to be a HomeTabWidget.
        homeTabWidget = (HomeTabWidget) LayoutInflater.from(context).inflate(R.layout.home_tab, null);
        homeTabWidget.init(getData(), clickListener, new HomeTabWidget.ILoadFail() {
            @Override
            public void onLoadFail() {
                // Called when the widget's loading view reports a failed-load click.
                getData();
            }
        });
        // Must come after init, because tabItemSelect reads the item array that init stores.
        homeTabWidget.tabItemSelect(0);
        return homeTabWidget;
    }

    public void selectItem(int position) {
        if (homeTabWidget != null) {
            // Guarded because homeTabWidget is null until initHomeTab runs.
            homeTabWidget.tabItemSelect(position);
        }
    }

    //获取数据
    private JSONObject getData() {
        // checkMall may be called twice: once for the 27 test and again for the 35 test when the
        // first test fails.
        return Common.checkMall(context) == 27 ? getCydycData()
                : Common.checkMall(context) == 35 ? getGgsjcData() : null;
    }

    //首页+消息+我+更多
    private JSONObject getCydycData() {
        // The array order is significant: index i becomes the tab's tag, and
        // HomeTabWidget.getCydycEnum maps 0..3 to home, message, user and more, matching these
        // entries.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArrayItem = new JSONArray();
        try {
            JSONObject j1 = new JSONObject();
            j1.put("default", R.drawable.ic_home_tab_home_default);
            j1.put("pressed", R.drawable.ic_home_tab_home_pressed);
            jsonArrayItem.put(j1);

            JSONObject j2 = new JSONObject();
            j2.put("default", R.drawable.ic_home_tab_msg_default);
            j2.put("pressed", R.drawable.ic_home_tab_msg_pressed);
            jsonArrayItem.put(j2);

            JSONObject j3 = new JSONObject();
            j3.put("default", R.drawable.ic_home_tab_user_default);
            j3.put("pressed", R.drawable.ic_home_tab_user_pressed);
            jsonArrayItem.put(j3);

            JSONObject j4 = new JSONObject();
            j4.put("default", R.drawable.ic_home_tab_more_default);
            j4.put("pressed", R.drawable.ic_home_tab_more_pressed);
            jsonArrayItem.put(j4);

            jsonObject.put("item", jsonArrayItem);
            // Parsed later with Color.parseColor, so it must be in a format that method accepts,
            // such as #RRGGBB.
            jsonObject.put("bg", "#F7F7F7");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //首页+消息+会员码+我+更多
    private JSONObject getGgsjcData() {
        // Five entries. The vip item sits at index 2, which getGgsjcEnum maps to VIP; user and
        // more shift to indexes 3 and 4.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArrayItem = new JSONArray();
        try {
            JSONObject j1 = new JSONObject();
            j1.put("default", R.drawable.ic_home_tab_home_default);
            j1.put("pressed", R.drawable.ic_home_tab_home_pressed);
            jsonArrayItem.put(j1);

            JSONObject j2 = new JSONObject();
            j2.put("default", R.drawable.ic_home_tab_msg_default);
            j2.put("pressed", R.drawable.ic_home_tab_msg_pressed);
            jsonArrayItem.put(j2);

            JSONObject j3 = new JSONObject();
            j3.put("default", R.drawable.ic_home_tab_vip_default);
            j3.put("pressed", R.drawable.ic_home_tab_vip_pressed);
            jsonArrayItem.put(j3);

            JSONObject j4 = new JSONObject();
            j4.put("default", R.drawable.ic_home_tab_user_default);
            j4.put("pressed", R.drawable.ic_home_tab_user_pressed);
            jsonArrayItem.put(j4);

            JSONObject j5 = new JSONObject();
            j5.put("default", R.drawable.ic_home_tab_more_default);
            j5.put("pressed", R.drawable.ic_home_tab_more_pressed);
            jsonArrayItem.put(j5);

            jsonObject.put("item", jsonArrayItem);
            jsonObject.put("bg", "#DCDCDC");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
