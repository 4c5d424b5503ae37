/*
 * Lets the user choose a seat type from a JSON array passed in the data extra, and returns the
 * chosen object. onCreate parses the array, using an empty one on any error, and attaches
 * DeskAdapter. A tap sends the item back as a JSON string under data with RESULT_OK and finishes.
 * Back only finishes, so the caller gets no data.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取号-选择座位类型：extra data 为座位类型数组（sitid, st 类型, pc 人数, cn 当前叫号, wc 等待桌数），
 * sitid 为当前已选的座位；选中后以 data 返回该项
 */
public class FoodCollarNumberDeskActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private JSONArray data;
	private int sitid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_collar_number_desk);
		// Defaults to -1 when the caller marks no seat type as selected.
		sitid = getIntent().getIntExtra("sitid", -1);
		try {
			data = new JSONArray(getIntent().getStringExtra("data"));
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure, including a missing extra, leaves the list empty instead of
			// ending the activity.
			data = new JSONArray();
		}
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("选择座位类型");
		header.setLeftClickListener(this);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new DeskAdapter());
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject obj = data.optJSONObject(position);
		// Entries that are not JSON objects are ignored when tapped.
		if (obj != null) {
			Intent intent = new Intent();
			intent.putExtra("data", obj.toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	/**
	 * Reads the activity's data array and sitid directly, so it holds no state of its own.
	 */
	private class DeskAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(FoodCollarNumberDeskActivity.this).inflate(
						R.layout.food_collar_number_desk_item, parent, false);
			}
			JSONObject obj = data.optJSONObject(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView wait = (TextView) convertView.findViewById(R.id.wait);
			ImageView choice = (ImageView) convertView.findViewById(R.id.choice);
			// For example, st 大桌 with pc 6 shows 大桌(6人位).
			name.setText(obj.optString("st") + String.format("(%s人位)", obj.optString("pc")));
			// wc 3 shows 3桌在等待; a missing or 0 wc shows 无人等待.
			if (obj.optInt("wc", 0) > 0) {
				wait.setText(String.format("%s桌在等待", obj.optInt("wc")));
			} else {
				wait.setText("无人等待");
			}
			// The -2 fallback keeps an item without sitid from matching the -1 default for no
			// selection.
			choice.setVisibility(obj.optInt("sitid", -2) == sitid ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
