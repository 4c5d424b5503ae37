/*
 * Reports whether Common.checkMall returns 35 for this context.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

public class GgsjcUtil {

	/**
	 * 通过appType判断是不是该商场范围
	 * @param context
	 * @return
	 */
	public static boolean isGgsjcByAppType(Context context){
		return Common.checkMall(context)==35;
	}
}
