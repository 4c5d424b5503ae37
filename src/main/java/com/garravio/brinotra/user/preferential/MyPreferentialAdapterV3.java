/*
 * Adapts promotion records to the same row layout as the coupon list, showing image, name, shop
 * and a start-to-end validity range, with no status badge. Rows are created once and reused
 * through a ViewHolder. The image loader from DownImage is fetched in the constructor and reused
 * on every bind.
 */
package com.garravio.brinotra.user.preferential;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 新优惠列表项（与我的优惠券同一行布局）
 * 每项: id, n 名称, sn 商户, st/et 有效期, p 图片
 */
public class MyPreferentialAdapterV3 extends BaseAdapter {

    private Activity mActivity;
    /**
     * Read by reference on every call, so changes the owner makes to this list appear once the
     * adapter is notified.
     */
    private ArrayList<JSONObject> list;
    private LayoutInflater inflater;
    private ImageLoader mImageLoader;

    public MyPreferentialAdapterV3(Activity mActivity, ArrayList<JSONObject> list) {
        this.mActivity = mActivity;
        this.list = list;
        inflater = LayoutInflater.from(mActivity);
        mImageLoader = DownImage.getInstance(mActivity).getImageLoader();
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
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_mycoupons_item_v2, null);
            mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.coupons_name);
            mViewHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            // The badge view is hidden once at inflation and is not kept in the holder, so
            // recycled rows stay without it and no bind ever shows it again.
            convertView.findViewById(R.id.status).setVisibility(View.GONE);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.get(position);
        mViewHolder.name.setText(jsonObject.optString("n"));
        mViewHolder.shopName.setText(jsonObject.optString("sn"));
        // Both ends use formatDate with the same pattern and are joined by a tilde, giving a range
        // of the form year/month/day~year/month/day. Unlike the coupon adapter, the shop name here
        // has no mall suffix.
        mViewHolder.time.setText(Common.formatDate(jsonObject.optString("st"), "yyyy/MM/dd") + "~"
                + Common.formatDate(jsonObject.optString("et"), "yyyy/MM/dd"));
        DownImage.getInstance(mActivity).batchDownloadImg(mImageLoader, mViewHolder.img, jsonObject.optString("p"), 80, 80);
        return convertView;
    }

    public final class ViewHolder {
        private NetworkImageView img;
        private TextView name;
        private TextView shopName;
        private TextView time;
    }
}
