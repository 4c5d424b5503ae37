/*
 * Shows home-page promotions as a banner carousel with a row of indicator dots, advancing one page
 * every five seconds when there is more than one item. The constructor inflates the layout and
 * wires the touch, click and retry callbacks. init stores the data and listeners, then
 * setPromotionsInfo rebuilds the pages and dots and starts the timer. The attach hook and
 * setPromotionsInfo remove pending runs before posting, and the runnable reposts only itself, so
 * at most one advance chain is queued. Taps and retries call listeners stored by init, so init is
 * expected to run before any tap reaches them.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.ScrollViewFlipper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页促销滚动控件
 */
public class PromotionsWidget extends ViewFlipper {
    /**
     * Row holding one dot ImageView per promotion; setPromptImgRed casts every child to ImageView,
     * so only dots may be added here.
     */
    private LinearLayout point;
    private LoadingView mLoadingView;
    private Context context;
    /**
     * Promotion items set by init; it stays null until then, which is why onAttachedToWindow
     * checks it for null.
     */
    private JSONArray jsonArray;
    private HomeWidgetUtil.IClickListener promotionsItemClickListener;
    private IChoiceClickListener choiceClickListener;
    /**
     * Optional button, shown only when init is given a choice listener.
     */
    private ImageView choice;
    private PromotionsAdapter mPromotionsAdapter;
    /**
     * Inner flipper that holds the pages; this outer ViewFlipper holds only the inflated layout.
     */
    private ScrollViewFlipper viewFlipper;
    private ILoadFail loadFail;
    /**
     * Page size in pixels, used for the inner flipper's layout params and passed to the adapter.
     */
    private int width;
    private int height;

    /**
     * Bound to the looper of the thread that constructs the widget; the auto-advance runnable is
     * posted and removed through it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = msg.getData().getString("str");

            switch (msg.what) {
            }
        }
    };

    /**
     * Advances one page, moves the highlighted dot to the page now shown and schedules itself
     * again 5000 ms later, so once posted it repeats until removeCallbacks stops it.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            viewFlipper.showNext();
            setPromptImgRed(viewFlipper.getDisplayedChild());
            mHandler.postDelayed(this, 5000);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any pending run first so that re-attaching does not queue a second chain; a
        // single item never starts the timer.
        mHandler.removeCallbacks(runnable);
        if (jsonArray != null && jsonArray.length() > 1) {
            mHandler.postDelayed(runnable, 5000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating runnable once the view leaves the window.
        mHandler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    /**
     * 初始化促销滚动控件
     */
    public PromotionsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated with a null root, so its layout params are set by hand below: the width from
        // Common.getWidth and wrap-content height.
        View view = LayoutInflater.from(context).inflate(R.layout.promotions_widget, null);
        choice = (ImageView) view.findViewById(R.id.choice);

