/*
 * Gives typed access to the app's stored user, session, movie-card, mall, car and
 * push-registration values, each saved as a string under its own key in one preferences store
 * reached through SharedPreferencesData. Every getter turns a missing key into an empty string, so
 * callers never receive null but also cannot tell an unset value from one saved as empty. Setters
 * write through immediately. The del methods and exitLogin remove keys, so later getters return
 * empty again. The constructor must run before any accessor, because it fetches the shared store.
 */
package com.garravio.brinotra.sharedpreferences;

import android.content.Context;

import com.garravio.brinotra.util.app.UserUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalData {
	private Context mContext;


	/**
	 * All LocalData instances share the same singleton store, so a value written through one
	 * instance is read back by every other.
	 */
	private SharedPreferencesData data;
	/**
	 * This and the following fields are key names, not values; changing a string would orphan data
	 * already saved under the old key.
	 */
	private String userUID = "u";
	private String userToken = "token";
	private String userPhone = "phone";
	private String userNick = "nick";
	private String userName = "name";
	private String userSex = "sex";
	private String userUrl = "url";
	private String userPwd = "pwd";
	private String userInfo = "userinfo";
	private String updateAppDate = "date";

	private String frist_login = "frist_login";
	private String city = "city";
	private String statistics = "statistics";
	/**
	 * The stored key differs from the field name; getMid and setMid read and write under this
	 * string.
	 */
	private String mid = "mian_mid";
	private String mallname = "mallname";

	private String movie_seat = "movie_seat";
	/**
	 * Field seat_status maps to the key "movie_status", which getMovieStatus and setMovieStatus
	 * use.
	 */
	private String seat_status = "movie_status";
	private String seat_time = "seat_time";
	private String movie_token = "movie_token";
	private String movie_expires_in = "movie_expires_in";
	private String movie_card_name = "movie_card_name";
	private String movie_card_balance = "movie_card_balance";
	private String movie_card_event = "movie_card_event";

	private String carNumber = "car_number";
	
	private String baiduUserId = "baidu_user_id";
	private String baiduChannelId = "baidu_channel_id";
	private String baiduAppId = "baidu_app_id";
	
	private String queue = "queue";
	private String scheduled = "scheduled";
	
	/**
	 * Every getter follows this shape: read the raw string, and substitute "" when the key was
	 * never set or was removed.
	 */
	public String getBaiduUserId() {
		String values = data.getSharedPreferences(baiduUserId);
		if (values == null)
			values = "";
		return values;
	}

	/**
	 * Saving null passes straight through to the store, which removes the key on put, so the
	 * getter then returns "".
	 */
	public void setBaiduUserId(String BaiduUserId) {
		data.setSharedPreferences(baiduUserId, BaiduUserId);
	}
	
	public String getBaiduChannelId() {
		String values = data.getSharedPreferences(baiduChannelId);
		if (values == null)
			values = "";
		return values;
	}

	public void setBaiduChannelId(String BaiduChannelId) {
		data.setSharedPreferences(baiduChannelId, BaiduChannelId);
	}
	
	public String getBaiduAppId() {
		String values = data.getSharedPreferences(baiduAppId);
		if (values == null)
			values = "";
		return values;
	}

	public void setBaiduAppId(String BaiduAppId) {
		data.setSharedPreferences(baiduAppId, BaiduAppId);
	}
	
	public String getCarNumber() {
		String values = data.getSharedPreferences(carNumber);
		if (values == null)
			values = "";
		return values;
	}

	public void setCarNumber(String carnumber) {
		data.setSharedPreferences(carNumber, carnumber);
	}

	public String getMovieCardBalance() {
		String values = data.getSharedPreferences(movie_card_balance);
		if (values == null)
			values = "";
		return values;
	}

	public void setMovieCardBalance(String cbalance) {
		data.setSharedPreferences(movie_card_balance, cbalance);
	}

	public String getMovieCardEvent() {
		String values = data.getSharedPreferences(movie_card_event);
		if (values == null)
			values = "";
		return values;
	}

	public void setMovieCardEvent(String cevent) {
		data.setSharedPreferences(movie_card_event, cevent);
	}

	public String getMovieCardName() {
		String values = data.getSharedPreferences(movie_card_name);
		if (values == null)
			values = "";
		return values;
	}

	public void setMovieCardName(String cname) {
		data.setSharedPreferences(movie_card_name, cname);
	}

	public String getMovieExpires() {
		String values = data.getSharedPreferences(movie_expires_in);
		if (values == null)
			values = "";
		return values;
	}

	public void setMovieExpires(String expires) {
		data.setSharedPreferences(movie_expires_in, expires);
	}

	public String getMovieToken() {
		String values = data.getSharedPreferences(movie_token);
		if (values == null)
			values = "";
		return values;
	}

	public void setMovieToken(String token) {
		data.setSharedPreferences(movie_token, token);
	}

	public String getMovieSeatTime() {
		String values = data.getSharedPreferences(seat_time);
		if (values == null)
			values = "";
		return values;
	}

	public void setMovieSeatTime(String seattime) {
		data.setSharedPreferences(seat_time, seattime);
	}

	public String getMovieStatus() {
		String values = data.getSharedPreferences(seat_status);
		if (values == null)
			values = "";
		return values;
	}

	public void setMovieStatus(String status) {
		data.setSharedPreferences(seat_status, status);
	}

	public String getMovieSeat() {
		String values = data.getSharedPreferences(movie_seat);
		if (values == null)
			values = "";
		return values;
	}
	
	

	public void setMovieSeat(String seat) {
		data.setSharedPreferences(movie_seat, seat);
	}

	public String getMallName() {
		String values = data.getSharedPreferences(mallname);
		if (values == null)
			values = "";
		return values;
	}

	public void setMallName(String name) {
		data.setSharedPreferences(mallname, name);
	}

	public String getMid() {
		String values = data.getSharedPreferences(mid);
		if (values == null)
			values = "";
		return values;
	}

	public void setMid(String Mid) {
		data.setSharedPreferences(mid, Mid);
	}

	public String getCity() {
		String values = data.getSharedPreferences(city);
		if (values == null)
			values = "";
		return values;
	}

	public void setCity(String City) {
		data.setSharedPreferences(city, City);
	}
	public String getStatistics() {
		String values = data.getSharedPreferences(statistics);
		if (values == null)
			values = "";
		return values;
	}
	
	public void setStatistics(String Statistics) {
		data.setSharedPreferences(statistics, Statistics);
	}
	
	public String getFrist() {
		String values = data.getSharedPreferences(frist_login);
		if (values == null)
			values = "";
		return values;
	}
	
	public void setFrist(String FirstLogin) {
		data.setSharedPreferences(frist_login, FirstLogin);
	}

	/**
	 * The context is kept only for exitLogin, which hands it to UserUtil.
	 */
	public LocalData(Context context) {
		data = SharedPreferencesData.getInstance(context);
		mContext = context;
	}
	
	/**
	 * 保存应用过期日期
	 */
	public void saveAppExpireDate(Date expiredate) {
		// Uses the device's default locale and time zone, so the stored text is local wall-clock
		// time to the second; getAppExpireDate returns it unparsed.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String values = df.format(expiredate);
		// This key is a literal rather than a field, so getAppExpireDate must repeat exactly the
		// same string.
		data.setSharedPreferences("appexpiredate", values);
	}

	/**
	 * 获取应用过期日期
	 */
	public String getAppExpireDate() {
		String values = data.getSharedPreferences("appexpiredate");
		if (values == null)
			values = "";
		return values;
	}

	public String getUserUID() {
		String values = data.getSharedPreferences(userUID);
		if (values == null)
			values = "";
		return values;
	}

	public void setUserUID(String UserID) {
		data.setSharedPreferences(userUID, UserID);
	}

	/**
	 * Removes the key outright instead of storing "", though getUserUID returns "" in both cases.
	 */
	public void delUserUID() {
		data.removeSharedPreferences(userUID);
	}

	public String getUserToken() {
		String values = data.getSharedPreferences(userToken);
		if (values == null)
			values = "";
		return values;
	}

	public void setUserToken(String Token) {
		data.setSharedPreferences(userToken, Token);
	}

	public void delUserToken() {
		data.removeSharedPreferences(userToken);
	}

	public void delUserName() {
		data.removeSharedPreferences(userName);
	}

	public String getUserName() {
		String values = data.getSharedPreferences(userName);
		if (values == null)
			values = "";
		return values;
	}

	/**
	 * The parameter shadows the key field, so this.userName is the key and userName is the value.
	 */
	public void setUserName(String userName) {
		data.setSharedPreferences(this.userName, userName);
	}

	public String getUserPhone() {
		String values = data.getSharedPreferences(userPhone);
		if (values == null)
			values = "";
		return values;
	}

	public void setUserPhone(String userPhone) {
		data.setSharedPreferences(this.userPhone, userPhone);
	}

	public void delUserPhone() {
		data.removeSharedPreferences(userPhone);
	}

	/**
	 * Despite the parameter name, this stores the nickname under the "nick" key.
	 */
	public void setUserNick(String userName) {
		data.setSharedPreferences(this.userNick, userName);
	}

	public void delUserNick() {
		data.removeSharedPreferences(userNick);
	}

	public String getUserNick() {
		String values = data.getSharedPreferences(userNick);
		if (values == null)
			values = "";
		return values;
	}

	public void setUserSex(String Sex) {
		data.setSharedPreferences(userSex, Sex);
	}

	public void delUserSex() {
		data.removeSharedPreferences(userSex);
	}

	public String getUserSex() {
		String values = data.getSharedPreferences(userSex);
		if (values == null)
			values = "";
		return values;
	}

	public void setUserUrl(String Url) {
		data.setSharedPreferences(userUrl, Url);
	}

	public void delUserUrl() {
		data.removeSharedPreferences(userUrl);
	}

	public String getUserUrl() {
		String values = data.getSharedPreferences(userUrl);
		if (values == null)
			values = "";
		return values;
	}

	public void setUserPwd(String Pwd) {
		data.setSharedPreferences(userPwd, Pwd);
	}

	public void delUserPwd() {
		data.removeSharedPreferences(userPwd);
	}

	public String getUserPwd() {
		String values = data.getSharedPreferences(userPwd);
		if (values == null)
			values = "";
		return values;
	}
	
	/**
	 * Removes the UID and token here, and delegates the saved name and password to UserUtil.
	 * Phone, nick, sex, url, pwd and every other key in this class are left in place.
	 */
	public void exitLogin() {
		delUserUID();
		delUserToken();
		UserUtil.removeName(mContext);
		UserUtil.removePass(mContext);
	}
	
	/**
	 * Read from the key "date", which setUpdateDate writes.
	 */
	public String getUpdateDate() {
		String values = data.getSharedPreferences(updateAppDate);
		if (values == null)
			values = "";
		return values;
	}
	
	public void setUpdateDate(String date) {
		data.setSharedPreferences(updateAppDate, date);
	}
	
	public String getQueue() {
		String values = data.getSharedPreferences(queue);
		if (values == null)
			values = "";
		return values;
	}
	
	/**
	 * this.queue is the key "queue" and the parameter is the value stored under it.
	 */
	public void setQueue(String queue) {
		data.setSharedPreferences(this.queue, queue);
	}
	
	public String getScheduled() {
		String values = data.getSharedPreferences(scheduled);
		if (values == null)
			values = "";
		return values;
	}
	
	/**
	 * As in setQueue, the parameter shadows the key field; this.scheduled selects the key.
	 */
	public void setScheduled(String scheduled) {
		data.setSharedPreferences(this.scheduled, scheduled);
	}
}
