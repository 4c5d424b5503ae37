/*
 * Turns a server reply into a status-bar notification whose tap comes back as a broadcast and
 * opens a detail screen. creatNotification registers a receiver for this instance's action, builds
 * the notification from a custom layout and posts it under id 0. The receiver parses the carried
 * JSON, asks getIntent for the matching screen, passes the message to redMessage, starts the
 * screen and clears the notifications. The static registered field and the fixed id keep one
 * receiver and one notification alive across instances.
 */
package com.garravio.brinotra.beacons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.game.MallGameActivity;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.sale.SaleDetailsActivityV2;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.MessageUtil;
import com.garravio.brinotra.webview.PushWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconsUtil {
	
	
	/**
	 * A random suffix gives each instance its own action, so a tap reaches only the receiver that
	 * the same instance registered.
	 */
	private String STATUS_BAR_COVER_CLICK_ACTION = "STATUS_BAR_COVER_CLICK_ACTION." + java.util.UUID.randomUUID();
	private static BroadcastReceiver registered;

	public void creatNotification(Context context,
			JSONObject json) {
		BeaconsBroadcastReceiver beacons = new BeaconsBroadcastReceiver();
		IntentFilter f = new IntentFilter();
		f.addAction(STATUS_BAR_COVER_CLICK_ACTION);
		try { context.unregisterReceiver(registered); } catch (RuntimeException e) { } // one notification (id 0), one receiver
		registered = beacons;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(beacons, f, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(beacons, f);
		}

		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon,
				json.optString("title"), java.lang.System.currentTimeMillis());

		Intent intent = new Intent();
		intent.setAction(STATUS_BAR_COVER_CLICK_ACTION);
		intent.putExtra("data", json.toString());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each new
		// notification replaces the "data" extra of the one before.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.beacons);
		contentView.setTextViewText(R.id.title, json.optString("title"));
		contentView.setTextViewText(R.id.message, json.optString("content"));
		notification.contentView = contentView;
		notification.contentView.setOnClickPendingIntent(R.id.bea,
				contentIntent);

		notification.contentIntent = contentIntent;

		// 点击通知后通知消失
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 开启声音
		notification.defaults |= Notification.DEFAULT_SOUND;

		// 将通知显示出来
		manager.notify(0, notification);
		
		

	}
	
	private void redMessage(Context context,JSONObject jsonObject){
		// Passes the reply's "nid" to MessageUtil and ignores the completion result.
		new MessageUtil(context).redMessage(jsonObject.optString("nid"), new MessageUtil.IRedMessage() {
			
			@Override
			public void redMessageComplete(boolean arg0) {
				
			}
		});
	}

	private NotificationManager manager;

	class BeaconsBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int click = 0;
			if (intent.getAction().equals(STATUS_BAR_COVER_CLICK_ACTION)) {
				String str = intent.getStringExtra("data");
				if (!TextUtils.isEmpty(str) || click == 0) {
					Common.println("click:::::::::::::::::::::::::::::::::::::::::::" + str);
					click++;
					try {
						JSONObject jsonObject = new JSONObject(str);
						// An unknown type yields no screen, so the notification stays and
						// redMessage is not called.
						if (getIntent(context,jsonObject) != null) {
							redMessage(context,jsonObject);
							context.startActivity(getIntent(context,jsonObject));
							// cancelAll removes every notification this app has posted, not only
							// id 0.
							manager.cancelAll();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Maps the reply's "t" to a detail screen and passes "aid" as an int extra: "gid" for 3 and
	 * "pid" for 1, 2 and 5. Type 90 passes "url" instead, and type 8 passes nothing. Any other
	 * type returns null, including a missing "t", which optInt reads as 0. For example,
	 * {"t":5,"aid":12} yields SaleDetailsActivityV2 with pid 12, and a missing "aid" gives pid 0.
	 */
	public Intent getIntent(Context context, JSONObject jsonObject) {

		Intent intent = null;

		int type = jsonObject.optInt("t");
		int code = jsonObject.optInt("aid");
		String url = jsonObject.optString("url");
		switch (type) {
		// 团购
		case 3:
			intent = new Intent(context, DetailsActivity_v2.class);
			intent.putExtra("gid", code);
			break;
		// 活动
		case 1:
			intent = new Intent(context, ActivitiesDetailsActivityV3.class);
			intent.putExtra("pid", code);
			break;
		// vip特惠
		case 5:
			intent = new Intent(context, SaleDetailsActivityV2.class);
			intent.putExtra("pid", code);
			break;
		// 商家优惠
		case 2:
			intent = new Intent(context, PreferentialDetailsActivityV2.class);
			intent.putExtra("pid", code);
			break;
		case 90:
			intent = new Intent(context, PushWebViewActivity.class);
			intent.putExtra("url", url);
			break;
		case 8:
			intent = new Intent(context, MallGameActivity.class);
			break;

		default:
			break;
		}
		return intent;
	}

}
