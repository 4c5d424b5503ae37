/*
 * Binds a list of JSON shop records to rows of the shop_shoplist_item layout, reusing inflated
 * rows through a ViewHolder stored as the view's tag. Each row reads its text and flags with
 * getString and getInt under short keys. A missing or non-numeric field throws JSONException,
 * which is caught and logged, and the rest of that row is left unbound. The shop image is fetched
 * through DownImage at 60 by 60, and its URL is kept on the image view so a tap opens that photo.
 */
package com.garravio.brinotra.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopListAdapter extends BaseAdapter {
	public List<JSONObject> mData;
	public Context mContext;
	public LayoutInflater inflater;
	private ImageLoader mImageLoader;

	public ShopListAdapter(Context c, List<JSONObject> arr) {
		mContext = c;
		mData = arr;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = new DownImage(c).getImageLoader();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids do not stay with a shop when the data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// general ListView optimization code
		ViewHolder viewholder;
		// A recycled view without a holder tag is treated like no view, and a fresh row is
		// inflated.
		if (convertView == null || convertView.getTag() == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shop_shoplist_item, null);
			viewholder.shopName = (TextView) convertView
					.findViewById(R.id.shop_name);
			viewholder.shopType = (TextView) convertView
					.findViewById(R.id.shop_type);
			viewholder.shopFloor = (TextView) convertView
					.findViewById(R.id.shop_floor);
			viewholder.shopDistance = (TextView) convertView
					.findViewById(R.id.shop_distance);
			viewholder.shopLove = (TextView) convertView
					.findViewById(R.id.shop_love);
			viewholder.shopPoint = (TextView) convertView
					.findViewById(R.id.shop_point);
			viewholder.shopCard = (ImageView) convertView
					.findViewById(R.id.shop_card);
			viewholder.shopGroup = (ImageView) convertView
					.findViewById(R.id.shop_group);
			viewholder.shopPromotion = (ImageView) convertView
					.findViewById(R.id.shop_promotion);
			viewholder.shopImg = (NetworkImageView) convertView
					.findViewById(R.id.shop_img);
			viewholder.shopLine = convertView.findViewById(R.id.shop_line);
			// The rotation is attached only when a row is inflated; setFillAfter keeps shopPoint
			// in its end state once the animation runs.
			Animation mAnimationRight = AnimationUtils.loadAnimation(mContext,
					R.anim.text_rotation);
			mAnimationRight.setFillAfter(true);
			viewholder.shopPoint.setAnimation(mAnimationRight);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject jObj = mData.get(position);
			viewholder.shopPoint.setText(jObj.getString("s"));
			viewholder.shopName.setText(jObj.getString("n"));
			viewholder.shopType.setText(jObj.getString("cn"));

			viewholder.shopLove.setText(jObj.getString("lc"));
			viewholder.shopFloor.setText(jObj.getString("f") + " "
					+ jObj.getString("dn"));
			// A dis value of exactly 9999 hides the distance; any other value, such as 350, is
			// shown through Common.formatDistance.
			if (jObj.getInt("dis") == 9999) {
				viewholder.shopDistance.setVisibility(View.GONE);
			} else {
				viewholder.shopDistance.setVisibility(View.VISIBLE);
				viewholder.shopDistance.setText(Common.formatDistance(jObj
						.getInt("dis")));
			}
			// Each badge shows only when its flag is exactly 1; any other number hides it, which
			// also clears a badge left over from a recycled row.
			viewholder.shopCard.setVisibility(jObj.getInt("vip") == 1 ? View.VISIBLE
					: View.GONE);
			viewholder.shopGroup.setVisibility(jObj.getInt("hg") == 1 ? View.VISIBLE
					: View.GONE);
			viewholder.shopPromotion
					.setVisibility(jObj.getInt("hp") == 1 ? View.VISIBLE
							: View.GONE);
			// optString does not throw on a missing key, unlike the getString calls above.
			String url = jObj.optString("p");
			// The tag carries this row's URL because the click listener reads it at click time,
			// after the view may have been rebound to another shop.
			viewholder.shopImg.setTag(url);
			DownImage.getInstance(mContext).batchDownloadImg(mImageLoader,
					viewholder.shopImg, url, 60, 60);
			viewholder.shopImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DownImage.getInstance(mContext).viewPhotos(
							v.getTag().toString());
				}
			});
		} catch (JSONException e) {
			// Binding stops at the first failing field; views not yet set keep whatever the
			// recycled row showed.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated.
	 */
	public final class ViewHolder {
		public TextView shopName;
		public TextView shopType;
		public TextView shopFloor;
		public TextView shopDistance;
		public TextView shopLove;
		public TextView shopPoint;
		public ImageView shopCard;
		public ImageView shopGroup;
		public ImageView shopPromotion;
		public NetworkImageView shopImg;
		public View shopLine;
	}
}
