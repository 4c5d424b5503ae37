/*
 * Opens a group-buy detail page in a WebView by appending the integer gid extra to the URL prefix.
 * A header fragment sits on top, and a loading dialog shows until a page finishes. Cancelling the
 * dialog closes the screen. A missing gid defaults to 0 and still loads the prefix plus 0.
 */
package com.garravio.brinotra.webview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.util.Common;

/**
 * 团购详情WebView：按 gid 打开团购的图文详情与退款说明页面
 */
public class GrouponWebViewActivity extends FragmentActivity {

	public static final String URL = "http://m.portal.example/groupon/info?gid=";

	private WebView webView;
	private LoadingDialog dialog;
	private HeaderFragment headerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_webview);
		int gid = getIntent().getIntExtra("gid", 0);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// headerFragment is always null at this point in a fresh onCreate, so a new header is
		// created and put in place each time.
		if (headerFragment == null) {
			headerFragment = HeaderFragment.newInstance("团购详情");
		}
		ft.replace(R.id.groupon_webview_title_v2, headerFragment, "header");
		ft.commit();

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);

		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "加载中请耐心等待...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				finish();
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.progressDialogClose();
				super.onPageFinished(view, url);
			}
		});
		String url = URL + gid;
		Common.println("url::::::::" + url);
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog in case the activity ends before any page has finished loading.
		dialog.progressDialogClose();
		super.onDestroy();
	}
}
