/*
 * Wraps the system sensor service: it registers listeners at the fastest rate and remembers them,
 * so that one onDestroy call unregisters them all.
 */
package com.garvotro.lib.inertialNav;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

public class SensorMgr {
	private SensorManager mSm;
	private ArrayList<SensorEventListener> mSensorEventListeners;

	public SensorMgr(Context mContext) {
		mSm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		mSensorEventListeners = new ArrayList<SensorEventListener>();
	}

	/**
	 * Returns false and registers nothing when the device has no default sensor of that type.
	 */
	public boolean getSensor(int type, SensorEventListener listener) {
		boolean ret = false;
		Sensor sensor = mSm.getDefaultSensor(type);
		if (sensor != null) {
			// 注册监听器
			mSm.registerListener(listener, sensor,
					SensorManager.SENSOR_DELAY_FASTEST);
			ret = true;
			mSensorEventListeners.add(listener);
		}
		return ret;
	}

	public void onDestroy() {
		for (SensorEventListener sensorEventListener : mSensorEventListeners) {
			mSm.unregisterListener(sensorEventListener);
		}
		// Clearing the list makes a second onDestroy do nothing.
		mSensorEventListeners.clear();
	}

	/**
	 * Asks the system service directly, so it needs no SensorMgr instance.
	 */
	public static boolean isSensorExist(int type, Context context) {
		boolean ret = false;
		SensorManager sm = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(type);
		if (sensor != null) {
			ret = true;
		}
		return ret;
	}
}
