/*
 * Feeds a ListView with comment rows taken from a JSONArray, one JSONObject per row. getCount and
 * getItem read the array directly. getView inflates the row layout only when it has no usable
 * recycled view, caches the child views in a ViewHolder stored as the view's tag, and then fills
 * them from the keys n, t, f, s, c and p. Photo thumbnails are rebuilt on every bind and loaded
 * through the ImageLoader taken from DownImage at construction.
 */
package com.garravio.brinotra.comment;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter {
	public Context mContext;
	public int mResId;
	public JSONArray mData;
	public LayoutInflater inflater;
	public ListView mListView;
	Double dbScore;
	String strImageURL;
	ImageLoader imageLoader;
	String[] photoURLList;
	/**
	 * The inflater and the image loader are created once here and reused for every row; arr is
	 * kept by reference, so later changes to it appear once the list is redrawn.
	 */
	public CommentListAdapter(Context context, int resourceID, JSONArray arr,
			ListView v) {
		mContext = context;
		mResId = resourceID;
		mData = arr;
		mListView = v;
		inflater = LayoutInflater.from(mContext);
		this.imageLoader = DownImage.getInstance(context).getImageLoader();
	}

	public int getCount() {
		return mData.length();
	}

	/**
	 * Returns the JSONObject at arg, or null when the index is out of range, because JSONArray.get
	 * throws JSONException in that case.
	 */
	public Object getItem(int arg) {
		Object obj = null;
		try {
			obj = mData.get(arg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	public long getItemId(int arg) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;

		// A view without a tag is treated as not yet built and is inflated afresh, so the
		// ViewHolder cast in the else branch is skipped for it.
		if (convertView == null || convertView.getTag() == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(mResId, null);
			mHolder.userName = (TextView) convertView
					.findViewById(R.id.comment_username);
			mHolder.postDate = (TextView) convertView
					.findViewById(R.id.comment_postdate);
			mHolder.from = (TextView) convertView
					.findViewById(R.id.comment_from);
			mHolder.rbLevel = (RatingBar) convertView
					.findViewById(R.id.comment_mallcoolevel);
			mHolder.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			mHolder.rowItem = convertView
					.findViewById(R.id.comment_row);
			mHolder.txtScore = (TextView) convertView
					.findViewById(R.id.comment_txtscore);
			mHolder.comment_img_layout = (LinearLayout) convertView
					.findViewById(R.id.comment_img_layout);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		try {
			// A missing key or a wrong type makes getString or getInt throw, which ends the
			// binding early; the row is still returned with whatever was set up to that point.
			JSONObject model = mData.getJSONObject(position);
			mHolder.userName.setText(model.getString("n"));
			mHolder.postDate.setText(model.getString("t"));

			int f = model.getInt("f");

			// Source label: an f of 1 picks the Android client text, 2 picks the iPhone text, and
			// any other value picks the website text.
			String strFrom = "Mallcoo网站";
			if (f == 1) {
				strFrom = "Android客户端";
			} else if (f == 2) {
				strFrom = "Iphone客户端";
			}
			mHolder.from.setText(strFrom);

			// s is scored on twice the star scale, so "7" gives 3.5 stars.
			mHolder.rbLevel.setRating(Float.parseFloat(model.getString("s")) / 2);

			dbScore = model.getDouble("s");
			// Only a positive score is formatted through Common.getScore in red; zero or a
			// negative value shows "--".
			if (dbScore > 0) {
				mHolder.txtScore.setText(Common.getScore(model.getString("s"),
						Color.RED, 18, 14));
			} else {
				mHolder.txtScore.setText("--");
			}
			String strContent = model.getString("c");
			if (TextUtils.isEmpty(strContent)) {
				mHolder.content.setVisibility(View.GONE);
			} else {
				mHolder.content.setText(model.getString("c"));
				mHolder.content.setVisibility(View.VISIBLE);
			}
			String strImageURL = model.getString("p");
			// Cleared on every bind because a recycled row still holds the thumbnails of the row
			// it showed before.
			mHolder.comment_img_layout.removeAllViews();
			if (strImageURL != null && !"".equals(strImageURL)
					&& !"null".equals(strImageURL)) {
				
				// p holds comma-separated URLs; empty parts and the literal text "null" are
				// skipped, so "a.jpg,,b.jpg" yields two thumbnails.
				String[] photoURLList=strImageURL.split(",");
				mHolder.comment_img_layout.setVisibility(View.VISIBLE);
				for (int i = 0; i < photoURLList.length; i++) {
					if (photoURLList[i] != null
							&& !"".equals(photoURLList[i])
							&& !"null".equals(photoURLList[i])) {
						NetworkImageView imageView=new NetworkImageView(mContext);
						LinearLayout.LayoutParams lp_ImageView = new LinearLayout.LayoutParams(130,105);
						lp_ImageView.setMargins(0, 0, 10, 0);
						imageView.setPadding(1, 1, 1, 1);
						imageView.setBackgroundResource(R.drawable.line_box);
						// The URL is kept as the tag so the click handler can pass it to
						// viewPhotos without capturing the loop index.
						imageView.setTag(photoURLList[i]);
						imageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								DownImage.getInstance(mContext)
										.viewPhotos(v.getTag());
							}
						});
						DownImage.getInstance(mContext).batchDownloadImg(imageLoader,
								imageView, photoURLList[i], 75, 60);
						mHolder.comment_img_layout.addView(imageView,lp_ImageView);
					}

				
				}
			}else{
				mHolder.comment_img_layout.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView userName;
		public TextView postDate;
		public TextView from;
		public RatingBar rbLevel;
		public TextView content;
		public View rowItem;
		public TextView txtScore;
		LinearLayout comment_img_layout;

	}

}
