/*
 * Binds a JSON array of floor records to list rows, showing each record's "Name" and "Tag"
 * strings. Rows are reused through a ViewHolder kept in the view tag.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 楼层适配器
 */
public class ShopFloorAdapter extends BaseAdapter {

	public JSONArray mData;
	public Context mContext;
	public int mResID;
	public LayoutInflater inflater;

	public ShopFloorAdapter(Context context, JSONArray data, int ResID) {
		mContext = context;
		mData = data;
		mResID = ResID;
		inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return mData.length();
	}

	/**
	 * Returns the raw array element, or null when the index is out of range and the lookup throws.
	 */
	public Object getItem(int paramInt) {
		Object jArray = null;
		try {
			jArray = mData.get(paramInt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jArray;

	}

	/**
	 * Returns 0 for every row, so row ids cannot tell items apart.
	 */
	public long getItemId(int paramInt) {
		return 0;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		ViewHolder viewHolder = null;// 缓存中获取
		// Inflates a new row when there is no view to reuse or the reused one carries no holder.
		if (paramView == null || paramView.getTag() == null) {
			viewHolder = new ViewHolder();
			paramView = inflater.inflate(mResID, null);

			viewHolder.floorName = (TextView) paramView.findViewById(R.id.shopfloor_name);
			viewHolder.tag = (TextView) paramView.findViewById(R.id.shopfloor_tag);
			viewHolder.itemRow = paramView.findViewById(R.id.shopfloor_item_row);

			paramView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) paramView.getTag();
		}
		try {
			// A record that is not an object or lacks either key logs its error and leaves the row
			// showing whatever it held before.
			JSONObject json = mData.getJSONObject(paramInt);
			viewHolder.floorName.setText(json.getString("Name"));
			viewHolder.tag.setText(json.getString("Tag"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramView;
	}

	public final class ViewHolder {
		public TextView floorName;
		public TextView tag;
		public View itemRow;
	}
}
