/*
 * Stand-in for the Baidu location SDK class com.baidu.location.BDLocation (no registry serves it):
 * one fix as the LocationClient stand-in delivers it.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String addrStr;

	public BDLocation(double latitude, double longitude, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** City name, or null when the fix carries no address. */
	public String getCity() {
		return city;
	}

	/** Street address, or null when the fix carries no address. */
	public String getAddrStr() {
		return addrStr;
	}
}
