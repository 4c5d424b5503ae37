/*
 * Renders a JSONArray of card objects into rows inflated from the layout the caller passes in.
 * Each row shows shop name, mall name, card number, holder name and a 45×45 logo. Its background
 * is a rounded-top shape filled with the item's "bg" colour. The strip above each card takes the
 * previous item's colour, so the cards look stacked, and only the last row shows a rounded bottom
 * piece. All colours pass through bgColor, which strips '#', falls back to a default and is shared
 * with other adapters in the package.
 */
package com.garravio.brinotra.user.vipcard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户会员卡列表 (行布局由调用方传入: user_myvipcards_shop_item)
 */
public class MyVipCardsAdapter_v2 extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private int mResID;
    /**
     * Must not be null: getCount calls length() on it directly, and rows are read from it by
     * index.
     */
    private JSONArray mData;
    private ImageLoader mImageLoader;

    public MyVipCardsAdapter_v2(Context context, JSONArray array, int resource) {
        this.context = context;
        mData = array;
        mResID = resource;
        this.mInflater = LayoutInflater.from(context);
        // Fetched once and passed to batchDownloadImg for every row.
        mImageLoader = DownImage.getInstance(context).getImageLoader();
    }

    @Override
    public int getCount() {
        return mData.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null instead of throwing when the index is out of range or the
        // entry is not an object.
        return mData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A recycled view without a holder tag is treated like no view at all and inflated fresh.
        if (convertView == null || convertView.getTag() == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(mResID, null);
            mHolder.shopName = (TextView) convertView.findViewById(R.id.myvipcards_item_shopname);
            mHolder.mallName = (TextView) convertView.findViewById(R.id.myvipcards_item_mallname);
            mHolder.vipcardNo = (TextView) convertView.findViewById(R.id.myvipcards_item_cardno);
            mHolder.vipcardUserName = (TextView) convertView.findViewById(R.id.myvipcards_item_cardname);
            mHolder.logo = (NetworkImageView) convertView.findViewById(R.id.myvipcards_item_viplogo);
            mHolder.vipcardBg = convertView.findViewById(R.id.myvipcards_item_vipcardbg);
            mHolder.row = convertView.findViewById(R.id.myvipcards_item_row);
            mHolder.bottom = convertView.findViewById(R.id.myvipcards_item_bottom);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // 上一张卡的颜色露出在本卡的顶部，卡片叠放
            if (position > 0) {
                mHolder.row.setVisibility(View.VISIBLE);
                // getJSONObject throws JSONException when the entry is not an object; the catch at
                // the end of the method handles it.
                mHolder.row.setBackgroundColor(Color.parseColor("#" + bgColor(mData.getJSONObject(position - 1).optString("bg"))));
            } else {
                mHolder.row.setVisibility(View.INVISIBLE);
            }
            JSONObject model = mData.getJSONObject(position);
            mHolder.shopName.setText(model.optString("sn"));
            String strMallName = model.optString("mn");
            // optString already gives "" for a missing key, so only an empty value ends up here as
            // "".
            mHolder.mallName.setText(TextUtils.isEmpty(strMallName) ? "" : strMallName);
            mHolder.vipcardNo.setText("NO." + model.optString("cn"));
            mHolder.vipcardUserName.setText(model.optString("n"));
            DownImage.getInstance(context).batchDownloadImg(mImageLoader, mHolder.logo, model.optString("logo"), 45, 45);

            String curBg = bgColor(model.optString("bg"));
            GradientDrawable gd = new GradientDrawable();
            // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
            // the two top corners are rounded (15px).
            gd.setCornerRadii(new float[]{15, 15, 15, 15, 0, 0, 0, 0});
            gd.setColor(Color.parseColor("#" + curBg));
            GradientDrawable gd1 = new GradientDrawable();
            gd1.setCornerRadii(new float[]{15, 15, 15, 15, 0, 0, 0, 0});
            gd1.setStroke(1, context.getResources().getColor(R.color.white_text));
            // Layer 0 is the white 1px outline and layer 1 is the fill. The fill is inset 2px from
            // the top only, so a white edge shows just along the top of the card.
            LayerDrawable lyd = new LayerDrawable(new Drawable[]{gd1, gd});
            lyd.setLayerInset(1, 0, 2, 0, 0);
            mHolder.vipcardBg.setBackgroundDrawable(lyd);

            // 最后一张卡显示底边
            if (position + 1 == mData.length()) {
                GradientDrawable gd3 = new GradientDrawable();
                gd3.setCornerRadii(new float[]{0, 0, 0, 0, 15, 15, 15, 15});
                gd3.setColor(Color.parseColor("#" + curBg));
                GradientDrawable gd4 = new GradientDrawable();
                gd4.setCornerRadii(new float[]{0, 0, 0, 0, 15, 15, 15, 15});
                gd4.setStroke(1, context.getResources().getColor(R.color.white_text));
                LayerDrawable lyd2 = new LayerDrawable(new Drawable[]{gd4, gd3});
                // Same two-layer trick mirrored: the fill is inset 2px from the bottom, so the
                // white edge shows along the bottom.
                lyd2.setLayerInset(1, 0, 0, 0, 2);
                mHolder.bottom.setBackgroundDrawable(lyd2);
                mHolder.bottom.setVisibility(View.VISIBLE);
            } else {
                // GONE also clears a bottom piece left on a recycled view that was last used for
                // the final card.
                mHolder.bottom.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 卡片颜色 "bg"，可带或不带 "#"，为空或无效时用 CD5C5C；MyVipCardsMallAdapter_v2 也用它
     */
    static String bgColor(String bg) {
        // The result never contains '#'; callers prepend it. Examples: "#FF8800" gives "FF8800",
        // "" gives "CD5C5C", and "xyz" makes parseColor throw, which also gives "CD5C5C". Callers
        // pass optString results, which are never null.
        if (bg.contains("#")) {
            bg = bg.replace("#", "");
        }
        if ("".equals(bg)) {
            bg = "CD5C5C";
        }
        try {
            Color.parseColor("#" + bg);
        } catch (IllegalArgumentException e) {
            bg = "CD5C5C";
        }
        return bg;
    }

    public class ViewHolder {
        public TextView shopName;
        public TextView mallName;
        public TextView vipcardUserName;
        public TextView vipcardNo;
        public NetworkImageView logo;
        public View row;
        public View vipcardBg;
        public View bottom;
    }
}
