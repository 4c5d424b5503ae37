/*
 * Binds promotion JSON objects to list rows, each showing a title, merchant name, validity range
 * and banner image. The adapter reads the caller's list directly, so the caller's additions or
 * removals appear once the caller notifies the adapter. getView reuses rows through a ViewHolder
 * kept in the row's tag and requests each banner through the shared DownImage loader.
 */
package com.garravio.brinotra.preferential;

import android.content.Context;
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
 * 促销 4.0列表
 * 每项: id, n 标题, sn 商户, st/et 有效期, p 图片
 */
public class PreferentialBigAdapterV4 extends BaseAdapter {

	private Context context;
	private ArrayList<JSONObject> list;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;

	public PreferentialBigAdapterV4(Context context, ArrayList<JSONObject> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// The loader is fetched once here and passed to every image request, rather than looked up
		// in each getView call.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A new row is inflated and its four views are cached in a ViewHolder stored as the row's
		// tag. A recycled row takes its holder back from the tag and skips the findViewById
		// lookups.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.promotion_list_v4, null);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);
		mViewHolder.name.setText(jsonObject.optString("n"));
		mViewHolder.shopName.setText(jsonObject.optString("sn"));
		// Both ends of the validity period are formatted with the pattern yyyy/MM/dd and joined by
		// a tilde, giving start~end.
		mViewHolder.time.setText(Common.formatDate(jsonObject.optString("st"), "yyyy/MM/dd") + "~"
				+ Common.formatDate(jsonObject.optString("et"), "yyyy/MM/dd"));
		// The banner is requested at full screen width and half that height, so a 1080-pixel-wide
		// screen asks for 1080 by 540.
		int w = Common.getWidth(context);
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, jsonObject.optString("p"), w, w / 2);
		return convertView;
	}

	public final class ViewHolder {
		private NetworkImageView img;
		private TextView name;
		private TextView shopName;
		private TextView time;
	}
}
