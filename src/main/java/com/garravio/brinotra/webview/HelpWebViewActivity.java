/*
 * Help page built on PushWebViewActivity, with its own layout, its own title and a URL that
 * carries the current mall id from Common.getMid.
 */
package com.garravio.brinotra.webview;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

// 帮助中心
public class HelpWebViewActivity extends PushWebViewActivity {

	@Override
	protected int layout() {
		return R.layout.help_webview;
	}

	@Override
	protected String title() {
		return "使用帮助";
	}

	@Override
	protected String url() {
		return "http://m.portal.example/help?mid=" + Common.getMid(this);
	}
}
