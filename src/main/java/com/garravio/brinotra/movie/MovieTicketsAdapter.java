/*
 * Lists the chosen seats from a List of JSONObjects owned by the caller, with one text row per
 * seat built from its r and c fields as r排c座.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 已选座位（购物车），每项显示 "r排c座"
 */
public class MovieTicketsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Held by reference; the caller changes it and must then call notifyDataSetChanged.
	 */
	private List<JSONObject> list;

	public MovieTicketsAdapter(Context context, List<JSONObject> list) {
		super();
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.movie_text, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		JSONObject jsonObject = list.get(position);
		// For example, r 5 and c 12 render as 5排12座, and a missing field renders as an empty
		// string.
		text.setText(jsonObject.optString("r") + "排" + jsonObject.optString("c") + "座");
		return convertView;
	}
}
