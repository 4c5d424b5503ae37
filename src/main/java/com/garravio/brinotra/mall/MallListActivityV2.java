/*
 * Lets the user pick a mall in a city. onCreate reads the city, lng and lat extras, titles the
 * screen with the city (or 选择商场 when it is empty) and posts the three values to the mall-by-city
 * endpoint. The reply comes back through getResult, which replaces mallArray and refreshes the
 * inner adapter; the adapter reads mallArray directly. Tapping a row stores the mall id, and the
 * city without 市, in LocalData, sets result MALL_LIST and closes. The loading view's retry click
 * sends the same request again.
 */
package com.garravio.brinotra.mall;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市商场列表：列出 extra city 所在城市的商场，选中后保存商场ID并返回 500
 */
public class MallListActivityV2 extends HandlerActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Result code passed to setResult after a pick, so the caller can tell a chosen mall from a
	 * plain back press.
	 */
	public static final int MALL_LIST = 500;
	/**
	 * Request code handed to WebAPI and echoed back as msg.what in getResult; it must match the
	 * switch case there.
	 */
	final public int GET_MALL_LIST = 1;

	private LoadingView mLoadingView;
	private ListView mListView;
	private LinearLayout back;
	private TextView text;
	/**
	 * Starts empty so the adapter reports zero rows before the first reply arrives; each
	 * successful load replaces it rather than appending to it.
	 */
	private JSONArray mallArray = new JSONArray();
	private MallAdapter mAdapter;

	private String city, lng, lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_list_v2);

		city = getIntent().getStringExtra("city");
		lng = getIntent().getStringExtra("lng");
		lat = getIntent().getStringExtra("lat");

		back = (LinearLayout) findViewById(R.id.new_back);
		text = (TextView) findViewById(R.id.text);
		text.setText(TextUtils.isEmpty(city) ? "选择商场" : city);
		mListView = (ListView) findViewById(R.id.list);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMallList();
			}
		});
		back.setOnClickListener(this);
		mAdapter = new MallAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		getMallList();
	}

	/**
	 * 获取城市商场列表
	 */
	private void getMallList() {
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Null extras are sent as empty strings, so the request always carries all three keys.
		params.add(new BasicNameValuePair("c", city == null ? "" : city));
		params.add(new BasicNameValuePair("lng", lng == null ? "" : lng));
		params.add(new BasicNameValuePair("lat", lat == null ? "" : lat));
		WebAPI.getInstance(this).postData(GET_MALL_LIST, handler, Constant.GET_MALLBYCITY, params);
	}

	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		case GET_MALL_LIST:
			try {
				JSONObject json = new JSONObject(msg.getData().getString("str"));
				// A value of 1 is handled as success and -1 only stops the spinner; any other
				// value changes nothing on screen.
				int state = CheckCallback.checkHttpResult(this, json);
				if (state == 1) {
					JSONArray d = json.optJSONArray("d");
					// A missing d array becomes an empty one, so getCount and onItemClick never
					// see null.
					mallArray = d == null ? new JSONArray() : d;
					mAdapter.notifyDataSetChanged();
					if (mallArray.length() > 0) {
						mLoadingView.setVisibility(View.GONE);
					} else {
						// An empty list keeps the loading view on screen with the no-data text
						// instead of hiding it.
						mLoadingView.setNoData("该城市暂无商场");
					}
				} else if (state == -1) {
					mLoadingView.setShowLoading(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mLoadingView.setShowLoading(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// optJSONObject returns null for an out-of-range or non-object entry, and the guard
		// ignores such taps.
		JSONObject mall = mallArray.optJSONObject(position);
		if (mall == null) {
			return;
		}
		Common.println("选择商场：" + mall.optString("n"));
		LocalData myData = new LocalData(this);
		myData.setMid(mall.optString("id"));
		if (!TextUtils.isEmpty(city)) {
			// Every 市 is removed before saving, e.g. 上海市 is stored as 上海.
			myData.setCity(city.replace("市", ""));
		}
		setResult(MALL_LIST);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	/**
	 * Reads the outer mallArray on every call, so reassigning that field and calling
	 * notifyDataSetChanged is enough to show new data.
	 */
	class MallAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mallArray.length();
		}

		@Override
		public Object getItem(int position) {
			return mallArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// No ViewHolder is used, so both TextViews are looked up on every bind.
				convertView = LayoutInflater.from(MallListActivityV2.this).inflate(R.layout.mall_list_item_v2, null);
			}
			JSONObject mall = mallArray.optJSONObject(position);
			((TextView) convertView.findViewById(R.id.name)).setText(mall == null ? "" : mall.optString("n"));
			((TextView) convertView.findViewById(R.id.content)).setText(mall == null ? "" : mall.optString("adr"));
			return convertView;
		}
	}
}
