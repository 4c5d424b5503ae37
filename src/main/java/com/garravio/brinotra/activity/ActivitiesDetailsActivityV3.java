/*
 * Loads one promotion by the pid extra and fills in the shop, date range, text and image. onCreate
 * looks up the views and calls getDetails, which shows the loading view and posts pid through
 * WebAPI with the activity's handler. The reply comes back through getResult under GET_DETAILS and
 * setDetails parses it. The loading view's fail click calls getDetails again, and tapping the
 * image passes its stored URL tag to DownImage.viewPhotos.
 */
package com.garravio.brinotra.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 惊喜平台 活动详情：extra pid 为活动id
 * d{n 标题, sn 商户, mn 商场, st/et 活动时间, c 内容, d 说明, p 图片}
 */
public class ActivitiesDetailsActivityV3 extends HandlerActivity implements View.OnClickListener {
	/**
	 * This is the message what used for the detail request; getResult ignores any other what.
	 */
	private final int GET_DETAILS = 1;
	private int pid;
	private LoadingView mLoadingView;
	private TextView txtTitle, txtName, txtShopName, txtTime, txtInfo;
	private ImageView img;

	@Override
	public void getResult(Message msg) {
		if (msg.what == GET_DETAILS) {
			// The raw reply string is stored under the key str in the message data.
			setDetails(msg.getData().getString("str"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_details_v3);
		// Defaults to 0 when the extra is absent, and the request is still sent with pid 0.
		pid = getIntent().getIntExtra("pid", 0);
		findViewById(R.id.new_back).setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.text);
		txtTitle.setText("活动详情");
		txtName = (TextView) findViewById(R.id.name);
		txtShopName = (TextView) findViewById(R.id.shop_name);
		txtTime = (TextView) findViewById(R.id.time);
		txtInfo = (TextView) findViewById(R.id.info);
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDetails();
			}
		});
		getDetails();
	}

	private void getDetails() {
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("pid", String.valueOf(pid)));
		WebAPI.getInstance(this).postData(GET_DETAILS, handler, Constant.DISCOUNT_DETAILS, list);
	}

	private void setDetails(String str) {
		try {
			JSONObject obj = new JSONObject(str);
			// 1 fills the page, -1 only stops the loading state, and any other value shows the
			// server's message in the loading view.
			int m = CheckCallback.checkHttpResult(this, obj);
			if (m == 1) {
				JSONObject d = obj.getJSONObject("d");
				txtName.setText(d.optString("n"));
				String shop = d.optString("sn");
				if (!TextUtils.isEmpty(d.optString("mn"))) {
					// The mall name is appended in brackets: sn A with mn B gives A(B), an empty
					// sn gives B, and an empty mn leaves A.
					shop = TextUtils.isEmpty(shop) ? d.optString("mn") : shop + "(" + d.optString("mn") + ")";
				}
				txtShopName.setText(shop);
				txtTime.setText(Common.formatDate(d.optString("st"), "yyyy/MM/dd") + "~"
						+ Common.formatDate(d.optString("et"), "yyyy/MM/dd"));
				String info = d.optString("c");
				if (!TextUtils.isEmpty(d.optString("d"))) {
					// Content and notes are joined by a blank line; if only one is present it is
					// shown alone.
					info = TextUtils.isEmpty(info) ? d.optString("d") : info + "\n\n" + d.optString("d");
				}
				txtInfo.setText(info);
				String p = d.optString("p");
				if (!TextUtils.isEmpty(p)) {
					// onClick later passes this tag to viewPhotos.
					img.setTag(p);
					int w = Common.getWidth(this);
					// The image is requested at the screen-width value and half that height, e.g.
					// 720 gives 720x360.
					DownImage.getInstance(this).singleDownloadImg(img, p, w, w / 2);
				} else {
					// With no image, the view is hidden, so it cannot be tapped with no tag set.
					img.setVisibility(View.GONE);
				}
				mLoadingView.setVisibility(View.GONE);
			} else if (m == -1) {
				mLoadingView.setShowLoading(false);
			} else {
				mLoadingView.setMessage(CheckCallback.getMessage(this, obj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not valid JSON, or that has m == 1 but no d object, ends here and is
			// handled like m == -1.
			mLoadingView.setShowLoading(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.img) {
			DownImage.getInstance(this).viewPhotos(v.getTag());
		}
	}
}
