/*
 * Lays out the eight-tile grid. init reads the entry array under "d" and builds one
 * TemplateTwoItemWidget per entry. It puts the first four in the top row and the rest in the
 * bottom row, each tile a square a quarter of the screen wide. Each tile's click target comes from
 * finding its img in IMAGES and mapping that position through getEnum. A LoadingView in the layout
 * forwards its load-fail click to the ILoadFail stored by the latest init.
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

public class TemplateTwoWidget extends LinearLayout {
    private LinearLayout top;
    private LinearLayout bottom;
    private View view;
    private AttributeSet attrs;
    private Context context;
    private LoadingView mLoadingView;
    private ILoadFail loadFail;
    public TemplateTwoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.item_template_two_widget, null);
        top = (LinearLayout) view.findViewById(R.id.top);
        bottom = (LinearLayout) view.findViewById(R.id.bottom);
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
     * Clears and rebuilds both rows on each call, which is how a retry replaces the old tiles. The
     * two visibility flags apply to every tile alike: 1 shows the line, and any other value or a
     * missing key hides it.
     */
    public void init(JSONObject jsonObject, HomeWidgetUtil.IClickListener itemClickListener, ILoadFail loadFail) {
        this.loadFail = loadFail;
        top.removeAllViews();
        bottom.removeAllViews();
        JSONArray jsonArray = jsonObject.optJSONArray("d");
        int dividingLineVisibility = 0, lineVisibility = 0;
        if (jsonObject.optInt("isDividingLine") == 1) {
            dividingLineVisibility = VISIBLE;
        } else {
            dividingLineVisibility = GONE;
        }
        if (jsonObject.optInt("isLine") == 1) {
            lineVisibility = VISIBLE;
        } else {
            lineVisibility = GONE;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            TemplateTwoItemWidget item = new TemplateTwoItemWidget(context, attrs);
            JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
            // img is read as an int drawable id; a missing key gives 0.
            item.setImage(jsonObjectItem.optInt("img"));
            item.setText(jsonObjectItem.optString("name"));
            // Width and height both use getItemWidth, so tiles are square: on a 1080-wide screen
            // each is 270 x 270 and four fill a row.
            item.setViewSize(getItemWidth(), getItemWidth());
            // A single textColor drives both the bottom line and the label, so the two always
            // match.
            item.setLineBackgroundColor(jsonObjectItem.optString("textColor"));
            item.setTextColor(jsonObjectItem.optString("textColor"));
            item.setDividingLineVisibility(dividingLineVisibility);
            item.setLineVisibility(lineVisibility);
            // The click target follows the item's img, so each app type's order opens what its tiles show.
            item.setClickListener(getEnum(IMAGES.indexOf(jsonObjectItem.optInt("img"))), itemClickListener, jsonObjectItem);
            // Indexes 0 to 3 go in the top row, so eight entries give four per row, and a ninth or
            // later entry also lands in the bottom row.
            if (i < 4)
                top.addView(item);
            else
                bottom.addView(item);
        }
    }

    /** The tile images in the order of getEnum's indexes. */
    private static final java.util.List<Integer> IMAGES = java.util.Arrays.asList(R.drawable.ic_template_two_shop,
            R.drawable.ic_template_two_activity, R.drawable.ic_template_two_promotion, R.drawable.ic_template_two_food,
            R.drawable.ic_template_two_vip, R.drawable.ic_template_two_map, R.drawable.ic_template_two_park,
            R.drawable.ic_template_two_movie);

    /**
     * Same mapping as in TemplateOneWidget, but here the index comes from IMAGES.indexOf, so an
     * img not in IMAGES gives -1 and a null target.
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

    private int getItemWidth() {
        // Integer division drops the remainder: on a 1082-wide screen tiles are 270 wide and two
        // pixels are left over.
        return Common.getWidth(context) / 4;
    }

    public void setLoadingVisibility(int visibility) {
        mLoadingView.setVisibility(visibility);
    }

    public void setShowLoading(boolean isShow) {
        mLoadingView.setShowLoading(isShow);
    }

    public void setNoData() {
        mLoadingView.setNoData();
    }

    public interface ILoadFail {
        void onLoadFail();
    }
}
