/*
 * Builds the request descriptions for the map and location services. GET requests append the
 * caller's argument to a fixed base URL from UrlUtil. The location request posts a single form
 * field and picks its endpoint from the current location options.
 */
package com.garvotro.lib.http;

import com.garvotro.lib.httpBase.HttpTaskRequest;
import com.garvotro.lib.location.LocationMgr;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestFactory {
	private static final String TAG = HttpRequestFactory.class.getSimpleName();
	private static final String KParamNameRequest = "request";

	/**
	 * Returns a fresh empty list on each call, so a caller can add its own pairs without touching
	 * another request's parameters.
	 */
	private static ArrayList<NameValuePair> getBaseParams() {
		ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();

		return result;
	}

	/**
	 * Strings are used as given and anything else goes through String.valueOf, so a null value
	 * becomes the text "null".
	 */
	private static BasicNameValuePair getNameValuePair(String name, Object val) {
		BasicNameValuePair result = null;
		if (val instanceof String) {
			result = new BasicNameValuePair(name, (String) val);
		} else {
			result = new BasicNameValuePair(name, String.valueOf(val));
		}
		return result;
	}

	/**
	 * The mall id is appended as is, with no encoding, right after the query key that ends the
	 * base URL.
	 */
	public static HttpTaskRequest buildingJson(String mallId) {
		return HttpTaskRequest.newGet(UrlUtil.KBuildingJsonUrl+mallId);
	}

	public static HttpTaskRequest mapSvgCommon() {
		return HttpTaskRequest.newGet(UrlUtil.KMapSvgCommenUrl);
	}

	public static HttpTaskRequest mapSvg(String svgName) {
		return HttpTaskRequest.newGet(UrlUtil.KMapSvgUrl + svgName);
	}
	
	public static HttpTaskRequest adsorbSvg(String svgName) {
		return HttpTaskRequest.newGet(UrlUtil.KAdsorbSvgUrl + svgName);
	}
	
	/**
	 * The JSON text goes into the "request" field; with the simulator option on it posts to the
	 * simulate address, otherwise to the live one.
	 */
	public static HttpTaskRequest requestLocation(String jsonLocationRequest) {
		ArrayList<NameValuePair> param = getBaseParams();
		param.add(getNameValuePair(KParamNameRequest, jsonLocationRequest));

		if (LocationMgr.getInstance().getOptions().useSimulator()) {
			return HttpTaskRequest.newPost(UrlUtil.KSimulateLocatoinUrl,
					param);
		} else {
			return HttpTaskRequest.newPost(UrlUtil.KRequstLocatoinUrl, param);
		}
	}
	
}
