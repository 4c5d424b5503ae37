/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize.controller.UMSocialService; no registry serves it).
 * postShare sends nothing to any platform: it hands the share (content, image, target URL, circle title) to the
 * listener as the service does, onStart() then onComplete(platform, 200, entity), on the main looper.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	/** Status code handed to onComplete for a share the service took. */
	public static final int ST_OK = 200;

	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private UMImage shareMedia;
	private String shareContent;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(UMImage media) {
		this.shareMedia = media;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		String targetUrl = config.getTargetUrl(platform);
		if (targetUrl == null && shareMedia != null) {
			targetUrl = shareMedia.getTargetUrl();
		}
		final SocializeEntity entity = new SocializeEntity(descriptor, platform, shareContent, shareMedia, targetUrl,
				platform == SHARE_MEDIA.WEIXIN_CIRCLE ? config.getCircleTitle() : null);
		if (listener == null) {
			return;
		}
		listener.onStart();
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, ST_OK, entity);
			}
		});
	}
}
