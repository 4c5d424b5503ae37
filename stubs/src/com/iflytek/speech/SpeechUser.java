/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.speech.SpeechUser; no registry serves it): signs the app in to the speech
 * service. The stand-in accepts any login whose params name an app id ("appid=<non-empty>") and answers
 * onEnd(null) on the main looper; without an app id it answers onEnd with an error.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;

public class SpeechUser {

	public static final int ERROR_NO_APPID = 10101;

	private static final SpeechUser user = new SpeechUser();
	private boolean loggedIn;

	public static SpeechUser getUser() {
		return user;
	}

	public void login(Context context, String userName, String password, String params, final SpeechListener listener) {
		final SpeechError error = appId(params).length() > 0 ? null : new SpeechError(ERROR_NO_APPID, "no appid");
		loggedIn = error == null;
		if (listener != null) {
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onEnd(error);
				}
			});
		}
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	static String appId(String params) {
		if (params != null) {
			for (String p : params.split(",")) {
				p = p.trim();
				if (p.startsWith("appid=")) {
					return p.substring(6).trim();
				}
			}
		}
		return "";
	}
}
