/*
 * Hosts the food list fragment under a search header. An optional "keywords" Intent extra becomes
 * the search text handed to FoodListBottomFragment when it is created. The header's search and
 * voice taps both open SearchActivity with type 2; the voice tap also asks it to start speech
 * input. The Back key first closes the fragment's pop layer if one is open, and finishes the
 * activity only when none is.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.garravio.brinotra.R;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.widget.header.SearchHeader;

public class FoodListActivityV2 extends FragmentActivity implements OnClickListener {
    private FoodListBottomFragment foodBottomFragment;
    /**
     * Stays empty unless the Intent carries non-empty keywords.
     */
    private String searchStr = "";
    public SearchHeader mHeader;
    private FragmentTransaction ft;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty or missing keywords keep the default empty string, so the fragment never gets
        // null.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("keywords"))){
            searchStr = getIntent().getStringExtra("keywords");
        }

        setContentView(R.layout.food_list);
        getView();
        setOnClickListener();
        setFragment();
    }

    private void getView() {
        mHeader = (SearchHeader) findViewById(R.id.header);
        mHeader.setSearchText("搜索商家或品牌名称...");
        mHeader.setLineGone();
        mHeader.setSearchClickListener(new SearchHeader.searchClickLinstener() {

            @Override
            public void collback() {
                Intent intent = new Intent(FoodListActivityV2.this, SearchActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("hint", "搜索商家或品牌名称...");
                startActivity(intent);
            }
        });
        // Same target as the search tap, plus the "speak" extra set to "open".
        mHeader.setVoiceClickListener(new SearchHeader.voiceClickLinstener() {

            @Override
            public void collback() {
                Intent intent = new Intent(FoodListActivityV2.this, SearchActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("hint", "搜索商家或品牌名称...");
                intent.putExtra("speak", "open");
                startActivity(intent);
            }
        });
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
    }

    public void setFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // The fragment is created only when the field is null; after recreation the field is null
        // again, so a new fragment replaces the one in the "food" container.
        if (foodBottomFragment == null) {
            // Both scroll callbacks are empty, so the fragment's scroll and top events cause no
            // reaction here.
            foodBottomFragment = new FoodListBottomFragment(searchStr,new FoodListBottomFragment.IListViewScroll() {
                @Override
                public void onListViewScroll(int scroll) {

                }

                @Override
                public void onTopListener() {

                }
            });
            ft.replace(R.id.food, foodBottomFragment, "food");
        }
        // commitAllowingStateLoss avoids an exception if this runs after state was saved, at the
        // risk of the change being lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed to close an open pop layer; otherwise the default handling runs and
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && foodBottomFragment != null && foodBottomFragment.checkPopLayer()) {
            foodBottomFragment.chosePopLayer();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }
    }
}
