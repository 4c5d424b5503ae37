/*
 * Screen for picking a city, shown as a three-column grid filled from a server list, plus a row
 * showing the city found by device location. getCityList sends a request tagged GET_CITYLIST, and
 * the reply comes back to getResult as a message whose bundle holds the body under "str". The
 * reply is appended to cityJsonArray, the list mAdapter shows. Tapping a grid item or the
 * located-city row removes the character 市 from the name, saves it to LocalData, sets the
 * CITY_LIST result and closes the screen.
 */
package com.garravio.brinotra.city;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.baidu.location.BDLocation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表
 *
 */
public class CityListActivity extends HandlerActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LoadingView mLoadingView;
	private GridView mGridView;
	private JSONArray cityJsonArray;

	private LinearLayout back;
	private TextView text, refresh;
	private TextView cityText;

	/**
	 * Starts as the "city" intent extra and is replaced by the located city on success, so the
	 * located-city row can save either value.
	 */
	private String city;

	/**
	 * Result code handed to setResult on both selection paths.
	 */
	public static final int CITY_LIST = 1000;

	/**
	 * Message code that pairs the city-list request with its case in getResult.
	 */
	final public int GET_CITYLIST = 2;
	private CityListAdapter mAdapter;

	@Override
	public void getResult(Message msg) {

		Bundle mBundle = msg.getData();

		switch (msg.what) {
		case GET_CITYLIST:

			try {

				JSONObject json = new JSONObject(mBundle.getString("str"));

				// Only states 1 and -1 are acted on; any other value leaves the loading view as it
				// is.
				int state = CheckCallback.checkHttpResult(CityListActivity.this, json);

				if (state == 1) {

					mLoadingView.setVisibility(View.GONE);
					// getJSONArray throws if "d" is missing or is not an array, and the catch
					// below then leaves the loading view showing.
					JSONArray jsonA = json.getJSONArray("d");
					if (jsonA != null && jsonA.length() > 0 && !jsonA.equals("null")) {
						for (int i = 0; i < jsonA.length(); i++) {
							// Items are appended rather than replacing what is there, and the
							// array is the same instance the adapter was built on, so notifying
							// the adapter is enough to show them.
							cityJsonArray.put(jsonA.get(i));
						}
						mAdapter.notifyDataSetChanged();
					} else {
						// A successful reply with an empty "d" shows the no-data state instead of
						// an empty grid.
						mLoadingView.setNoData();
					}

				} else if (state == -1) {
					mLoadingView.setShowLoading(false);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);

		city = getIntent().getStringExtra("city");

		getViews();
		setOnClickListener();
		// getResult writes into cityJsonArray and mAdapter, which exist only after setAdapter
		// below has run.
		getCityList();
		setAdapter();
		mallLocation();

	}

	private void getViews() {
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setNumColumns(3);
		text = (TextView) findViewById(R.id.text);
		cityText = (TextView) findViewById(R.id.city);
		refresh = (TextView) findViewById(R.id.refresh);
		text.setText("城市选择");
		back = (LinearLayout) findViewById(R.id.new_back);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);

		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry from the failure view sends the same request again, and its reply goes
				// through the same getResult path.
				getCityList();

			}
		});

	}

	private void setOnClickListener() {
		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		cityText.setOnClickListener(this);
	}

	private void setAdapter() {
		cityJsonArray = new JSONArray();
		mAdapter = new CityListAdapter(CityListActivity.this, cityJsonArray,city);
		mGridView.setAdapter(mAdapter);
	}

	private void mallLocation() {
		cityText.setText(Html.fromHtml("GPS定位城市:<font color=\"#999999\">定位中...</font>"));
		// Refresh is hidden while a request is pending and shown again in both branches of the
		// callback, so another request cannot be started from it until this one answers.
		refresh.setVisibility(View.GONE);
		final BaiduLocationAPI bdLocation = BaiduLocationAPI.getInstance(this);
		bdLocation.requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stops updates after the first callback, so each call to mallLocation gets a
				// single fix.
				bdLocation.stop();
				if (location != null && !TextUtils.isEmpty(location.getCity())) {
					Common.println("室外室内定位成功");
					city = location.getCity();
					cityText.setText(Html.fromHtml("GPS定位城市:<font color=\"#DF380F\">" + city + "</font>"));
					refresh.setVisibility(View.VISIBLE);
				} else {
					
					cityText.setText(Html.fromHtml("GPS定位城市:<font color=\"#999999\">定位失败</font>"));
					Common.println("室外室内定位失败");
					refresh.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.refresh) {
			mallLocation();
		} else if (v.getId() == R.id.city) {
			if (!TextUtils.isEmpty(city)) {
				// replace removes every occurrence of the character, not only a trailing one; an
				// empty city is not saved, but the result is still set and the screen closes.
				city = city.replace("市", "");
				LocalData myData = new LocalData(this);
				myData.setCity(city);
			}
			setResult(CITY_LIST);
			finish();
		}
	}

	/**
	 * 获取城市列表
	 */
	protected void getCityList() {
		mLoadingView.setShowLoading(true);
		WebAPI.getInstance(this).postData(GET_CITYLIST,handler,
				"https://api.shopping-app.example/mall/GetCityList_V2", new ArrayList());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (cityJsonArray != null) {
			Common.println(cityJsonArray.optString(position));
			// optString returns an empty string for an index with no entry, which skips saving but
			// still sets the result and closes.
			String cityStr = cityJsonArray.optString(position);
			if (!TextUtils.isEmpty(cityStr)) {
				cityStr = cityStr.replace("市", "");
				LocalData myData = new LocalData(this);
				myData.setCity(cityStr);
			}
			setResult(CITY_LIST);
			finish();
		}
	}
}
