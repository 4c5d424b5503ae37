/*
 * Hosts two fragments, available and history coupons, in two stacked frame containers under a tab
 * header. Tab 0 calls setFragment("unused") and tab 1 calls setFragment("used"). setFragment shows
 * only the matching container and creates that container's fragment on first use. Once created,
 * fragments are kept, so switching tabs only toggles container visibility and each fragment keeps
 * what it has loaded.
 */
package com.garravio.brinotra.user.preferential;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.TabHeader;

public class MyPreferentialActivityV3 extends BaseFragmentActivity implements View.OnClickListener{

    private FrameLayout unusedFra,usedFra;
    private MyPreferentialUnusedFragmentV3 unusedFragment;
    private MyPreferentialUsedFragmentV3 usedFragment;
    /**
     * Replaced with a new transaction on every setFragment call. It is committed even when nothing
     * was added to it.
     */
    private FragmentTransaction ft;

    private TabHeader header;
    /**
     * Serve both as fragment tags and as keys compared in setViewVisibility.
     */
    private String unused="unused",used="used";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_preferential_v3);
        this.getViews();
        initTabHeader();
        setFragment(unused);
    }

    private void getViews(){
        header=(TabHeader) findViewById(R.id.header);
        header.setLineVisible(View.GONE);//隐藏header下方线条
        unusedFra=(FrameLayout) findViewById(R.id.unused_fra);
        usedFra=(FrameLayout) findViewById(R.id.used_fra);
        header.setLeftClick(this);

    }
    private void initTabHeader(){
        // Array order must match the indexes checked in the click listener: 0 shows unused, 1
        // shows used.
        String tabNames[] ={"可用","历史"};
        header.initTab(tabNames, new TabWidget.IOnItemClickListener() {

            @Override
            public void itemCilck(int index) {
                if(index==0){
                    setFragment(unused);
                }else if(index==1){
                    setFragment(used);
                }

            }
        });
    }


    public void setFragment(String tag) {

        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // Containers are switched before the fragment is added, so the newly shown container is
        // the one that receives it.
        setViewVisibility(tag);
        if (tag.equals(unused)) {
            if (unusedFragment == null) {
                unusedFragment = new MyPreferentialUnusedFragmentV3();
                ft.replace(R.id.unused_fra, unusedFragment, unused);
            }

        } else if (tag.equals(used)) {
            if (usedFragment == null) {
                usedFragment = new MyPreferentialUsedFragmentV3();
                ft.replace(R.id.used_fra, usedFragment, used);
            }

        }


        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, at the cost of the change not being kept if that state is restored.
        ft.commitAllowingStateLoss();

    }

    private void setViewVisibility(String tag) {
        unusedFra.setVisibility(View.GONE);
        usedFra.setVisibility(View.GONE);
        if (tag.equalsIgnoreCase(unused)) {
            unusedFra.setVisibility(View.VISIBLE);
        } else if (tag.equalsIgnoreCase(used)) {
            usedFra.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The only click handled is the tab header's back button.
        if(v.getId()==R.id.tab_header_back){
            finish();
        }
    }

}
