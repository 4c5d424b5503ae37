/*
 * Wraps registering, sending and removing the app's login-success broadcast, and registering a
 * receiver for WiFi state changes. Both unregister methods go through one helper that ignores
 * receivers that are null or not registered.
 */
package com.garravio.brinotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.garravio.brinotra.util.Constant;

/**
 * 应用内广播：登录成功（com.brinotra.login）、WiFi 状态变化
 */
public class Receiver {

	/**
	 * 注册登录广播
	 */
	public void registerBoradcastReceiver(Context context, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter(Constant.BRINOTRA_LOGIN);
		// From API 33 the not-exported flag stops other apps from delivering this action to the
		// receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 注销登录广播（未注册时忽略）
	 */
	public void unRegisterBoradcastReceiver(Context context, BroadcastReceiver receiver) {
		unregister(context, receiver);
	}

	/**
	 * 发送登录成功广播
	 */
	public void sendBroadcastReceiver(Context context) {
		Intent intent = new Intent(Constant.BRINOTRA_LOGIN);
		// Setting the package limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * 注册 WiFi 开关状态广播
	 */
	public void wifiRegisterBoradcastReceiver(Context context, BroadcastReceiver receiver) {
		context.registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	public void unWifiRegisterBoradcastReceiver(Context context, BroadcastReceiver receiver) {
		unregister(context, receiver);
	}

	private void unregister(Context context, BroadcastReceiver receiver) {
		if (receiver == null) {
			return;
		}
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so a second unregister call is harmless.
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 未注册
		}
	}
}
