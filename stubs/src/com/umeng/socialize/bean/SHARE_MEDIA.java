/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize.bean.SHARE_MEDIA; no registry serves it): the share targets sns/SNSUtil names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE, QZONE, QQ, RENREN, DOUBAN, EMAIL, SMS
}
