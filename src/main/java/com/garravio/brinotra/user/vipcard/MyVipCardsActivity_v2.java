/*
 * Shows a two-segment membership card screen: a title header on top and two content containers,
 * only one of which is visible at a time. On creation the header fragment is placed and the mall
 * card fragment is shown first. Tapping text_new or text_old restyles the pair of labels through
 * setTextInfo and then swaps which container is visible. Each container's fragment is created
 * lazily on its first showing and reused afterwards, so switching never creates a second instance.
 */
package com.garravio.brinotra.user.vipcard;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.fragment.MyMallVipCardFragment;
import com.garravio.brinotra.fragment.MyShopVipCardFragment;
import com.garravio.brinotra.handler.HandlerFragmentActivity;

/***
 * 会员卡界面
 *
 */
public class MyVipCardsActivity_v2 extends HandlerFragmentActivity implements View.OnClickListener {

    /**
     * The two labels act as a toggle pair; setTextInfo always restyles both so exactly one looks
     * selected.
     */
    private TextView text_new;
    private TextView text_old;
    private FrameLayout my_mallvipcard_content_v2;
    private FrameLayout my_shopvipcard_content_v2;
    private MyMallVipCardFragment mallCardFragment;
    private MyShopVipCardFragment shopCardFragment;
    private HeaderFragment headerFragment;
    /**
     * Shared by getShopFragment and getMallFragment; each call overwrites it with a fresh
     * transaction and commits it straight away.
     */
    private FragmentTransaction ft;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_vipcard_v2);
        // initView must follow setContentView because it looks up views from that layout.
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_new) {
            setTextInfo(R.id.text_new);
            getMallFragment();
        } else if (v.getId() == R.id.text_old) {
            setTextInfo(R.id.text_old);
            getShopFragment();
        }
    }

    /**
     * 页面初始化
     */
    public void initView() {
        text_new = (TextView) findViewById(R.id.text_new);
        text_old = (TextView) findViewById(R.id.text_old);
        my_shopvipcard_content_v2 = (FrameLayout) findViewById(R.id.my_shopvipcard_content_v2);
        my_mallvipcard_content_v2 = (FrameLayout) findViewById(R.id.my_mallvipcard_content_v2);
        text_new.setOnClickListener(this);
        text_old.setOnClickListener(this);
        getHeaderFragment();
        // The mall tab starts visible, but setTextInfo is not called here, so the initial label
        // highlight comes from the layout itself.
        getMallFragment();
    }

    /**
     * 初始化标题头
     */
    public void getHeaderFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The same header instance is reused on repeated calls; replace swaps out whatever sits in
        // the title container under the tag "header".
        if (null == headerFragment) {
            headerFragment = HeaderFragment.newInstance("会员卡");
        }
        ft.replace(R.id.my_vipcard_title_v2, headerFragment, "header");
        ft.commit();
    }

    /**
     * 店铺会员卡Fragment显示
     */
    public void getShopFragment() {
        // Switching only flips container visibility; the fragment in the hidden container stays in
        // place, so returning to it keeps its state.
        my_shopvipcard_content_v2.setVisibility(View.VISIBLE);
        my_mallvipcard_content_v2.setVisibility(View.GONE);
        ft = getSupportFragmentManager().beginTransaction();
        // The first call puts a new fragment into its container with replace; later calls reuse
        // the kept instance through attach.
        if (null == shopCardFragment) {
            shopCardFragment = new MyShopVipCardFragment();
            ft.replace(R.id.my_shopvipcard_content_v2, shopCardFragment, "shop");
        } else {
            ft.attach(shopCardFragment);
        }
        ft.commit();
    }

    /**
     * 商场会员卡Fragment显示
     */
    public void getMallFragment() {
        my_shopvipcard_content_v2.setVisibility(View.GONE);
        my_mallvipcard_content_v2.setVisibility(View.VISIBLE);
        ft = getSupportFragmentManager().beginTransaction();
        if (null == mallCardFragment) {
            mallCardFragment = new MyMallVipCardFragment();
            ft.replace(R.id.my_mallvipcard_content_v2, mallCardFragment, "mall");
        } else {
            ft.attach(mallCardFragment);
        }
        ft.commit();
    }

    /**
     * Overrides the base class's message hook with no action, so this screen ignores handler
     * messages.
     */
    @Override
    public void getResult(Message msg) {
    }

    public void initData() {
    }

    /**
     * 设置TextView的ui显示
     * @param checkId 选中的id
     */
    private void setTextInfo(int checkId) {
        // Two separate checks; an id other than text_new or text_old changes nothing. The selected
        // label gets white text on a red background, and the other gets red text on the app
        // background, using left or right rounded drawables to match its position.
        if (checkId == R.id.text_new) {
            text_new.setTextColor(getResources().getColor(R.color.white_text));
            text_new.setBackgroundResource(R.drawable.ic_red_left_radius);

            text_old.setTextColor(getResources().getColor(R.color.red_text));
            text_old.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
        }

        if (checkId == R.id.text_old) {
            text_old.setTextColor(getResources().getColor(R.color.white_text));
            text_old.setBackgroundResource(R.drawable.ic_red_right_radius);

            text_new.setTextColor(getResources().getColor(R.color.red_text));
            text_new.setBackgroundResource(R.drawable.ic_app_bg_left_radius);
        }
    }

}
