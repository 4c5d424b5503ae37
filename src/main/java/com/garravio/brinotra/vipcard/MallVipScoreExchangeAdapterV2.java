/*
 * Turns a caller-owned list of JSON objects into rows showing a name, a second line and a
 * thumbnail. The list is held by reference, so the caller adds rows to it and calls
 * notifyDataSetChanged. The tag chosen at construction decides the second line: 0 shows the "b"
 * value as points, 1 shows the "et" date or, failing that, "ct". Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.garravio.brinotra.vipcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分交易记录适配器
 * 
 */
public class MallVipScoreExchangeAdapterV2 extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;

    private JSONArray mData;

    private List<JSONObject> list;

    /**
     * Taken once from DownImage at construction and reused for every thumbnail request.
     */
    private ImageLoader mImageLoader;

    /**
     * Mode flag: 0 for points, 1 for coupon dates; other values leave the second line untouched.
     */
    private int tag;

    public MallVipScoreExchangeAdapterV2(Context context, List<JSONObject> list, int tag) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.tag = tag;
        this.mImageLoader = DownImage.getInstance(context).getImageLoader();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;

        // A view without a holder in its tag is inflated again instead of reused.
        if (convertView == null || convertView.getTag() == null) {

            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mall_vip_score_exchange_item_v2, null);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mViewHolder.score_or_time = (TextView) convertView.findViewById(R.id.score_or_time);
            mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = list.get(position);

        // The name is set for every mode; tag 0 sets the same text again.
        mViewHolder.name.setText(jsonObject.optString("n"));

        if (tag == 0) {
            mViewHolder.score_or_time.setText(jsonObject.optString("b") + "积分");
            mViewHolder.name.setText(jsonObject.optString("n"));
        } else if (tag == 1) {
            String et = jsonObject.optString("et");
            String ct = jsonObject.optString("ct");
            // Example: "et" holds a date, so the row shows it as the exchange date; with "et"
            // empty it shows "ct" as the date the coupon was received.
            if (!et.equalsIgnoreCase("")) {
                mViewHolder.score_or_time.setText("兑换日期： " + et);
            } else {
                mViewHolder.score_or_time.setText("领券日期： " + ct);
            }
            // Only tag 1 recolours the line; a tag-0 row keeps its inflated colour.
            mViewHolder.score_or_time.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
        }

        String imgURL = jsonObject.optString("p");
        // The URL is stored on the image view so the click handler opens the picture of the row
        // currently shown.
        mViewHolder.img.setTag(imgURL);
        // Also skips the text "null", which is what optString returns for a JSON null on Android.
        if (imgURL != null && !"".equals(imgURL)
                && !"null".equals(imgURL)) {
            DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, 45, 45);
        } else {
            // Without a picture the row shows a default drawable, which also clears an image left
            // by a recycled row.
            mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
        }
        // The listener reads the tag at click time, so a recycled view still opens the right
        // picture.
        mViewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownImage.getInstance(context).viewPhotos(v.getTag());
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView name;// 积分名称
        TextView score_or_time;// 积分数量/兑换日期
        TextView img_url;
        NetworkImageView img;
    }
}
