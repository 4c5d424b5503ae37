/*
 * Turns a list of JSON reservation records into list rows and reuses inflated rows through a
 * ViewHolder kept in each row's tag. getView fills a row from short JSON keys and maps the integer
 * status "s" to a message, a text colour and the cancel button's visibility and label. It also
 * stores a payload of sid, bid and tag on the cancel view, which the supplied cancelClickListener
 * receives. Phone and shop-name clicks go to this adapter's onClick, which reads only the values
 * getView put in those views' tags, so recycled rows act on their current record.
 */
package com.garravio.brinotra.user.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFoodScheduledListAdapter extends BaseAdapter implements
		OnClickListener {

	private LayoutInflater mInflater;// 动态布局映射
	private List<JSONObject> list;
	private Context context;
	/**
	 * Shared by every row's cancel view, and the adapter never handles cancel itself; the clicked
	 * view it receives carries the JSONObject payload built in getView as its tag.
	 */
	private OnClickListener cancelClickListener;

	public MyFoodScheduledListAdapter(Context context, List<JSONObject> list,
			OnClickListener cancelClickListener) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.cancelClickListener = cancelClickListener;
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
		// The id is just the position, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Views are inflated and looked up only for a fresh row; a recycled convertView already
		// holds its ViewHolder in its tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			// 获取list_item布局文件的视图
			convertView = mInflater.inflate(R.layout.my_food_scheduled_list_item, null);
			convertView.setTag(mHolder);
			mHolder.shopName = (TextView) convertView
					.findViewById(R.id.shop_name);
			mHolder.floor = (TextView) convertView.findViewById(R.id.floor);
			mHolder.tel = (TextView) convertView.findViewById(R.id.tel);
			mHolder.name = (TextView) convertView.findViewById(R.id.name);
			mHolder.time = (TextView) convertView
					.findViewById(R.id.time);
			mHolder.sit = (TextView) convertView.findViewById(R.id.sit);
			mHolder.status = (TextView) convertView.findViewById(R.id.status);
			mHolder.cancel = (TextView) convertView.findViewById(R.id.cancel);
			// Keeps the layout's default cancel label, because the s == -2 branch overwrites the
			// text and a row recycled from that case must get the label back in the s == 0 and s
			// == 1 branches.
			mHolder.cancelText = mHolder.cancel.getText();

			// Listeners are attached once per inflated row and read tags at click time, so they
			// need no per-position rebinding.
			mHolder.tel.setOnClickListener(this);
			mHolder.cancel.setOnClickListener(cancelClickListener);
			mHolder.shopName.setOnClickListener(this);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final JSONObject jsonObject = list.get(position);
		mHolder.shopName.setText(jsonObject.optString("sn") + "("
				+ jsonObject.optString("mn") + ")订座单");
		// Stored as an Integer; onClick turns it back into an int with toString and parseInt.
		mHolder.shopName.setTag(jsonObject.optInt("bid"));
		mHolder.floor.setText(jsonObject.optString("fn") + " "
				+ jsonObject.optString("dn"));
		mHolder.tel.setText(jsonObject.optString("tel"));
		mHolder.tel.setTag(jsonObject.optString("tel"));
		mHolder.name.setText(jsonObject.optString("n"));
		mHolder.time.setText(Common.formatDateTime(
				jsonObject.optString("ot"), "yyyy/MM/dd HH:mm"));

		mHolder.sit.setText(jsonObject.optString("sitn") + " / "
				+ jsonObject.optString("pc") + "位");

		// optInt yields 0 when "s" is absent, so such a record shows the
		// awaiting-merchant-confirmation state with cancel visible.
		int s = jsonObject.optInt("s");
		// A fresh payload is built on every bind. Tag is 1 in every branch except s == -2, where
		// the button reads "book another time slot" and tag is 0.
		JSONObject jo = new JSONObject();
		try {
			jo.put("sid", jsonObject.optInt("sid"));
			jo.put("bid", jsonObject.optInt("bid"));
			if (s == 0) {
				mHolder.status.setText("商家确认中，请耐心等待");
				mHolder.status.setTextColor(context.getResources().getColor(
						R.color.dark_orange_text));
				mHolder.cancel.setVisibility(View.VISIBLE);
				mHolder.cancel.setText(mHolder.cancelText);
				jo.put("tag", 1);
			} else if (s == 1) {
				mHolder.status.setText("预订成功，请准时到店用餐");
				mHolder.status.setTextColor(context.getResources().getColor(
						R.color.green_text));
				mHolder.cancel.setVisibility(View.VISIBLE);
				mHolder.cancel.setText(mHolder.cancelText);
				jo.put("tag", 1);
			} else if (s == 2) {
				mHolder.status.setText("已按时到店用餐");
				mHolder.status.setTextColor(context.getResources().getColor(
						R.color.ultra_light_grey_text));
				mHolder.cancel.setVisibility(View.GONE);
				jo.put("tag", 1);
			} else if (s == 3) {
				mHolder.status.setText("未按时到店");
				mHolder.status.setTextColor(context.getResources().getColor(
						R.color.ultra_light_grey_text));
				mHolder.cancel.setVisibility(View.GONE);
				jo.put("tag", 1);
			} else if (s == -1) {
				mHolder.status.setText("预订已取消");
				mHolder.status.setTextColor(context.getResources().getColor(
						R.color.red_text));
				mHolder.cancel.setVisibility(View.GONE);
				jo.put("tag", 1);
			} else if (s == -2) {
				mHolder.status.setText("预订失败，本时段已订满");
				mHolder.status.setTextColor(context.getResources().getColor(
						R.color.red_text));
				mHolder.cancel.setVisibility(View.VISIBLE);
				mHolder.cancel.setText("订其他时段");
				jo.put("tag", 0);
			} else if (s == -3) {
				mHolder.status.setText("订单已过期");
				mHolder.status.setTextColor(context.getResources().getColor(
						R.color.red_text));
				mHolder.cancel.setVisibility(View.GONE);
				jo.put("tag", 1);
			}
			// For an s value outside these branches the status text, colour and cancel visibility
			// keep whatever the recycled row last showed, and the payload has only sid and bid.
			mHolder.cancel.setTag(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 存放控件
	 */

	class ViewHolder {
		TextView shopName;
		TextView floor;
		TextView tel;
		TextView name;
		TextView time;
		TextView sit;
		TextView status;
		TextView cancel;
		CharSequence cancelText;

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tel) {
			if (v.getTag() != null) {
				// The tag holds the phone string set in getView; a missing "tel" key gives an
				// empty string, not null.
				Common.callPhone(v.getTag().toString(), context);
			}
		} else if (v.getId() == R.id.shop_name) {
			if (v.getTag() != null) {
				Intent intent = new Intent(context,
						MyFoodScheduledDetailsActivity.class);
				// The cast needs context to be an Activity, because the details screen is started
				// for result with request code 900.
				intent.putExtra("bid", Integer.parseInt(v.getTag().toString()));
				((Activity) context).startActivityForResult(intent, 900);
			}
		}
	}

}
