/*
 * Shared setters for home-page templates: IDs, text, colours, images, sizes and click handlers on
 * views. getInstance creates one object on its first call and returns it after that. Colour
 * strings go through Color.parseColor, which throws IllegalArgumentException on strings it cannot
 * parse. The IClickListener type carries a StartItemEnum and the item's JSON to whatever handles a
 * click.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

/**
 * 首页模板共用方法,设置view，文字，图片等
 */
public class HomeWidgetUtil {
    public static HomeWidgetUtil itemTemplateUtil;

    public HomeWidgetUtil() {
    }

    /**
     * 单例模式
     */
    public static HomeWidgetUtil getInstance() {
        // The instance is created lazily on the first call, with no locking around the null check.
        if (itemTemplateUtil == null) {
            itemTemplateUtil = new HomeWidgetUtil();
        }
        return itemTemplateUtil;
    }

    public void setId(View view, int id) {
        view.setId(id);
    }

    public void setText(TextView text, String str) {
        text.setText(str);
    }

    public void setTextColor(TextView text, String str) {
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB; anything else throws.
        text.setTextColor(Color.parseColor(str));
    }

    public void setBackgroundColor(View view, String bgColor) {
        view.setBackgroundColor(Color.parseColor(bgColor));
    }

    public void setImage(Context context, NetworkImageView img, int resImg) {
        // Shows the local drawable at once instead of waiting for a layout pass.
        img.setImageDrawable(context.getResources().getDrawable(resImg));
        img.setDefaultImageResId(resImg); // kept when the view, having no URL, lays out
    }

    public void setImage(Context context, ImageLoader mImageLoader, NetworkImageView img, String url, int witdh, int height) {
        // Only the loader, view, URL and size are forwarded to DownImage; the context selects its
        // instance.
        DownImage.getInstance(context).batchDownloadImg(mImageLoader, img, url, witdh, height, 0);
    }

    public void setViewSize(View view, int width, int height) {
        // Uses LinearLayout.LayoutParams, so the view is meant to sit inside a LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        view.setLayoutParams(lp);
    }

    public void setClickListener(final StartItemEnum startEnum, View view, final IClickListener clickListener, final JSONObject jsonObject) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startEnum and jsonObject are captured when the handler is set, so each click
                // reports those same values.
                clickListener.clickListener(startEnum, jsonObject);
            }
        });
    }

    public interface IClickListener {
        void clickListener(StartItemEnum startEnum, JSONObject jsonObject);
    }
}
