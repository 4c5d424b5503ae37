/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize.controller.UMSsoHandler; no registry serves it): a platform sign-in
 * handler, found by the activity request code of its sign-in screen.
 */
package com.umeng.socialize.controller;

import android.content.Intent;

public abstract class UMSsoHandler {

	private boolean authorized;

	/** Activity request code of this platform's sign-in screen. */
	public abstract int getRequestCode();

	/** Takes the sign-in screen's answer: RESULT_OK signs in. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode == getRequestCode()) {
			authorized = resultCode == android.app.Activity.RESULT_OK;
		}
	}

	public boolean isAuthorized() {
		return authorized;
	}
}
