/*
 * Routes push-service broadcasts by their action string to the matching BaiduPushUtil handler.
 * Actions other than the three constants are logged and otherwise ignored.
 */
package com.garravio.brinotra.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 百度推送广播接收器：把推送服务的三种广播交给 BaiduPushUtil 处理
 * （MESSAGE 透传消息，RECEIVE 绑定等方法的返回，notification.CLICK 通知点击）。
 */
public class PushMessageReceiver extends BroadcastReceiver {

	/** 透传消息 */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	/** 方法（如 method_bind）返回结果 */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	/** 通知被点击 */
	public static final String ACTION_RECEIVER_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Common.println("baidu push action:" + action);
		// A new handler is made for each broadcast, so no handler state carries over between
		// deliveries.
		BaiduPushUtil util = new BaiduPushUtil();
		if (ACTION_MESSAGE.equals(action)) {
			util.actionMessage(intent, context);
		} else if (ACTION_RECEIVE.equals(action)) {
			util.actionReceiver(intent, context);
		} else if (ACTION_RECEIVER_NOTIFICATION_CLICK.equals(action)) {
			util.actionReceiverNotificationClick(intent, context);
		}
	}
}
