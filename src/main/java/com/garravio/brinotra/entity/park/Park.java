/*
 * Parses a parking-lot JSON object into a value built by constructPark and read through getters.
 */
package com.garravio.brinotra.entity.park;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车场（Park/GetList_V2、Park/Details_V2 的 d）
 * 字段：id 停车场id, n 名称, a 地址, p 价格, tc 车位总数, lat/lng 经纬度, tp 提示
 */
public class Park {

	private int parkId;
	private String parkName;
	private String address;
	private String price;
	private int totalParkCount;
	private double lat;
	private double lng;
	private String tips;

	/**
	 * 解析失败返回 null
	 */
	public static Park constructPark(String json) {
		// Returns null only when json is not a JSON object. A missing text field becomes empty, a
		// missing number becomes 0, and lat/lng become 0 when absent or not numeric.
		try {
			JSONObject o = new JSONObject(json);
			Park park = new Park();
			park.parkId = o.optInt("id");
			park.parkName = o.optString("n");
			park.address = o.optString("a");
			park.price = o.optString("p");
			park.totalParkCount = o.optInt("tc");
			park.lat = o.optDouble("lat", 0);
			park.lng = o.optDouble("lng", 0);
			park.tips = o.optString("tp");
			return park;
		} catch (JSONException e) {
			return null;
		}
	}

	public int getParkId() {
		return parkId;
	}

	public String getParkName() {
		return parkName;
	}

	public String getAddress() {
		return address;
	}

	public String getPrice() {
		return price;
	}

	public int getTotalParkCount() {
		return totalParkCount;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getTips() {
		return tips;
	}
}
