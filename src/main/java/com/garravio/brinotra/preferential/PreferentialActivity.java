/*
 * Hosts a PreferentialFragment in the promotion container. It reuses the fragment the manager
 * already holds under the tag promotion, and the fragment can close the activity through its
 * callback.
 */
package com.garravio.brinotra.preferential;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

/**
 * 促销列表页：承载 PreferentialFragment
 */
public class PreferentialActivity extends BaseFragmentActivity {

	private PreferentialFragment promotionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_list);
		promotionFragment = (PreferentialFragment) getSupportFragmentManager().findFragmentByTag("promotion");
		// A fragment is added only when none exists under the tag, so a recreated activity does
		// not stack a second copy.
		if (promotionFragment == null) {
			// 标题返回键回到上一页
			promotionFragment = new PreferentialFragment(new PreferentialFragment.Callback() {

				@Override
				public void startFragment() {
					finish();
				}
			});
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.promotion, promotionFragment, "promotion");
			ft.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 筛选弹出层打开时，返回键先关闭弹出层
		if (keyCode == KeyEvent.KEYCODE_BACK && promotionFragment != null && promotionFragment.ViewGone()) {
			// The back key is consumed when ViewGone returns true; otherwise the default handling
			// runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
