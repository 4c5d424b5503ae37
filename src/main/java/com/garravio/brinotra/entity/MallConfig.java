/*
 * Parses a JSON object of mall feature switches into read-only flags plus a check-in page URL. The
 * constructor parses once and nothing changes the values afterwards; the getters only return them.
 * Each flag is true only when its key holds the integer 1, so a missing key, 0 or any other number
 * leaves it false.
 */
package com.garravio.brinotra.entity;

import com.garravio.brinotra.util.Common;

import org.json.JSONObject;

/**
 * Function:商场功能配置
 */
public class MallConfig {

    private boolean isPointCheck = false;
    private boolean isPointQuery = false;  //积分
    private boolean isEcard = false;
    private boolean isCheckin = false;
    private boolean isGroupon = false;  //团购
    private boolean isSale = false;  //判断商场是否有商品
    private boolean isFood = false;  //排队
    private boolean isMovie = false; //影院
    private boolean isPointExchange = false; //兑换积分
    private String checkinUrl = "";

    public MallConfig(JSONObject json) {
        setConfig(json);
    }

    private void setConfig(JSONObject json) {
        Common.println("json: " + json);
        // optInt yields 0 for an absent or non-numeric key, so the comparison with 1 turns missing
        // data into false rather than throwing.
        isPointCheck = json.optInt("pointCheck") == 1;

        isPointQuery = json.optInt("pointQuery") == 1;

        isEcard = json.optInt("ecard") == 1;

        isCheckin = json.optInt("checkinView") == 1;

        isMovie = json.optInt("movie") == 1;

        isFood = json.optInt("food") == 1;

        isGroupon = json.optInt("groupon") == 1;

        // The flag read through getSale comes from the "product" key, not a key named after sale.
        isSale = json.optInt("product") == 1;

        isPointExchange = json.optInt("pointExchange") == 1;

        // optString returns an empty string when the key is absent, so getCheckinUrl never returns
        // null.
        checkinUrl = json.optString("checkinViewUrl");
    }

    public boolean getPointCheck() {
        return isPointCheck;
    }

    public boolean getPointQuery() {
        return isPointQuery;
    }

    public boolean getEcard() {
        return isEcard;
    }

    public boolean getCheckin() {
        return isCheckin;
    }

    public boolean getGroupon() {
        return isGroupon;
    }

    public boolean getSale() {
        return isSale;
    }

    public boolean getFood() {
        return isFood;
    }

    public boolean getMovie() {
        return isMovie;
    }

    public boolean getPointExchange() {
        return isPointExchange;
    }

    public String getCheckinUrl() {
        return checkinUrl;
    }

}
