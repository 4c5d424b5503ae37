/*
 * Opens a product's refund-dispute rules page in a WebView, with the address built from the fixed
 * prefix plus the pid extra. A loading dialog stays up until the page finishes. Links stay inside
 * the WebView, while the header's back closes the screen at once. onDestroy closes the dialog in
 * case the activity ends before the page does.
 */
package com.garravio.brinotra.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.header.Header;

/**
 * 售券WebView：按 pid 打开商品的退款纠纷说明页面
 */
public class SaleWebViewActivity extends Activity implements View.OnClickListener {

	public static final String URL = "http://m.portal.example/product/rules?pid=";

	private WebView webView;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_webview);
		// A missing pid extra gives 0, so the address then ends in pid=0.
		int pid = getIntent().getIntExtra("pid", 0);

		Header mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("退款纠纷");
		mHeader.setLeftClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);

		dialog = new LoadingDialog();
		// Cancelling the loading dialog ends the screen.
		dialog.progressDialogShow(this, "加载中请耐心等待...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				finish();
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.progressDialogClose();
				super.onPageFinished(view, url);
			}
		});
		String url = URL + pid;
		Common.println("url::::::::" + url);
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		dialog.progressDialogClose();
		super.onDestroy();
	}
}
