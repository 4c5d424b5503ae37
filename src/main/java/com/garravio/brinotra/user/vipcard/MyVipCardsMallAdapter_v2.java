/*
 * Binds a JSONArray of card records to list rows drawn as a stack of coloured cards. Each record
 * supplies the name, number and holder text, plus a "bg" value that MyVipCardsAdapter_v2.bgColor
 * turns into the hex part of a colour. A strip above each row takes the colour of the previous
 * record so neighbouring cards appear to overlap. The card top has rounded top corners, and only
 * the last row shows a bottom piece with rounded lower corners that closes the stack.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVipCardsMallAdapter_v2 extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private int mResID;
    /**
     * Used directly by getCount, so it must not be null; an empty array gives an empty list.
     */
    private JSONArray mData;

    public MyVipCardsMallAdapter_v2(Context context, JSONArray array, int resource) {
        this.context = context;
        mData = array;
        mResID = resource;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the entry at position is not a JSON object, instead of throwing.
        JSONObject jsonObject = null;
        try {
            jsonObject = mData.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A recycled view without a holder tag is treated like no view at all and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(mResID, null);
            mHolder.mallName = (TextView) convertView.findViewById(R.id.myvipcards_mall_item_mallname);
            mHolder.vipcardNo = (TextView) convertView.findViewById(R.id.myvipcards_mall_item_cardno);
            mHolder.vipcardUserName = (TextView) convertView.findViewById(R.id.myvipcards_mall_item_cardname);
            mHolder.score = (TextView) convertView.findViewById(R.id.myvipcards_mall_item_score);
            mHolder.vipcardBg = convertView.findViewById(R.id.myvipcards_mall_item_vipcardbg);
            mHolder.row = convertView.findViewById(R.id.myvipcards_mall_item_row);
            mHolder.bottom = convertView.findViewById(R.id.myvipcards_mall_item_bottom);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject model;
        try {
            // Row n's strip uses record n-1's colour; for example, position 2 is painted with item
            // 1's "bg". The first row has no predecessor, so its strip is hidden with INVISIBLE,
            // which still keeps its space and leaves all rows the same height.
            if (position > 0) {
                JSONObject premodel = mData.getJSONObject(position - 1);
                String preBg = MyVipCardsAdapter_v2.bgColor(premodel.getString("bg"));
                mHolder.row.setVisibility(View.VISIBLE);
                mHolder.row.setBackgroundColor(Color.parseColor("#" + preBg));
            } else {
                mHolder.row.setVisibility(View.INVISIBLE);
            }
            model = mData.getJSONObject(position);
            model.getString("sn");
            String strMallName = model.getString("mn");
            // The empty case still calls setText so a recycled row does not keep the previous
            // card's name; a missing "mn" key throws instead.
            if (!TextUtils.isEmpty(strMallName)) {
                mHolder.mallName.setText(strMallName);
            } else {
                mHolder.mallName.setText("");
            }
            // Example: a "cn" of "12345" shows as "NO.12345".
            mHolder.vipcardNo.setText("NO." + model.getString("cn"));
            mHolder.vipcardUserName.setText(model.getString("n"));

            // Two layers make the card top. Layer 0 is an outline-only white 1px stroke, and layer
            // 1 is the filled colour inset 2 from the top, so the outline shows as a white edge
            // above the fill. The radii array holds x/y pairs for top-left, top-right,
            // bottom-right and bottom-left, so only the top corners are rounded by 15.
            Drawable[] array = new Drawable[2];
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadii(new float[]{15, 15, 15, 15, 0, 0, 0, 0});

            String curBg = MyVipCardsAdapter_v2.bgColor(model.getString("bg"));
            gd.setColor(Color.parseColor("#" + curBg));
            GradientDrawable gd1 = new GradientDrawable();
            gd1.setCornerRadii(new float[]{15, 15, 15, 15, 0, 0, 0, 0});
            gd1.setStroke(1, context.getResources().getColor(R.color.white_text));
            array[0] = gd1;
            array[1] = gd;
            LayerDrawable lyd = new LayerDrawable(array);
            lyd.setLayerInset(1, 0, 2, 0, 0);
            mHolder.vipcardBg.setBackgroundDrawable(lyd);


            // True only for the last record; for example, with 3records it is true at position 2.
            // Other rows set the bottom piece to GONE so a recycled last-row view does not keep
            // it.
            if (position + 1 == mData.length()) {
                Drawable[] array1 = new Drawable[2];
                GradientDrawable gd3 = new GradientDrawable();
                gd3.setCornerRadii(new float[]{0, 0, 0, 0, 15, 15, 15, 15});
                gd3.setColor(Color.parseColor("#" + curBg));
                GradientDrawable gd4 = new GradientDrawable();
                gd4.setCornerRadii(new float[]{0, 0, 0, 0, 15, 15, 15, 15});
                gd4.setStroke(1, context.getResources().getColor(R.color.white_text));
                array1[1] = gd3;
                array1[0] = gd4;
                LayerDrawable lyd2 = new LayerDrawable(array1);
                // The fill is inset 2 from the bottom, so the white outline layer shows along the
                // lower edge, mirroring the top piece.
                lyd2.setLayerInset(1, 0, 0, 0, 2);
                mHolder.bottom.setBackgroundDrawable(lyd2);
                mHolder.bottom.setVisibility(View.VISIBLE);
            } else {
                mHolder.bottom.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the row's child views on the view tag so lookups happen only once per inflated row.
     */
    public class ViewHolder {
        public TextView mallName;
        public TextView vipcardUserName;
        public TextView vipcardNo;
        public TextView score;
        public View row;
        public View vipcardBg;
        public View bottom;
    }
}
