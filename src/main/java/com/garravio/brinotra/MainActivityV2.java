/*
 * Hosts the five-tab main screen: a TabHost carries custom indicator views, while the visible
 * content is five FrameLayouts, each filled by a fragment created on first use. setFragment does
 * all switching: it shows the matching frame, resets every indicator, creates and attaches the
 * fragment only when its field is null, highlights the chosen indicator and commits. MainUtil gets
 * the first-use overlay views and the intent in onCreate and the current intent in onResume. Back
 * returns to home, or exits after two presses within two seconds; onActivityResult nulls fragment
 * fields so the next setFragment rebuilds them.
 */
package com.garravio.brinotra;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.activity.ActivitiesFragment;
import com.garravio.brinotra.home.HomeFragment;
import com.garravio.brinotra.mall.MallListActivityV2;
import com.garravio.brinotra.more.MoreFragment;
import com.garravio.brinotra.preferential.PreferentialFragment;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.user.AccountActivity;
import com.garravio.brinotra.user.UserFragmentV3;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.CrashHandler;
import com.garravio.brinotra.util.MainUtil;
import com.garravio.brinotra.webview.MallEventWebViewActivity;

/**
 * v2版主页面
 */
public class MainActivityV2 extends FragmentActivity implements View.OnClickListener {

	/**
	 * These strings serve as tab tags, fragment tags and the keys setFragment compares
	 * case-insensitively.
	 */
	public static String home = "home", promotion = "promotion", user = "user",
			activities = "activities", more = "more";

	private TabHost tabHost;
	private LinearLayout tabIndicator1, tabIndicator2, tabIndicator3,
			tabIndicator4, tabIndicator5;
	/**
	 * Holds the transaction begun by the latest setFragment call; onActivityResult also uses it.
	 */
	private FragmentTransaction ft;

	private HomeFragment homeFragment;
	private PreferentialFragment promotionFragment;
	private ActivitiesFragment activityFragment;
	public UserFragmentV3 myFragmentV3;
	private MoreFragment moreFragment;

