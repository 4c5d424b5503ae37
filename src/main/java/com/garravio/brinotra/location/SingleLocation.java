/*
 * Gets one location result for a caller, and can first ask the user to turn WiFi on. As in
 * ContinuousLocation, a lazily built singleton configures the shared location manager once.
 * requestLocation registers a listener that records the coordinate, starts the manager and posts a
 * polling runnable. The runnable reports success on the first valid coordinate, or failure after
 * three checks. The Activity overload may show a dialog; if WiFi is then enabled, a broadcast
 * receiver waits for the enabled state, starts the request with the stored listener and
 * unregisters itself.
 */
package com.garravio.brinotra.location;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.util.Common;
import com.garvotro.lib.bean.Coordinate;
import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.location.LocationMgr;
import com.garvotro.lib.location.LocationOption;
import com.garvotro.lib.location.interfaces.OnLocationChangedListener;

/**
 * 单次定位
 */
public class SingleLocation {
	private SingleLocationListener mListener;
	private OnLocationChangedListener locListener;
	private static SingleLocation instance;
	WifiBroadcastReceiver mBroadcastReceiver;
	boolean isLocation;
	Coordinate coordinate=null;
	/**
	 * Bound to the Looper of the thread that first calls getInstance, which must have one.
	 */
	Handler mHandler =new Handler();
	LoadingDialog dialog;
	/**
	 * Checks run at about 0, 1 and 2 seconds. On the third failed check locateCount reaches 3, and
	 * the listener gets false with the last coordinate, which may be null.
	 */
	Runnable runnableLocation =new Runnable() {
		
		@Override
		public void run() {
			System.out.println("runnable:");
			isLocation=isLocation(coordinate);
			if(isLocation){
				System.out.println("定位成功停止线程");
				locateCount=0;
				mListener.onSingleLocationLocation(isLocation, coordinate);
				mHandler.removeCallbacks(runnableLocation);
			}else{
				if(locateCount>=3){
					System.out.println(locateCount+"次定位失败不在尝试定位");
					locateCount=0;
					mHandler.removeCallbacks(runnableLocation);
					mListener.onSingleLocationLocation(isLocation, coordinate);
				}else{
					System.out.println(locateCount+"定位失败重新定位");
					mHandler.postDelayed(runnableLocation, 1000);
				}
				
			}
		}
	};
	private int locateCount=0;
	
	private SingleLocation() {
		  System.out.println("MallcooLocationV2");
	}
	 public static synchronized SingleLocation getInstance(Context contexts) {
		 System.out.println("getInstance:"+instance);
	        // Only the first call initialises AppContext and applies the options below; contexts
	        // passed later are ignored.
	        if (instance == null) {
	            instance = new SingleLocation();
	            AppContext.init(contexts.getApplicationContext(), 10001, "YOUR_APP_KEY");
	            LocationMgr manager=LocationMgr.getInstance();
															  			
	            LocationOption option=new LocationOption();
				option.setScanInterval(200); //设置WiFi启动定时器启动的扫描时间
				option.setScanMaxCount(7);   //设置通知最大处理数，超过之后不在处理
				option.setNotifyMillis(800);  //设置定时器通知Coordinate的时间
				option.setActiveState(true);  //设置用户静止后是否被动检测用户唯一的
				option.setUseSimulatorState(false);   //true:检测模拟器是否运行false:不开启模拟器检测
				manager.setOptions(option);
	        }
	        return instance;
	    }
	private void initListener() {
		System.out.println("initListener:");
		locListener = new OnLocationChangedListener() {
			
			@Override
			public void onLocationChanged(Coordinate loc) {
				coordinate=loc;
			}
		};
		
	}
	public void requestLocation(SingleLocationListener listener){
		System.out.println("SingleLocationListener");
		mListener=listener;
		// Clearing the old coordinate keeps a previous request's result from counting as success.
		coordinate=null;
		
		initListener();
		LocationMgr.getInstance().addLocationChangedListener(locListener);
        LocationMgr.getInstance().startLocation();
        // Each call adds a new listener, so removeLocation only unregisters the latest one.
        mHandler.post(runnableLocation);
	}
	private boolean isLocation(Coordinate coordinate) {
	    System.out.println("test:"+locateCount+":coordinate:"+coordinate);
	    boolean isLocation=false;
	    if (coordinate!=null) {
	    		if(coordinate.isValid()){
	    			isLocation=true;
	    		}else{
	    			isLocation=false;
	    		}
		}
	    // Every check is counted, valid or not; success needs a non-null coordinate whose
	    // isValid() returns true.
	    locateCount=locateCount+1;
		return isLocation;
	}
	public interface SingleLocationListener{
		 public void onSingleLocationLocation(boolean isLocation,
					Coordinate co);
	}
	/**
	 * 若wifi未开启,则弹框并开启检测是否开启
	 */
	public void requestLocation(Activity activity,boolean isWifiOpenDialog,SingleLocationListener listener){
		// Location starts at once when the flag is false or WiFi is already open. Only a closed
		// WiFi with the flag set leads to the dialog.
		if(isWifiOpenDialog){
			if(!Common.isWiFiOpen(BrinotraApplication.getInstance())){
				// 供WiFi开启后的广播回调使用
				mListener=listener;
				mBroadcastReceiver = new WifiBroadcastReceiver();
				dialog=new LoadingDialog();
				dialog.alertDialogCallback(activity, "提示", "您的WiFi未开启，不能正常使用室内定位，是否打开WiFi?", "确定", "取消", new LoadingDialog.CallbackListener() {
					
					@Override
					public void callback(int type) {
						// For type 1, WiFi is switched on if it is still off, and the request
						// waits for the broadcast. If WiFi came on in the meantime, or any other
						// type arrives, location is requested straight away.
						if (type==1) {
							//连接网络，判断网络打开状态
							WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
							if(!wifiManager.isWifiEnabled()){
								// The receiver is registered before WiFi is enabled so that the
								// enabled-state broadcast is not missed.
								new Receiver().wifiRegisterBoradcastReceiver(activity,mBroadcastReceiver);
								wifiManager.setWifiEnabled(true);
							}else{
								requestLocation(listener);
							}
						}else{
							requestLocation(listener);
						}
						
						
					}
				});
			}else{
				 requestLocation(listener);
			}
		}else {
			requestLocation(listener);
		}
	}
	/**
	 * 停止定位,但没有移除监听器
	 */
	public void stopLocation() {
		 isLocation=true;
		// Pending checks are not cancelled and locateCount is not reset, so the listener can still
		// receive a result after this call.
		LocationMgr.getInstance().stopLocation();
	}
	/**
	 * 停止定位的同时并移除监听器
	 */
	public void removeLocation(){
		  System.out.println("removeLocation");
		  isLocation=true;
		  // The manager is not stopped here; only the latest location listener is detached.
		  LocationMgr.getInstance().removeLocationChangedListener(locListener);
	}
	class WifiBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLED:
					System.out.println(":::::::::::::::::::::WIFI_STATE_DISABLED");
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					System.out.println(":::::::::::::::::::::WIFI_STATE_DISABLING");
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					System.out.println(":::::::::::::::::::::WIFI_STATE_ENABLED:"+mListener);
					// Uses the listener stored when the dialog was shown, then unregisters so that
					// later WiFi changes do not start another request.
					requestLocation(mListener);
					new Receiver().unWifiRegisterBoradcastReceiver(context,mBroadcastReceiver);
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					System.out.println(":::::::::::::::::::::WIFI_STATE_ENABLING");
					break;
				}
			}

		}

	}
}
