/*
 * Binds a JSONArray of mall notifications to list rows, showing each item's n title and its ct
 * time formatted as yyyy-MM-dd HH:mm. The caller supplies the row layout and the ListView, and
 * each row caches its two TextViews in a ViewHolder tag.
 */
package com.garravio.brinotra.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商场通知列表：每项 id, n 标题, ct 发布时间
 */
public class MallNotificationListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private JSONArray data;
	private int layout;
	private ListView listView;

	public MallNotificationListAdapter(Context context, JSONArray data, int layout, ListView listView) {
		this.inflater = LayoutInflater.from(context);
		// Kept by reference, so after changing this array's contents the caller must call
		// notifyDataSetChanged.
		this.data = data;
		this.layout = layout;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the ListView with attachToRoot false, so the row's layout params
			// are resolved without adding the row to the list.
			convertView = inflater.inflate(layout, listView, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.mallnotification_title);
			holder.time = (TextView) convertView.findViewById(R.id.mallnotification_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = data.optJSONObject(position);
		// Entries that are not JSON objects are not bound.
		if (obj != null) {
			holder.title.setText(obj.optString("n"));
			holder.time.setText(Common.formatDateTime(obj.optString("ct"), "yyyy-MM-dd HH:mm"));
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView title, time;
	}
}
