/*
 * Shows the check-in page in a WebView by posting the user token, the mall id and the app type as
 * form data. The page address comes from the "url" extra when present, and otherwise from the mall
 * configuration fetched through MainUtil; both paths meet in showHtml. A loading dialog is shown
 * before either path starts and is closed when a page finishes or when the screen gives up.
 * Cancelling the dialog finishes the activity.
 */
package com.garravio.brinotra.webview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.entity.MallConfig;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.MainUtil;
import com.garravio.brinotra.widget.header.Header;

import org.apache.http.util.EncodingUtils;

/**
 * 签到webview
 * 可带 "url"，未带时从商场配置 (checkinViewUrl) 取签到页面地址
 */
public class MySignWebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private Header header;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sign_webview);

		header = (Header) findViewById(R.id.header);
		header.setHeaderText("签到");
		header.setRightVisibility(false);
		header.setLeftClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps link navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.progressDialogClose();
				super.onPageFinished(view, url);
			}
		});

		// The dialog is created after the WebView client is set, but onPageFinished can only fire
		// once showHtml posts, which happens later.
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "加载中请耐心等待...", new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				MySignWebViewActivity.this.finish();
			}
		});

		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			showHtml(url);
		} else {
			// 未带地址：取商场配置里的签到页面
			new MainUtil(this).getMallConfig(new MainUtil.IMallConfig() {

				@Override
				public MallConfig config(MallConfig mallConfig) {
					// An empty check-in URL in the configuration ends in showHtml's no-page
					// message.
					showHtml(mallConfig.getCheckinUrl());
					return null;
				}

				@Override
				public MallConfig requestError() {
					dialog.progressDialogClose();
					Toast.makeText(MySignWebViewActivity.this, "获取签到页面失败", Toast.LENGTH_SHORT).show();
					finish();
					return null;
				}
			});
		}
	}

	private void showHtml(String url) {
		// Closes the dialog before finishing, so it is not left open over the closing activity.
		if (TextUtils.isEmpty(url)) {
			dialog.progressDialogClose();
			Toast.makeText(this, "暂无签到页面", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String postData = "token=" + new LocalData(this).getUserToken()
				+ "&type=1"
				+ "&mid=" + Common.getMid(this)
				+ "&at=" + Common.checkMall(this);
		Common.println("sign url:" + url);
		webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView before the activity is torn down.
		webView.destroy();
		super.onDestroy();
	}
}
