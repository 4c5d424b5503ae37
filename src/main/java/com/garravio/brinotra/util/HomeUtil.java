/*
 * Builds the home screen's grid of square, coloured text tiles inside an absolute layout, three
 * per row, adding optional tiles only when their flag is set. The constructor stores the activity,
 * flags, container and click listener. creatItem then clears the container, works out the tile
 * size from its width and places each tile by its index, so calling it again rebuilds the grid
 * from scratch. Each tile's view id is one of the public constants, so the one shared listener
 * tells tiles apart by v.getId().
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页功能模块：按商场是否有电影/美食/商品，在 fra 中排出各模块（每行 3 个），点击交给 listener
 */
public class HomeUtil {

	/** 模块 view id（与 v.getId() 比较） */
	public static final int shop = 0x100001;
	public static final int food = 0x100002;
	public static final int customers = 0x100003;
	public static final int park = 0x100004;
	public static final int vip = 0x100005;
	public static final int acvtivities = 0x100006;
	public static final int promotion = 0x100007;
	public static final int sale = 0x100008;
	public static final int navigation = 0x100009;
	public static final int movie = 0x10000a;

	private static final int COLUMNS = 3;

	private Activity activity;
	private boolean isMovie;
	private boolean isFood;
	private boolean isSale;
	private AbsoluteLayout fra;
	private View.OnClickListener listener;

	/**
	 * The public constructor always includes the sale tile; the protected one lets subclasses turn
	 * it off.
	 */
	public HomeUtil(Activity activity, boolean isMovie, boolean isFood, AbsoluteLayout fra,
			View.OnClickListener listener) {
		this(activity, isMovie, isFood, true, fra, listener);
	}

	protected HomeUtil(Activity activity, boolean isMovie, boolean isFood, boolean isSale, AbsoluteLayout fra,
			View.OnClickListener listener) {
		this.activity = activity;
		this.isMovie = isMovie;
		this.isFood = isFood;
		this.isSale = isSale;
		this.fra = fra;
		this.listener = listener;
	}

	/**
	 * 生成首页模块
	 */
	public void creatItem() {
		// Each entry is {view id, label, colour resource}. List order is grid order, so a skipped
		// optional tile shifts every later tile one slot back.
		List<Object[]> items = new ArrayList<Object[]>();
		items.add(new Object[] { shop, "商户", R.color.home_blue });
		if (isFood)
			items.add(new Object[] { food, "美食", R.color.home_orange });
		items.add(new Object[] { acvtivities, "活动", R.color.home_pink });
		items.add(new Object[] { promotion, "优惠", R.color.home_green });
		items.add(new Object[] { customers, "团购", R.color.home_violet });
		if (isSale)
			items.add(new Object[] { sale, "商品", R.color.home_dark_pink });
		if (isMovie)
			items.add(new Object[] { movie, "电影", R.color.home_light_orange });
		items.add(new Object[] { vip, "会员卡", R.color.home_olive });
		items.add(new Object[] { park, "停车", R.color.home_light_blue });
		items.add(new Object[] { navigation, "室内导航", R.color.home_light_green });

		fra.removeAllViews();
		int margin = Common.dip2px(4, activity);
		// Before the first layout pass getWidth() is 0, so the screen width is used instead.
		int width = fra.getWidth() > 0 ? fra.getWidth() : Common.getWidth(activity);
		// Three columns share four margins. Example: width 1080 and margin 12 give (1080 - 48) / 3
		// = 344 px per square tile; integer division drops any remainder.
		int size = (width - margin * (COLUMNS + 1)) / COLUMNS;
		for (int i = 0; i < items.size(); i++) {
			Object[] item = items.get(i);
			TextView tv = new TextView(activity);
			tv.setId((Integer) item[0]);
			tv.setText((String) item[1]);
			tv.setTextSize(16);
			tv.setTextColor(activity.getResources().getColor(android.R.color.white));
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(activity.getResources().getColor((Integer) item[2]));
			tv.setOnClickListener(listener);
			// Example: index 4 falls in column 4 % 3 = 1 and row 4 / 3 = 1, so x = margin + size +
			// margin and y is the same.
			int x = margin + (i % COLUMNS) * (size + margin);
			int y = margin + (i / COLUMNS) * (size + margin);
			fra.addView(tv, new AbsoluteLayout.LayoutParams(size, size, x, y));
		}
	}
}
