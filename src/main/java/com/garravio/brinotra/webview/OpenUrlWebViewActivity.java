/*
 * Reuses the push web page with its own layout and a title from the "title" extra, while the page
 * address still comes from the "url" extra.
 */
package com.garravio.brinotra.webview;

import com.garravio.brinotra.R;

// 打开外部网页（extras title, url）
public class OpenUrlWebViewActivity extends PushWebViewActivity {

	@Override
	protected int layout() {
		return R.layout.open_url_web_view;
	}

	@Override
	protected String title() {
		return getIntent().getStringExtra("title");
	}
}
