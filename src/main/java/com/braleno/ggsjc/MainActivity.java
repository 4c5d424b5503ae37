/*
 * Hosts the main screen: a tab bar built by HomeTab and five FrameLayout containers, each holding
 * one fragment created on first use, with one container shown at a time. setFragment is the single
 * switch point. It hides all containers, shows the chosen one and, the first time a tab is chosen,
 * adds that tab's fragment in a transaction kept in the ft field. Taps on home items come back
 * through startHomeItem, which launches the matching activity, and onActivityResult rebuilds or
 * clears fragments according to request and result codes. The back key either returns to the home
 * tab or, pressed twice within two seconds, exits.
 */
package com.braleno.ggsjc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.activity.ActivitiesList;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.food.FoodListActivityV2;
import com.garravio.brinotra.mall.MallListActivityV2;
import com.garravio.brinotra.message.MessageFragment;
import com.garravio.brinotra.more.MoreFragment;
import com.garravio.brinotra.movie.MovieListActivity;
import com.garravio.brinotra.park.ParkListActivityV2;
import com.garravio.brinotra.preferential.PreferentialActivity;
import com.garravio.brinotra.shop.ShopListActivityV2;
import com.garravio.brinotra.shop.ShopListMapActivity;
import com.garravio.brinotra.user.AccountActivity;
import com.garravio.brinotra.user.UserFragmentV3;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.CrashHandler;
import com.garravio.brinotra.util.MainUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipCardFragment;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.webview.MallEventWebViewActivity;
import com.garravio.brinotra.widget.home.HomeTab;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.StartItemEnum;
import com.braleno.ggsjc.home.HomeFragment;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

    private LinearLayout tab;
    private FrameLayout homeFra, msgFra, cardFra, userFra, moreFra;
    private HomeFragment homeFragment;
    private MessageFragment messageFragment;
    private MallVipCardFragment vipCardFragment;
    private UserFragmentV3 userFragment;
    private MoreFragment moreFragment;

    private FragmentTransaction ft;
    /**
     * These five strings are the keys that setFragment and setViewVisibility compare against, and
     * the tags the fragments are added under.
     */
    public String home = "home", msg = "msg", card = "card", user = "user",
            more = "more";

    private HomeTab homeTab;

    private MainUtil mainUtil = null;

    /**
     * Filled from the extras of any result with code 1000 other than request 1000. Both values are
     * sent with every shop-list launch and stay empty until such a result arrives.
     */
    String floorId = "", floorName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mainUtil = new MainUtil(this);

        getViews();
        setTabClick();
        // setDefaultView needs the containers from getViews and homeTab from setTabClick, because
        // setFragment(home) calls homeTab.selectItem(0).
        setDefaultView();

        // The callback hands mall-info requests to homeFragment, which setDefaultView has already
        // created before this call.
        mainUtil.create(getIntent(), new MainUtil.IMallInfo() {

            @Override
            public void getMallInfo() {
                homeFragment.getMallInfo();
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume pass the newest intent to mainUtil.resume, not
        // the one that first started the activity.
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

        // userFragment exists only once the user tab has been opened, so the receiver is released
        // only in that case.
        if (userFragment != null) {
            userFragment.unLoginReceiver();
        }
    }

    private void getViews() {
        tab = (LinearLayout) findViewById(R.id.home_tab);
        homeFra = (FrameLayout) findViewById(R.id.main_home);
        msgFra = (FrameLayout) findViewById(R.id.main_msg);
        cardFra = (FrameLayout) findViewById(R.id.main_card);
        userFra = (FrameLayout) findViewById(R.id.main_user);
        moreFra = (FrameLayout) findViewById(R.id.main_more);
    }

    private void setDefaultView() {
        setFragment(home);
    }

    private void setTabClick() {

        homeTab = new HomeTab();

        tab.addView(homeTab.initHomeTab(this,
                new HomeWidgetUtil.IClickListener() {

                    @Override
                    public void clickListener(StartItemEnum startEnum,
                                              JSONObject json) {
                        System.out.println(json + ":index:" + startEnum);
                        if (startEnum == StartItemEnum.HMOE) {// 首页
                            setFragment(home);
                        } else if (startEnum == StartItemEnum.MESSAGE) {// 消息

                            // The message and VIP tabs switch only when UserUtil.isLogin returns
                            // true. Otherwise the tap leaves the current container showing.
                            if (UserUtil.isLogin(MainActivity.this)) {
                                setFragment(msg);
                            }
                        } else if (startEnum == StartItemEnum.VIP) {// 会员

                            if (UserUtil.isLogin(MainActivity.this)) {
                                setFragment(card);
                            }
                        } else if (startEnum == StartItemEnum.USER) {// 我的

                            setFragment(user);
                        } else if (startEnum == StartItemEnum.MORE) {// 更多

                            setFragment(more);
                        }
                    }
                }));
    }

    public void setFragment(String f) {
        FragmentManager fm = this.getSupportFragmentManager();
        // A new transaction is started on every call and kept in ft, which onActivityResult later
        // uses again.
        ft = fm.beginTransaction();

        /**
         * 隐藏上一个界面
         */
        setViewVisibility(f);

        // Each fragment is created and added once, and later calls only change container
        // visibility. A fragment's state therefore survives tab switches until its field is set
        // back to null.
        if (f.equals(home)) {

            if (homeFragment == null) {
                homeFragment = new HomeFragment(new HomeFragment.IStartItem() {

                    @Override
                    public void startItem(StartItemEnum startEnum) {
                        startHomeItem(startEnum);
                    }
                });
                ft.replace(R.id.main_home, homeFragment, home);
            }

            // The tab selection is moved here only in the home branch, and in the user branch when
            // the fragment is first created.
            homeTab.selectItem(0);

        } else if (f.equals(msg)) {

            if (messageFragment == null) {
                messageFragment = new MessageFragment(false);
                ft.replace(R.id.main_msg, messageFragment, msg);
            }

        } else if (f.equals(card)) {

            if (vipCardFragment == null) {
                vipCardFragment = new MallVipCardFragment();
                ft.replace(R.id.main_card, vipCardFragment, card);
            }

        } else if (f.equals(user)) {

            if (userFragment == null) {
                homeTab.selectItem(3);
                userFragment = new UserFragmentV3();
                ft.replace(R.id.main_user, userFragment, user);
            }

        } else if (f.equals(more)) {

            if (moreFragment == null) {
                moreFragment = new MoreFragment();
                ft.replace(R.id.main_more, moreFragment, user);
            }

        }

        // commitAllowingStateLoss lets the switch commit even after the activity's state has been
        // saved, for example when called from onActivityResult. The change can be lost if the
        // activity is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * All five containers are hidden first so the previous tab disappears. A key matching none of
     * them leaves every container hidden.
     */
    private void setViewVisibility(String f) {
        homeFra.setVisibility(View.GONE);
        msgFra.setVisibility(View.GONE);
        cardFra.setVisibility(View.GONE);
        userFra.setVisibility(View.GONE);
        moreFra.setVisibility(View.GONE);
        if (f.equals(home))
            homeFra.setVisibility(View.VISIBLE);
        else if (f.equals(msg))
            msgFra.setVisibility(View.VISIBLE);
        else if (f.equals(card))
            cardFra.setVisibility(View.VISIBLE);
        else if (f.equals(user))
            userFra.setVisibility(View.VISIBLE);
        else if (f.equals(more))
            moreFra.setVisibility(View.VISIBLE);
    }

    private void startHomeItem(StartItemEnum startEnum) {
        Intent intent = null;
        // Shop launches carry the stored floor values. VIP returns early without a login. Map
        // starts for a result with request 1001 and returns, skipping the final startActivity. A
        // value matching no branch leaves intent null, so nothing starts.
        if (startEnum == StartItemEnum.SHOP) {// 商家

            intent = new Intent(this, ShopListActivityV2.class);
            intent.putExtra(
                    "floorName",
                    floorName);
            intent.putExtra(
                    "floorId",
                    floorId);
        } else if (startEnum == StartItemEnum.ACTIVITY) {// 活动

            intent = new Intent(this, ActivitiesList.class);
        } else if (startEnum == StartItemEnum.PROMOTION) {// 优惠

            intent = new Intent(this, PreferentialActivity.class);
        } else if (startEnum == StartItemEnum.FOOD) {// 美食

            intent = new Intent(this, FoodListActivityV2.class);
        } else if (startEnum == StartItemEnum.VIP) {// 会员

            if (!UserUtil.isLogin(this)) {
                return;
            }

            intent = new Intent(this, MallVipCardMainActivity.class);
        } else if (startEnum == StartItemEnum.MAP) {// 导航

            intent = new Intent(this, ShopListMapActivity.class);
            startActivityForResult(intent, 1001);
            return;
        } else if (startEnum == StartItemEnum.PARK) {// 停车

            intent = new Intent(this, ParkListActivityV2.class);
        } else if (startEnum == StartItemEnum.MOVIE) {// 电影

            intent = new Intent(this, MovieListActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    boolean isExit = false;
    /**
     * Runs two seconds after the first back press on the home tab and clears isExit, which closes
     * the window for the second press.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            isExit = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // On any tab other than home, back switches to the home tab and consumes the key.
            if (homeFra.getVisibility() == View.GONE) {
                setFragment(home);
                return true;
            }

            // The first press arms isExit, shows a toast and queues the delayed reset. A second
            // press before that reset finishes the activity and ends the process.
            if (!isExit) {
                isExit = true;
                Toast.makeText(getApplicationContext(), "再按一次返回键退出程序",
                        Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(
                        0, 2 * 1000);
            } else {
                this.finish();
                System.exit(0);
            }

        }
        return false;

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Asks CrashHandler to send previously saved crash reports on every focus change, before
        // the default handling runs.
        CrashHandler.getInstance().sendPreviousReportsToServer();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 with result 1000, LOGIN_OUT or MODIFY drops the user fragment, so
        // setFragment(user) builds and adds a fresh one.
        if (requestCode == 1000) {

            if (resultCode == 1000
                    || resultCode == AccountActivity.LOGIN_OUT
                    || resultCode == AccountActivity.MODIFY) {
                userFragment = null;

                setFragment(user);
            }

        } else if (resultCode == 1000) {

            // Result 1000 from any other request is read as a floor selection. A null data leaves
            // the previous floor values in place.
            if (data != null) {

                floorId = data.getStringExtra("floorId");
                floorName = data.getStringExtra("floorName");

                Common.println("floorId:" + floorId + ":floorName:"
                        + floorName);
            }

        } else if (resultCode == MallEventWebViewActivity.MALL_EVENT && data != null) {// 商场活动页打开活动或优惠
            // A "fragment" extra equal to "activities" opens the activity list. Any other value,
            // including a missing one, opens promotions.
            startHomeItem("activities".equals(data.getStringExtra("fragment")) ? StartItemEnum.ACTIVITY : StartItemEnum.PROMOTION);
        } else if (resultCode == MallListActivityV2.MALL_LIST && requestCode == MallListActivityV2.MALL_LIST) {// 注销

            // Every fragment field is set to null so each tab is created afresh on its next visit,
            // and the home tab is recreated straight away.
            ft.remove(homeFragment);
            homeFragment = null;
            moreFragment = null;
            userFragment = null;
            messageFragment = null;
            vipCardFragment = null;

            setFragment(home);
        }
    }
}