	private FrameLayout homeFra, promotionFra, activityFra, myFra, moreFra,
			firstView;
	private int defaultTextColor, pressedTextColor;
	private MainUtil mainUtil = null;
	private ImageView first_button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_v2);

		// The colors are read before findTabView, which styles every indicator with
		// defaultTextColor.
		defaultTextColor = getResources().getColor(
				R.color.ultra_light_grey_text);
		pressedTextColor = getResources().getColor(R.color.red_text);

		mainUtil = new MainUtil(this);

		// Order matters: getViews supplies firstView and first_button to mainUtil.create, and
		// tabHost.setup must run before initTab adds tabs to a TabHost found by id.
		getViews();
		findTabView();
		tabHost.setup();
		initTab();
		// The callback forwards to homeFragment, which stays null until setFragment(home) at the
		// end of onCreate.
		mainUtil.create(firstView, first_button, getIntent(),
				new MainUtil.IMallInfo() {

					@Override
					public void getMallInfo() {
						homeFragment.getMallInfo();
					}
				});
		setViewStyle(tabIndicator1, R.drawable.ic_home_pressed, "首页",
				pressedTextColor);
		setFragment(home);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes onResume pass the newest intent, not the launching
		// one, to mainUtil.resume.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mainUtil.resume(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myFragmentV3 != null) {
			myFragmentV3.unLoginReceiver();
		}
	}

	private void getViews() {
		homeFra = (FrameLayout) findViewById(R.id.main_home);
		promotionFra = (FrameLayout) findViewById(R.id.promotion);
		activityFra = (FrameLayout) findViewById(R.id.activity);
		myFra = (FrameLayout) findViewById(R.id.user);
		moreFra = (FrameLayout) findViewById(R.id.more);
		firstView = (FrameLayout) findViewById(R.id.first_view);
		first_button = (ImageView) findViewById(R.id.first_button);
	}

	/* 找到来于xml的views */
	public void findTabView() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The TabWidget is taken as child 6 of the TabHost's first LinearLayout, which ties this
		// code to the main_v2 layout; it is only used as the inflate parent, with attachToRoot
		// false.
		@SuppressWarnings("deprecation")
		TabWidget tw = (TabWidget) ((LinearLayout) tabHost.getChildAt(0))
				.getChildAt(6);

		tabIndicator1 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		setViewStyle(tabIndicator1, R.drawable.ic_home_default, "首页",
				defaultTextColor);

		tabIndicator2 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		setViewStyle(tabIndicator2, R.drawable.ic_promotion_default, "优惠",
				defaultTextColor);

		tabIndicator3 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		setViewStyle(tabIndicator3, R.drawable.ic_activity_default, "活动",
				defaultTextColor);

		tabIndicator4 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		setViewStyle(tabIndicator4, R.drawable.ic_my_default, "我的",
				defaultTextColor);

		tabIndicator5 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		setViewStyle(tabIndicator5, R.drawable.ic_more_default, "更多",
				defaultTextColor);
	}

	@SuppressWarnings("deprecation")
	private void setViewStyle(LinearLayout lin, int imageResource,
			String textStr, int textColor) {
		// Assumes tab_indicator has the ImageView as child 0 and the TextView as child 1.
		TextView tvTab = (TextView) lin.getChildAt(1);
		ImageView ivTab = (ImageView) lin.getChildAt(0);
		ivTab.setImageResource(imageResource);
		tvTab.setText(textStr);
		tvTab.setTextColor(textColor);
	}

	/**
	 * Resets all five indicators so that setFragment can then highlight exactly one.
	 */
	private void setViewDefalutStyle() {
		setViewStyle(tabIndicator1, R.drawable.ic_home_default, "首页",
				defaultTextColor);
		setViewStyle(tabIndicator2, R.drawable.ic_promotion_default, "优惠",
				defaultTextColor);
		setViewStyle(tabIndicator3, R.drawable.ic_activity_default, "活动",
				defaultTextColor);
		setViewStyle(tabIndicator4, R.drawable.ic_my_default, "我的",
				defaultTextColor);
		setViewStyle(tabIndicator5, R.drawable.ic_more_default, "更多",
				defaultTextColor);

	}

	/* 初始化Tab */
	public void initTab() {
		TabHost.TabSpec tSpecHome = tabHost.newTabSpec(home);
		tSpecHome.setIndicator(tabIndicator1);
		// Each spec needs content for addTab to accept it; the pages the user actually sees are
		// the frames toggled by setViewVisibility.
		tSpecHome.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecHome);
		// Clicks on the indicator itself come to onClick, which drives setFragment instead of the
		// TabHost's own tab switching.
		tabIndicator1.setOnClickListener(this);

		TabHost.TabSpec tSpecWall = tabHost.newTabSpec(promotion);
		tSpecWall.setIndicator(tabIndicator2);
		tSpecWall.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecWall);
		tabIndicator2.setOnClickListener(this);

		TabHost.TabSpec tSpecCamera = tabHost.newTabSpec(activities);
		tSpecCamera.setIndicator(tabIndicator3);
		tSpecCamera.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecCamera);
		tabIndicator3.setOnClickListener(this);

		TabHost.TabSpec tSpecMessage = tabHost.newTabSpec(user);
		tSpecMessage.setIndicator(tabIndicator4);
		tSpecMessage.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecMessage);
		tabIndicator4.setOnClickListener(this);

		TabHost.TabSpec tSpecMe = tabHost.newTabSpec(more);
		tSpecMe.setIndicator(tabIndicator5);
		tSpecMe.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecMe);
		tabIndicator5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == tabIndicator1) {
			setFragment(home);
		} else if (v == tabIndicator2) {
			setFragment(promotion);
		} else if (v == tabIndicator3) {
			setFragment(activities);
		} else if (v == tabIndicator4) {
			setFragment(user);
		} else if (v == tabIndicator5) {
			setFragment(more);
		} else if (v.getId() == R.id.first_button) {
			firstView.setVisibility(View.GONE);
		}
	}

	public void setFragment(String str) {

		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		setViewVisibility(str);
		setViewDefalutStyle();

		if (str.equalsIgnoreCase(home)) {
			// A fragment is created and put into its frame only once; later visits to the tab just
			// show its frame again, keeping the fragment's state.
			if (homeFragment == null) {
				homeFragment = new HomeFragment(new HomeFragment.Callback() {

					@Override
					public void startFragment(String type) {

						if (type.equals(promotion)) {
							setFragment(promotion);
						} else {
							setFragment(activities);
						}
					}
				});
				ft.replace(R.id.main_home, homeFragment, home);
			}
			// The listener is set again on every visit to home; it opens the mall list with the
			// stored city and expects a result for request MALL_LIST.
			homeFragment.setListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivityV2.this,
							MallListActivityV2.class);
					Common.println("startActivity:"+new LocalData(MainActivityV2.this).getCity());
					intent.putExtra("city", new LocalData(MainActivityV2.this).getCity());
					startActivityForResult(intent,MallListActivityV2.MALL_LIST);
				}
				
			});
			setViewStyle(tabIndicator1, R.drawable.ic_home_pressed, "首页",
					pressedTextColor);
		} else if (str.equalsIgnoreCase(promotion)) {
			if (promotionFragment == null) {
				promotionFragment = new PreferentialFragment(
						new PreferentialFragment.Callback() {

							@Override
							public void startFragment() {
								// Nulling the field before going home makes the next visit to this
								// tab create a fresh fragment; the activities callback keeps its
								// fragment.
								promotionFragment = null;
								setFragment(home);
							}
						});
				ft.replace(R.id.promotion, promotionFragment, promotion);
			}
			setViewStyle(tabIndicator2, R.drawable.ic_promotion_pressed, "优惠",
					pressedTextColor);

		} else if (str.equalsIgnoreCase(activities)) {
			if (activityFragment == null) {
				activityFragment = new ActivitiesFragment(
						new ActivitiesFragment.Callback() {

							@Override
							public void startFragment() {
								setFragment(home);
							}
						});
				ft.replace(R.id.activity, activityFragment, activities);
			}
			setViewStyle(tabIndicator3, R.drawable.ic_activity_pressed, "活动",
					pressedTextColor);
		} else if (str.equalsIgnoreCase(user)) {
			if (myFragmentV3 == null) {
				myFragmentV3 = new UserFragmentV3();
				ft.replace(R.id.user, myFragmentV3, user);
			}
			setViewStyle(tabIndicator4, R.drawable.ic_my_pressed, "我的",
					pressedTextColor);
		} else if (str.equalsIgnoreCase(more)) {
			if (moreFragment == null) {
				moreFragment = new MoreFragment();
				ft.replace(R.id.more, moreFragment, more);
			}
			setViewStyle(tabIndicator5, R.drawable.ic_more_pressed, "更多",
					pressedTextColor);
		}
		// commitAllowingStateLoss lets the switch go through even after the state has been saved,
		// as can happen when this runs from onActivityResult.
		ft.commitAllowingStateLoss();
	}

	/**
	 * At most one frame is visible afterwards; an unknown string leaves all five hidden.
	 */
	private void setViewVisibility(String str) {
		homeFra.setVisibility(View.GONE);
		promotionFra.setVisibility(View.GONE);
		activityFra.setVisibility(View.GONE);
		myFra.setVisibility(View.GONE);
		moreFra.setVisibility(View.GONE);

		if (str.equalsIgnoreCase(home)) {
			homeFra.setVisibility(View.VISIBLE);
		} else if (str.equalsIgnoreCase(promotion)) {
			promotionFra.setVisibility(View.VISIBLE);
		} else if (str.equalsIgnoreCase(activities)) {
			activityFra.setVisibility(View.VISIBLE);
		} else if (str.equalsIgnoreCase(user)) {
			myFra.setVisibility(View.VISIBLE);
		} else if (str.equalsIgnoreCase(more)) {
			moreFra.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// When the promotion fragment reports handling the press, back is consumed and nothing
			// else happens.
			if (promotionFragment != null && promotionFragment.ViewGone()) {
				return true;
			}

			// From any other tab, back goes home; on home, the first press sets isExit, shows a
			// toast and posts a message in 2000 ms, and a second press before that finishes and
			// calls System.exit(0).
			if (homeFra.getVisibility() == View.GONE) {
				setFragment(home);
				return true;
			} else {
				if (!isExit) {
					isExit = true;
					Toast.makeText(getApplicationContext(), "再按一次返回键退出程序",
							Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessageDelayed(0, 2000);
				} else {
					// 退出程序
					finish();
					System.exit(0);
				}
			}
		}
		return false;
	}

	boolean isExit = false;

	/**
	 * Clearing isExit after the delay means a later back press starts the two-press sequence over.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Each focus change asks CrashHandler to send earlier reports before the default handling.
		CrashHandler.getInstance().sendPreviousReportsToServer();
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 1000, a result of 1000, LOGIN_OUT or MODIFY drops myFragmentV3, so
		// setFragment(user) builds a new one and replaces the old one in R.id.user.
		if (requestCode == 1000) {
			if (resultCode == 1000
					|| resultCode == AccountActivity.LOGIN_OUT
					|| resultCode == AccountActivity.MODIFY) {
				// 登出或登陆刷新用户界面
				myFragmentV3 = null;
				setFragment(user);
			}
		}else if(resultCode == MallListActivityV2.MALL_LIST) {
			// 切换商场后刷新首页界面
			ft.remove(homeFragment);
			// After a mall change, every fragment field is nulled so each tab rebuilds on its next
			// visit; home is rebuilt right away.
			homeFragment = null;
			promotionFragment = null;
			activityFragment = null;
			moreFragment = null;
			myFragmentV3 = null;
			setFragment(home);
		}else if(resultCode == MallEventWebViewActivity.MALL_EVENT) {
			// The "fragment" extra picks the tab to open; values other than activities or
			// promotion leave the current tab as it is.
			String fragment = data.getStringExtra("fragment");
			if (fragment.equalsIgnoreCase("activities")) {
				setFragment(activities);
			}else if (fragment.equalsIgnoreCase("promotion")) {
				setFragment(promotion);
			}
		}

	}

}
