/*
 * Hosts two promotion lists in separate containers and switches between them with a tab header.
 * onActivityCreated finds the views and calls getData, which always builds isTab=1, so setData
 * sets up the two tabs and shows the big list first. The isTab=0 branch shows only the small list
 * under a plain title. setFragment creates each child fragment once, on its first selection, and
 * later selections only toggle which container is visible.
 */
package com.garravio.brinotra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.TabHeader;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesMainFragmentV4 extends Fragment implements
        View.OnClickListener {
    private FragmentActivity mFragmentActivity;

    /**
     * Takes the activity whose support fragment manager hosts the children; with the no-arg
     * constructor, onActivityCreated falls back to getActivity().
     */
    public ActivitiesMainFragmentV4(FragmentActivity mFragmentActivity) {
        this.mFragmentActivity = mFragmentActivity;
    }

    public ActivitiesMainFragmentV4() {
    }
    private Activity mActivity;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activities_main_v4, null);
        return view;
    }

    private FrameLayout bigFra;
    private FrameLayout smallFra;
    private FragmentTransaction ft;
    private ActivitiesBigFragmentV4 bigFragment;
    private ActivitiesSmallFragmentV4 smallFragment;
    // Fragment标识
    private String big = "big";
    private String small = "small";
    private TabHeader header;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        if (mFragmentActivity == null) {
            mFragmentActivity = getActivity();
        }
        getViews();
        getData();
    }

    private void getViews() {
        header = view.findViewById(R.id.header);
        bigFra = view.findViewById(R.id.big_fra);
        smallFra = view.findViewById(R.id.small_fra);
        header.setLeftClick(this);
    }
    public void setFragment(String tag) {
        // Transactions go through the activity's fragment manager rather than this fragment's
        // child manager.
        FragmentManager fm = mFragmentActivity.getSupportFragmentManager();
        ft = fm.beginTransaction();
        setViewVisibility(tag);
        if (tag.equals(big)) {
            // A fragment is created and placed only the first time its tab is chosen; later
            // switches commit an empty transaction and rely on setViewVisibility.
            if (bigFragment == null) {
                bigFragment = new ActivitiesBigFragmentV4();
                ft.replace(R.id.big_fra, bigFragment, big);
            }

        } else if (tag.equals(small)) {
            if (smallFragment == null) {
                smallFragment = new ActivitiesSmallFragmentV4();
                ft.replace(R.id.small_fra, smallFragment, small);
            }
        }
        // Commits even if the activity state has already been saved, so a switch late in the
        // lifecycle does not throw.
        ft.commitAllowingStateLoss();
    }

    private void setViewVisibility(String tag) {
        // Both containers are hidden first, so exactly one is visible for a known tag and none for
        // any other tag.
        bigFra.setVisibility(View.GONE);
        smallFra.setVisibility(View.GONE);
        if (tag.equalsIgnoreCase(big)) {
            bigFra.setVisibility(View.VISIBLE);
        } else if (tag.equalsIgnoreCase(small)) {
            smallFra.setVisibility(View.VISIBLE);
        }
    }

    private void initTabHeader() {
        // Tab切换部分
        String[] tabStr = {mActivity.getResources().getString(R.string.activities_big),mActivity.getResources().getString(R.string.activities_small)};
        header.initTab(tabStr, new TabWidget.IOnItemClickListener() {

            @Override
            public void itemCilck(int index) {
                // Tab 0 shows the big list and tab 1 the small one; other indexes are ignored.
                if (index == 0) {
                    setFragment(big);
                } else if (index == 1) {
                    setFragment(small);
                }
            }
        });
    }

    private void initText() {
        header.initText(mActivity.getResources().getString(R.string.activities_small));
    }
    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // isTab is always 1 here, so setData takes the tab branch.
            jsonObject.put("isTab",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setData(jsonObject);
    }

    private void setData(JSONObject jsonObject) {
        int tab = jsonObject.optInt("isTab");
        if (tab == 1) {
            initTabHeader();
            setFragment(big);
        }else if (tab == 0) {
            initText();
            setFragment(small);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_header_back:
                mActivity.finish();
                break;

            default:
                break;
        }
    }
}
