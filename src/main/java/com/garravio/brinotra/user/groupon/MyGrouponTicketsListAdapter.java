/*
 * Binds the coupon rows shared by the expired and history lists. Each row shows the title, the
 * price "gp" after a yuan sign, a status line written by GrouponStatusUtil.payStatus, and a
 * thumbnail loaded through DownImage. The list is the caller's own object, so entries the
 * fragments append show up after notifyDataSetChanged without being passed in again. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.GrouponStatusUtil;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

public class MyGrouponTicketsListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private ImageLoader mImageLoader;
	/**
	 * Tab number given by the creating fragment: 2 from the expired list and 3 from the history
	 * list.
	 */
	private int ticketsTap;

	public MyGrouponTicketsListAdapter(Context context,
			List<JSONObject> list, int ticketsTap) {
		this.ticketsTap = ticketsTap;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int location) {
		return list.get(location);
	}

	public long getItemId(int position) {
		// The row position is also used as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A recycled view with no holder in its tag is treated like a missing one and inflated
		// afresh.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_groupon_tickets_list_item,
					null);
			mViewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.price = (TextView) convertView.findViewById(R.id.price);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);
		mViewHolder.name.setText(jsonObject.optString("t"));
		mViewHolder.price.setText("￥" + jsonObject.optString("gp"));
		int pt = jsonObject.optInt("pt");
		int s = jsonObject.optInt("s");
		String pn = jsonObject.optString("pn");
		String sn = jsonObject.optString("sn");
		String et = jsonObject.optString("et");
		GrouponStatusUtil gsu = new GrouponStatusUtil(context);
		// payStatus writes into the time view from the pay type, status, the two name fields and
		// "et".
		gsu.payStatus(mViewHolder.time, pt, s, pn, sn, et);
		if (ticketsTap == 1 || ticketsTap == 2) {
		} else if (ticketsTap == 3) {
		}
		String imgURL = jsonObject.optString("p");
		// The tag holds this row's image URL, so the click handler opens the photo currently bound
		// even after the view is recycled.
		mViewHolder.img.setTag(imgURL);
		DownImage.getInstance(context).batchDownloadImg(mImageLoader,
				mViewHolder.img, imgURL, 121, 66);
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});
		return convertView;
	}

	class ViewHolder {
		NetworkImageView img;
		TextView name;
		TextView price;
		TextView time;
	}
}
