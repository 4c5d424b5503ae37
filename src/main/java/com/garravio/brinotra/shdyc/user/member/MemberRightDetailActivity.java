/*
 * Shows one member right, identified by the "urid" string from the launching intent. onCreate
 * binds the views, posts a request with that id and wires the header's back control. The loading
 * view covers the screen until the response arrives, and tapping its fail state repeats the
 * request. On result code 1, the "d" object fills the name and info texts and a 210x210 QR code of
 * its "v" value. Its status "s" picks the caption shown below the code.
 */
package com.garravio.brinotra.shdyc.user.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRightDetailActivity extends Activity implements
		View.OnClickListener {
	private Header mHeader;
	private LoadingView mLoadingView;
	private String urid;
	private TextView name, info, qr;
	private ImageView qrImg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meber_right_detail);

		// Can be null if the caller sent no extra; it is posted as it is.
		urid = getIntent().getStringExtra("urid");

		getViews();
		// getViews must run first, because getData uses mLoadingView and the response handler
		// writes to the text and image views.
		getData();
		setOnCallbackListener();
	}

	private void getViews() {
		qrImg = (ImageView) findViewById(R.id.qr_img);
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("会员权益详情");
		name = (TextView) findViewById(R.id.qr_name);
		info = (TextView) findViewById(R.id.qr_info);
		qr = (TextView) findViewById(R.id.qr);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// The retry sends the same urid again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void setOnCallbackListener() {
		mHeader.setLeftClickListener(this);
	}

	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("urid", urid);
		WebAPI.getInstance(MemberRightDetailActivity.this).requestPost(
				"https://api.shop.example/UserRight/GetDetails", paras,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Common.println(response);
						try {
							// The loading view is hidden before the result code is checked, so a
							// code other than 1 leaves the fields empty and uncovered.
							mLoadingView.setVisibility(View.GONE);
							JSONObject jsonObjectResponse = new JSONObject(
									response);
							int m = CheckCallback.checkHttpResult(
									MemberRightDetailActivity.this,
									jsonObjectResponse);

							if (m == 1) {
								// The response string is parsed a second time to reach the "d"
								// object.
								JSONObject jsonObject = new JSONObject(response)
										.optJSONObject("d");

								// s: 1 unused, -1 used, 0 shows expiry date
								int s = jsonObject.optInt("s");
								name.setText(jsonObject.optString("n"));
								info.setText(jsonObject.optString("d"));
								// Every branch draws the same QR code of "v"; only the caption
								// differs. Status 1 shows "v" passed through resolveString with 4,
								// -1 shows the "st" time, and 0 shows the "et" date. Any other
								// status leaves the QR code and caption empty.
								if (s == 1) {
									qrImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("v"),
											210, 210));
									qr.setText("验证码："+ Common.resolveString(4,jsonObject.optString("v")));
								} else if (s == -1) {
									qrImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("v"),
											210, 210));
									// getString, unlike optString, throws JSONException when "st"
									// is missing. Control then reaches the catch after name and
									// info are already set.
									qr.setText("使用时间："+ Common.formatDateTime(jsonObject.getString("st"),"yyyy/MM/dd HH:mm"));
								} else if (s == 0) {
									qrImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("v"),
											210, 210));
									qr.setText("有效期至："+ Common.formatDateTime(jsonObject.getString("et"),"yyyy/MM/dd"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						// Only the loading indicator is switched off, and the fields stay empty.
						mLoadingView.setShowLoading(false);
					}
				});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// new_back is the id of the header's back control, which is wired in
		// setOnCallbackListener.
		case R.id.new_back:
			finish();
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
