/*
 * Holds the service addresses as constants built once when the class loads, each from a scheme
 * prefix, a host and a path.
 */
package com.garvotro.lib.http;

public class UrlUtil {
	private static final String KHttpHead = "http://";

	/** The setting "garvotro.server" names the host that stands for every fixed address below; unset, they stay. */
	private static String at(String address) {
		return System.getProperty("garvotro.server", address);
	}
	
	public static final String KRequstLocatoinUrl = KHttpHead
			+ at("203.0.113.1:80") + "/GarvoTroLocationService.svc/GetGarvoTroLocation";

	public static final String KSimulateLocatoinUrl = KHttpHead
			+ at("203.0.113.2:8800") + "/GarvoTroLocationService.svc/GetGarvoTroLocation";	
	
	/**
	 * Built without the host setting, so setting it leaves this address unchanged; callers append
	 * a mall id.
	 */
	public static final String KBuildingJsonUrl = KHttpHead
			+ "api.mall-service.example/Services/MallFloorPOI?mallid=";
	
	public static final String KMapSvgCommenUrl = KHttpHead + at("203.0.113.3") + "/map/"
			+ "common.svg";
	
	/**
	 * Callers append an SVG file name to this folder path.
	 */
	public static final String KMapSvgUrl = KHttpHead + at("203.0.113.3") + "/map/";	
	
	public static final String KAdsorbSvgUrl = KHttpHead + at("203.0.113.3:8080") + "/svg/path/";	
}
