/*
 * Shows a web page in a WebView under a title bar, with a loading dialog until the page finishes.
 * onCreate takes the layout, title and address from layout(), title() and url(), which subclasses
 * override. Whatever layout is returned must hold views with ids new_back, text and webview. The
 * back bar steps back through the page history before it closes the screen.
 */
package com.garravio.brinotra.webview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;

// 推送消息网页（extra url）；电影、帮助、外部网页同此，只换布局、标题和地址
public class PushWebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private LoadingDialog dialog;

	private LinearLayout back;
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());

		back = (LinearLayout) findViewById(R.id.new_back);
		text = (TextView) findViewById(R.id.text);
		text.setText(title());
		back.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);

		dialog = new LoadingDialog();
		// Cancelling the loading dialog finishes the activity instead of leaving the user on a
		// page that is still loading.
		dialog.progressDialogShow(this, "加载中请耐心等待...",
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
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

		String url = url();
		Common.println("url::::::::" + url);
		webView.loadUrl(url);
	}

	/**
	 * These are hooks for subclasses. The defaults give the push layout, a fixed title and the
	 * "url" extra, which is null if the starter did not set it.
	 */
	protected int layout() {
		return R.layout.push_web_view;
	}

	protected String title() {
		return "消息详情";
	}

	protected String url() {
		return getIntent().getStringExtra("url");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			// 网页可后退时先后退
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}
}
