/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize.bean.SocializeEntity; no registry serves it): what one share carried, as
 * the share service hands it back to SnsPostListener.onComplete.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMImage;

public class SocializeEntity {

	public final String descriptor;
	public final SHARE_MEDIA platform;
	public final String shareContent;
	public final UMImage shareMedia;
	/** Target URL of the platform (QQ / WeChat), or null. */
	public final String targetUrl;
	/** WeChat circle title, or null. */
	public final String circleTitle;

	public SocializeEntity(String descriptor, SHARE_MEDIA platform, String shareContent, UMImage shareMedia,
			String targetUrl, String circleTitle) {
		this.descriptor = descriptor;
		this.platform = platform;
		this.shareContent = shareContent;
		this.shareMedia = shareMedia;
		this.targetUrl = targetUrl;
		this.circleTitle = circleTitle;
	}
}
