/*
 * Stand-in for the Baidu location SDK class com.baidu.location.LocationClient (no registry serves it).
 * The device's position comes from settings, not from code: the Java system properties
 *   location.lat, location.lng  (decimal degrees; both unset or unreadable = the device has no fix)
 *   location.city, location.addr (city name and street address of the fix; unset = none)
 * Each start() reads them and hands one fix (or null when there is none) to every registered listener,
 * asynchronously on the main looper, as the real service answers after a while. stop() drops an undelivered fix.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readFix(option.needAddress);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		started = true;
		handler.removeCallbacks(deliver);
		// Only one fix is posted per start(), whereas the Baidu location service keeps delivering
		// fixes at the option's scan interval when one is set, until stop().
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private static BDLocation readFix(boolean needAddress) {
		String lat = System.getProperty("location.lat");
		String lng = System.getProperty("location.lng");
		if (lat == null || lng == null) {
			return null;
		}
		double la, lo;
		try {
			la = Double.parseDouble(lat.trim());
			lo = Double.parseDouble(lng.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (!needAddress) {
			return new BDLocation(la, lo, null, null);
		}
		return new BDLocation(la, lo, System.getProperty("location.city"), System.getProperty("location.addr"));
	}
}
