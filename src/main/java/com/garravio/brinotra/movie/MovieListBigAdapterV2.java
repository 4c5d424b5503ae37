/*
 * Supplies JSON movie records as cards for a FancyCoverFlow through getCoverFlowItem, inflating
 * movie_list_big_item_v2 once per card and reusing its views from the tag. Each bind starts the
 * poster download from key p through the shared DownImage at the size held in w and h. It then
 * fills the name, padded score, 3D and IMAX badges, like count and a show time labelled today or
 * tomorrow through Common.getDateInfo. The static date helpers match those in MovieListBigAdapter:
 * one turns a Date into a yyyyMMdd number and the other turns a yyyy-MM-dd string into a Date.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.coverflow.FancyCoverFlow;
import com.garravio.brinotra.widget.coverflow.FancyCoverFlowAdapter;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieListBigAdapterV2 extends FancyCoverFlowAdapter {

	private ImageLoader loader;
	private List<JSONObject> list;
	private LayoutInflater mInflater;
	private Context context;
	View view;
	String url;
	/**
	 * Poster size, computed only when a card is inflated and read by every later bind.
	 */
	float h, w;

	@Override
	public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.movie_list_big_item_v2, null);
			viewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			viewHolder.d = (TextView) convertView.findViewById(R.id.d);
			viewHolder.imax = (TextView) convertView.findViewById(R.id.imax);
			viewHolder.like = (TextView) convertView.findViewById(R.id.like);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.score = (TextView) convertView.findViewById(R.id.score);
			viewHolder.item = (LinearLayout) convertView.findViewById(R.id.item);
			float imgWdith=350f;
			float imgHeight=500f;
			// Poster width is five ninths of the screen width at a 350:500 ratio, capped at
			// 525x750. A 1080-pixel screen gives 120*5 = 600, which is over 525, so the poster
			// becomes 525x750.
			w=Common.getWidth(context)/9*5;
			h=w*(imgHeight/imgWdith);
			// 判断设定图片的大小
			if(w >= imgWdith*1.5){
				w = (int)(imgWdith*1.5);
				h = (int)(imgHeight*1.5);
			}
			// Each card takes four fifths of the screen width and five sixths of its height, for
			// example 864x1600 on a 1080x1920 screen, with 50 pixels of top padding.
			convertView.setLayoutParams(new FancyCoverFlow.LayoutParams(Common.getWidth(context)-Common.getWidth(context)/5, Common.getHeight(context)-Common.getHeight(context)/6));
			convertView.setPadding(0, 50, 0, 0);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		try {
			JSONObject jsonObject = list.get(position);

			url = jsonObject.getString("p");
			// The download is requested before the size is applied to the image view, and the size
			// is applied again on every bind.
			DownImage.getInstance(context).batchDownloadImg(loader,viewHolder.img, url, (int)w, (int)h);
			viewHolder.img.setLayoutParams(new LinearLayout.LayoutParams((int) w, (int) h));
			viewHolder.name.setText(jsonObject.getString("n"));
			String s = jsonObject.getString("s");
			// Pads a one-character score, so "7" becomes "7.0" and an empty score becomes ".0".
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
			// The same split as the Gallery cards use: the date before the first space becomes 今日
			// when Common.getDateInfo returns "1" and 明日 for "2". Otherwise the date is kept, with
			// an extra space before the time.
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
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public MovieListBigAdapterV2(List<JSONObject> list, Context context) {
		super();
		this.list = list;
		this.context = context;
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

	public static int Hour(Date date) {
		// Returns year*10000 + month*100 + day as one int.
		SimpleDateFormat st = new SimpleDateFormat("yyyyMMdd");
		return Integer.parseInt(st.format(date));
	}

	public static Date StringToDate(String date) {
		// Stays the current time when parsing fails; the failure is only printed.
		Date day = new Date();
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		try {
			day = sd.parse(date);
		} catch (ParseException ex) {
			System.out.println("输入的日期格式有误！");
		}
		return day;
	}

	class ViewHolder {
		public TextView name, d, imax, like, time, score;
		public NetworkImageView img;
		public LinearLayout item;
	}
}
