/*
 * Home-page section that lists hot recommendations as full-width image rows, each opening a target
 * screen when tapped. Recommend creates it, shows the loading view while fetching, then calls
 * setRecommend with the array. Each JSON item becomes one inflated row whose image and click
 * target are set through HomeWidgetUtil. The loading view's retry button calls the ILoadFail
 * stored by setRecommend, so that call must come before a retry tap.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页最热推荐
 */
public class RecommendWidget extends LinearLayout {
    private Context context;
    /**
     * One loader, created here and shared by the images of every row.
     */
    private ImageLoader mImageLoader;
    private LinearLayout recommendLayout;
    private TextView hotText;
    private ILoadFail loadFail;
    private LoadingView mLoadingView;

    /**
     * 初始化
     * @param context
     * @param attrs
     */
    public RecommendWidget(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Null root, so the width is set explicitly below to the screen width from
        // Common.getWidth.
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_widget, null);
        recommendLayout = (LinearLayout) view.findViewById(R.id.recommend_layout);
        hotText = (TextView) view.findViewById(R.id.hot_recommend);
        mImageLoader = new DownImage(context).getImageLoader();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Common.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        // Forwards to the loadFail stored by setRecommend.
        mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadFail.onLoadFail();
            }
        });

        addView(view);
    }

    /**
     * 设置加载页可见性
     * @param visibility
     */
    public void setLoadingVisibility(int visibility){
        // Takes View.VISIBLE, INVISIBLE or GONE.
        mLoadingView.setVisibility(visibility);
    }

    /**
     * 设置显示正在加载页
     */
    public void setShowLoading(boolean isShow){
        mLoadingView.setShowLoading(isShow);
    }

    /**
     * 设置无数据显示
     */
    public void setNoData(){
        mLoadingView.setNoData();
    }

    /**
     * 设置最热推荐
     * @param jsonArray
     * @param itemClickListener
     * @param loadFail
     */
    public void setRecommend(JSONArray jsonArray, HomeWidgetUtil.IClickListener itemClickListener, ILoadFail loadFail) {
        // Stored even when the array is empty, so that retry still works in that case.
        this.loadFail = loadFail;
        // A null or empty array hides both the heading and the list.
        if (jsonArray == null || jsonArray.length() == 0) {
            hotText.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
            return;
        }
        // Rows are appended after any already in recommendLayout; nothing is removed here.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // getJSONObject throws for an element that is not an object; the catch below skips
                // that row and the loop goes on.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                View v = LayoutInflater.from(context).inflate(R.layout.recommend_widget_item, null);
                NetworkImageView img = (NetworkImageView) v.findViewById(R.id.recommend_img);
                String photo = jsonObject.optString("photo");
                // A row whose photo is empty or missing gets no image request.
                if (!TextUtils.isEmpty(photo)) {
                    int width = Common.getWidth(context);
                    // The height is 30 percent of the width, truncated: a width of 1080 gives 324.
                    int height = (int) (width * 0.3);
                    System.out.println("width::::::::::::::::::::::::::::::::::::::" + width + ":height:" + height);
                    HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img, photo, width, height);
                }
                // A null result from getEnum is still passed on; HomeWidgetUtil handles the tap
                // with whatever enum it receives.
                HomeWidgetUtil.getInstance().setClickListener(getEnum(jsonObject), v, itemClickListener, jsonObject);

                recommendLayout.addView(v);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 获得枚举类
     * @param jsonObject
     * @return
     */
    private StartItemEnum getEnum(JSONObject jsonObject){
        StartItemEnum startEnum = null;
        // Both fields default to 0 when missing, which matches no branch and returns null.
        int category = jsonObject.optInt("category");
        int type = jsonObject.optInt("type");
        // Category 1 picks a list screen and category 2 the matching detail screen for the same
        // type; type 4 or any other type gives null. Category 3 gives WLGC_ACTIVITY whatever the
        // type. Example: category 2 with type 3 gives GROUPON_DETAILS.
        if (category == 1) {
            if (type == 1) {
                startEnum = StartItemEnum.ACTIVITY;
            } else if (type == 2) {
                startEnum = StartItemEnum.PROMOTION;
            } else if (type == 3) {
                startEnum = StartItemEnum.GROUPON;
            } else if (type == 5) {
                startEnum = StartItemEnum.SALE;
            }
        } else if (category == 2) {
            if (type == 1) {
                startEnum = StartItemEnum.ACTIVITY_DETAILS;
            } else if (type == 2) {
                startEnum = StartItemEnum.PROMOTION_DETAILS;
            } else if (type == 3) {
                startEnum = StartItemEnum.GROUPON_DETAILS;
            } else if (type == 5) {
                startEnum = StartItemEnum.SALE_DETAILS;
            }
        } else if (category == 3) {
            startEnum = StartItemEnum.WLGC_ACTIVITY;
        }
        return startEnum;
    }

    /**
     * 加载失败激发器
     */
    public interface ILoadFail {
        /**
         * 加载失败触发
         */
        void onLoadFail();
    }
}
