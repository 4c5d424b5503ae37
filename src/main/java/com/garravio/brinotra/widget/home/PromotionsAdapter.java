package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 促销滚动图片: one banner page per item, its "p" image loaded at width x height.
 */
public class PromotionsAdapter extends BaseAdapter {

    class ViewHolder {
        NetworkImageView img;
    }

    private Context context;
    private JSONArray jsonArray;
    private int width;
    private int height;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;

    public PromotionsAdapter(Context context, JSONArray jsonArray, int width, int height) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.width = width;
        this.height = height;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new DownImage(context).getImageLoader();
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.promotions_widget_item, null);
            mHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = jsonArray.optJSONObject(position);
        String url = jsonObject == null ? "" : jsonObject.optString("p");
        if (!TextUtils.isEmpty(url)) {
            HomeWidgetUtil.getInstance().setImage(context, mImageLoader, mHolder.img, url, width, height);
        }
        return convertView;
    }
}
