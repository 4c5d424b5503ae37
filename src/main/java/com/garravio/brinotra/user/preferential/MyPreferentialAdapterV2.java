/*
 * Lists the user's coupons with image, name, shop and mall, and expiry date, and in the history
 * view overlays a used or expired badge. The adapter starts in available mode and setType switches
 * it. getView reads the mode on every bind to decide the badge. Rows are recycled through a
 * ViewHolder, so every bind sets the badge's visibility and image explicitly rather than relying
 * on the previous row's state.
 */
package com.garravio.brinotra.user.preferential;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

/***************************************************************************
 * 我的优惠券列表
 * 每项: id 券id, n 名称, sn 商户, mn 商场, et 有效期, st 状态(-1 已使用, 0 已过期), p 图片
 ***************************************************************************/
public class MyPreferentialAdapterV2 extends BaseAdapter {

    private Context context;
    private List<JSONObject> list;
    private LayoutInflater inflater;
    private ImageLoader mImageLoader;
    /** 1 可用, 其他 历史 **/
    private String type = "1";

    public MyPreferentialAdapterV2(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        mImageLoader = DownImage.getInstance(context).getImageLoader();
    }

    /**
     * Changes only the field; rows already on screen keep their old badge until the list rebinds,
     * for example after notifyDataSetChanged.
     */
    public void setType(String type) {
        this.type = type;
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
            mViewHolder.status = (ImageView) convertView.findViewById(R.id.status);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.get(position);
        mViewHolder.name.setText(jsonObject.optString("n"));
        // Shop name followed by the mall in parentheses; a record without a mall key ends in empty
        // parentheses.
        mViewHolder.shopName.setText(jsonObject.optString("sn") + "(" + jsonObject.optString("mn") + ")");
        mViewHolder.time.setText("有效期至:" + Common.formatDateTime(jsonObject.optString("et"), "yyyy/MM/dd"));
        if (type.equals("1")) {
            mViewHolder.status.setVisibility(View.GONE);
        } else {
            // 历史优惠券：已使用 / 已过期
            mViewHolder.status.setVisibility(View.VISIBLE);
            // Only st = -1 gets the used icon; every other value, including a missing key read as
            // 0, shows the expired icon.
            if (jsonObject.optInt("st") == -1) {
                mViewHolder.status.setImageResource(R.drawable.ic_use);
            } else {
                mViewHolder.status.setImageResource(R.drawable.ic_exp);
            }
        }
        // The image is requested at 80 by 80 for every row, whatever the mode.
        DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, jsonObject.optString("p"), 80, 80);
        return convertView;
    }

    public final class ViewHolder {
        private NetworkImageView img;
        private TextView name;
        private TextView shopName;
        private TextView time;
        private ImageView status;
    }
}
