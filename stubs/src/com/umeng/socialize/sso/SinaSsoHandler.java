/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize.sso.SinaSsoHandler; no registry serves it): Sina Weibo sign-in.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 5650;

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
