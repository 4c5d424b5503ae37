/*
 * Builds a two-column home-screen grid from a JSON array. init clears both columns, then sends
 * each entry to the left or right column as either a big square tile or a half-height tile. Each
 * tile is sized from the screen width reported by Common.getWidth, and takes its label, background
 * colour and click target from its entry. The target is chosen by the entry's position through
 * getEnum. A LoadingView inside the inflated layout forwards its load-fail click to the ILoadFail
 * given to init, so init must run before that view can be tapped.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.LoadingView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateOneWidget extends LinearLayout {
    private LinearLayout left;
    private LinearLayout right;
    private View view;
    /**
     * Margin unit in pixels shared by both columns and every tile; it is static, so a change
     * affects every instance, and the width formulas below subtract it.
     */
    public static int spacing = 8;
    private int size = 6;
    private Context context;
    private AttributeSet attrs;
    private ILoadFail loadFail;
    private HomeWidgetUtil.IClickListener itemClickListener;
    private LoadingView mLoadingView;

    public TemplateOneWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        // The layout is inflated without a parent and added as the only child at the end; the
        // casts below need left and right to sit inside a LinearLayout in that XML.
        view = LayoutInflater.from(context).inflate(R.layout.item_template_one_widget, null);
        left = (LinearLayout) view.findViewById(R.id.left);
        LayoutParams leftLp = (LayoutParams) left.getLayoutParams();
        // Outer edges get a full spacing and the shared inner edge gets half from each column, so
        // the gap between columns matches the outer margins: with spacing 8, left gets 8,8,4,8 and
        // right gets 4,8,8,8.
        leftLp.setMargins(spacing, spacing, spacing / 2, spacing);
        left.setLayoutParams(leftLp);
        right = (LinearLayout) view.findViewById(R.id.right);
        LayoutParams rightLp = (LayoutParams) right.getLayoutParams();
        rightLp.setMargins(spacing / 2, spacing, spacing, spacing);
        right.setLayoutParams(rightLp);
        mLoadingView = (LoadingView)view.findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFail.onLoadFail();
            }
        });
        addView(view);
    }

    /**
     * Entry i goes to the left column when i < segmentation - 1, otherwise to the right; for
     * segmentation 3, entries 0 and 1 go left and 2 onward go right. A size of 1 makes a big tile,
     * and any other value or a missing key makes a small one.
     */
    public void init(JSONArray jsonArray, int segmentation, HomeWidgetUtil.IClickListener itemClickListener, ILoadFail loadFail) {
        this.loadFail = loadFail;
        this.itemClickListener = itemClickListener;
        // Clearing first lets init run again, for example after a retry, without doubling the
        // tiles.
        left.removeAllViews();
        right.removeAllViews();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject.optInt("size") == 1) {
                if (i < segmentation - 1)
                    left.addView(creatBigItem(i, jsonObject));
                else
                    right.addView(creatBigItem(i, jsonObject));
            } else {
                if (i < segmentation - 1)
                    left.addView(creatSmallItem(i, jsonObject));
                else
                    right.addView(creatSmallItem(i, jsonObject));
            }
        }
    }

    /**
     * Big and small tiles differ only in height; both get a bottom margin of spacing to separate
     * them from the next tile in their column, and index picks the click target.
     */
    private TemplateOneItemBigWidget creatBigItem(int index, JSONObject jsonObject) {
        TemplateOneItemBigWidget big = new TemplateOneItemBigWidget(context, attrs);
        String name = jsonObject.optString("name");
        big.setText(name);
        big.setBackgroundColor(jsonObject.optString("bgColor"));
        big.setViewSize(getBigItemWidth(), getBigItemHeight());
        LayoutParams lp = new LayoutParams(getBigItemWidth(), getBigItemHeight());
        lp.setMargins(0, 0, 0, spacing);
        big.setLayoutParams(lp);
        big.setClickListener(getEnum(index), itemClickListener, jsonObject);
        return big;
    }

    private TemplateOneItemSmallWidget creatSmallItem(int index, JSONObject jsonObject) {
        TemplateOneItemSmallWidget small = new TemplateOneItemSmallWidget(context, attrs);
        String name = jsonObject.optString("name");
        small.setText(name);
        small.setBackgroundColor(jsonObject.optString("bgColor"));
        small.setViewSize(getSmallItemWidth(), getSmallItemHeight());
        LayoutParams lp = new LayoutParams(getSmallItemWidth(), getSmallItemHeight());
        lp.setMargins(0, 0, 0, spacing);
        small.setLayoutParams(lp);
        small.setClickListener(getEnum(index), itemClickListener, jsonObject);
        return small;
    }

    /**
     * Maps positions 0 to 7 to fixed start targets; any other index gives null, so entries past
     * the eighth get no target.
     */
    private StartItemEnum getEnum(int index) {
        StartItemEnum startEnum = null;
        switch (index) {
            case 0:
                startEnum = StartItemEnum.SHOP;
                break;
            case 1:
                startEnum = StartItemEnum.ACTIVITY;
                break;
            case 2:
                startEnum = StartItemEnum.PROMOTION;
                break;
            case 3:
                startEnum = StartItemEnum.FOOD;
                break;
            case 4:
                startEnum = StartItemEnum.VIP;
                break;
            case 5:
                startEnum = StartItemEnum.MAP;
                break;
            case 6:
                startEnum = StartItemEnum.PARK;
                break;
            case 7:
                startEnum = StartItemEnum.MOVIE;
                break;
            default:
                break;
        }
        return startEnum;
    }

    private int getBigItemWidth() {
        // Subtracts both columns' horizontal margins (24) before halving. For a width of 1080 this
        // gives (1080 - 24) / 2 = 528, so a big tile is 528 x 528.
        return (Common.getWidth(context) - 2 * (spacing + spacing / 2)) / 2;
    }

    private int getBigItemHeight() {
        return getBigItemWidth();
    }

    private int getSmallItemWidth() {
        return (Common.getWidth(context) - 2 * (spacing + spacing / 2)) / 2;
    }

    private int getSmallItemHeight() {
        // Same width as a big tile but half the height, for example 528 x 264.
        return getSmallItemWidth() / 2;
    }

    /**
     * These pass straight to the LoadingView, letting the owner show loading, hide it or show an
     * empty state over the grid.
     */
    public void setLoadingVisibility(int visibility) {
        mLoadingView.setVisibility(visibility);
    }

    public void setShowLoading(boolean isShow) {
        mLoadingView.setShowLoading(isShow);
    }

    public void setNoData() {
        mLoadingView.setNoData();
    }
    /**
     * Supplied to init so the owner can reload data when the LoadingView's fail view is clicked.
     */
    public interface ILoadFail {
        void onLoadFail();
    }
}
