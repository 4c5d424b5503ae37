/*
 * Process-wide wrapper around a Baidu LocationClient. Callers queue a one-shot listener and start
 * the client; each location result goes to every queued listener, and then the queue is emptied.
 * The latest non-null result stays in mBDLocation for other code to read.
 */
package com.garravio.brinotra.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度室外定位
 */
public class BaiduLocationAPI {
	private static BaiduLocationAPI instance;
	private LocationClient mLocationClient;
	private List<SuccessLocationListenner> mListeners = new ArrayList<SuccessLocationListenner>();
	/**
	 * 最后一次定位结果（WebAPI 取城市、经纬度、地址）
	 */
	public BDLocation mBDLocation;

	public interface SuccessLocationListenner {
		void onReceiveLocation(BDLocation location);
	}

	private BaiduLocationAPI(Context context) {
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);// 需要城市和地址
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null)
					mBDLocation = location;
				// 每个请求回调一次
				List<SuccessLocationListenner> listeners = new ArrayList<SuccessLocationListenner>(mListeners);
				mListeners.clear();
				for (SuccessLocationListenner l : listeners)
					l.onReceiveLocation(location);
			}
		});
	}

	public static synchronized BaiduLocationAPI getInstance(Context context) {
		if (instance == null)
			instance = new BaiduLocationAPI(context.getApplicationContext());
		return instance;
	}

	/**
	 * 请求一次定位，结果回调给listener（无定位时为null）
	 */
	public void requestLocationInfo(SuccessLocationListenner listener) {
		// A null listener still starts the client, which refreshes mBDLocation without any
		// callback.
		if (listener != null)
			mListeners.add(listener);
		mLocationClient.start();
	}

	/**
	 * 停止定位服务
	 */
	public void stop() {
		mLocationClient.stop();
	}
}
