/*
 * Feeds a JSONArray of objects to a popup ListView. getView inflates pop_item when there is no
 * view to reuse, and otherwise fills the recycled view's text from the object at that position.
 */
package com.garravio.brinotra.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 弹出层筛选列表适配器
 * tag 0 为分类列表, tag 1 为排序列表; 每行显示 "val", 行内 text 的 tag 记录是哪个列表
 */
public class POPAdapter extends BaseAdapter {

	private JSONArray mData;
	private LayoutInflater inflater;
	private int tag;

	public POPAdapter(Context context, JSONArray data, int tag) {
		this.mData = data;
		this.tag = tag;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null array counts as empty, so the popup shows no rows instead of failing.
		return mData == null ? 0 : mData.length();
	}

	public Object getItem(int position) {
		return mData.optJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pop_item, null);
		}
		text = (TextView) convertView.findViewById(R.id.text);
		JSONObject json = mData.optJSONObject(position);
		// A missing or non-object entry, or one without "val", shows an empty string.
		text.setText(json == null ? "" : json.optString("val"));
		// The int is boxed to an Integer, so a click handler reads it back with getTag and
		// compares it as 0 or 1.
		text.setTag(tag);
		return convertView;
	}
}
