/*
 * Parses a mall parking JSON object into a value that exposes its fields only through getters.
 */
package com.garravio.brinotra.entity.park;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商场停车场（Mall/GetMallParkInfo 的 d）
 * 字段：mn 商场名称, pp 价格, uc 空车位数(-1 不支持), tc 车位总数, nav 支持导航(1),
 * ut 数据更新时间, tp 停车优惠, plid 我的停车记录id(>0 已停车), tt 取车方式(0 文字/照片, 1 室内地图, 2 车牌)
 */
public class MallPark {

	private String mallName;
	private String perPrice;
	private int unuseParkCount;
	private int totalParkCount;
	private boolean supportNav;
	private String lastUpdateTime;
	private String tips;
	private int parkLogId;
	private int takeCarType;

	/**
	 * 解析失败返回 null
	 */
	public static MallPark constructData(String json) {
		// Returns null only when json cannot be parsed as a JSON object. A missing field falls
		// back to an empty string or 0, except uc, which falls back to -1.
		try {
			JSONObject o = new JSONObject(json);
			MallPark park = new MallPark();
			park.mallName = o.optString("mn");
			park.perPrice = o.optString("pp");
			park.unuseParkCount = o.optInt("uc", -1);
			park.totalParkCount = o.optInt("tc");
			// Only exactly 1 means true; a missing value or any other number gives false.
			park.supportNav = o.optInt("nav") == 1;
			park.lastUpdateTime = o.optString("ut");
			park.tips = o.optString("tp");
			park.parkLogId = o.optInt("plid");
			park.takeCarType = o.optInt("tt");
			return park;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getMallName() {
		return mallName;
	}

	public String getPerPrice() {
		return perPrice;
	}

	public int getUnuseParkCount() {
		return unuseParkCount;
	}

	public int getTotalParkCount() {
		return totalParkCount;
	}

	public boolean isSupportNav() {
		return supportNav;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getTips() {
		return tips;
	}

	public int getParkLogId() {
		return parkLogId;
	}

	public int getTakeCarType() {
		return takeCarType;
	}
}
