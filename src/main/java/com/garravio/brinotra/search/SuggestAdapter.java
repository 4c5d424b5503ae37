/*
 * Supplies suggestion rows to a ListView from one of two sources picked by the constructor. A
 * List<JSONObject> (tag 1) shows "name" and keeps "id" as the text view's tag; a JSONArray (tag 2)
 * shows "n". Rows alternate between two backgrounds by position, and inflated views are reused
 * through a ViewHolder stored as each view's tag.
 */
package com.garravio.brinotra.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestAdapter extends BaseAdapter {
	private LayoutInflater Inflater;
	private int layoutId;
	/**
	 * Source selector: 1 means list is read, 2 means arrData; the other source is left unset.
	 */
	private int tag = 1;
	private Context mContext;
	private List<JSONObject> list;
	private JSONArray arrData;

	/**
	 * list must be non-null, since getCount calls size on it.
	 */
	public SuggestAdapter(Context context, List<JSONObject> list, int layoutID) {
		this.list = list;
		tag = 1;
		this.layoutId = layoutID;
		Inflater = LayoutInflater.from(context);
		mContext = context;
	}

	public SuggestAdapter(Context context, JSONArray arr, int layoutID) {
		tag = 2;
		this.arrData = arr;
		this.layoutId = layoutID;
		Inflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		if (tag == 1) {
			return this.list.size();
		} else {
			return this.arrData.length();
		}
	}

	@Override
	public Object getItem(int position) {
		if (tag == 1) {
			return this.list.get(position);
		} else {
			try {
				return arrData.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;

		// The first use of a row inflates the layout and caches its child views; recycled rows get
		// their holder back from the view's tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = Inflater.inflate(layoutId, null);
			mHolder.text = (TextView) convertView
					.findViewById(R.id.shopcategory_item_categoryname);
			mHolder.rowItem = (LinearLayout) convertView
					.findViewById(R.id.shopcategory_item_row);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Even positions use table_bg_2 and odd ones table_bg_1, so rows 0, 2 and 4 share a
		// background.
		if (position % 2 == 0) {
			mHolder.rowItem.setBackgroundResource(R.drawable.table_bg_2);
		} else {
			mHolder.rowItem.setBackgroundResource(R.drawable.table_bg_1);
		}
		if (tag == 1) {
			JSONObject jsonObject = list.get(position);
			try {
				mHolder.text.setText(jsonObject.getString("name"));
				// SearchActivity's type 1 click handler reads this tag to get the id.
				mHolder.text.setTag(jsonObject.getString("id"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			JSONObject jsonObject;
			try {
				jsonObject = arrData.getJSONObject(position);
				// No tag is set in this mode; clicks look up arrData by position instead.
				mHolder.text.setText(jsonObject.getString("n"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView text;
		LinearLayout rowItem;
	}
}
