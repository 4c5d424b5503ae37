/*
 * Home tile grid that never shows the sale tile; layout, ids and the other flags all come from the
 * parent class.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * 首页功能模块（无商品模块），模块 id 同 HomeUtil
 */
public class HomeUtilNoSale extends HomeUtil {

	public HomeUtilNoSale(Activity activity, boolean isMovie, boolean isFood, AbsoluteLayout fra,
			View.OnClickListener listener) {
		super(activity, isMovie, isFood, false, fra, listener);
	}
}
