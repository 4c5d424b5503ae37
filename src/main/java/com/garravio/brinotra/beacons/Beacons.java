/*
 * Runs a repeating job that reports the device's indoor position to a server and turns the reply
 * into a notification. Constructing the object registers a login broadcast receiver; on that
 * broadcast, runBeacons starts a handler loop when a user token is stored. Each 60-second tick
 * asks ContinuousLocation for a position, and a valid in-view fix is stored in x, y and fid and
 * then posted to the server. A reply with m equal to -1 sets isStop, which ends the loop on the
 * next tick.
 */
package com.garravio.brinotra.beacons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.garravio.brinotra.location.ContinuousLocation;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvotro.lib.bean.Coordinate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Beacons {
	
	/**
	 * Handler that drives the 60-second loop by re-posting runnable to itself.
	 */
	Handler mHandler = new Handler();
	private Context context;
	private LoginBroadcastReceiver mBroadcastReceiver;
	private BeaconsUtil mBeaconsUtil;
	private String x, y, fid;

	
	public Beacons(Context context) {
		this.context = context;
		mBroadcastReceiver = new LoginBroadcastReceiver();
		new Receiver().registerBoradcastReceiver(context, mBroadcastReceiver);
	}
	
	public void runBeacons(){
		LocalData ld = new LocalData(context);
		String userToken = ld.getUserToken();
		if(!TextUtils.isEmpty(userToken)){
			// A zero delay queues the first tick on the handler instead of running it inside this
			// call.
			mHandler.postDelayed(runnable, 0);	
		}
	}
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {

			if (!isStop) {
				innerLoc();
				// Re-posts itself, so the loop continues only until a tick sees isStop set.
				mHandler.postDelayed(this, 60000);
			} else {
				mHandler.removeCallbacks(this);
			}
		}
	};
	
	private boolean isStop = false;
	/**
	 * Never reset, so it counts out-of-view results across all ticks: values 0 through 3 each
	 * trigger another request, giving at most four retries for the life of the object.
	 */
	int retryCount = 0;
	private void innerLoc() {
		ContinuousLocation.getInstance(context).requestLocation(new ContinuousLocation.ContinuousLocationListener() {

			@Override
			public void onContinuousLocationLocation(boolean isInsideView, Coordinate mCoordinate) {

				if (isInsideView) {
					if (mCoordinate.isValid()) {
						x = "" + mCoordinate.getX();
						y = "" + mCoordinate.getY();
						fid = mCoordinate.getFloorId();
						// Runs only for an in-view, valid coordinate; the fields are read by the
						// request built there.
						shopActivityByInnerLoc();
					}
				} else {
					if (retryCount <= 3) {
						innerLoc();
					}
					retryCount++;
				}
			}
		});

	}
	
	private void shopActivityByInnerLoc(){
		
		mBeaconsUtil = new BeaconsUtil();
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("x", x);
		map.put("y", y);
		map.put("fid", fid);
		WebAPI.getInstance(context).requestPost(
				"https://api.shopping-app.example/v2/MallEvent/GetShopActivityByInnerLoc", 
				map, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				Common.println("arg0:" + arg0);
				
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					if (jsonObject.optInt("m") == 1) {
						mBeaconsUtil.creatNotification(context,jsonObject);
					} else if (jsonObject.optInt("m") == -1) {
						// Nothing posts runnable again once this is set, so the loop ends at its
						// next tick.
						isStop = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if(arg0 != null){
					Common.println(""+arg0.getMessage());
					if(arg0.networkResponse != null){
						Common.println(""+arg0.networkResponse.statusCode);
					}
				}
			}
		});
	}

	/**
	 * 登录广播
	 */
	class LoginBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.brinotra.login")){
				runBeacons();
				// The receiver removes itself after the first login broadcast, so later broadcasts
				// do not start the loop again.
				new Receiver().unRegisterBoradcastReceiver(context, mBroadcastReceiver);
			}
		}
		
	}
	
}
