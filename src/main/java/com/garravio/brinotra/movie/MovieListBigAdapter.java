/*
 * Binds JSON movie records to large movie_list_big_item cards; a Gallery is passed in at
 * construction. getView inflates and sizes a card only when no tagged view is offered. It then
 * fills the name, padded score, 3D and IMAX badges, like count and latest show time, and finally
 * loads the poster from key p through the shared DownImage. Common.getDateInfo decides whether the
 * show date becomes a today or tomorrow label. Two static helpers turn a Date into a yyyyMMdd
 * number and a yyyy-MM-dd string into a Date.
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

public class MovieListBigAdapter extends BaseAdapter {

	private ImageLoader loader;
	private List<JSONObject> list;
	private LayoutInflater mInflater;
	private Context context;
	private Gallery gallery;
	/**
	 * view holds the last inflated card and url the last bound poster address; each inflation or
	 * bind overwrites them. w and h are the poster size, set only when a card is inflated.
	 */
	View view;
	String url;
	float h, w;

	
	public MovieListBigAdapter(List<JSONObject> list, Context context, Gallery gallery) {
		super();
		this.list = list;
		this.context = context;
		this.gallery = gallery;
		this.mInflater = LayoutInflater.from(context);
		this.loader = DownImage.getInstance(context).getImageLoader();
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;

		// A view without a tag is not reused, and a new card is inflated in its place.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.movie_list_big_item, null);
			view = convertView;
			viewHolder = new ViewHolder();
			viewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			viewHolder.d = (TextView) convertView.findViewById(R.id.d);
			viewHolder.imax = (TextView) convertView.findViewById(R.id.imax);
			viewHolder.like = (TextView) convertView.findViewById(R.id.like);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.score = (TextView) convertView.findViewById(R.id.score);
			viewHolder.item = (LinearLayout) convertView.findViewById(R.id.item);
			float wdith=350f;
			float height=500f;
			// Poster width is three fifths of the screen width, with height at 350:500, capped at
			// 525x750. A 1080-pixel screen gives 648, which is over 525, so the cap applies; a
			// 720-pixel screen gives 432 and h of about 617.
			w=Common.getWidth(context)/5*3;
			h=w*(height/wdith);
			// 判断设定图片的大小
			if(w >= wdith*1.5){
				w = (int)(wdith*1.5);
				h = (int)(height*1.5);
			}
			FrameLayout fra = (FrameLayout) convertView.findViewById(R.id.movie_fra);
			fra.setLayoutParams(new LinearLayout.LayoutParams((int) w, (int) h));
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		try {
			JSONObject jsonObject = list.get(position);
			viewHolder.item.setTag(jsonObject.getString("id"));

			url = jsonObject.getString("p");
			viewHolder.name.setText(jsonObject.getString("n"));
			String s = jsonObject.getString("s");
			if (s.length() <= 1) {
				s += ".0";
			}
			viewHolder.score.setText(s);
			// 判断是否有此标签
			if (jsonObject.getString("i3D").equals("false")) {
				viewHolder.d.setVisibility(View.GONE);
			}
			if (jsonObject.getString("im").equals("false")) {
				viewHolder.imax.setVisibility(View.GONE);
			}
			viewHolder.like.setText(jsonObject.getString("l") + "人喜欢");
			String t = jsonObject.getString("t");
			String date = "";
			// t is split at its first space into a date and a time, and the time keeps its leading
			// space. A result of "1" from Common.getDateInfo replaces the date with 今日 and "2"
			// replaces it with 明日. Any other result keeps the date and adds a space, which leaves
			// two spaces before the time.
			if (t != null && !"".equals(t) && t != "") {
				date = t.substring(0, t.indexOf(" "));
				String time = t.substring(t.indexOf(" "), t.length());
				if (Common.getDateInfo(date).equals("1")) {
					date = "今日" + time;
				} else if (Common.getDateInfo(date).equals("2")) {
					date = "明日" + time;
				} else {
					date = date + " " + time;
				}
			}

			viewHolder.time.setText("最近场次:" + date);
			viewHolder.img.setTag(url);
			DownImage.getInstance(context).batchDownloadImg(loader,viewHolder.img, url, (int)w, (int)h);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public static int Hour(Date date) {
		// Formats the date as yyyyMMdd and parses it, giving an eight-digit number that sorts in
		// date order.
		SimpleDateFormat st = new SimpleDateFormat("yyyyMMdd");
		return Integer.parseInt(st.format(date));
	}

	public static Date StringToDate(String date) {
		// Starts as the current time, which is returned unchanged when the text does not parse as
		// yyyy-MM-dd; the failure is only printed.
		Date day = new Date();
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		try {
			day = sd.parse(date);
		} catch (ParseException ex) {
			System.out.println("输入的日期格式有误！");
		}
		return day;
	}

	public class ViewHolder {
		public TextView name, d, imax, like, time, score;
		public NetworkImageView img;
		public LinearLayout item;
	}
}
