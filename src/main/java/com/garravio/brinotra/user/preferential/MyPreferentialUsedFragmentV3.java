/*
 * Fragment that hosts a pull-to-refresh list of promotion records built by the PullToRefresh
 * helper. The helper is given the endpoint, empty parameters, the shared arrayList and the
 * adapter. onCreateView inflates the layout and keeps it in view. onActivityCreated runs after
 * onCreateView, looks up the container and adds the helper's list view to it.
 */
package com.garravio.brinotra.user.preferential;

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

/**
 * 已使用
 */
public class MyPreferentialUsedFragmentV3 extends Fragment {
    private View view;

    /**
     * Shared with the adapter and the helper at creation; onDataLoaded later points this field at
     * the list the helper reports.
     */
    private ArrayList<JSONObject> arrayList;

    private MyPreferentialAdapterV3 mAdapter;

    private LinearLayout lin;

    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.my_preferential_used_v3, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getViews needs the activity as the context for the adapter and the helper, so it runs
        // only from here.
        mActivity=this.getActivity();
        this.getViews();
    }

    private void getViews(){
        lin=(LinearLayout) view.findViewById(R.id.lin);
        arrayList=new ArrayList<JSONObject>();
        mAdapter=new MyPreferentialAdapterV3(mActivity,arrayList);
        PullToRefresh pullToRefresh=new PullToRefresh(mActivity);
        View v=pullToRefresh.getView("https://api.shop.example/Promotion/GetActivityList", new HashMap<String, String>(), arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only logs the tapped record, looked up in arrayList by position.
                JSONObject jsonObject=arrayList.get(position);
                Common.println("jsonObject:"+jsonObject);
            }

            @Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                // After each load, item taps read from the list the helper passed in.
                arrayList=mArrayList;

            }
        });
        lin.addView(v);
    }

}
