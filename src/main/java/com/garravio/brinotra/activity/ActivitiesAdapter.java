/*
 * Binds promotion JSON objects to rows of a layout chosen by the caller: title, shop, a start~end
 * date range and a network image. Rows are recycled through a ViewHolder kept as the view's tag.
 * Each bind requests the image through DownImage with the ImageLoader fetched once in the
 * constructor.
 */
package com.garravio.brinotra.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;

import java.util.List;

import org.json.JSONObject;

/**
 * 商场活动列表：每项 id, n 标题, sn 商户, st/et 活动时间, p 图片
 */
public class ActivitiesAdapter extends BaseAdapter {
	protected Context context;
	private LayoutInflater inflater;
	private int layout;
	/**
	 * Kept by reference, so the owner can add rows to this same list and then call
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> list;
	private ImageLoader mImageLoader;

	public ActivitiesAdapter(Context context, int layout, List<JSONObject> list) {
		this.context = context;
		this.layout = layout;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		// A holder is built only for a freshly inflated row; a recycled row returns its holder
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(layout, null);
			holder = new ViewHolder();
			holder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = list.get(position);
		holder.name.setText(obj.optString("n"));
		holder.shopName.setText(obj.optString("sn"));
		// Both ends are formatted to yyyy/MM/dd and joined by ~.
		holder.time.setText(Common.formatDate(obj.optString("st"), "yyyy/MM/dd") + "~"
				+ Common.formatDate(obj.optString("et"), "yyyy/MM/dd"));
		int w = Common.getWidth(context);
		// The image is requested at the Common.getWidth width and half that height, e.g. 1080
		// gives 1080x540.
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, holder.img, obj.optString("p"), w, w / 2);
		return convertView;
	}

	private static class ViewHolder {
		NetworkImageView img;
		TextView name, shopName, time;
	}
}
