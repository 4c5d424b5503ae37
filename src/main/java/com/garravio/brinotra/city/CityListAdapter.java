/*
 * Shows a JSONArray of city names as cells and highlights the one that matches the city given to
 * the constructor. getView inflates city_list_item only when there is no view to recycle, and it
 * looks up the TextView on every call.
 */
package com.garravio.brinotra.city;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONArray;

/**
 * 城市列表适配器: one cell per city name; the city the screen was opened with is highlighted.
 */
public class CityListAdapter extends BaseAdapter {

	private JSONArray cityJsonArray;
	private String city;
	private LayoutInflater mInflater;
	private Context context;

	public CityListAdapter(Context context, JSONArray cityJsonArray, String city) {
		this.context = context;
		this.cityJsonArray = cityJsonArray;
		this.city = city;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cityJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return cityJsonArray.optString(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.city_list_item, null);
		}
		text = (TextView) convertView.findViewById(R.id.name);
		String cityStr = cityJsonArray.optString(position);
		text.setText(cityStr);
		// 当前城市（不计“市”字）标红
		if (!TextUtils.isEmpty(city) && cityStr.replace("市", "").equals(city.replace("市", ""))) {
			text.setBackgroundResource(R.drawable.city_red_radius);
			text.setTextColor(context.getResources().getColor(R.color.white_text));
		} else {
			// Both branches set the background and the text color, so a recycled cell never keeps
			// an earlier highlight.
			text.setBackgroundResource(R.drawable.city_gray_radius);
			text.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
		}
		return convertView;
	}
}
