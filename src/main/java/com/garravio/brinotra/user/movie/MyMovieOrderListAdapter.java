/*
 * Shows movie ticket orders: each record's title, ticket count and price, venue line, formatted
 * showtime, status label and poster. The caller supplies the row layout resource, and getView
 * expects it to contain every myorderlist_* view id it looks up. getStatus translates the status
 * codes, and posters load through the shared DownImage loader created once in the constructor.
 */
package com.garravio.brinotra.user.movie;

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

import java.util.List;

import org.json.JSONObject;

/**
 * 电影我的订单列表
 * 每项: oid, s 状态(-1 已取消, -2 已超时, 1 待支付, 2 已支付, 3 已退款), n 电影名, mn 商场, sn 影院, hn 影厅,
 * st 放映时间, c 张数, bp 总价, p 海报
 */
public class MyMovieOrderListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JSONObject> list;
	/**
	 * Inflated for every new row; if the layout lacks one of the looked-up ids, that holder field
	 * stays null and the bind throws.
	 */
	private int layoutRes;
	private Context context;
	private ImageLoader mImgLoader;

	public MyMovieOrderListAdapter(Context context, List<JSONObject> list, int layoutRes) {
		super();
		this.context = context;
		this.list = list;
		this.layoutRes = layoutRes;
		this.mInflater = LayoutInflater.from(context);
		this.mImgLoader = DownImage.getInstance(context).getImageLoader();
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
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(layoutRes, null);
			mHolder.img = (NetworkImageView) convertView.findViewById(R.id.myorderlist_movieimg);
			mHolder.name = (TextView) convertView.findViewById(R.id.myorderlist_moviename);
			mHolder.info = (TextView) convertView.findViewById(R.id.myorderlist_movieinfo);
			mHolder.address = (TextView) convertView.findViewById(R.id.myorderlist_movieaddress);
			mHolder.time = (TextView) convertView.findViewById(R.id.myorderlist_playtime);
			mHolder.status = (TextView) convertView.findViewById(R.id.myorderlist_orderstatus);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);
		mHolder.name.setText(jsonObject.optString("n"));
		// For c = 2 and bp "70" this reads "2张  ￥70"; a missing c prints 0.
		mHolder.info.setText(jsonObject.optInt("c") + "张  ￥" + jsonObject.optString("bp"));
		// Mall, cinema and hall are joined by single spaces; absent keys become empty strings and
		// leave extra spaces.
		mHolder.address.setText(jsonObject.optString("mn") + " " + jsonObject.optString("sn") + " "
				+ jsonObject.optString("hn"));
		mHolder.time.setText(Common.formatDateTime(jsonObject.optString("st"), "yyyy-MM-dd HH:mm"));
		mHolder.status.setText(getStatus(jsonObject.optInt("s")));
		String url = jsonObject.optString("p");
		DownImage.getInstance(context).batchDownloadImg(mImgLoader, mHolder.img, url, 90, 120);
		return convertView;
	}

	/**
	 * Maps the order status code to its label. Any code other than -1, -2, 1, 2 or 3, including
	 * the 0 read from a missing key, yields an empty label.
	 */
	private String getStatus(int s) {
		switch (s) {
		case -1:
			return "已取消";
		case -2:
			return "已超时";
		case 1:
			return "待支付";
		case 2:
			return "已支付";
		case 3:
			return "已退款";
		default:
			return "";
		}
	}

	class ViewHolder {
		NetworkImageView img;
		TextView name, info, address, time, status;
	}
}
