/*
 * Large tile of the irregular template: an inflated layout with an icon and a label that fills its
 * parent. Each setter forwards to the shared HomeWidgetUtil instance with the inflated child, its
 * label or its image. Styling, id and click handling therefore apply to that child, not to this
 * outer layout.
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

/**
 * 首页不规则模板大item
 */
public class TemplateOneItemBigWidget extends LinearLayout{
    private View view;
    private NetworkImageView img;
    private TextView text;
    private Context context;
    private ImageLoader mImageLoader;

    /**
     * Only this two-argument constructor exists, the form the layout inflater uses.
     */
    public TemplateOneItemBigWidget(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        // Null root; the match-parent params set below make it fill this layout.
        view = LayoutInflater.from(context).inflate(R.layout.item_template_one_item_big_widget,null);
        text = (TextView)view.findViewById(R.id.item_text);
        img = (NetworkImageView)view.findViewById(R.id.item_img);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        // Each tile creates its own image loader through DownImage.
        mImageLoader = new DownImage(context).getImageLoader();
        addView(view);
    }

    /**
     * 设置id,key值
     * @param id
     */
    public void setId(int id) {
        // Overrides View.setId without calling super, so this layout's own id stays as it was; the
        // id is handed to HomeWidgetUtil with the inner view.
        HomeWidgetUtil.getInstance().setId(view, id);
    }

    /**
     * 设置文字
     * @param name
     */
    public void setText(String name) {
        HomeWidgetUtil.getInstance().setText(text, name);
    }

    /**
     * 设置字体颜色
     * @param color
     */
    public void setTextColor(String color) {
        HomeWidgetUtil.getInstance().setTextColor(text, color);
    }

    /**
     * 设置背景色
     * @param color
     */
    public void setBackgroundColor(String color) {
        // Overloads View.setBackgroundColor(int) with a colour string; a call with an int still
        // reaches the View method and colours this outer layout instead.
        HomeWidgetUtil.getInstance().setBackgroundColor(view, color);
    }

    /**
     * 设置icon,url
     *
     * @param url
     * @param width
     * @param height
     */
    public void setImage(String url, int width, int height) {
        HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img, url, width, height);
    }

    /**
     * 设置view大小
     * @param width
     * @param height
     */
    public void setViewSize(int width, int height) {
        HomeWidgetUtil.getInstance().setViewSize(view, width, height);
    }

    /**
     * 设置itemClickListener监听
     * @param startEnum
     * @param itemClickListener
     */
    public void setClickListener(StartItemEnum startEnum, HomeWidgetUtil.IClickListener itemClickListener,JSONObject jsonObject) {
        // startEnum may be null; it is forwarded with the item's JSON and the inner view, which
        // receives the listener.
        HomeWidgetUtil.getInstance().setClickListener(startEnum, view, itemClickListener, jsonObject);
    }
}
