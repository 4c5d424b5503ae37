/*
 * Stand-in for the Baidu push SDK logger com.baidu.android.common.logging.Log (no registry serves it):
 * writes to the Android log.
 */
package com.baidu.android.common.logging;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
