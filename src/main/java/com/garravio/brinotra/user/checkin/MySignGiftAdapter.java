/*
 * Backs a list of gift coupons held as JSONObjects and binds one row per entry. Each row shows the
 * name, a date line chosen by the status field st, an expired marker and a thumbnail. getView
 * reuses rows through a ViewHolder stored as the view tag. The image URL is kept as the image
 * view's tag, so a tap can open it in the photo viewer.
 */
package com.garravio.brinotra.user.checkin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySignGiftAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private JSONArray mData; 
	private ImageLoader mImageLoader;
	
	public MySignGiftAdapter(Context context,List<JSONObject> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		// One image loader is fetched up front and shared by the downloads of every row.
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
		// A recycled view without a tag is not reused; a fresh row is inflated instead.
		if (convertView != null && convertView.getTag() != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mall_vip_score_exchange_item_v2, null);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.score_or_time = (TextView) convertView.findViewById(R.id.score_or_time);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mViewHolder.alreayExp = (ImageView) convertView.findViewById(R.id.alreay_exp);
			convertView.setTag(mViewHolder);
		}

		JSONObject jsonObject = list.get(position);
		mViewHolder.name.setText(jsonObject.optString("n"));
		String et = jsonObject.optString("et");
		String ct = jsonObject.optString("ct");
        int st = jsonObject.optInt("st");
		
        // Reset on every bind because rows are recycled; without it, an expired marker from an
        // earlier entry would stay visible.
        mViewHolder.alreayExp.setVisibility(View.GONE);
        // An st of 1 or -1 shows the coupon date ct, and 2 shows the exchange date et. -1 also
        // shows the expired marker, and any other st leaves the date text unchanged.
        if(st==1){
            mViewHolder.score_or_time.setText("领券日期： "+ct);
        }else if(st==2){
            mViewHolder.score_or_time.setText("兑换日期： "+et);
        }else if(st==-1){
            mViewHolder.score_or_time.setText("领券日期： "+ct);
            mViewHolder.alreayExp.setVisibility(View.VISIBLE);
        }
        
        // The date colour is set on every bind, whatever the status.
        mViewHolder.score_or_time.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
		
		String imgURL = jsonObject.optString("p");
		// The click listener below passes this URL tag to viewPhotos.
		mViewHolder.img.setTag(imgURL);
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL,
				45, 45);
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DownImage.getInstance(context).viewPhotos(v.getTag());
            }
        });
		return convertView;
	}

	class ViewHolder {
		TextView name, score_or_time, img_url;
		NetworkImageView img;
		ImageView alreayExp;
	}
}
