/*
 * Stand-in for the Umeng social share SDK (the config object of com.umeng.socialize.controller.UMSocialService.getConfig(); no registry
 * serves it): the SSO handlers by request code and the QQ / WeChat platforms added with their target URLs.
 */
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
	private final Map<SHARE_MEDIA, String> targetUrls = new HashMap<SHARE_MEDIA, String>();
	private UMWXHandler wxCircleHandler;

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	/** The SSO handler for an activity request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public void supportQQPlatform(Activity activity, String targetUrl) {
		targetUrls.put(SHARE_MEDIA.QQ, targetUrl);
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String targetUrl) {
		targetUrls.put(SHARE_MEDIA.WEIXIN, targetUrl);
		return new UMWXHandler(appId, false);
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String targetUrl) {
		targetUrls.put(SHARE_MEDIA.WEIXIN_CIRCLE, targetUrl);
		wxCircleHandler = new UMWXHandler(appId, true);
		return wxCircleHandler;
	}

	/** Target URL given for a platform, or null. */
	public String getTargetUrl(SHARE_MEDIA platform) {
		return targetUrls.get(platform);
	}

	/** Circle title of the WeChat circle platform, or null. */
	public String getCircleTitle() {
		return wxCircleHandler == null ? null : wxCircleHandler.getCircleTitle();
	}
}
