/*
 * Builds a header with a title, a hidden right button and this activity as the left click handler,
 * then puts a new MemberRightFragment into the card_package container. onClick closes the screen
 * when the view with id new_back is clicked.
 */
package com.garravio.brinotra.shdyc.user.member;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.header.Header;

/**
 * 会员卡包：显示会员权益列表 (MemberRightFragment)
 *
 */
public class MemberCardPackageActivity extends FragmentActivity implements View.OnClickListener {

	private MemberRightFragment rightFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list_v2);

		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("会员权益");
		header.setRightVisibility(false);
		header.setLeftClickListener(this);

		rightFragment = new MemberRightFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes any fragment already in the container, such as one restored after
		// recreation, before adding the new one under tag "right".
		ft.replace(R.id.card_package, rightFragment, "right");
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
