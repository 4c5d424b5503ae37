/*
 * Static helpers that read device and app details and control the keyboard. Each getter turns a
 * failure or a null into a fixed fallback ("", "0" or -1), so callers can use the result without
 * checks. getUniqueID falls back to a random id kept in shared preferences, so once stored the
 * value stays the same across launches.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garravio.brinotra.sharedpreferences.SharedPreferencesData;

import java.util.Date;
import java.util.UUID;

/**
 * 系统信息：版本、设备标识、键盘
 */
public class SystemInfoUtil {

	private static final String UNIQUE_ID = "unique_id";

	/**
	 * 关闭软键盘
	 */
	public static void closeBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With nothing focused, the decor view still supplies a window token to hide the keyboard
		// from.
		if (view == null)
			view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 模拟按键（在后台线程发送，如 KEYCODE_DPAD_DOWN 移到下一个输入框）
	 */
	public static void sendKeyCode(final int keyCode) {
		// The synchronous key injection waits until the event is handled, so it runs on its own
		// thread; failures are only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new Instrumentation().sendKeyDownUpSync(keyCode);
				} catch (Exception e) {
					Common.println("sendKeyCode:" + e);
				}
			}
		}).start();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Returns "" rather than null when the package info or its version name is missing.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "0" : String.valueOf(info.versionCode);
	}

	/**
	 * 设备唯一标识：ANDROID_ID，取不到时生成一个并保存
	 */
	public static String getUniqueID(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			id = null;
		}
		// An empty or missing ANDROID_ID falls back to the stored id. Only when that is also
		// absent is a new 32-character hex UUID made and saved, so later calls return the same
		// value.
		if (id == null || id.length() == 0) {
			SharedPreferencesData data = SharedPreferencesData.getInstance(context);
			id = data.getSharedPreferences(UNIQUE_ID);
			if (id == null || id.length() == 0) {
				id = UUID.randomUUID().toString().replace("-", "");
				data.setSharedPreferences(UNIQUE_ID, id);
			}
		}
		return id;
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMODEL() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	public static String getRELEASE() {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	public static int getSDKCode() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 时间与当前比较：晚于现在 1，等于 0，早于现在或无法解析 -1
	 */
	public static int checkToDate(String time) {
		Date d = Common.getDate(time);
		if (d == null) {
			return -1;
		}
		// signum turns compareTo's result into exactly -1, 0 or 1. Equality needs a match with the
		// current time to the millisecond.
		return Integer.signum(d.compareTo(new Date()));
	}
}
