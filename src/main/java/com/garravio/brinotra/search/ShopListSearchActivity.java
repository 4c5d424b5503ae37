/*
 * Shows shop results for a keyword search, with the same header handling as the map variant. The
 * text and voice taps reopen SearchActivity in type 2 with the current header text under "str" and
 * close this screen.
 */
package com.garravio.brinotra.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.shop.ShopListActivityV2;

public class ShopListSearchActivity extends ShopListActivityV2 {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the header's right-hand element; mHeader exists only after super.onCreate.
		mHeader.setRightVisibility(View.INVISIBLE);
		String strInput = getIntent().getStringExtra("keywords");
		mHeader.setSearchText(strInput);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_voice) {
			Intent intent = new Intent(ShopListSearchActivity.this,
					SearchActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("str", mHeader.getSearchText());
			intent.putExtra("hint", "搜索商家或品牌名称...");
			// Makes SearchActivity open the speech dialog straight away instead of waiting for
			// typing.
			intent.putExtra("speak", "open");
			startActivityForResult(intent, 1);
			finish();
		} else if (v.getId() == R.id.new_text) {
			Intent intent = new Intent(ShopListSearchActivity.this,
					SearchActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("str", mHeader.getSearchText());
			intent.putExtra("hint", "搜索商家或品牌名称...");
			startActivityForResult(intent, 1);
			finish();
		}
	}

}
