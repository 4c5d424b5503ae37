/*
 * Binds each JSONObject in a list to a row showing name, quantity ("数量"), total price ("总价" in 元),
 * a status label, one date and a network image. The adapter keeps the caller's list by reference,
 * so the owning fragment fills that list and then calls notifyDataSetChanged, and getCount and
 * getView read it directly. Rows are recycled through a ViewHolder stored as the view's tag. Which
 * date and status text are shown is chosen from the record's pt and s fields. The image URL is
 * stored as the image view's tag so a tap can pass it to DownImage.viewPhotos.
 */
package com.garravio.brinotra.user.sale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

public class MySaleTicketsAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Same instance the caller passed in, not a copy, so anything the caller adds or removes is
	 * seen here after notifyDataSetChanged.
	 */
	private List<JSONObject> list;
	private Context context;
	private ImageLoader mImageLoader;
	
	public MySaleTicketsAdapter(Context context, List<JSONObject > list,int tag) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		// One ImageLoader is fetched once and reused for every row's image download.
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
		// A recycled view without a ViewHolder tag is treated like no view at all and is inflated
		// again.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			// With a null root, the item layout's own root layout parameters are not applied when
			// it is inflated.
			convertView = mInflater.inflate(R.layout.my_sale_tickets_item,
					null);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mViewHolder.right = (ImageView) convertView.findViewById(R.id.right);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.number = (TextView) convertView.findViewById(R.id.number);
			mViewHolder.price = (TextView) convertView.findViewById(R.id.price);
			mViewHolder.state = (TextView) convertView.findViewById(R.id.state);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = list.get(position);
		// optString returns an empty string for a missing key, so absent fields show only the
		// fixed label text rather than throwing.
		mViewHolder.name.setText(jsonObject.optString("n"));
		mViewHolder.number.setText("数量:"+jsonObject.optString("c"));
		mViewHolder.price.setText("总价:"+jsonObject.optString("tp")+"元");
		// optInt yields 0 for a missing key, so a record without pt takes the pt==0 branch. For
		// example, pt 0 and s 2 gives grey state text from "sn" and a pickup time ("取货时间") from
		// "ut".
		int pt=jsonObject.optInt("pt");
		int s=jsonObject.optInt("s");
		// For pt 0, s 1 shows the expiry time ("过期时间") from "ept" in grey and s -1 shows it in
		// red. For any other s, and for negative pt, neither text nor color is set, so a recycled
		// row keeps what its previous item left.
		if(pt==0){
			if(s==1){
			    mViewHolder.time.setText("过期时间:"+ Common.formatDateTime(jsonObject.optString("ept"),"yyyy年MM月dd日"));
			    mViewHolder.state.setText(jsonObject.optString("sn"));
			    mViewHolder.state.setTextColor(context.getResources().getColor(R.color.light_grey_text));
		    }else if(s==2){
		    	mViewHolder.state.setTextColor(context.getResources().getColor(R.color.light_grey_text));
	    	    mViewHolder.state.setText(jsonObject.optString("sn"));
	    	    mViewHolder.time.setText("取货时间:"+ Common.formatDateTime(jsonObject.optString("ut"),"yyyy年MM月dd日"));
		    }else if(s==-1){
		    	mViewHolder.time.setText("过期时间:"+ Common.formatDateTime(jsonObject.optString("ept"),"yyyy年MM月dd日"));
			    mViewHolder.state.setText(jsonObject.optString("sn"));
			    mViewHolder.state.setTextColor(context.getResources().getColor(R.color.red_text));
		    }
		}else if(pt>0){
			if(pt==0){
				mViewHolder.time.setText("过期时间:"+ Common.formatDateTime(jsonObject.optString("ept"),"yyyy年MM月dd日"));
			    mViewHolder.state.setText(jsonObject.optString("pn"));
			    mViewHolder.state.setTextColor(context.getResources().getColor(R.color.light_grey_text));
			}else if(pt==1){
				mViewHolder.time.setText("退款申请时间:"+ Common.formatDateTime(jsonObject.optString("rat"),"yyyy年MM月dd日"));
			    mViewHolder.state.setText(jsonObject.optString("pn"));
			    mViewHolder.state.setTextColor(context.getResources().getColor(R.color.red_text));
			}else if(pt==2){
				mViewHolder.time.setText("退款成功时间:"+ Common.formatDateTime(jsonObject.optString("rst"),"yyyy年MM月dd日"));
			    mViewHolder.state.setText(jsonObject.optString("pn"));
			    mViewHolder.state.setTextColor(context.getResources().getColor(R.color.red_text));
			}
		}
		// The URL is stored as the tag before downloading, so the click handler reads the URL of
		// the row's current item even after the view is recycled.
		String imgURL = jsonObject.optString("p");
		mViewHolder.img.setTag(imgURL);
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, 121, 76);
		// A new listener is set on each bind and replaces the previous one, so a click always
		// opens the photo from the tag set just above.
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView right;
		NetworkImageView img;
		TextView name,time,state,number,price;
	}
}
