/*
 * Shows the mall's daily-pick page in a WebView and turns the page's "dailyPick" JavaScript calls
 * into native navigation. onCreate enables JavaScript and registers the bridge, then shows a
 * loading dialog that the first onPageFinished closes. After that it loads the list URL built from
 * the mall id, with type=1, and wires the back button. The page can close the screen through
 * NotificationQuit, or open a details screen for an item through gotoActivity.
 */
package com.garravio.brinotra.webview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.util.Common;

// 每日精选
public class MallFeaturedAcitvity extends BaseActivity implements
		View.OnClickListener {

	private WebView webView;
	private LoadingDialog dialog;

	private LinearLayout back;
	private TextView text;

	@SuppressLint("JavascriptInterface")
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_featured_push);

		// 页面创建；
		webView = (WebView) findViewById(R.id.push_webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		// Lets page scripts open windows without a user gesture. Combined with
		// shouldOverrideUrlLoading, navigations stay in this WebView.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.addJavascriptInterface(new NotificationJavaScriptInterface(),
				"dailyPick");

		dialog = new LoadingDialog();
		// Cancelling the loading dialog finishes the activity, so the user can leave before the
		// page has loaded.
		dialog.progressDialogShow(this,
				"加载中请耐心等待...",
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});

		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Consuming the long press suppresses the WebView's default long-press behaviour
				// on this page.
				return true;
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

		// The mall id is appended, so each mall gets its own list, for example mid=12 gives
		// ...list?type=1&mid=12.
		String url = "http://m.portal.example/selected/list?type=1&mid="
				+ Common.getMid(this);
		Common.println("url::::::::" + url);
		webView.loadUrl(url);

		// 控件初始化
		back = (LinearLayout) findViewById(R.id.new_back);
		text = (TextView) findViewById(R.id.text);

		text.setText("每日精选");

		back.setOnClickListener(this);

	}

	/**
	 * WebView js 回调方法
	 */
	class NotificationJavaScriptInterface {

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void NotificationQuit() {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void gotoActivity(final String type, final String id) {
			Common.println("gotoActivity:type:" + type + ":id:" + id);
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// An empty or missing type or id closes the screen instead of navigating
					// anywhere.
					if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
						finish();
					} else {
						// Type 1 (activity) and type 2 (offer) pass the id as "pid", while types 3
						// and 4 both open DetailsActivity_v2 with "gid". Type 5 and unknown types
						// do nothing. In every branch the id must be numeric, or Integer.parseInt
						// throws NumberFormatException.
						if (type.equals("1")) {// 活动
							Intent intent = new Intent(
									MallFeaturedAcitvity.this,
									ActivitiesDetailsActivityV3.class);
							intent.putExtra("pid", Integer.parseInt(id));
							startActivity(intent);

						} else if (type.equals("2")) {// 优惠
							Intent intent = new Intent(
									MallFeaturedAcitvity.this,
									PreferentialDetailsActivityV2.class);
							intent.putExtra("pid", Integer.parseInt(id));
							startActivity(intent);
						} else if (type.equals("3")) {
							Intent intent = new Intent(
									MallFeaturedAcitvity.this,
									DetailsActivity_v2.class);
							intent.putExtra("gid", Integer.parseInt(id));
							startActivity(intent);
						} else if (type.equals("4")) {
							Intent intent = new Intent(
									MallFeaturedAcitvity.this,
									DetailsActivity_v2.class);
							intent.putExtra("gid", Integer.parseInt(id));
							startActivity(intent);
						} else if (type.equals("5")) {
						}
					}
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back: // 返回
			finish();
			break;

		}

	}

}
