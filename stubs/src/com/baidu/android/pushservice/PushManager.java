/*
 * Stand-in for the Baidu Cloud Push SDK class com.baidu.android.pushservice.PushManager (no registry serves it).
 * The push service is a remote server: this stand-in lets the app start and records what it was given
 * (context package, login type, API key) so that a test can read it. It binds nothing and pushes nothing.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	/** Package of the context of the last startWork call (null before any call). */
	public static volatile String lastPackage;
	/** Login type of the last startWork call. */
	public static volatile int lastLoginType;
	/** API key of the last startWork call (null before any call). */
	public static volatile String lastApiKey;
	/** Number of startWork calls. */
	public static volatile int startCount;

	public static void startWork(Context context, int loginType, String apiKey) {
		lastPackage = context.getPackageName();
		lastLoginType = loginType;
		lastApiKey = apiKey;
		startCount++;
	}
}
