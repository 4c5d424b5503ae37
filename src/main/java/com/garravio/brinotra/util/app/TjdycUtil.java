/*
 * Tests whether the app belongs to one mall, either by a fixed mid string or by a fixed checkMall
 * code; only the checkMall test is public.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

public class TjdycUtil {

	/**
	 * 通过mid判断是不是该商场范围
	 * @param context
	 * @return
	 */
	private static boolean isTjdycByMid(Context context){		
		return Common.getMid(context).equals("46");
	}
	
	/**
	 * 通过appType判断是不是该商场范围
	 * @param context
	 * @return
	 */
	public static boolean isTjdycByAppType(Context context){		
		return Common.checkMall(context)==21;
	}
}
