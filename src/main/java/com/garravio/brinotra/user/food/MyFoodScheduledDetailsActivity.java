/*
 * Shows one seat booking, identified by the "bid" intent extra, and lets the user cancel it, book
 * again, or open the shop. onCreate binds the views and listeners, then getData posts the booking
 * id to the BookDetails endpoint and fills the views from the response's "d" object. getData also
 * stores the shop id in sid and the shop name as the tag of the rebook view. The shop-name and
 * rebook taps in onClick do nothing until that state has loaded. A successful cancel returns the
 * booking id with result code SCHEDULED_DETAILS and closes the screen.
 */
package com.garravio.brinotra.user.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.food.FoodScheduledActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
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

public class MyFoodScheduledDetailsActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Result code passed to setResult after a successful cancel; the list screen's
	 * onActivityResult matches on it to drop the cancelled row.
	 */
	public static final int SCHEDULED_DETAILS = 900;

	/**
	 * Both start at -1, meaning not known: bid comes from the launching intent and sid from the
	 * details response, and onClick checks sid against -1.
	 */
	private int bid = -1, sid = -1;
	private LoadingDialog dialog;

	private Header mHeader;

	private TextView shopName, name, sit, time, qr, status;

	private ImageView qrImg;

	private LoadingView mLoadingView;

	private TextView scheduled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_food_scheduled_details);
		// A missing extra leaves bid at -1, which is then posted to the server as the string "-1".
		this.bid = getIntent().getIntExtra("bid", -1);

		getViews();
		setOnClickListener();
		getData();

	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("我的订座单");
		mHeader.setRightText("取消座单");

		shopName = (TextView) findViewById(R.id.shop_name);

		name = (TextView) findViewById(R.id.name);

		sit = (TextView) findViewById(R.id.sit);

		time = (TextView) findViewById(R.id.time);

		qr = (TextView) findViewById(R.id.qr);

		status = (TextView) findViewById(R.id.status);

		qrImg = (ImageView) findViewById(R.id.qr_img);

		scheduled = (TextView) findViewById(R.id.scheduled);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();

			}
		});
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		scheduled.setOnClickListener(this);
		shopName.setOnClickListener(this);
	}

	/**
	 * Posts the booking id to CancelBook behind a cancelable progress dialog; only a check result
	 * of 1 counts as success.
	 */
	private void cancel() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("bid", bid + "");

		dialog = new LoadingDialog();
		// Tapping to dismiss the dialog also asks WebAPI to cancel requests tagged with the same
		// CancelBook URL string.
		dialog.progressDialogShowIsCancelable(this, "处理中", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.progressDialogDismiss();
				WebAPI.getInstance(MyFoodScheduledDetailsActivity.this)
						.cancelAllByTag("https://api.dining.example/V2/Food/CancelBook");
			}
		});

		WebAPI.getInstance(this).requestPost("https://api.dining.example/V2/Food/CancelBook", map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dialog.progressDialogDismiss();
						Common.println("response:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);

							int result = CheckCallback.checkHttpResult(
									MyFoodScheduledDetailsActivity.this,
									jsonObject);
							if (result == 1) {
								Intent intent = new Intent();
								intent.putExtra("bid", bid);
								// The bid extra tells the caller which row to remove, and finish
								// hands control back to it.
								setResult(SCHEDULED_DETAILS, intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley leaves networkResponse null for failures with no HTTP reply, such
						// as timeouts, so the status code is logged only when one exists.
						if (error.networkResponse != null)
							Common.println("statusCode:"
									+ error.networkResponse.statusCode);
						dialog.progressDialogDismiss();

					}
				});
	}

	/**
	 * Fetches the booking details; JSON parse failures are only printed, leaving the views as laid
	 * out.
	 */
	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("bid", bid + "");

		WebAPI.getInstance(this).requestPost("https://api.dining.example/V2/Food/BookDetails",
				map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The loading view is hidden on any HTTP response, even when the check
						// result is not 1.
						mLoadingView.setVisibility(View.GONE);
						Common.println("response:" + response);

						try {
							JSONObject jsonObject = new JSONObject(response);

							int result = CheckCallback.checkHttpResult(
									MyFoodScheduledDetailsActivity.this,
									jsonObject);

							if (result == 1) {

								// The fields below are read with opt calls, so an absent key gives
								// an empty string or 0 instead of throwing.
								jsonObject = jsonObject.optJSONObject("d");

								// Example: sn "Shop A" and mn "Branch 2" give "Shop A(Branch 2)".
								shopName.setText(jsonObject.optString("sn")
										+ "("
										+ jsonObject.optString("mn")
										+ ")");

								// The rebook tap reads this tag; it is set before the status
								// branch, although the rebook view is only made visible when st is
								// -2.
								scheduled.setTag(jsonObject.optString("sn"));

								sid = jsonObject.optInt("sid");

								name.setText(jsonObject.optString("n") + "("
										+ jsonObject.optString("b") + ")");

								// Example: sitn "T5" and pc "4" give "T5 / 4位".
								sit.setText(jsonObject.optString("sitn") + " / "
										+ jsonObject.optString("pc") + "位");

								time.setText("预约用餐时间:"
										+ Common.formatDateTime(
												jsonObject.optString("ot"),
												"yyyy/MM/dd HH:mm"));

								// st picks the layout: 0 means waiting for the shop to confirm,
								// with no QR; 1 shows QR text and an image built from "v"; -2
								// shows the fully-booked message and reveals the rebook view. Any
								// other value leaves the views unchanged.
								int st = jsonObject.optInt("st");
								if (st == 0) {
									status.setText("商家确认中，请耐心等待...");
									qr.setVisibility(View.GONE);
									qrImg.setImageResource(R.drawable.ic_cups);
								} else if (st == 1) {
									qr.setVisibility(View.VISIBLE);
									status.setText("预订成功，到店时请向服务员出示此页面");
									qr.setText(Common.resolveString(4,
											jsonObject.optString("v")));
									qrImg.setImageBitmap(new QRCode()
											.create2DCode(
													jsonObject.optString("v"),
													400, 300));

								} else if (st == -2) {
									status.setText("预订失败，该时段的座位已全部订满");
									qr.setVisibility(View.GONE);
									qrImg.setImageResource(R.drawable.ic_loading_clickimg);
									scheduled.setVisibility(View.VISIBLE);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null)
							Common.println("statusCode:"
									+ error.networkResponse.statusCode);
						// Unlike the success path, this does not set the loading view to GONE; the
						// load-fail listener set in getViews calls getData again.
						mLoadingView.setShowLoading(false);
					}
				});

	}

	@Override
	public void onClick(View view) {
		// Header taps and the two views registered in setOnClickListener all arrive here and are
		// told apart by view id.
		if (view.getId() == R.id.new_back) {// 返回
			finish();
		} else if (view.getId() == R.id.new_share) {// 取消座单
			cancel();
		}

		else if (view.getId() == R.id.scheduled) {// 重新预订
			// Needs both the shop-name tag and sid from a loaded response; until then the tap is
			// ignored.
			if (view.getTag() != null && sid != -1) {
				Intent intent = new Intent(this, FoodScheduledActivity.class);
				intent.putExtra("sid", sid);
				intent.putExtra("shopName", view.getTag().toString());
				startActivity(intent);
			}
		}

		else if (view.getId() == R.id.shop_name) {// 商家名称
			if (sid != -1) {
				Intent intent = new Intent(this, ShopDetailsActivity_v2.class);
				intent.putExtra("sid", sid);
				startActivity(intent);
			}
		}
	}
}
