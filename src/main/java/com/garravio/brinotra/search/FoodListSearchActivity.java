/*
 * Extends FoodListActivityV2 without adding state; everything happens in onCreate after the
 * superclass's onCreate has run, so both header changes apply on top of the screen the superclass
 * sets up.
 */
package com.garravio.brinotra.search;

import android.os.Bundle;
import android.view.View;

import com.garravio.brinotra.food.FoodListActivityV2;

/**
 * Restaurant list screen opened from SearchActivity in type 1 mode. FoodListActivityV2 already
 * searches with the "keywords" extra; this screen shows it in the header and hides the right button.
 */
public class FoodListSearchActivity extends FoodListActivityV2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHeader.setRightVisibility(View.INVISIBLE);
		String strInput = getIntent().getStringExtra("keywords");
		// A missing "keywords" extra gives null, which is passed unchanged to setSearchText.
		mHeader.setSearchText(strInput);
	}

}
