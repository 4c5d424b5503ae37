/*
 * Binds a list of JSON objects to rows of a list view. Each row is inflated once from the layout
 * id given to the constructor. Its child views are cached in a ViewHolder stored as the view tag,
 * and getView fills them from the object at that position. Photos go through one Volley
 * ImageLoader taken from the shared DownImage instance in the constructor and reused for every
 * row. The list is kept by reference, so changes made by its owner show up on the next getCount or
 * getView call.
 */
package com.garravio.brinotra.groupon;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsListAdapter_v2 extends BaseAdapter {
	public Context mContext;
	/**
	 * Rows are read from this list on every getCount, getItem and getView call; positions map
	 * directly to list indexes, and getItemId returns the same number.
	 */
	public List<JSONObject> mData;
	public LayoutInflater inflater;
	public ImageLoader loader;
	/**
	 * Layout inflated for each new row; it must contain all seven ids looked up in getView,
	 * because each result is cast and used without a null check.
	 */
	public int mResId;

	public DetailsListAdapter_v2(Context context, int resourceID, List<JSONObject> arr) {
		mContext = context;
		mResId = resourceID;
		mData = arr;
		inflater = LayoutInflater.from(mContext);
		loader = DownImage.getInstance(context).getImageLoader();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// A recycled view without a tag is replaced by a fresh inflation, so the holder cast in
		// the else branch only runs on views this adapter tagged.
		if (convertView == null || convertView.getTag() == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(mResId, null);

			viewholder.vgroupon_detailslist_item_layout_v2 = (LinearLayout) convertView.findViewById(R.id.vgroupon_detailslist_item_layout_v2);
			viewholder.groupon_detailslist_item_photo_v2 = (NetworkImageView) convertView.findViewById(R.id.groupon_detailslist_item_photo_v2);
			viewholder.groupon_detailslist_item_icon_v2 = (ImageView) convertView.findViewById(R.id.groupon_detailslist_item_icon_v2);
			viewholder.groupon_detailslist_item_title_v2 = (TextView) convertView.findViewById(R.id.groupon_detailslist_item_title_v2);
			viewholder.groupon_detailslist_item_price_v2 = (TextView) convertView.findViewById(R.id.groupon_detailslist_item_price_v2);
			viewholder.groupon_detailslist_item_marketprice_v2 = (TextView) convertView.findViewById(R.id.groupon_detailslist_item_marketprice_v2);
			viewholder.groupon_detailslist_item_count_v2 = (TextView) convertView.findViewById(R.id.groupon_detailslist_item_count_v2);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// getInt and getString throw on a missing key, which stops binding at that field; the
		// exception is only printed and the row is still returned.
		try {
			JSONObject jObj = mData.get(position);

			// optInt falls back to 0 when "bc" is absent, so the count line is hidden instead of
			// throwing; e.g. 12 shows "12人已团" and 0 hides the view.
			int iCount = jObj.optInt("bc", 0);

			if (iCount > 0) {
				viewholder.groupon_detailslist_item_count_v2.setVisibility(View.VISIBLE);
				viewholder.groupon_detailslist_item_count_v2.setText(String.format("%s人已团", iCount));
			} else
				viewholder.groupon_detailslist_item_count_v2.setVisibility(View.GONE);

			// A value of 1 hides the icon and any other value shows it; both branches set
			// visibility so a recycled row never keeps the previous row's state.
			boolean isBespeak = (jObj.getInt("r") == 1) ? true : false;
			if (isBespeak)
				viewholder.groupon_detailslist_item_icon_v2.setVisibility(View.GONE);
			else
				viewholder.groupon_detailslist_item_icon_v2.setVisibility(View.VISIBLE);

			String strPhotoURL = jObj.getString("p");
			// org.json's getString returns the text "null" for a JSON null, so that string is
			// treated like an empty URL and the placeholder drawable is shown.
			if (strPhotoURL == null || "".equals(strPhotoURL) || "null".equals(strPhotoURL)) {
				viewholder.groupon_detailslist_item_photo_v2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_brinotra_head));
			} else {
				// The loader and the numbers 120 and 75 are passed unchanged to DownImage together
				// with the target view and URL.
				DownImage.getInstance(mContext).batchDownloadImg(loader, viewholder.groupon_detailslist_item_photo_v2, strPhotoURL, 120, 75);
			}
			viewholder.groupon_detailslist_item_title_v2.setText(jObj.getString("n"));
			String strPrice = jObj.getString("gp");

			// The same empty or "null" rule hides the price; otherwise it gets a "￥" prefix, e.g.
			// "39.9" shows "￥39.9".
			if (strPrice == null || "".equals(strPrice) || "null".equals(strPrice)) {
				viewholder.groupon_detailslist_item_price_v2.setVisibility(View.GONE);
			} else {
				viewholder.groupon_detailslist_item_price_v2.setVisibility(View.VISIBLE);
				viewholder.groupon_detailslist_item_price_v2.setText(String.format("￥%s", jObj.getString("gp")));
			}
			viewholder.groupon_detailslist_item_marketprice_v2.setText(jObj.getString("op"));
			// setFlags replaces the paint's flags with strike-through only; repeating it on a
			// recycled row gives the same result.
			viewholder.groupon_detailslist_item_marketprice_v2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	public final class ViewHolder {
		LinearLayout vgroupon_detailslist_item_layout_v2;
		NetworkImageView groupon_detailslist_item_photo_v2;
		ImageView groupon_detailslist_item_icon_v2;
		TextView groupon_detailslist_item_title_v2;
		TextView groupon_detailslist_item_price_v2;
		TextView groupon_detailslist_item_marketprice_v2;
		TextView groupon_detailslist_item_count_v2;
	}
}
