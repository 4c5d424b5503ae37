/*
 * Helpers for the app-update download: connectivity checks through ConnectivityManager, the
 * directory that holds downloaded apk files, and download progress stored as longs under "size"
 * and "length" in a private SharedPreferences file. FileDownloader writes that progress while
 * downloading, and delAPK resets it.
 */
package com.garravio.brinotra.updateapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * 升级工具：网络状态、apk存放目录、下载进度记录
 */
public class UpdateAppUtil {

	/**
	 * Name of the preferences file shared by readSize, saveSize and delAPK.
	 */
	private static final String PREFS = "UPDATE_APP";

	private Context context;

	public UpdateAppUtil(Context context) {
		this.context = context;
	}

	/**
	 * 网络是否连通
	 */
	public boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 网络类型：-1 无网络，1 wifi，2 其他（手机网络）
	 */
	public int getConnectedType() {
		NetworkInfo info = getActiveNetworkInfo();
		// No active network, or one not connected, both map to -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 2;
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	/**
	 * apk存放目录，以“/”结尾
	 */
	public String getPath() {
		String path;
		// External storage is used only while mounted; otherwise the path falls under the app's
		// internal files directory. The directory is only named here, not created.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory() + "/Brinotra/apk/";
		} else {
			path = context.getFilesDir() + "/Brinotra/apk/";
		}
		return path;
	}

	/**
	 * 删除已下载的apk及其进度记录
	 */
	public void delAPK(String name) {
		// Null or empty names return before the progress record is touched, so the stored size and
		// length stay as they were.
		if (name == null || name.length() == 0) {
			return;
		}
		File file = new File(getPath() + name);
		if (file.exists()) {
			file.delete();
		}
		// Progress is reset even when no file existed or the delete failed.
		saveSize("size", 0);
		saveSize("length", 0);
	}

	/**
	 * 读取下载进度（key: size 已下载，length 总长度）
	 */
	public long readSize(String key) {
		// Missing keys read as 0, the same value delAPK writes.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(key, 0);
	}

	/**
	 * 保存下载进度
	 */
	public void saveSize(String key, long value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		// commit saves before returning, so a readSize right after sees the new value.
		editor.commit();
	}
}
