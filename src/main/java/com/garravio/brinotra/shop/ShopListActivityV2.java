/*
 * Hosts a shop list fragment under a search header, using the floor and keyword extras from the
 * launching intent. Tapping the search box or the voice button opens SearchActivity with type 2,
 * and the voice path also adds a speak extra. The right header text opens ShopListMapActivity with
 * the current floor. The fragment reports floor changes through a callback that updates floorId
 * and floorName, so the map receives the floor last picked in the list. A map result with result
 * code 1000 makes the fragment reload by the returned floor, and the back key first closes the
 * fragment's pop layer if one is open.
 */
package com.garravio.brinotra.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.header.SearchHeader;

public class ShopListActivityV2 extends BaseFragmentActivity implements
		View.OnClickListener {
	public SearchHeader mHeader;
	private String floorId = "";
	private String floorName = "";
	public String searchStr = "";
	private ShopListBottomFragment shopBottomFragment;
	private FragmentTransaction ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list_v2);
		// getStringExtra returns null when an extra is absent, so floorName and floorId can be
		// null here and are passed to the fragment that way.
		floorName = getIntent().getStringExtra("floorName");
		floorId = getIntent().getStringExtra("floorId");
		// Keywords replace the empty default only when non-empty, so searchStr is never null.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("keywords"))) {
			searchStr = getIntent().getStringExtra("keywords");
		}
		Common.println("searchStr:::::::::::::::::::::::::::::::::::::::::"
				+ searchStr + ":floorId:" + floorId);
		// Order matters: the header must be found before listeners are attached to it, and the
		// extras must be read before the fragment is built from them.
		getView();
		setOnClickListener();
		setFragment();
	}

	private void getView() {
		mHeader = (SearchHeader) findViewById(R.id.header);
		mHeader.setSearchText("搜索商家或品牌名称...");
		mHeader.setRightText("地图");
		mHeader.setLineGone();
		mHeader.setSearchClickListener(new SearchHeader.searchClickLinstener() {

			@Override
			public void collback() {
				Intent intent = new Intent(ShopListActivityV2.this, SearchActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("hint", "搜索商家或品牌名称...");
				startActivity(intent);
			}
		});
		mHeader.setVoiceClickListener(new SearchHeader.voiceClickLinstener() {

			@Override
			public void collback() {
				Intent intent = new Intent(ShopListActivityV2.this, SearchActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("hint", "搜索商家或品牌名称...");
				intent.putExtra("speak", "open");
				startActivity(intent);
			}
		});
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
	}

	public void setFragment() {
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		// The fragment is created only once; if it already exists, the transaction is committed
		// with no operations.
		if (shopBottomFragment == null) {
			shopBottomFragment = new ShopListBottomFragment(floorId, floorName,
					"-1", searchStr, this, new ShopListBottomFragment.IfloorChange() {

						@Override
						public void onFloorChange(String floorId,
								String floorName) {
							Common.println("floorId:" + floorId + ":floorName:"
									+ floorName);
							ShopListActivityV2.this.floorId = floorId;
							ShopListActivityV2.this.floorName = floorName;
						}
					}, new ShopListBottomFragment.IListViewScroll() {

						@Override
						public void onTopListener() {
						}

						@Override
						public void onListViewScroll(int direction) {
						}
					});
			ft.replace(R.id.shop, shopBottomFragment, "shop");
		}
		// commitAllowingStateLoss does not throw if the activity state was already saved, but the
		// change may then be lost on restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.search_right) {
			Intent i = new Intent(this, ShopListMapActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("floor", floorId);
			i.putExtra("floorname", floorName);
			startActivityForResult(i, 1000);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("onActivityResult:" + resultCode);
		// Dispatch is on resultCode, not requestCode; a reload happens only for result code 1000
		// with both floorId and floorName non-empty.
		switch (resultCode) {
		case 1000: {
			if (data != null) {
				String floorId = data.getStringExtra("floorId");
				String floorName = data.getStringExtra("floorName");
				Common.println("floorId:" + floorId + ":floorName:" + floorName);
				if (!TextUtils.isEmpty(floorId) && !TextUtils.isEmpty(floorName)) {
					shopBottomFragment.searchShopListByFloorId(floorId, floorName);
				}
			}
			break;
		}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Returning true consumes the back press, so only the pop layer closes and the activity
		// stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && shopBottomFragment != null
				&& shopBottomFragment.checkPopLayer()) {
			shopBottomFragment.chosePopLayer();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
