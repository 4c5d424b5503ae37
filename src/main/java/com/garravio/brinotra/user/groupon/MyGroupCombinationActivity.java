/*
 * Shows one combination group-buy coupon, identified by the intent extra "cid" (0 if absent).
 * onCreate binds views, wires clicks and then calls getData, which posts cid to the coupon-details
 * endpoint; setData fills the text fields and builds one inflated row per ticket in "l". Clicking
 * a row opens that ticket's screen by its own cid. The name opens the deal by the gid saved from
 * the response. The refund branch asks for confirmation first, and when the refund screen returns
 * result code 1000 this activity passes 1000 to its caller and reloads.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.dialog.LoadingDialog.CallbackListener;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.GrouponStatusUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.GrouponWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupCombinationActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * The order matters: cid must be read and getView must run before getData, which uses cid and
	 * mLoadingView.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group_combination);
		mImageLoader = DownImage.getInstance(this).getImageLoader();
		cid = getIntent().getIntExtra("cid", 0);
		getView();
		setOnClickListener();
		getData();
	}

	private Header mHeader;
	private ImageLoader mImageLoader;
	private TextView name, tickets, details, valid;
	/**
	 * gid is set only in setData, so a name or refund click before the response arrives sends gid
	 * 0.
	 */
	private int cid, gid;
	private LinearLayout tickecs_lin;
	private RelativeLayout refund;
	private LoadingView mLoadingView;

	private void getView() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setRightText("申请退款");
		mHeader.setHeaderText("组合团");
		name = (TextView) findViewById(R.id.name);
		tickets = (TextView) findViewById(R.id.tickets);
		details = (TextView) findViewById(R.id.details);
		valid = (TextView) findViewById(R.id.valid);
		tickecs_lin = (LinearLayout) findViewById(R.id.tickets_lin);
		refund = (RelativeLayout) findViewById(R.id.refund);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry after a failed load simply repeats the whole request.
				getData();
			}
		});
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		name.setOnClickListener(this);
		refund.setOnClickListener(this);
	}

	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", cid + "");
		WebAPI.getInstance(this).requestPost("https://api.shop.example/Groupon/GroupCouponDetails",
				map, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						setData(response);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only stops the spinner, leaving the load-failed view for
						// the retry listener.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	private void setData(String str) {
		Common.println(str);
		try {
			// The loading view is hidden before parsing, so a JSONException leaves the screen with
			// whatever was bound earlier.
			mLoadingView.setVisibility(View.GONE);
			JSONObject jsonObject = new JSONObject(str);
			// A result of 1 means success; any other value shows the server's message in the
			// loading view.
			if (CheckCallback.checkHttpResult(this, jsonObject) == 1) {
				jsonObject = jsonObject.optJSONObject("d");
				name.setText(jsonObject.optString("t"));
				gid = jsonObject.optInt("gid");
				details.setText(jsonObject.optString("c"));
				valid.setText(jsonObject.optString("d"));
				JSONArray jsonArray = jsonObject.optJSONArray("l");
				// The count and the rows both come from "l"; for example, three entries give the
				// label 团购券(3)张 and three rows.
				tickets.setText("团购券(" + jsonArray.length() + ")张");
				setTickecsList(jsonArray);
			} else {
				mLoadingView.setMessage(CheckCallback.getMessage(this,
						jsonObject));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setTickecsList(JSONArray jsonArray) {
		// Cleared first, because getData runs again after a refund and would otherwise duplicate
		// every ticket row.
		tickecs_lin.removeAllViews();
		JSONObject jsonObject;
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = jsonArray.optJSONObject(i);
			View view = LayoutInflater.from(this).inflate(
					R.layout.my_group_combination_item, null);
			// The whole ticket object goes on the row tag so the row's click listener can read its
			// cid without capturing loop state.
			view.setTag(jsonObject);
			NetworkImageView img = (NetworkImageView) view
					.findViewById(R.id.img);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView status = (TextView) view.findViewById(R.id.status);
			TextView time = (TextView) view.findViewById(R.id.time);
			name.setText(jsonObject.optString("n"));
			int pt = jsonObject.optInt("pt");
			int s = jsonObject.optInt("s");
			String pn = jsonObject.optString("pn");
			String sn = jsonObject.optString("sn");

			String et = jsonObject.optString("et");
			String ut = jsonObject.optString("ut");
			GrouponStatusUtil gsu = new GrouponStatusUtil(this);
			gsu.setTextInfo(status, pt, s, pn, sn);
			time.setText("有效期至:" + Common.formatDateTime(et, "yyyy/MM/dd"));
			// Only pt == 0 tickets get extra styling: green text when s is 1, and the use date
			// instead of the expiry date when s is 2. Any other pt hides the header's right button
			// for the whole screen, and nothing shows it again on reload.
			if (pt == 0) {
				if (s == 1) {
					status.setTextColor(getResources().getColor(
							R.color.green_text));
				} else if (s == 2) {
					time.setText("使用日期:" + Common.formatDateTime(ut, "yyyy/MM/dd"));
				}
			} else {
				mHeader.setRightVisibility(false);
			}
			String imgURL = jsonObject.optString("p");
			// The URL is kept on the image view so the click handler can pass it to viewPhotos;
			// the download is sized 40 by 40.
			img.setTag(imgURL);
			DownImage.getInstance(this).batchDownloadImg(mImageLoader, img,
					imgURL, 40, 40);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DownImage.getInstance(MyGroupCombinationActivity.this)
							.viewPhotos(v.getTag());
				}
			});
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject jo = (JSONObject) v.getTag();
					Intent intent = new Intent(MyGroupCombinationActivity.this,
							MyGrouponTicketsActivity.class);
					intent.putExtra("cid", jo.optInt("cid"));
					startActivity(intent);
				}
			});
			tickecs_lin.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			// This branch opens the refund flow only after the user accepts that a combination
			// deal is refunded as a whole set, not ticket by ticket.
			new LoadingDialog().alertDialogCallback(this, "提示",
					"组合团购只接受整套券退款，不可单张退款", "继续", "不退了",
					new CallbackListener() {

						@Override
						public void callback(int type) {
							// Type 1 is the "继续" (continue) choice; any other value leaves the
							// screen unchanged.
							if (type == 1) {
								Intent intent = new Intent(
										MyGroupCombinationActivity.this,
										MyRefundReasonActivity.class);
								intent.putExtra("cid", cid);
								startActivityForResult(intent, 1000);
							}

						}
					});
		} else if (v.getId() == R.id.name) {
			Intent intent = new Intent(this, DetailsActivity_v2.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		} else if(v.getId() == R.id.refund){
			Intent intent = new Intent();
			intent.setClass(this, GrouponWebViewActivity.class);
	        intent.putExtra("gid", gid);
	        startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not request code 1000, so any started screen returning
		// 1000 triggers a reload.
		if (resultCode == 1000) {
			setResult(1000);
			getData();
		}
	}
}