        viewFlipper = (ScrollViewFlipper) view.findViewById(R.id.view_flipper);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls the loadFail stored by init.
                loadFail.onLoadFail();
            }
        });

        viewFlipper.setTouchAndClickListener(new ScrollViewFlipper.IScrollViewFlipperListener() {

            @Override
            public void itemTouch(int i) {
                // Keeps the dots in step when the user moves the pages by touch.
                setPromptImgRed(i);
            }

            @Override
            public void itemClick(int i) {
                Common.println("I" + i);
                // The page index matches the JSON array index because setPromotionsInfo adds pages
                // in array order; getEnum maps the item's "t" code to a target.
                promotionsItemClickListener.clickListener(getEnum(jsonArray.optJSONObject(i)), jsonArray.optJSONObject(i));
            }
        });

        point = (LinearLayout) view.findViewById(R.id.prompt);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Common.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        addView(view);
    }

    /**
     * 获得枚举类
     */
    private StartItemEnum getEnum(JSONObject jsonObject){
        StartItemEnum startEnum = null;
        // A missing or non-numeric "t" gives optInt's default of 0, and that or any other unlisted
        // code returns null. Codes 3 and 4 both give GROUPON_DETAILS, and 90 gives URL.
        int t = jsonObject.optInt("t");
        if (t == 1) {
            startEnum = StartItemEnum.ACTIVITY_DETAILS;
        } else if (t == 2) {
            startEnum = StartItemEnum.PROMOTION_DETAILS;
        } else if (t == 3) {
            startEnum = StartItemEnum.GROUPON_DETAILS;
        } else if (t == 4) {
            startEnum = StartItemEnum.GROUPON_DETAILS;
        } else if (t == 5) {
            startEnum = StartItemEnum.SALE_DETAILS;
        } else if (t == 6) {
            startEnum = StartItemEnum.WLGC_ACTIVITY;
        } else if (t == 90) {
            startEnum = StartItemEnum.URL;
        }
        return startEnum;
    }

    /**
     * 设置促销
     *
     * @param context
     * @param jsonArray
     * @param width
     * @param height
     * @param promotionsItemClickListener
     */
    public void init(Context context, JSONArray jsonArray, int width, int height, HomeWidgetUtil.IClickListener promotionsItemClickListener, ILoadFail loadFail) {
        // Passes a null choice listener, so the choice button is hidden.
        initParameter(context, jsonArray, width, height, promotionsItemClickListener, null, loadFail);
    }

    /**
     * 设置促销
     *
     * @param context
     * @param jsonArray
     * @param width
     * @param height
     * @param promotionsItemClickListener
     * @param choiceClickListener
     */
    public void init(Context context, JSONArray jsonArray, int width, int height, HomeWidgetUtil.IClickListener promotionsItemClickListener, IChoiceClickListener choiceClickListener, ILoadFail loadFail) {
        initParameter(context, jsonArray, width, height, promotionsItemClickListener, choiceClickListener, loadFail);
    }

    /**
     * 设置参数
     */
    private void initParameter(Context context, JSONArray jsonArray, int width, int height, HomeWidgetUtil.IClickListener promotionsItemClickListener, IChoiceClickListener choiceClickListener, ILoadFail loadFail) {
        this.loadFail = loadFail;
        this.jsonArray = jsonArray;
        this.promotionsItemClickListener = promotionsItemClickListener;
        this.choiceClickListener = choiceClickListener;
        this.width = width;
        this.height = height;
        this.context = context;

        // setPromotionsInfo reads context, jsonArray, width and height from the fields, so they
        // must be stored before this call.
        setPromotionsInfo();
        setChoiceVisible();
        setClickListener();
    }

    /**
     * 设置choice可见性
     */
    private void setChoiceVisible() {
        if (choiceClickListener != null) {
            choice.setVisibility(View.VISIBLE);
        } else {
            choice.setVisibility(View.GONE);
        }
    }

    /**
     * 设置choice点击监听
     */
    private void setClickListener() {
        // With a null listener nothing is attached; setChoiceVisible has already hidden the
        // button.
        if (choiceClickListener != null) {
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choiceClickListener.choiceClickListener();
                }
            });
        }
    }

    /**
     * 设置促销信息
     */
    private void setPromotionsInfo() {
        // Removes the previous pages and dots so that a repeated init rebuilds the carousel
        // instead of appending to it.
        viewFlipper.removeAllViews();
        point.removeAllViews();
        // Alpha runs from 0 to 255, so 80 makes the dot row's background about 31 percent opaque.
        point.getBackground().setAlpha(80);
        // Stops any running advance chain before the pages change; it is restarted below only when
        // there is more than one item.
        mHandler.removeCallbacks(runnable);
        mPromotionsAdapter = new PromotionsAdapter(context, jsonArray, width, height);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        viewFlipper.setLayoutParams(lp);
        // jsonArray must be non-null here. Each item yields one page from the adapter and one 20
        // by 20 pixel dot with 3 pixels of padding, and only the first dot starts selected.
        for (int i = 0; i < jsonArray.length(); i++) {
            viewFlipper.addView(mPromotionsAdapter.getView(i, null, null));
            ImageView v = new ImageView(context);
            FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(20, 20);
            v.setLayoutParams(lpp);
            v.setPadding(3, 3, 3, 3);
            if (i == 0) {
                v.setImageResource(R.drawable.scroll_select_color_radius);
            } else {
                v.setImageResource(R.drawable.scroll_unselect_color_radius);
            }
            point.addView(v);
        }
        if(jsonArray.length() > 1){
            mHandler.postDelayed(runnable, 5000);
        }

    }

    /**
     * 设置促销点
     *
     * @param i
     */
    private void setPromptImgRed(int i) {
        // Example: with three dots and i = 2, dots 0 and 1 get the unselected drawable and dot 2
        // the selected one; an i outside the range leaves every dot unselected.
        for (int c = 0; c < point.getChildCount(); c++) {
            if (i == c) {
                ((ImageView) point.getChildAt(c)).setImageResource(R.drawable.scroll_select_color_radius);
            } else {
                ((ImageView) point.getChildAt(c)).setImageResource(R.drawable.scroll_unselect_color_radius);
            }
        }
    }

    /**
     * 设置加载页可见性
     *
     * @param visibility
     */
    public void setLoadingVisibility(int visibility) {
        // Takes a View visibility constant such as VISIBLE or GONE.
        mLoadingView.setVisibility(visibility);
    }

    /**
     * 设置显示正在加载页
     */
    public void setShowLoading(boolean isShow) {
        mLoadingView.setShowLoading(isShow);
    }

    /**
     * 设置无数据显示
     */
    public void setNoData() {
        mLoadingView.setNoData();
    }

    /**
     * Receives taps on the choice button.
     */
    public interface IChoiceClickListener {
        /**
         *  设置选择按钮点击监听
         */
        void choiceClickListener();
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
