/*
 * Hosts a single ActivitiesFragment in R.id.activity; the fragment's startFragment callback
 * finishes this activity.
 */
package com.garravio.brinotra.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

/**
 * 商场活动列表页：承载 ActivitiesFragment（标题返回键结束本页）
 */
public class ActivitiesList extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_list);
		// After the activity is recreated, the fragment manager restores the fragment under the
		// tag activities, so checking for the tag stops a second copy from being added.
		if (getSupportFragmentManager().findFragmentByTag("activities") == null) {
			ActivitiesFragment fragment = new ActivitiesFragment(new ActivitiesFragment.Callback() {

				@Override
				public void startFragment() {
					finish();
				}
			});
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.activity, fragment, "activities");
			ft.commit();
		}
	}
}
