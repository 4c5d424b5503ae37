/*
 * Shows a pull-to-refresh list of promotions that is built by the PullToRefresh helper and added
 * into the layout's LinearLayout. getViews hands the helper the list endpoint, an empty parameter
 * map, an empty list and an adapter over that list. The helper reports loaded data through
 * onDataLoaded, which swaps in the helper's list so item clicks read from the loaded rows.
 */
package com.garravio.brinotra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ActivitiesSmallFragmentV4 extends Fragment {
    private Activity mActivity;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activities_small_v4, null);
        return view;
    }

    private LinearLayout lin;
    private ActivitiesBigAdapterV4 mAdapter;
    private ArrayList<JSONObject> arrayList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        getViews();
    }

    private void getViews() {
        lin = this.view.findViewById(R.id.lin);
        arrayList = new ArrayList<JSONObject>();
        mAdapter = new ActivitiesBigAdapterV4(mActivity, arrayList);
        HashMap<String,String> map = new HashMap<>();
        PullToRefresh pullToRefresh = new PullToRefresh(mActivity);
        // This local view shadows the fragment's view field; it holds the helper's list view,
        // which is added to lin below.
        View view = pullToRefresh.getView("https://api.shopapp.example/Promotion/GetActivityList",map,arrayList,mAdapter, new PullToRefresh.IPullToRefreshListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = arrayList.get(position);
                // A click only logs the selected item's JSON.
                Common.println("jsonObject:" + jsonObject);
            }
            @Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                // Replacing the field reference keeps onItemClick indexing the same list the
                // helper filled.
                arrayList = mArrayList;
            }
        });
        lin.addView(view);
    }
}
