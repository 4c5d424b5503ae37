/*
 * Shows the current mall's membership card description as HTML in a WebView with zoom turned off,
 * under a simple back header.
 */
package com.garravio.brinotra.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.entity.MallInfo;

// 会员卡说明
public class MallVipCardInstructionsWebViewActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView webView;

	private LinearLayout back;
	private TextView text;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_card_instructions);

		// 控件初始化
		back = (LinearLayout) findViewById(R.id.new_back);
		text = (TextView) findViewById(R.id.text);
		webView = (WebView) findViewById(R.id.webview);

		text.setText("会员卡说明");
		back.setOnClickListener(this);

		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);

		// 当前商场的会员卡说明 (商场信息 mcd, 可含html)
		MallInfo mallInfo = BrinotraApplication.getInstance().mallInfo;
		String info = mallInfo == null ? "" : mallInfo.getVipCardInfo();
		// A missing mall, an empty value or the literal text "null" all fall back to a fixed
		// message.
		if (TextUtils.isEmpty(info) || "null".equals(info)) {
			info = "暂无会员卡说明";
		}
		// Newlines become <br/>, so a plain-text description keeps its line breaks when shown as
		// HTML.
		webView.loadDataWithBaseURL(null, info.replace("\n", "<br/>"), "text/html", "utf-8", null);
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
