/*
 * True when the current mall matches any of the three app-type checks, tried in order and stopping
 * at the first match.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

public class DycUtil {

	/**
	 * 通过appType判断是不是 Dyc 系列（Shdyc/Tjdyc/Cydyc）
	 * @param context
	 * @return
	 */
	public static boolean isDycByAppType(Context context){
		return ShdycUtil.isShdycByAppType(context) || TjdycUtil.isTjdycByAppType(context)
				|| CydycUtil.isCydycByAppType(context);
	}
}
