/*
 * Adapter for the message list, backed by an ArrayList of JSONObjects owned by the caller. Each
 * row shows title, content and time, plus a status dot chosen from readStatus. Rows are recycled
 * through a ViewHolder stored as the row's tag.
 */
package com.garravio.brinotra.message;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 消息列表: one row per notice (title, content, time); readStatus 1 shows the grey dot, any other
 * value the red (unread) dot.
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * Caches a row's four child views, so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		ImageView status;
		TextView title;
		TextView content;
		TextView time;
	}

	private ArrayList<JSONObject> list;
	private LayoutInflater mInflater;

	public MessageAdapter(Activity activity, ArrayList<JSONObject> list) {
		// Stored by reference; messages added to or removed from the caller's list appear after
		// notifyDataSetChanged.
		this.list = list;
		mInflater = LayoutInflater.from(activity);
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
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_item, null);
			mHolder.status = (ImageView) convertView.findViewById(R.id.img);
			mHolder.title = (TextView) convertView.findViewById(R.id.name);
			mHolder.content = (TextView) convertView.findViewById(R.id.content);
			// The time text is shown in the view with id msg.
			mHolder.time = (TextView) convertView.findViewById(R.id.msg);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);
		// Missing keys are bound as empty strings, because optString defaults to "".
		mHolder.title.setText(jsonObject.optString("title"));
		mHolder.content.setText(jsonObject.optString("content"));
		mHolder.time.setText(jsonObject.optString("time"));
		// 已读灰点，未读红点
		if (jsonObject.optInt("readStatus") == 1) {
			// Reached only when readStatus is exactly 1; a missing or non-numeric value reads as 0
			// and falls through to the red dot.
			mHolder.status.setImageResource(R.drawable.ic_msg_circle_grey);
		} else {
			mHolder.status.setImageResource(R.drawable.ic_msg_circle_red);
		}
		return convertView;
	}
}
