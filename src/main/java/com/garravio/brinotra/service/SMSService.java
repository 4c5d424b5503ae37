/*
 * Watches the SMS content provider from service creation until destruction and, on each change,
 * reads the newest inbox message dated since the service started, extracts the first 4–6 digit run
 * and passes it to the listener. Clients bind, get the instance through MsgBinder.getService and
 * then set the listener. Observer callbacks are posted on the main-looper handler, so readCode,
 * lastId and the listener call all run on the main thread.
 */
package com.garravio.brinotra.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.garravio.brinotra.util.Common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取短信验证码：监听收件箱，新短信中的 4-6 位数字回调给界面（主线程）
 */
public class SMSService extends Service {

	private static final Uri SMS_URI = Uri.parse("content://sms/");
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	/**
	 * The lookarounds reject runs that are part of longer numbers: "code 1234567" yields no match,
	 * while "code 123456." yields 123456.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private final MsgBinder binder = new MsgBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnServiceResultListener listener;
	private SmsObserver observer;
	/** 只读服务启动之后收到的短信 */
	private long startTime;
	/**
	 * Id of the last message handled, or -1 if none yet; it makes repeated change notifications
	 * for the same message report the code only once.
	 */
	private long lastId = -1;

	public class MsgBinder extends Binder {
		public SMSService getService() {
			return SMSService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startTime = System.currentTimeMillis();
		observer = new SmsObserver(handler);
		try {
			// With notifyForDescendants set to true, changes under child URIs such as inbox rows
			// also fire, so one incoming message can cause several onChange calls.
			getContentResolver().registerContentObserver(SMS_URI, true, observer);
		} catch (Exception e) {
			Common.println("SMSService:" + e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; clearing the listener drops the reference to
		// the bound caller.
		getContentResolver().unregisterContentObserver(observer);
		listener = null;
		super.onDestroy();
	}

	public void setOnServiceResultListener(OnServiceResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 取最新一条短信中的验证码
	 */
	private void readCode() {
		Cursor cursor = null;
		try {
			// Only rows dated at or after startTime, newest first, so just the first row needs
			// reading.
			cursor = getContentResolver().query(SMS_INBOX, new String[] { "_id", "body", "date" },
					"date>=?", new String[] { String.valueOf(startTime) }, "date desc");
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			long id = cursor.getLong(0);
			String body = cursor.getString(1);
			if (id == lastId || body == null) {
				return;
			}
			// lastId is recorded before matching, so a message without a code is not re-scanned on
			// later notifications.
			lastId = id;
			Matcher m = CODE.matcher(body);
			// Only the first match is delivered. If no listener is set yet, the code is dropped,
			// and because lastId is already set that message is not delivered later.
			if (m.find() && listener != null) {
				listener.onResult(m.group());
			}
		} catch (Exception e) {
			Common.println("SMSService:" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	private class SmsObserver extends ContentObserver {
		SmsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			readCode();
		}
	}
}
