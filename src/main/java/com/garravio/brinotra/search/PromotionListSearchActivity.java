/*
 * Hosts the promotion list in search mode. A PreferentialFragment gets the "keywords" extra and is
 * placed in R.id.promotion. A tap on the search text or voice area sends the fragment's current
 * text back to SearchActivity in promotion mode (type 5), and this screen closes.
 */
package com.garravio.brinotra.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.preferential.PreferentialFragment;
import com.garravio.brinotra.util.SystemInfoUtil;

public class PromotionListSearchActivity extends FragmentActivity implements
		View.OnClickListener {
	public LinearLayout pop, filterLin;
	private FragmentTransaction ft;
	private PreferentialFragment promotionFragment;
	public LinearLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_promotion);
		String strKey = getIntent().getStringExtra("keywords");
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		// Looks the fragment up by tag, so a restored instance is reused and attached instead of a
		// second copy being added.
		promotionFragment = (PreferentialFragment) fm.findFragmentByTag("promotion");
		if (promotionFragment == null) {
			promotionFragment = new PreferentialFragment();
			// isSearch runs before the commit in both branches, so the fragment always starts with
			// the current keyword.
			promotionFragment.isSearch(true, strKey);
			ft.add(R.id.promotion, promotionFragment, "promotion");
		} else {
			promotionFragment.isSearch(true, strKey);
			ft.attach(promotionFragment);
		}
		ft.commit();

	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before any button is handled, including back.
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_text) {
			Intent intent = new Intent(PromotionListSearchActivity.this,
					SearchActivity.class);
			intent.putExtra("type", 5);
			// Reads the fragment's searchText view, so the fragment's view must exist by the time
			// of a click. The text goes out as "keywords", which SearchActivity prefers over
			// "str".
			intent.putExtra("keywords", promotionFragment.searchText.getText()
					.toString());
			intent.putExtra("hint", "输入商户名称、优惠信息搜索");
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.new_voice) {
			Intent intent = new Intent(PromotionListSearchActivity.this,
					SearchActivity.class);
			intent.putExtra("keywords", promotionFragment.searchText.getText()
					.toString());
			intent.putExtra("type", 5);
			// Makes SearchActivity open the speech dialog as soon as it starts.
			intent.putExtra("speak", "open");
			intent.putExtra("hint", "输入商户名称、优惠信息搜索");
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
