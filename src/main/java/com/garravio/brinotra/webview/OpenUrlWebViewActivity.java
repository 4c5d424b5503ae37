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

// 打开外部网页（extras title, url）
public class OpenUrlWebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private LoadingDialog dialog;

	private LinearLayout back;
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_url_web_view);

		back = (LinearLayout) findViewById(R.id.new_back);
		text = (TextView) findViewById(R.id.text);
		text.setText(getIntent().getStringExtra("title"));
		back.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);

		dialog = new LoadingDialog();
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

		String url = getIntent().getStringExtra("url");
		Common.println("url::::::::" + url);
		webView.loadUrl(url);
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
