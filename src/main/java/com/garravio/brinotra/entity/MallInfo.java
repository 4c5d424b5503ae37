/*
 * Holds one mall's details read from a JSON object with short keys. The constructor copies each
 * key into a field through its setter. As a side effect it also writes the city name and mall id
 * to LocalData, so every new instance overwrites those stored values. After construction the
 * public setters can still change the fields, but they do not touch what was stored.
 */
package com.garravio.brinotra.entity;

import android.content.Context;

import com.garravio.brinotra.sharedpreferences.LocalData;

import org.json.JSONObject;

/**
 * Function:商场信息
 */
public class MallInfo {

    private String mid; //商场id
    private String icon; //商场logo
    private String name; //商场名称
    private String city; //商场城市
    private String counties;  //商场区县
    private String address;  //商场详细地址
    private boolean isIndoorMap = false;  //是否有电子地图
    private boolean isIndoorNavigation = false;  //是否支持室内导航
    private boolean isMovie = false;  //是否有热映影片
    private boolean isFood = false;  //是否有排队信息
    /**
     * Kept as the raw string from the "dis" key; no unit or number parsing happens here.
     */
    private String distance; //商场距离
    private String movieWebViewUrl; //电影列表goUrl
    /**
     * Set from "gid" with optInt, so it is 0 when the key is absent.
     */
    private int groupId;  //排队group id
    private String vipCardInfo;  //会员卡信息
    /**
     * Filled with optDouble, which gives NaN for a missing key, so this boxed value is never null
     * after construction but may be NaN.
     */
    private Double lng;  //商场经度
    private Double lat;  //商场纬度
    private String mapId;
    private boolean isSale = false;

    /**
     * The Context is needed only for the LocalData writes at the end of parsing; constructing an
     * instance therefore changes stored state.
     */
    public MallInfo(Context context, JSONObject json) {
        setMallInfo(json, context);
    }

    /**
     * Missing string keys become empty strings and missing flag keys become false, so parsing
     * never throws on absent fields.
     */
    private void setMallInfo(JSONObject json, Context context) {
        //设置商场id
        setMid(json.optString("id"));
        //设置商场logo
        setIcon(json.optString("p"));
        //设置商场名称
        setName(json.optString("n"));
        //设置商场城市
        setCity(json.optString("c"));
        //设置商场区县
        setCounties(json.optString("dt"));
        //设置商场详细地址
        setAddress(json.optString("adr"));
        //是否有电子地图
        setIndoorMap(json.optInt("idm") == 1 ? true : false);
        //是否支持室内导航
        setIndoorNavigation(json.optInt("nv") == 1 ? true : false);
        //设置是否有热映电影
        setMovie(json.optInt("hc") == 1 ? true : false);
        //设置是否有排队信息
        setFood(json.optInt("hr") == 1 ? true : false);
        //设置距离
        setDistance(json.optString("dis"));
        //排队group id
        setGroupId(json.optInt("gid"));
        //电影等列表goUrl
        setMovieWebViewUrl(json.optString("url"));
        //会员卡信息
        setVipCardInfo(json.optString("mcd"));
        //商场经纬度
        setLng(json.optDouble("lng"));
        // Latitude comes from "lat" the same way as longitude; a caller should check for NaN
        // before using the pair as coordinates.
        setLat(json.optDouble("lat"));
        //是否有商品
        setSale(json.optInt("hp") == 1 ? true : false);

        // replace removes every "市" character, so "上海市" is stored as "上海"; the city field set
        // above keeps the original text with the suffix.
        String cityName = json.optString("c").replace("市", "");
        //将城市名保存到本地
        new LocalData(context).setCity(cityName);
        // The mall id is stored with the same raw "id" value as the mid field, using a separate
        // LocalData instance.
        new LocalData(context).setMid(json.optString("id"));
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounties() {
        return counties;
    }

    public void setCounties(String counties) {
        this.counties = counties;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isIndoorMap() {
        return isIndoorMap;
    }

    public void setIndoorMap(boolean isIndoorMap) {
        this.isIndoorMap = isIndoorMap;
    }

    public boolean isIndoorNavigation() {
        return isIndoorNavigation;
    }

    public void setIndoorNavigation(boolean isIndoorNavigation) {
        this.isIndoorNavigation = isIndoorNavigation;
    }

    public boolean isMovie() {
        return isMovie;
    }

    public void setMovie(boolean isMovie) {
        this.isMovie = isMovie;
    }

    public boolean isFood() {
        return isFood;
    }

    public void setFood(boolean isFood) {
        this.isFood = isFood;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getMovieWebViewUrl() {
        return movieWebViewUrl;
    }

    public void setMovieWebViewUrl(String movieWebViewUrl) {
        this.movieWebViewUrl = movieWebViewUrl;
    }

    public String getVipCardInfo() {
        return vipCardInfo;
    }

    public void setVipCardInfo(String vipCardInfo) {
        this.vipCardInfo = vipCardInfo;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public boolean isSale() {
        return isSale;
    }

    public void setSale(boolean isSale) {
        this.isSale = isSale;
    }



}
