/*
 * Runs a mall game page in a WebView and reacts when the game ends. onCreate reads the game URL
 * and the gid from the intent, enables JavaScript and registers the "game" bridge. It then POSTs
 * the user token, type=1, the mall id, the gid and the mall check value to that URL. A loading
 * dialog stays up until the first page finishes loading. From the page, gameOver opens the prize
 * details screen and gameQuit closes the screen.
 */
package com.garravio.brinotra.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.game.MallGamePrizeDetailsActivity;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.Common;

import org.apache.http.util.EncodingUtils;

/**
 * 商场游戏webview
 *
 */
public class MallGameWebViewActivity extends BaseActivity {

	private WebView webView;
	private LoadingDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_game_webview);

		String url = getIntent().getStringExtra("url");
		// Read as a string and copied as-is into the POST body; if the extra is absent, string
		// concatenation writes the text "null" there.
		String gid = getIntent().getStringExtra("gid");

		webView = (WebView) findViewById(R.id.game_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.addJavascriptInterface(new GameJavaScriptInterface(), "game");
		dialog = new LoadingDialog();
		// Cancelling the dialog finishes the activity, so backing out during the load leaves the
		// game.
		dialog.progressDialogShow(this,
				"加载中请耐心等待...",
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						MallGameWebViewActivity.this.finish();
					}
				});

		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Consuming the long press keeps the WebView's default long-press handling from
				// running during play.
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

		// The parameters are sent in the request body through postUrl, not in the query string.
		// Example: token=abc&type=1&mid=12&gid=3&at=....
		String postData = "token="
				+ new LocalData(this).getUserToken() + "&type="
				+ String.valueOf(1)
				+ "&mid=" + Common.getMid(this) + "&gid=" + gid + "&at="
				+ Common.checkMall(this);
		webView.postUrl(url,
				EncodingUtils.getBytes(postData, "BASE64"));

		// 不输出含用户token的postData
		System.out.println("url:" + url + ":gid:" + gid);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy, so it is released while the activity is
		// still being torn down.
		webView.destroy();
		super.onDestroy();
	}

	/**
	 * js回调
	 */

	@SuppressWarnings("unused")
	class GameJavaScriptInterface {

		@JavascriptInterface
		public void gameOver(final String str) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(MallGameWebViewActivity.this,
							MallGamePrizeDetailsActivity.class);
					intent.putExtra("aid", Integer.parseInt(str));
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void gameQuit() {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					MallGameWebViewActivity.this.finish();
				}
			});
		}

	}

}
