/*
 * Decides whether a user is logged in by checking LocalData for a non-empty token. When there is
 * none, it either opens LoginActivity directly or asks first through a LoadingDialog. It also
 * reads the stored phone number and token, and keeps a saved name and password under fixed keys in
 * the SharedPreferencesData store.
 */
package com.garravio.brinotra.util.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.sharedpreferences.SharedPreferencesData;
import com.garravio.brinotra.user.LoginActivity;
import com.garravio.brinotra.util.Common;

public class UserUtil {
		
	//////共通////
	public static boolean isLogin(Context context){
		LocalData ld = new LocalData(context);
		String userToken = ld.getUserToken();
		// Logs whether a token was found before deciding; a null token and an empty token both
		// count as no token.
		Common.println("hasUserToken:"+(userToken != null && !"".equals(userToken)));
		if (userToken != null && !"".equals(userToken)) {
			return true;
		} else {
			// The login screen is started for a result with request code 1000, so the calling
			// activity receives the outcome under that code; context must be an Activity for the
			// cast to succeed.
			Intent intent = new Intent(context,LoginActivity.class);
			((Activity) context).startActivityForResult(intent,1000);
			return false;
		}
	}
	
	
	public static boolean isLogin(final Context context, boolean isOut){
		LocalData ld = new LocalData(context);
		String userToken = ld.getUserToken();
		Common.println("hasUserToken:"+(userToken != null && !"".equals(userToken)));
		if (userToken != null && !"".equals(userToken)) {
			return true;
		} else {
			// With isOut false nothing is shown, and the method only returns false.
			if(isOut){
				LoadingDialog dialog = new LoadingDialog();
				dialog.alertDialogCallback(context,"提示", "您还未登录，请先登录!", "确定", "取消",
				new LoadingDialog.CallbackListener() {
					
					@Override
					public void callback(int index) {
						// Index 1 is taken as the confirming choice; any other index starts
						// nothing here.
						if (index == 1) {
							Intent intent = new Intent(new Intent(context,LoginActivity.class));
							((Activity) context).startActivityForResult(intent,1000);
						}
					}
				});	
			}
			return false;
		}
	}
	
	
	/**
	 * 获取手机号
	 * @return
	 */
	public static String getMobile(Context context){
		LocalData ld = new LocalData(context);
		return ld.getUserPhone();
	}
	
	/**
	 * 获取token
	 * @param context
	 * @return
	 */
	public static String getToken(Context context){
		LocalData ld = new LocalData(context);
		return ld.getUserToken();
	}
	
	
	//////个性化定制////
	//////////////////保存密码//////////////////
	private static String UnencryptedPasswords = "UnencryptedPasswords";//密码
	public static void setPass(Context context, String pass){
		SharedPreferencesData.getInstance(context).setSharedPreferences(UnencryptedPasswords, pass);
	}	
	public static String getPass(Context context){
		return SharedPreferencesData.getInstance(context).getSharedPreferences(UnencryptedPasswords);
	}	
	
	/**
	 * Deletes the key rather than writing an empty value, so a later getPass sees a missing entry.
	 */
	public static void removePass(Context context){
		SharedPreferencesData.getInstance(context).removeSharedPreferences(UnencryptedPasswords);
	}
	//////////////////保存用户名//////////////////
	private static String UnencryptedName = "UnencryptedName";
	public static void setName(Context context, String name){
		SharedPreferencesData.getInstance(context).setSharedPreferences(UnencryptedName, name);
	}	
	public static String getName(Context context){
		return SharedPreferencesData.getInstance(context).getSharedPreferences(UnencryptedName);
	}
	
	public static void removeName(Context context){
		SharedPreferencesData.getInstance(context).removeSharedPreferences(UnencryptedName);
	}
}
