/*
 * Shows one notification. onCreate reads the int extra nid, which is 0 when absent, and getDetails
 * posts it while the spinner shows. The Handler routes the reply string to setDetails, which fills
 * the title, formatted time, content and an optional picture, then hides the loading view. The
 * picture URL is stored as the image view's tag so a click can open it in the photo viewer. The
 * loading view's retry click repeats getDetails.
 */
package com.garravio.brinotra.mall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.util.WebAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知详情：d{n 标题, ct 时间, c 内容, p 图片}
 */
public class MallNotificationDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code echoed back as msg.what; the handler ignores every other code.
	 */
	private final int GET_DETAILS = 1;
	private int nid;
	private LoadingView mLoadingView;
	private TextView txtTitle, txtTime, txtContent;
	private ImageView imgPhoto;

	/**
	 * Created while the activity is built on the main thread, so setDetails can update views
	 * directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_DETAILS) {
				setDetails(msg.getData().getString("str"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_notificationdetails);
		nid = getIntent().getIntExtra("nid", 0);
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.new_back);
		btnBack.setOnClickListener(this);
		((TextView) findViewById(R.id.text)).setText("通知详情");
		txtTitle = (TextView) findViewById(R.id.mall_notifucationdetails_title);
		txtTime = (TextView) findViewById(R.id.mall_notifucationdetails_time);
		txtContent = (TextView) findViewById(R.id.mall_notifucationdetails_content);
		imgPhoto = (ImageView) findViewById(R.id.mall_notifucationdetails_photo);
		imgPhoto.setOnClickListener(this);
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
		list.add(new BasicNameValuePair("nid", String.valueOf(nid)));
		WebAPI.getInstance(this).postData(GET_DETAILS, mHandler, Constant.GET_NOTIFICATIONDETAILS, list);
	}

	private void setDetails(String str) {
		try {
			JSONObject obj = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(this, obj);
			if (m == 1) {
				// getJSONObject throws when d is missing, which lands in the catch and stops the
				// spinner.
				JSONObject d = obj.getJSONObject("d");
				txtTitle.setText(d.optString("n"));
				txtTime.setText(Common.formatDateTime(d.optString("ct"), "yyyy-MM-dd HH:mm"));
				txtContent.setText(d.optString("c"));
				String p = d.optString("p");
				// The text "null" is rejected too, because optString turns a JSON null into that
				// string.
				if (!TextUtils.isEmpty(p) && !"null".equals(p)) {
					imgPhoto.setTag(p);
					imgPhoto.setVisibility(View.VISIBLE);
					int w = Common.getWidth(this);
					// Requested at screen width by half that height, e.g. a 1080 px wide screen
					// asks for 1080x540.
					DownImage.getInstance(this).singleDownloadImg(imgPhoto, p, w, w / 2);
				} else {
					imgPhoto.setVisibility(View.GONE);
				}
				mLoadingView.setVisibility(View.GONE);
			} else if (m == -1) {
				mLoadingView.setShowLoading(false);
			} else {
				// Any status other than 1 or -1 shows the server's message text in the loading
				// view.
				mLoadingView.setMessage(CheckCallback.getMessage(this, obj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mLoadingView.setShowLoading(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.mall_notifucationdetails_photo) {
			// Opens the URL that setDetails stored as this view's tag.
			DownImage.getInstance(this).viewPhotos(v.getTag());
		}
	}
}
