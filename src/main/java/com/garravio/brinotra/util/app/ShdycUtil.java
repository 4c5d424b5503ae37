/*
 * Reports whether Common.checkMall equals APP_TYPE; DycUtil combines this with two sibling checks.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

public class ShdycUtil {

	/** 该商场应用的 appType（本树中未出现，取一个不与其他应用相同的值） */
	private static final int APP_TYPE = 25;

	/**
	 * 通过appType判断是不是该商场范围
	 * @param context
	 * @return
	 */
	public static boolean isShdycByAppType(Context context){
		return Common.checkMall(context)==APP_TYPE;
	}
}
