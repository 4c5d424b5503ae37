/*
 * Renders one tile of the eight-tile grid: an image, a label and two optional lines inflated from
 * one layout, with each setter handing the work to the HomeWidgetUtil singleton applied to the
 * inflated child view.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

public class TemplateTwoItemWidget extends LinearLayout {
    private View view;
    private NetworkImageView img;
    private TextView text;
    private LinearLayout dividingLine;
    private LinearLayout line;
    private Context context;
    private ImageLoader mImageLoader;

    public TemplateTwoItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated without a parent, so MATCH_PARENT params are set on it before it is added as
        // the only child.
        view = LayoutInflater.from(context).inflate(R.layout.item_template_two_item_widget, null);
        img = (NetworkImageView) view.findViewById(R.id.img);
        text = (TextView) view.findViewById(R.id.text);
        dividingLine = (LinearLayout) view.findViewById(R.id.dividing_line);
        line = (LinearLayout) view.findViewById(R.id.line);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        view.setBackgroundResource(R.drawable.item_style);
        // This loader is used only by the URL form of setImage; the resource-id form does not take
        // it.
        mImageLoader = new DownImage(context).getImageLoader();
        addView(view);
    }

    public void setImage(int resId) {
        HomeWidgetUtil.getInstance().setImage(context, img, resId);
    }

    public void setImage(String url, int width, int height) {
        HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img, url, width, height);
    }

    public void setText(String textStr) {
        HomeWidgetUtil.getInstance().setText(text, textStr);
    }

    public void setTextColor(String color) {
        HomeWidgetUtil.getInstance().setTextColor(text, color);
    }

    public void setLineBackgroundColor(String color) {
        HomeWidgetUtil.getInstance().setBackgroundColor(line, color);
    }

    public void setBackgroundColor(String color) {
        // Targets the inflated child, the same view that got the item_style background in the
        // constructor, not this outer layout.
        HomeWidgetUtil.getInstance().setBackgroundColor(view, color);
    }

    public void setLineVisibility(int visibility) {
        line.setVisibility(visibility);
    }

    public void setDividingLineVisibility(int visibility) {
        dividingLine.setVisibility(visibility);
    }

    /**
     * The listener goes on the inflated child, which fills this layout, so a tap anywhere on the
     * tile reaches it; startEnum may be null when the caller has no target for the tile.
     */
    public void setClickListener(StartItemEnum startEnum, HomeWidgetUtil.IClickListener itemClickListener, JSONObject jsonObject) {
        HomeWidgetUtil.getInstance().setClickListener(startEnum, view, itemClickListener, jsonObject);
    }

    public void setViewSize(int width, int height) {
        HomeWidgetUtil.getInstance().setViewSize(view, width, height);
    }
}
