/*
 * Binds a list of JSON movie records to large poster rows, each showing name, score, like count,
 * the first upcoming show time and a network-loaded poster. getView inflates a row only when the
 * recycled view lacks a holder, sizes the poster frame at that moment, and keeps the size in the
 * shared w and h fields. Every later bind passes those fields to the image download. Two static
 * helpers convert between Date and date text.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieListBigAdapterV3 extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list = null;
	private ImageLoader loader;
	private Gallery gallery;
	/**
	 * Poster size in pixels. It is written only when a row is inflated and read by every bind, so
	 * all rows use the size computed last.
	 */
	float w, h;
	String url;
	View view;
	
	public MovieListBigAdapterV3(List<JSONObject> list, Context context, Gallery gallery) {
		this.list = list;
		this.context = context;
		this.gallery = gallery;
		mInflater = LayoutInflater.from(context);
		loader = DownImage.getInstance(context).getImageLoader();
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
	
	public class ViewHolder {
		public NetworkImageView img;
		public TextView d, imax, like, time, name, score;
		public LinearLayout item;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Reuse needs the holder tag, so a recycled view without one is replaced by a fresh
		// inflate rather than read.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.movie_list_big_item, null);
			view = convertView;
			vh = new ViewHolder();
			vh.img = (NetworkImageView) convertView.findViewById(R.id.img);
			vh.d = (TextView) convertView.findViewById(R.id.d);
			vh.imax = (TextView) convertView.findViewById(R.id.imax);
			vh.like = (TextView) convertView.findViewById(R.id.like);
			vh.time = (TextView) convertView.findViewById(R.id.time);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.score = (TextView) convertView.findViewById(R.id.score);
			vh.item = (LinearLayout) convertView.findViewById(R.id.item);
			
			// poster size: 3/5 of the screen width at a 350:500 ratio, capped at 1.5x that size
			float wdith = 350;
			float height = 500;
			// Example: a width of 1000 gives w = 600 and h ≈ 857. Since 600 ≥ 525, the cap then
			// sets w = 525 and h = 750.
			w = (Common.getWidth(context)/5) * 3;
			h = w * (height / wdith);
			if(w>=(wdith*1.5)){
				w = (int) (wdith*1.5);
				h = (int) (height*1.5);
			}
			FrameLayout fra = (FrameLayout) convertView.findViewById(R.id.movie_fra);
			fra.setLayoutParams(new LinearLayout.LayoutParams((int)w, (int)h));
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject json = list.get(position);
			// A missing "id", "p", "n" or "l" throws JSONException, which is only printed. Fields
			// bound after the failing key keep whatever they showed before.
			vh.item.setTag(json.getString("id"));
			url = json.getString("p");
			vh.name.setText(json.getString("n"));
			// Score and show times are read with opt methods, so their absence does not throw.
			vh.score.setText(Common.getScore(json.optString("s"), context.getResources().getColor(R.color.white_text), 12, 12));
			
			vh.like.setText(json.getString("l") + "人喜欢");
			// A missing or empty "t" array hides the time row.
			if(json.optJSONArray("t") != null && json.optJSONArray("t").length() > 0){
				vh.time.setText("最近场次:"+json.optJSONArray("t").optString(0));
			}else{							
				vh.time.setVisibility(View.GONE);
			}
			vh.img.setTag(url);
			DownImage.getInstance(context).batchDownloadImg(loader, vh.img, url, (int)w, (int)h);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Formats the date as year, month and day digits and parses them, giving an eight-digit number
	 * that orders the same way the days do.
	 */
	public static int Hour(Date date){
		SimpleDateFormat st  =   new SimpleDateFormat("yyyyMMdd");
		return Integer.parseInt(st.format(date));
	}
	
	/**
	 * Parses "yyyy-MM-dd" text. On a parse failure it prints a message and returns the current
	 * time instead of throwing.
	 */
	public static Date StringToDate(String str){
		Date date = new Date();
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = sd.parse(str);
		} catch (ParseException e) {
			System.out.println("输入的日期格式有误！");
		}
		return date;
	}
}
