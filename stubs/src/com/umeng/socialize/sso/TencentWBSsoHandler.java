/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize.sso.TencentWBSsoHandler; no registry serves it): Tencent Weibo sign-in.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class TencentWBSsoHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 5651;

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
