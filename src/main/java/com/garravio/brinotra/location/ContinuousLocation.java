/*
 * Polls a shared location manager for a valid coordinate and reports one result to a caller. A
 * lazily built singleton configures the manager once. requestLocation registers a listener that
 * only records the latest coordinate, starts the manager and posts a runnable that checks that
 * coordinate about once a second. The runnable reports success on the first valid coordinate, or
 * failure after five checks, and then stops rescheduling itself. stopLocation and removeLocation
 * cancel pending checks and reset the attempt count.
 */
package com.garravio.brinotra.location;

import android.content.Context;
import android.os.Handler;

import com.garvotro.lib.bean.Coordinate;
import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.location.LocationMgr;
import com.garvotro.lib.location.LocationOption;
import com.garvotro.lib.location.interfaces.OnLocationChangedListener;

public class ContinuousLocation {
	private ContinuousLocationListener mListener;
	private OnLocationChangedListener locListener;
	private static ContinuousLocation instance;
	boolean isLocation;
	Coordinate coordinate=null;
	/**
	 * Built with the Looper of the thread that first calls getInstance, so that thread must have
	 * one (normally the main thread), and runnableLocation runs there.
	 */
	Handler mHandler =new Handler();
	/**
	 * Checks run at about 0, 1, 2, 3 and 4 seconds after requestLocation. isLocation raises
	 * locateCount, so the fifth failed check (count 5) reports false with the last coordinate
	 * seen, which may be null.
	 */
	Runnable runnableLocation =new Runnable() {
		
		@Override
		public void run() {
			System.out.println("runnable:");
			isLocation=isLocation(coordinate);
			if(isLocation){
				System.out.println("定位成功停止线程");
				locateCount=0;
				mListener.onContinuousLocationLocation(isLocation, coordinate);
				mHandler.removeCallbacks(runnableLocation);
			}else{
				if(locateCount>=5){
					System.out.println(locateCount+"次定位失败不在尝试定位");
					locateCount=0;
					mHandler.removeCallbacks(runnableLocation);
					mListener.onContinuousLocationLocation(isLocation, coordinate);
				}else{
					System.out.println(locateCount+"定位失败重新定位");
					mHandler.postDelayed(runnableLocation, 1000);
				}
				
			}
		}
	};
	private int locateCount=0;
	
	private ContinuousLocation() {
		  System.out.println("MallcooLocationV2");
	}
	 public static synchronized ContinuousLocation getInstance(Context contexts) {
		 System.out.println("getInstance:"+instance);
	        // Only the first call initialises AppContext and applies the options below; later
	        // calls ignore contexts.
	        if (instance == null) {
	            instance = new ContinuousLocation();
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
	public void requestLocation(ContinuousLocationListener listener){
		System.out.println("SingleLocationListener");
		mListener=listener;
		coordinate=null;
		
		// A new listener is created on every request, so removeLocation only unregisters the one
		// from the latest call. The first check is posted at once and sees null unless a callback
		// has already arrived.
		initListener();
		LocationMgr.getInstance().addLocationChangedListener(locListener);
        LocationMgr.getInstance().startLocation();
        mHandler.post(runnableLocation);
	}
	/**
	 * Every check is counted, valid or not; a coordinate counts as found only when it is non-null
	 * and isValid() returns true.
	 */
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
	    locateCount=locateCount+1;
		return isLocation;
	}
	public interface ContinuousLocationListener{
		 public void onContinuousLocationLocation(boolean isLocation,
					Coordinate co);
	}
	/**
	 * 停止定位,但没有移除监听器
	 */
	public void stopLocation() {
		 isLocation=true;
		// Cancelling the queued check keeps the listener from being called after stopping.
		mHandler.removeCallbacks(runnableLocation);
		locateCount=0;
		LocationMgr.getInstance().stopLocation();
	}
	/**
	 * 停止定位的同时并移除监听器
	 */
	public void removeLocation(){
		  System.out.println("removeLocation");
		  isLocation=true;
		  mHandler.removeCallbacks(runnableLocation);
		  locateCount=0;
		  LocationMgr.getInstance().removeLocationChangedListener(locListener);
	}
}
