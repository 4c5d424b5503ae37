/*
 * Stand-in for the Baidu location SDK interface com.baidu.location.BDLocationListener (no registry serves it).
 */
package com.baidu.location;

public interface BDLocationListener {

	/** Gets each fix; location is null when the device has no fix. */
	void onReceiveLocation(BDLocation location);
}
