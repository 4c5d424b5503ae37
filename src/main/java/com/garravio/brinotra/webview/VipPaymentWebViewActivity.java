/*
 * Signs the user in to a cinema membership through a web page. onCreate posts a form with the app
 * user's token, the cinema id, sid, mid and at value to the login address. JavaScript on that page
 * then calls back through the object registered as "movie". A successful callback is moved to the
 * main thread, stored in LocalData, and ends the activity with a result code. Any other exit
 * leaves the result unset.
 */
package com.garravio.brinotra.webview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.Common;

import org.apache.http.util.EncodingUtils;

/**
 * 影城会员登录webview
 * 登录成功后页面回调 movie.loginSuccess(token, expires, cardName)，保存电影会员token、有效期和卡名，返回 100
 */
public class VipPaymentWebViewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Result code set only after a successful login. Leaving through the back bar or the cancelled
	 * dialog gives the caller RESULT_CANCELED.
	 */
	public static final int LOGIN_SUCCESS = 100;

	private WebView webView;
	private LoadingDialog dialog;
	private LinearLayout back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_vip_payment_webview);

		// Both ids default to 0 when the starter omits them, and are then posted as 0.
		int cinemaId = getIntent().getIntExtra("cinema_id", 0);
		int sid = getIntent().getIntExtra("sid", 0);

		back = (LinearLayout) findViewById(R.id.new_back);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.text)).setText("影城会员");

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		// JavaScript has to be on for the page to reach the "movie" object. On the Java side, only
		// its public methods marked @JavascriptInterface can be called from the page.
		webView.addJavascriptInterface(new MovieJavaScriptInterface(), "movie");
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "加载中请耐心等待...",
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						VipPaymentWebViewActivity.this.finish();
					}
				});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.progressDialogClose();
				super.onPageFinished(view, url);
			}
		});

		String url = "https://api.cinema-service.example/Movie/CinemaCardLogin";
		// The form body carries the logged-in user's token so the login page can tie the
		// membership to that user. cid and sid come from the intent extras.
		String postData = "token=" + new LocalData(this).getUserToken()
				+ "&cid=" + cinemaId + "&sid=" + sid
				+ "&mid=" + Common.getMid(this) + "&at=" + Common.checkMall(this);
		webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));

		// 不输出含用户token的postData
		Common.println("url:" + url + ":cinema_id:" + cinemaId + ":sid:" + sid);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}

	/**
	 * 保存影城会员登录信息
	 */
	private void saveLogin(String token, String expires, String cardName) {
		// Runs on the main thread, posted by loginSuccess, because setResult and finish act on the
		// activity. The three values are stored as the page passed them, so expires and cardName
		// may be empty.
		LocalData localData = new LocalData(this);
		localData.setMovieToken(token);
		localData.setMovieExpires(expires);
		localData.setMovieCardName(cardName);
		setResult(LOGIN_SUCCESS);
		finish();
	}

	/**
	 * js回调
	 */
	@SuppressWarnings("unused")
	class MovieJavaScriptInterface {

		@JavascriptInterface
		public void loginSuccess(final String token, final String expires, final String cardName) {
			// The WebView calls interface methods on a background thread, so the work is posted to
			// the main looper. A null or empty token is ignored and the page stays open.
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(token)) {
						saveLogin(token, expires, cardName);
					}
				}
			});
		}
	}
}
