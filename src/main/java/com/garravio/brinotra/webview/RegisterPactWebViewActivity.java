/*
 * Shows the user service agreement, held as an HTML string resource, in a WebView under a header
 * whose right button is hidden and whose left click closes the screen.
 */
package com.garravio.brinotra.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

/**
 * 用户注册服务条款
 */
public class RegisterPactWebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_pact);

		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("用户服务协议");
		header.setRightVisibility(false);
		header.setLeftClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		// 条款内容在 res/values/user_strings.xml
		webView.loadDataWithBaseURL(null, getString(R.string.user_register_pact_html), "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		// Only a view with id new_back closes the screen, so the header's left view must carry
		// that id for the click passed through setLeftClickListener to do anything.
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is torn down before the activity's own onDestroy runs.
		webView.destroy();
		super.onDestroy();
	}
}
