/*
 * Movie page that reuses PushWebViewActivity with its own layout and title, and keeps the parent's
 * url() behaviour.
 */
package com.garravio.brinotra.webview;

import com.garravio.brinotra.R;

// 更多电影列表网页（extra url）
public class MovieWebViewActivity extends PushWebViewActivity {

	@Override
	protected int layout() {
		return R.layout.movie_webview;
	}

	@Override
	protected String title() {
		return "电影";
	}
}
