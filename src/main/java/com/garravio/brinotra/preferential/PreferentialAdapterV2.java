/*
 * Shows a list of JSON records as rows with a shop name, dish name, floor, distance, info text,
 * score and a thumbnail. Each row's views are looked up once and kept in a ViewHolder stored as
 * the row's tag, so recycled rows skip the lookups. The image URL is stored as the image view's
 * tag, and a tap on the image passes that tag to the photo viewer.
 */
package com.garravio.brinotra.preferential;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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

import java.util.List;

import org.json.JSONObject;

public class PreferentialAdapterV2 extends BaseAdapter {
    private LayoutInflater inflater;
    private List<JSONObject> list;
    private Context context;
    /**
     * One loader is taken from the DownImage singleton at construction and handed to every batch
     * download in getView.
     */
    private ImageLoader mImageLoader;
    public PreferentialAdapterV2(Context context, List<JSONObject> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        mImageLoader = DownImage.getInstance(context).getImageLoader();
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
		// The position doubles as the id, so ids move when the backing list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Checking the tag as well means a recycled view without a holder is inflated again,
		// instead of failing the cast below.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.promotion_list_item_v2, null);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            mViewHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
            mViewHolder.dishName = (TextView) convertView.findViewById(R.id.dish_name);
            mViewHolder.floor = (TextView) convertView.findViewById(R.id.floor);
            mViewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
            mViewHolder.info = (TextView) convertView.findViewById(R.id.info);
            mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
            convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		// optString returns an empty string for a missing key, so a missing field clears the text
		// and does not throw.
		JSONObject jsonObject = list.get(position);
		mViewHolder.shopName.setText(jsonObject.optString("sn"));
		mViewHolder.dishName.setText(jsonObject.optString("sc"));
		mViewHolder.floor.setText(jsonObject.optString("f"));
		if(jsonObject.optInt("dis")>0){
			mViewHolder.distance.setVisibility(View.VISIBLE);
		}
		// A distance of exactly 9999 hides the field, and any other value shows it with a meter
		// suffix (120 gives "120米"). Visibility is set on both paths because a recycled row may
		// still be hidden from an earlier item.
		if (jsonObject.optInt("dis") == 9999) {
            mViewHolder.distance.setVisibility(View.GONE);
        } else {
            mViewHolder.distance.setVisibility(View.VISIBLE);
            mViewHolder.distance.setText(jsonObject.optString("dis") + "米");
        }
		mViewHolder.info.setText(jsonObject.optString("n"));
		mViewHolder.score.setText(Common.getScore(jsonObject.optString("s"), Color.BLACK, 14, 12));
		String url = jsonObject.optString("p");
        // With no URL, the placeholder is shown and the tag is reset to "", so a recycled row does
        // not keep the previous item's URL for taps.
        if (!TextUtils.isEmpty(url)) {
            mViewHolder.img.setTag(url);
            DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, url, 60, 60);
        } else {
            mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
            mViewHolder.img.setTag("");
        }
        // The listener reads the tag when the tap happens, so it always opens the URL of the item
        // currently bound to the row.
        mViewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownImage.getInstance(context).viewPhotos(v.getTag().toString());
            }
        });
		return convertView;
	}
	public final class ViewHolder {
		private NetworkImageView img;
        private TextView shopName;
        private TextView dishName;
        private TextView floor;
        private TextView distance;
        private TextView info;
        private TextView score;
    }

}
