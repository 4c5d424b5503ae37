/*
 * A LinearLayout inflated from XML that renders a row of image tabs from JSON data. The
 * constructor inflates an inner layout holding a loading view and the tab container. init stores
 * the callbacks and builds one tab per "item" entry. Each tab gets an equal share of the screen
 * width and uses its index as both tag and image ID. A tab click highlights that tab, maps its
 * index to a StartItemEnum according to the app type, and reports it with the tab's JSON. The
 * loading view's fail click is forwarded to the ILoadFail given to init.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.GgsjcUtil;
import com.garravio.brinotra.widget.LoadingView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加底部导航栏控件
 */
public class HomeTabWidget extends LinearLayout {

    private View view;
    private Context context;
    private LinearLayout lin;
    private JSONArray jsonArray;
    private LoadingView mLoadingView;
    private ILoadFail loadFail;
    private HomeWidgetUtil.IClickListener clickListener;

    public HomeTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated with a null parent and then added as the single child, so the inner layout sits
        // inside this LinearLayout.
        view = LayoutInflater.from(context).inflate(R.layout.home_tab_widget, null);
        lin = (LinearLayout) view.findViewById(R.id.lin);
        getViews(view);
        addView(view);
    }

    private void getViews(View view) {
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on init having stored loadFail; that field is set nowhere else.
                loadFail.onLoadFail();
            }
        });
    }

    public void init(JSONObject jsonObject, HomeWidgetUtil.IClickListener clickListener, ILoadFail loadFail) {
        this.loadFail = loadFail;
        this.clickListener = clickListener;
        setTabInfo(jsonObject);
    }

    public void setLoadingVisibility(int visibility) {
        mLoadingView.setVisibility(visibility);
    }

    public void setShowLoading(boolean showLoading) {
        mLoadingView.setShowLoading(showLoading);
    }

    public void setNoData() {
        mLoadingView.setNoData();
    }

    private void setTabInfo(JSONObject jsonObject) {
        // Kept in a field so tabItemSelect can later re-read the same entries. jsonObject must be
        // non-null and contain an "item" array.
        jsonArray = jsonObject.optJSONArray("item");
        HomeWidgetUtil.getInstance().setBackgroundColor(view, jsonObject.optString("bg"));
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsonObject1 = jsonArray.optJSONObject(i);
            Common.println("jsonObject:" + jsonObject1);
            final View view = LayoutInflater.from(context).inflate(R.layout.home_tab_widget_item, null);
            final ImageView img = (ImageView) view.findViewById(R.id.img);
            // Both the tag and the image ID hold the index. The tag drives the enum lookup, and
            // the ID lets tabItemSelect find this image through lin.findViewById(i).
            view.setTag(i);
            img.setId(i);
            img.setImageResource(jsonObject1.optInt("default"));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlights the tab before notifying the listener, so the bar is updated
                    // before the listener runs.
                    tabItemSelect(img.getId());
                    int tag = Integer.parseInt(v.getTag().toString());
                    // getEnum can return null when neither app-type check matches or the index is
                    // beyond its table; the listener then receives null.
                    clickListener.clickListener(getEnum(tag), jsonObject1);
                }
            });
            // Splits the screen width evenly using integer division. For example, a width of 1080
            // spread over 4 tabs gives 270 each, and over 5 tabs gives 216 each.
            HomeWidgetUtil.getInstance().setViewSize(view, Common.getWidth(context) / jsonArray.length(), LayoutParams.WRAP_CONTENT);
            lin.addView(view);
        }
    }

    private StartItemEnum getEnum(int position) {
        // Chooses the table by app type through CydycUtil and GgsjcUtil, not through the
        // Common.checkMall test that HomeTab uses to build the items, so the two checks must agree
        // for indexes to line up.
        return CydycUtil.isCydycByAppType(context) ? getCydycEnum(position)
                : GgsjcUtil.isGgsjcByAppType(context) ? getGgsjcEnum(position) : null;
    }

    //四个导航项对应的跳转页面
    private StartItemEnum getCydycEnum(int position) {
        StartItemEnum startEnum = null;
        if (position == 0) {
            startEnum = StartItemEnum.HMOE;
        } else if (position == 1) {
            startEnum = StartItemEnum.MESSAGE;
        } else if (position == 2) {
            startEnum = StartItemEnum.USER;
        } else if (position == 3) {
            startEnum = StartItemEnum.MORE;
        }
        return startEnum;
    }

    //五个导航项对应的跳转页面
    private StartItemEnum getGgsjcEnum(int position) {
        StartItemEnum startEnum = null;
        if (position == 0) {
            startEnum = StartItemEnum.HMOE;
        } else if (position == 1) {
            startEnum = StartItemEnum.MESSAGE;
        } else if (position == 2) {
            startEnum = StartItemEnum.VIP;
        } else if (position == 3) {
            startEnum = StartItemEnum.USER;
        } else if (position == 4) {
            startEnum = StartItemEnum.MORE;
        }
        return startEnum;
    }

    public void tabItemSelect(int position) {
        Common.println("tabItemSelect:" + position);
        // The first pass resets every tab to its default image; the second sets the pressed image
        // only at position. For example, position 2 with five tabs leaves tabs 0, 1, 3 and 4
        // default. A position out of range leaves every tab default.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            ImageView img = (ImageView) lin.findViewById(i);
            img.setImageResource(jsonObject.optInt("default"));
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            ImageView img = (ImageView) lin.findViewById(i);
            if (i == position) {
                img.setImageResource(jsonObject.optInt("pressed"));
            }
        }
    }

    public interface ILoadFail {
        void onLoadFail();
    }
}
