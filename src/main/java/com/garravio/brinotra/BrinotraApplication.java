/*
 * Keeps one process-wide instance reachable through getInstance, plus the current mall, its config
 * and two version-check flags that screens read and write. onCreate stores the instance, then
 * starts the crash handler, the image cache and the map library, in that order, before any
 * activity is created.
 */
package com.garravio.brinotra;

import android.app.Application;

import com.android.volley.cache.ImageCacheManager;
import com.garravio.brinotra.entity.MallConfig;
import com.garravio.brinotra.entity.MallInfo;
import com.garravio.brinotra.util.CrashHandler;
import com.garravio.brinotra.util.MapUtil;

/**
 * 应用：当前商场信息、商场配置、版本检查状态
 */
public class BrinotraApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application is created.
	 */
	private static BrinotraApplication instance;

	/** 图片内存缓存大小(0:堆的1/8) */
	private static final int IMAGE_CACHE_SIZE = 0;

	/** 当前商场 */
	public MallInfo mallInfo;
	/** 商场功能配置 */
	public MallConfig mallConfig;

	/** 本次启动是否已检查过版本 */
	private boolean isCheckVersion = false;
	/** 是否有新版本 */
	private boolean isNewVersion = false;

	public static BrinotraApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 崩溃日志
		CrashHandler.getInstance().init(this);
		// 图片缓存（DownImage 使用）
		ImageCacheManager.getInstance().init(this, IMAGE_CACHE_SIZE);
		// 室内地图/定位库
		MapUtil.mapInits(this);
	}

	public boolean getIsCheckVersion() {
		return isCheckVersion;
	}

	public void setIsCheckVersion(boolean isCheckVersion) {
		this.isCheckVersion = isCheckVersion;
	}

	public boolean getIsNewVersion() {
		return isNewVersion;
	}

	public void setIsNewVersion(boolean isNewVersion) {
		this.isNewVersion = isNewVersion;
	}
}
