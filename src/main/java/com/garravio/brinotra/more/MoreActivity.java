/*
 * Hosts a single MoreFragment in the fragment_container of the main_more_v2 layout, added under
 * the tag "more".
 */
package com.garravio.brinotra.more;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;

/**
 * 我的
 * 
 * 
 */
public class MoreActivity extends FragmentActivity {
	private MoreFragment mVipCardFra;
	private FragmentTransaction ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_more_v2);
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();

		mVipCardFra = new MoreFragment();
		ft.replace(R.id.fragment_container, mVipCardFra, "more");

		// Commits even if the activity state was already saved, accepting that this transaction
		// may be lost on restore.
		ft.commitAllowingStateLoss();
	}

}
