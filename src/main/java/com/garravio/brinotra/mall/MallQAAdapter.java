/*
 * Binds each question-and-answer JSON row to an item view with two parts, each holding a time, a
 * text and a 40 by 40 network avatar. The q and qt fields fill the mall_ part, and a and at fill
 * the my_ part. The activity supplies the shared count and avatar URLs through setInfo before
 * calling notifyDataSetChanged. View lookups are cached in a ViewHolder stored as the row view's
 * tag.
 */
package com.garravio.brinotra.mall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

public class MallQAAdapter extends BaseAdapter {

	public List<JSONObject> mData;
	public Context mContext;
	public int mResId;
	public ImageLoader mImageLoader;
	public LayoutInflater inflater;
	public ListView mListView;
	public int count;//是否有商场回复信息，0为否
	public String mall_url;//商场头像
	public String my_url;//用户头像

	public MallQAAdapter(Context context, int ResourceId,
			List<JSONObject> mData, ListView mListView) {
		mContext = context;
		mResId = ResourceId;
		// The list is held by reference, so rows the activity adds to it show up after
		// notifyDataSetChanged.
		this.mData = mData;
		this.mListView = mListView;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = DownImage.getInstance(context).getImageLoader();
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
		// Every row reports the id 0.
		return 0;
	}

	/**
	 * Holder for the row being bound, reassigned on every getView call.
	 */
	ViewHolder mHolder = null;
	
	/**
	 * These values apply to every row and take effect the next time getView runs.
	 */
	public void setInfo(int count,String mall_url,String my_url){
		this.count = count;
		this.mall_url = mall_url;
		this.my_url = my_url;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is inflated when none is given or when the recycled one carries no holder
		// tag.
		if (convertView == null || convertView.getTag() == null) {

			mHolder = new ViewHolder();

			convertView = inflater.inflate(mResId, null);
			mHolder.mall_time = (TextView) convertView
					.findViewById(R.id.mall_time);
			mHolder.mall_info = (TextView) convertView
					.findViewById(R.id.mall_info);
			mHolder.my_time = (TextView) convertView.findViewById(R.id.my_time);
			mHolder.my_info = (TextView) convertView.findViewById(R.id.my_info);
			mHolder.mall_img = (NetworkImageView) convertView
					.findViewById(R.id.mall_img);
			mHolder.my_img = (NetworkImageView) convertView
					.findViewById(R.id.my_img);
			mHolder.mall_lin = (LinearLayout) convertView
					.findViewById(R.id.mall_lin);
			mHolder.my_lin = (LinearLayout) convertView
					.findViewById(R.id.my_lin);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = mData.get(position);
		// When count is 0 only the mall part is shown, with the qt time. Otherwise each part is
		// shown only when its text, q or a, is not empty.
		if(count == 0){
			mHolder.mall_time.setText(Common.formatDateTime(
					jsonObject.optString("qt"), "MM-dd HH:mm"));
			mHolder.mall_lin.setVisibility(View.VISIBLE);
			mHolder.my_lin.setVisibility(View.GONE);
		}else{
			mHolder.mall_time.setText(Common.formatDateTime(
					jsonObject.optString("qt"), "MM-dd HH:mm"));
			String question = jsonObject.optString("q");
			mHolder.mall_info.setText(question);	
			
			if(TextUtils.isEmpty(question)){
				mHolder.mall_lin.setVisibility(View.GONE);
			}else{
				mHolder.mall_lin.setVisibility(View.VISIBLE);
			}
			
			mHolder.my_time.setText(Common.formatDateTime(
					jsonObject.optString("at"), "MM-dd HH:mm"));
			String answer = jsonObject.optString("a");
			mHolder.my_info.setText(answer);
			if(TextUtils.isEmpty(answer)){
				mHolder.my_lin.setVisibility(View.GONE);
			}else{
				mHolder.my_lin.setVisibility(View.VISIBLE);
			}
		}		
		// Every row loads the same two avatar URLs, each at 40 by 40.
		DownImage.getInstance(mContext).batchDownloadImg(mImageLoader,
				mHolder.mall_img, mall_url, 40, 40);
		DownImage.getInstance(mContext).batchDownloadImg(mImageLoader,
				mHolder.my_img, my_url, 40, 40);

		return convertView;
	}

	/**
	 * Cached child views of one item layout, stored as that row's tag.
	 */
	public final class ViewHolder {
		private NetworkImageView mall_img;
		private NetworkImageView my_img;
		private TextView mall_time;
		private TextView mall_info;
		private TextView my_time;
		private TextView my_info;		
		private LinearLayout mall_lin;
		private LinearLayout my_lin;
	}
}
