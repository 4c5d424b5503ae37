/*
 * Pages a list of photo entries through fragments, putting as many equal-width cells on each page
 * as fit the screen width. The constructor works out the cells per page, the cell width and the
 * page count from the display metrics. getItem builds and caches one ShopDetailsPhotoFragment_v2
 * per page, passing it those values.
 */
package com.garravio.brinotra.shop;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailsPhotoAdapter_v2 extends FragmentPagerAdapter {
	private ShopDetailsPhotoFragment_v2 mFragment = null;
	private List<ShopDetailsPhotoFragment_v2> mFragmentList;
	private int iCount = 0;
	private ArrayList<String> mArr;
	private int iMarginWidth = 20;
	private int iMinWidth = 120;
	private int iItem = 0;
	private int iWidth = 0;
	private int iItemWidth = 0;
	private Activity activity;

	public ShopDetailsPhotoAdapter_v2(FragmentManager fm, ArrayList<String> arr, Context context) {
		super(fm);
		mArr = arr;
		activity = (Activity) context;
		iMarginWidth = 20;
		iMinWidth = 120;
		mFragmentList = new ArrayList<ShopDetailsPhotoFragment_v2>();

		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

		iWidth = metric.widthPixels;
		// Example: a 1080 px wide screen gives (1080 - 20) / 120 = 8 cells per page, each (1060) /
		// 8 = 132 px wide.
		iItem = (iWidth - iMarginWidth) / iMinWidth;
		iItemWidth = (iWidth - iMarginWidth) / iItem;

		// Rounds the page count up so a partial last page still exists, e.g. 17 photos at 8 per
		// page gives 3 pages.
		if (arr.size() % iItem == 0) {
			iCount = arr.size() / iItem;
		} else {
			iCount = arr.size() / iItem + 1;
		}
	}

	@Override
	public Fragment getItem(int arg0) {
		// Pads the cache with nulls so set() below has a slot for any requested position.
		while (mFragmentList.size() <= arg0) {
			mFragmentList.add(null);
		}
		mFragment = mFragmentList.get(arg0);
		if (mFragment == null) {
			mFragment = ShopDetailsPhotoFragment_v2.newInstance(arg0, mArr, iMarginWidth, iCount, iItem, iItemWidth);
			mFragmentList.set(arg0, mFragment);
		}
		return mFragment;
	}

	@Override
	public int getCount() {
		return iCount;
	}
}
