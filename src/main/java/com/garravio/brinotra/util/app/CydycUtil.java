/*
 * Decides whether the running app belongs to one particular mall, either by comparing
 * Common.getMid with a fixed string or Common.checkMall with a fixed code, and keeps six string
 * values for that mall in the shared preferences store. Each setter writes and each getter reads
 * through SharedPreferencesData.getInstance under one fixed key, so a getter returns only what its
 * paired setter last stored.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.sharedpreferences.SharedPreferencesData;
import com.garravio.brinotra.util.Common;

public class CydycUtil {
	
	/**
	 * 通过mid判断是不是该商场范围
	 * @param context
	 * @return
	 */
	private static boolean isCydycByMid(Context context){		
		// Calls equals on the value returned by getMid, so that value must not be null; the match
		// is exact and case sensitive.
		return Common.getMid(context).equals("48");
	}
	
	/**
	 * 通过appType判断是不是该商场范围
	 * @param context
	 * @return
	 */
	public static boolean isCydycByAppType(Context context){		
		// The result depends only on the numeric code from checkMall and is independent of the mid
		// test above.
		return Common.checkMall(context)==27;
	}
	
	
	/***********缓存****************/
	private static String MARKET_ID = "marketId";//商场id
	/**
	 * These strings are the stored key names; changing one leaves values saved under the old name
	 * unreachable through the getters.
	 */
	private static String END_USER_MAC = "endUserMac";//终端mac
	private static String USER_URL = "userurl";//用户url
	private static String USER_IP = "userip";//用户ip
	
	/**
	 * These keys share the SharedPreferencesData store that UserUtil also writes through, so their
	 * names must not collide with keys used there.
	 */
	private static String CYDUC_PHONE = "cydycphone";
	private static String CYDUC_KEY = "cydyckey";
	
	public static void setMarketId(Context context, String marketId){
		SharedPreferencesData.getInstance(context).setSharedPreferences(MARKET_ID, marketId);
	}	
	public static String getMarketId(Context context){
		return SharedPreferencesData.getInstance(context).getSharedPreferences(MARKET_ID);
	}
	
	public static void setendUserMac(Context context, String endUserMac){
		SharedPreferencesData.getInstance(context).setSharedPreferences(END_USER_MAC, endUserMac);
	}	
	public static String getEndUserMac(Context context){
		return SharedPreferencesData.getInstance(context).getSharedPreferences(END_USER_MAC);
	}
	
	public static void setUserUrl(Context context, String userurl){
		SharedPreferencesData.getInstance(context).setSharedPreferences(USER_URL, userurl);
	}	
	public static String getUserUrl(Context context){
		return SharedPreferencesData.getInstance(context).getSharedPreferences(USER_URL);
	}
	
	public static void setUserip(Context context, String userip){
		SharedPreferencesData.getInstance(context).setSharedPreferences(USER_IP, userip);
	}	
	public static String getUserip(Context context){
		return SharedPreferencesData.getInstance(context).getSharedPreferences(USER_IP);
	}
	
	public static void setCydycPhone(Context context, String cydycphone){
		SharedPreferencesData.getInstance(context).setSharedPreferences(CYDUC_PHONE, cydycphone);
	}	
	public static String getCydycPhone(Context context){
		return SharedPreferencesData.getInstance(context).getSharedPreferences(CYDUC_PHONE);
	}
	
	public static void setCydycKey(Context context, String cydyckey){
		SharedPreferencesData.getInstance(context).setSharedPreferences(CYDUC_KEY, cydyckey);
	}	
	public static String getCydycKey(Context context){
		return SharedPreferencesData.getInstance(context).getSharedPreferences(CYDUC_KEY);
	}
}
