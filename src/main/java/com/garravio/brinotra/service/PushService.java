/*
 * Polls a web endpoint every ten seconds while the service runs, and posts a fixed notification
 * whenever the reply parses as a JSON object. onCreate makes the first request at once and
 * schedules the runnable, which repeats the request and then reschedules itself on the handler.
 * onDestroy removes the pending callback, which stops the polling. Tapping the notification opens
 * MainActivityV2 with an "ActivityID" extra.
 */
package com.garravio.brinotra.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.garravio.brinotra.MainActivityV2;
import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {

	/**
	 * Delay in milliseconds between polls, so 10000 gives one request every ten seconds.
	 */
	private int time = 10000;
	
	Handler mhHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		getPushInfo();
		// The first request has already run just above, so the first scheduled request comes ten
		// seconds later.
		mhHandler.postDelayed(runnable, time);
	}

	@Override
	public void onDestroy() {
		// Without this removal, the runnable would keep rescheduling itself after the service is
		// destroyed.
		mhHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			getPushInfo();
			// The runnable reposts itself on every run, which makes a loop that only
			// removeCallbacks in onDestroy ends.
			mhHandler.postDelayed(this, time);
		}
	};

	private void getPushInfo() {
		WebAPI Web = new WebAPI(getApplicationContext());
		Web.requestPost("https://api.shop-service.example/app/send",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println("getPushInfo:" + response);
						try {
							// The parsed object is discarded, so parsing only decides whether to
							// notify; a reply that is not a JSON object goes to the catch and
							// posts no notification.
							new JSONObject(response);
							addNotificaction();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	private void addNotificaction() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification myNotify = new Notification();
		myNotify.icon = R.drawable.icon;
		myNotify.defaults = Notification.DEFAULT_SOUND;
		myNotify.audioStreamType = -1;

		Intent intent = new Intent(PushService.this, MainActivityV2.class);

		Bundle bundle = new Bundle();
		bundle.putString("ActivityID", "21");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtras(bundle);

		// FLAG_ONE_SHOT lets this PendingIntent be sent only once.
		PendingIntent contentItent = PendingIntent.getActivity(
				PushService.this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT); // 点击后可以激活这一个Intent；

		myNotify.setLatestEventInfo(this, "内容提示：", "我就是一个测试文件",
				contentItent);
		// The fixed id 1 means each new notification replaces the previous one instead of
		// stacking.
		nm.notify(1, myNotify);
	}
}
