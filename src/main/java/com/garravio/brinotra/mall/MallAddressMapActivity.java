/*
 * Shows a destination's name and coordinates from intent extras. After the locate button gets a
 * fix, the coordinates are replaced by the straight-line distance to it. Another button hands the
 * place to an external map app. Layout, locate button id and extra parsing are protected hooks, so
 * a subclass can reuse this flow with other views.
 */
package com.garravio.brinotra.mall;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;

/**
 * 商场地址地图：显示商场位置，定位后显示距离，可用手机上的地图应用查看路线
 */
public class MallAddressMapActivity extends BaseActivity implements View.OnClickListener {
	protected double dLat, dLng;
	protected String title;
	protected TextView txtName, txtInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		readExtras();
		((TextView) findViewById(R.id.text)).setText(title);
		findViewById(R.id.new_back).setOnClickListener(this);
		txtName = (TextView) findViewById(R.id.map_pop_name);
		txtInfo = (TextView) findViewById(R.id.map_pop_address);
		findViewById(R.id.map_pop_todetails).setOnClickListener(this);
		findViewById(getLocateButtonId()).setOnClickListener(this);
		txtName.setText(title);
		// Longitude is shown first, to six decimals, until a distance replaces this text.
		txtInfo.setText(String.format("经度:%.6f 纬度:%.6f", dLng, dLat));
	}

	protected int getLayout() {
		return R.layout.mall_addressmap;
	}

	protected int getLocateButtonId() {
		return R.id.btn_loc;
	}

	protected void readExtras() {
		Intent intent = getIntent();
		// Missing coordinates default to 0.0.
		dLat = intent.getDoubleExtra("dLat", 0);
		dLng = intent.getDoubleExtra("dLng", 0);
		title = intent.getStringExtra("title");
		if (title == null) {
			title = "";
		}
	}

	/**
	 * 定位当前位置，显示到目的地的直线距离
	 */
	private void locate() {
		Common common = new Common(this);
		common.setOnCallBackListener(new Common.CoCallBack() {

			@Override
			public void getCoordinate(double lat, double lng) {
				float[] results = new float[1];
				// distanceBetween writes metres into results[0], which is truncated to int before
				// Common.formatDistance.
				Location.distanceBetween(lat, lng, dLat, dLng, results);
				txtInfo.setText("距您约" + Common.formatDistance((int) results[0]));
			}

			@Override
			public void restart() {
				Toast.makeText(MallAddressMapActivity.this, "定位失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
		common.getCoordinate(this, 0);
	}

	/**
	 * 交给手机上的地图应用显示路线
	 */
	private void openMap() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + dLat + "," + dLng + "?q=" + dLat + "," + dLng + "(" + Uri.encode(title) + ")"));
		// Without a matching app startActivity would throw ActivityNotFoundException, so a toast
		// is shown instead.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			Toast.makeText(this, "未找到地图应用", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.map_pop_todetails) {
			openMap();
		} else if (v.getId() == getLocateButtonId()) {
			locate();
		}
	}
}
