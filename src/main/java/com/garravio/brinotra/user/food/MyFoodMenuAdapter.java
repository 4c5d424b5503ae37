/*
 * Binds a list of ordered-menu JSON records to rows that show the time, shop name, total price and
 * dish text, with edit, delete and send buttons on each row. Rows are recycled through a
 * ViewHolder kept in the row's tag. The one click listener given to the constructor is attached to
 * all three buttons. Each bind stores the current record's JSON text in the button tags, so the
 * listener can tell which record was hit.
 */
package com.garravio.brinotra.user.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的点菜单：每项 meid, sid, sn 商家, pn 点菜单号, ct 时间, tp 总价, dn 菜品
 * 编辑、删除、发送按钮的 tag 为该项的 JSON 文字
 */
public class MyFoodMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<JSONObject> list;
	/**
	 * Shared by every button in every row, so it must tell the buttons apart by view and parse the
	 * string tag to recover the record.
	 */
	private View.OnClickListener listener;

	public MyFoodMenuAdapter(Context context, List<JSONObject> list, View.OnClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.listener = listener;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_menu_item_v2, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.menu_time);
			holder.name = (TextView) convertView.findViewById(R.id.menu_name);
			holder.price = (TextView) convertView.findViewById(R.id.menu_price);
			holder.info = (TextView) convertView.findViewById(R.id.menu_info);
			holder.edit = convertView.findViewById(R.id.menu_edit);
			holder.del = convertView.findViewById(R.id.menu_del);
			holder.send = convertView.findViewById(R.id.menu_send);
			// Listeners are set only when a row is first inflated; recycled rows keep them, so
			// only the tags need refreshing on each bind.
			holder.edit.setOnClickListener(listener);
			holder.del.setOnClickListener(listener);
			holder.send.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = list.get(position);
		holder.time.setText(Common.formatDateTime(obj.optString("ct"), "yyyy-MM-dd HH:mm"));
		holder.name.setText(obj.optString("sn"));
		holder.price.setText("￥" + obj.optString("tp"));
		holder.info.setText(obj.optString("dn"));
		// The tags are rewritten on every bind so a recycled row never carries the previous item's
		// record.
		String tag = obj.toString();
		holder.edit.setTag(tag);
		holder.del.setTag(tag);
		holder.send.setTag(tag);
		return convertView;
	}

	private static class ViewHolder {
		TextView time, name, price, info;
		View edit, del, send;
	}
}
