/*
 * Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption (no registry serves it).
 * Only the option the app sets: whether the fix should carry city and address.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean needAddress;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
