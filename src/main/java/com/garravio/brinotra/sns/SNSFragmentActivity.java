/*
 * The same share wrapper as SNSActivity but built on HandlerFragmentActivity. It owns one SNSUtil
 * initialised in onCreate, forwards share calls and activity results to it, and repeats SNSUtil's
 * platform ids for shareSNS's tag argument.
 */
package com.garravio.brinotra.sns;

import android.content.Intent;
import android.os.Bundle;

import com.garravio.brinotra.handler.HandlerFragmentActivity;

/**
 * 可分享的界面：通过 SNSUtil 分享到各平台
 */
public class SNSFragmentActivity extends HandlerFragmentActivity {

	/**
	 * Non-final statics, copied from SNSUtil when this class is initialised.
	 */
	public static int SINA = SNSUtil.SINA;
	public static int TENCENT = SNSUtil.TENCENT;
	public static int WEIXIN_CIRCLE = SNSUtil.WEIXIN_CIRCLE;
	public static int EMAIL = SNSUtil.EMAIL;
	public static int SMS = SNSUtil.SMS;

	private SNSUtil snsUtil = new SNSUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// share, shareSNS and onActivityResult rely on this instance, initialised here with the
		// activity.
		snsUtil.init(this);
	}

	/**
	 * 弹出分享平台选择框
	 */
	public void share(String shareStr, String weixinStr, String weixinUrl) {
		snsUtil.shareDialog(shareStr, weixinStr, weixinUrl, null);
	}

	/**
	 * 直接分享到指定平台
	 */
	public void shareSNS(int tag, String shareStr, String weixinStr, String weixinUrl) {
		snsUtil.shareSNS(tag, shareStr, weixinStr, weixinUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 新浪/腾讯微博 SSO 授权回调
		snsUtil.activityResult(requestCode, resultCode, data);
	}
}
