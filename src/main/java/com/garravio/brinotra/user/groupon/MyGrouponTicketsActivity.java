/*
 * Shows one purchased group-buy coupon, chosen by the "cid" intent extra. onCreate binds the views
 * and click listeners, then getData posts the id, and the reply comes back to getResult as message
 * GET_GROUPON_MY_COUPON. getResult fills in the title, description and notes, keeps the deal id
 * gid, and turns the text returned by GrouponStatusUtil into a QR image. When the reply lists
 * shops, setTicketInfo builds one clickable row per shop. The header's right button opens the
 * refund-reason screen; a result code of 1000 from that screen is passed on to this screen's
 * caller and causes a reload.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.GrouponStatusUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.GrouponWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGrouponTicketsActivity extends HandlerActivity implements
		View.OnClickListener {
	private Header mHeader;
	private LinearLayout shop;
	private ImageView qrImg;
	private TextView name, qr, text, grouponInfo, instructions;
	private LoadingView mLoadingView;
	/**
	 * Coupon id taken from the launching intent; it is 0 when the extra is absent and is the only
	 * parameter getData sends.
	 */
	private int cid;
	private RelativeLayout refund;
	/**
	 * What code that links the request made in getData to its branch in getResult.
	 */
	private final int GET_GROUPON_MY_COUPON = 0;
	private ImageLoader mImageLoader;
	/**
	 * Deal id from the last handled reply. It stays 0 until a reply arrives, so tapping the name
	 * or the refund row earlier passes 0.
	 */
	private int gid;

	/**
	 * Handles the coupon-detail reply. If checkHttpResult returns 1, the page is filled; -1 stops
	 * the loading indicator; any other value shows the server's message. A reply that is not valid JSON is only logged.
	 */
	@Override
	public void getResult(Message msg) {
		JSONObject jsonObject;
		switch (msg.what) {
		case GET_GROUPON_MY_COUPON:
			try {
				jsonObject = new JSONObject(msg.getData().getString("str"));
				int m = CheckCallback.checkHttpResult(this, jsonObject);
				if (m == 1) {
					mLoadingView.setVisibility(View.GONE);
					jsonObject = jsonObject.optJSONObject("d");
					// A "gt" of 1 hides the header's right button, so the refund-reason screen
					// cannot be opened for that coupon.
					if (jsonObject.optInt("gt") == 1) {
						mHeader.setRightVisibility(false);
					}
					gid = jsonObject.optInt("gid");
					name.setText(jsonObject.optString("t"));
					grouponInfo.setText(jsonObject.optString("c"));
					instructions.setText(jsonObject.optString("d"));
					int pt = jsonObject.optInt("pt");
					int s = jsonObject.optInt("s");
					String pn = jsonObject.optString("pn");
					String sn = jsonObject.optString("sn");
					String v = jsonObject.optString("v");
					GrouponStatusUtil gsu = new GrouponStatusUtil(
							MyGrouponTicketsActivity.this);
					// qrText is given the qr text view and the header together with the status
					// fields; its return value replaces the raw "v" and becomes the encoded
					// content.
					v = gsu.qrText(qr, pt, s, pn, sn, v, mHeader);
					Common.println("vvvvvvvvvvvvvvvvvvvvvv:" + v);
					// Encodes the resulting string as a 210 by 210 QR bitmap.
					qrImg.setImageBitmap(new QRCode().create2DCode(v, 210, 210));
					JSONArray jsonArray = jsonObject.optJSONArray("l");
					// With an empty shop array the shop container keeps the visibility set in the
					// layout.
					if (jsonArray.length() > 0) {
						shop.setVisibility(View.VISIBLE);
						setTicketInfo(jsonArray);
					}
				} else if (m == -1) {
					mLoadingView.setShowLoading(false);
				} else {
					mLoadingView.setMessage(CheckCallback.getMessage(this,
							jsonObject));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_groupon_tickets);
		// Falls back to the field's current value, 0, when the intent carries no "cid".
		cid = getIntent().getIntExtra("cid", cid);
		getViews();
		setOnCallbackListener();
		getData();
		mImageLoader = DownImage.getInstance(MyGrouponTicketsActivity.this)
				.getImageLoader();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setRightText("申请退款");
		mHeader.setHeaderText("团购券");
		shop = (LinearLayout) findViewById(R.id.shop);
		qrImg = (ImageView) findViewById(R.id.qr_img);
		name = (TextView) findViewById(R.id.name);
		qr = (TextView) findViewById(R.id.qr);
		text = (TextView) findViewById(R.id.text);
		refund = (RelativeLayout) findViewById(R.id.refund);
		grouponInfo = (TextView) findViewById(R.id.groupon_info);
		instructions = (TextView) findViewById(R.id.instructions);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Tapping the failure state sends the same request again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void setOnCallbackListener() {
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		shop.setOnClickListener(this);
		name.setOnClickListener(this);
		refund.setOnClickListener(this);
	}

	private void setTicketInfo(final JSONArray jsonArray) {
		// The container is cleared first, so a reload after a refund result replaces the shop rows
		// instead of adding a second copy.
		shop.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.my_groupon_tickets_item, null);
			TextView shopName = (TextView) view.findViewById(R.id.shop_name);
			TextView shopType = (TextView) view.findViewById(R.id.shop_type);
			TextView shopFloor = (TextView) view.findViewById(R.id.shop_floor);
			NetworkImageView shopImg = (NetworkImageView) view
					.findViewById(R.id.shop_img);
			// The row's id is its index in the array, and the click listener below reads it back
			// to find the shop. Example: the third row gets id 2, so jsonArray.optJSONObject(2)
			// supplies the "sid" for the shop screen.
			view.setId(i);
			view.setTag(i);
			JSONObject model = jsonArray.optJSONObject(i);
			shopName.setText(model.optString("n"));
			shopType.setText(model.optString("sc"));
			shopFloor.setText(model.optString("f"));
			String imgURL = model.optString("p");
			// The tag carries the image URL to the photo viewer when the thumbnail is tapped.
			shopImg.setTag(imgURL);
			DownImage.getInstance(MyGrouponTicketsActivity.this)
					.batchDownloadImg(mImageLoader, shopImg, imgURL, 40, 40);
			shopImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DownImage.getInstance(MyGrouponTicketsActivity.this)
							.viewPhotos(v.getTag().toString());
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int i = v.getId();
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					Common.println("" + jsonObject);
					int sid = jsonObject.optInt("sid");
					Intent intent = new Intent(MyGrouponTicketsActivity.this,
							ShopDetailsActivity_v2.class);
					intent.putExtra("sid", sid);
					startActivity(intent);
				}
			});
			shop.addView(view);
		}
	}

	private void getData() {
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("cid", "" + cid));
		WebAPI.getInstance(MyGrouponTicketsActivity.this).postData(
				GET_GROUPON_MY_COUPON, this.handler,
				"https://api.coupon-service.example/groupon/GetMyCoupon", list);

	}

	public void onClick(View v) {
		// R.id.new_back closes the screen and R.id.new_share opens the refund-reason screen with
		// request code 1000. The name opens the deal details and the refund row opens the web
		// page, both keyed by gid.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			Intent intent = new Intent(MyGrouponTicketsActivity.this,
					MyRefundReasonActivity.class);
			intent.putExtra("cid", cid);
			startActivityForResult(intent, 1000);
		} else if (v.getId() == R.id.name) {
			Intent intent = new Intent(MyGrouponTicketsActivity.this,
					DetailsActivity_v2.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		} else if (v.getId() == R.id.refund) {
			Intent intent = new Intent();
			intent.setClass(this, GrouponWebViewActivity.class);
			intent.putExtra("gid", gid);
			this.startActivity(intent);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code. A 1000 is forwarded through
		// setResult so the caller can refresh as well, then this coupon is fetched again.
		if (resultCode == 1000) {
			setResult(1000);
			getData();
		}
	}
}
