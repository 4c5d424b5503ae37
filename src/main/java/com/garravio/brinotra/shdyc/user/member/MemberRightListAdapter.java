/*
 * Binds a list of JSON records to reusable rows. Each row shows the "n" text, the "b" value with a
 * fixed suffix in grey, and an image from the "p" URL. The URL is also stored as the image view's
 * tag, and the click handler passes that tag to DownImage.viewPhotos. When no URL is present, a
 * bundled head drawable is shown instead of a download. The list is kept by reference and read on
 * every getCount and getView.
 */
package com.garravio.brinotra.shdyc.user.member;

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

import org.json.JSONObject;

public class MemberRightListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private ImageLoader mImageLoader;

	public MemberRightListAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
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
		ViewHolder mViewHolder = null;
		// A row is reused only if it carries a holder tag; otherwise a new row is inflated and
		// tagged.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.mall_vip_score_exchange_item_v2, null);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.score_or_time = (TextView) convertView
					.findViewById(R.id.score_or_time);
			mViewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);

		mViewHolder.name.setText(jsonObject.optString("n"));
		mViewHolder.score_or_time.setText(jsonObject.optString("b") + "积分");
		mViewHolder.score_or_time.setTextColor(context.getResources().getColor(
				R.color.ultra_light_grey_text));
		mViewHolder.name.setText(jsonObject.optString("n"));
		String imgURL = jsonObject.optString("p");
		// the URL is kept as the tag so a click can open the photo
		mViewHolder.img.setTag(imgURL);
		// optString gives "" for a missing key and the text "null" for a JSON null, so both mean
		// no image.
		if (imgURL == null || "".equals(imgURL) || "null".equals(imgURL)) {
			// Setting the local drawable replaces any image left from the row's earlier use.
			mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
		} else {
			DownImage.getInstance(context).batchDownloadImg(mImageLoader,
					mViewHolder.img, imgURL, 45, 45);
		}

		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});
		return convertView;
	}

	/**
	 * Caches row children so findViewById runs only when a row is inflated.
	 */
	class ViewHolder {
		TextView name;
		TextView score_or_time;
		NetworkImageView img;
		TextView img_url;
	}

}
