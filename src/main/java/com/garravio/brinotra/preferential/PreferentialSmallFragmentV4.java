/*
 * Shows a pull-to-refresh list of promotion entries fetched from the activity-list endpoint inside
 * this fragment's layout. The layout is inflated in onCreateView. Once the hosting activity
 * exists, getViews builds an empty list and adapter, hands both to PullToRefresh to fill, and adds
 * the view it returns to the container.
 */
package com.garravio.brinotra.preferential;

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

public class PreferentialSmallFragmentV4 extends Fragment{

    private View view;
    private LinearLayout lin;
    private ArrayList<JSONObject> arrayList;
    private Activity mActivity;
    private PreferentialBigAdapterV4 mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.promotion_small_v4, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        getViews();
    }

    /**
     * Relies on the view field set by onCreateView, so it runs from onActivityCreated, after
     * inflation; the local view declared below shadows that field.
     */
    private void getViews() {
        lin = (LinearLayout) view.findViewById(R.id.lin);
        arrayList = new ArrayList<>();
        mAdapter = new PreferentialBigAdapterV4(mActivity, arrayList);

        // Passes an empty parameter map, so the request carries no extra parameters.
        View view = new PullToRefresh(mActivity).getView("https://api.shopping-center.example/Promotion/GetActivityList", new HashMap<String, String>(), arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes whichever list arrayList holds at click time, which
                // onDataLoaded replaces on each load.
                JSONObject jsonObject = arrayList.get(position);
                Common.println("jsonObject:"+jsonObject);
            }

            @Override
            public void onDataLoaded(JSONObject jsonResult, ArrayList<JSONObject> mArrayList) {
                arrayList = mArrayList;
            }
        });

        lin.addView(view);
    }
}
