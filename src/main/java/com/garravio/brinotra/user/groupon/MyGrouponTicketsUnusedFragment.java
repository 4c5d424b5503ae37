/*
 * Shows the paged list of unused groupon coupons. onActivityCreated wires the list, footer and
 * loading view, installs an adapter over mList and requests page one. getData posts the page
 * query, and setData appends each returned page to mList. Scrolling to the footer while more pages
 * remain advances pi and fetches the next page. Tapping a row opens a detail screen whose result
 * goes to the host activity under UNUSED_REFUND.
 */
package com.garravio.brinotra.user.groupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 我的团购券未使用列表Fragment
 *
 */
public class MyGrouponTicketsUnusedFragment extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private View view, listviewFooter, loading;

    private Activity mActivity;

    private ListView mListView;

    private MyGrouponTicketsListAdapter mAdapter;

    private List<JSONObject> mList;

    private LoadingView mLoadingView;

    private int visibleLastIndex = 0; // 最后的可视项索引
    /**
     * pi is the 1-based page index sent to the server and ps is the page size. isUpData becomes
     * false once every coupon is loaded, which stops further page requests.
     */
    private int pi = 1, ps = 10;
    private boolean isUpData = true;

    /**
     * Request code that the host activity checks in onActivityResult to rebuild this fragment.
     */
    public static final int UNUSED_REFUND = 3000;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();

        // The order matters: getViews needs mActivity and the inflated view, and setAdapter needs
        // mListView before any response fills mList.
        getViews();
        setAdapter();
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_groupon_tickets_list, container, false);
        return view;
    }

    private void getViews() {

        listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
        // 正在加载
        listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
        loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);

        mListView = (ListView) view.findViewById(R.id.list);
        // The footer is added with selection disabled, so it sits at the index equal to the item
        // count and can't be clicked.
        mListView.addFooterView(listviewFooter, null, false);

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries with the current pi, so a failed later page is asked for again rather
                // than page one.
                getData();
            }
        });

        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void setAdapter() {

        mList = new ArrayList<JSONObject>();
        mAdapter = new MyGrouponTicketsListAdapter(mActivity, mList, 1);
        mListView.setAdapter(mAdapter);
    }

    private void setData(String response) {

        try {

            // Both spinners are hidden before parsing, so they clear even when the reply reports a
            // failure.
            mLoadingView.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);

            JSONObject jsonObject = new JSONObject(response);
            int code = CheckCallback.checkHttpResult(mActivity, jsonObject);

            if (code == 1) {

                // Pages are only appended; mList is never cleared here. An empty page shows the
                // no-data message even if earlier pages are already listed.
                if (jsonObject.optJSONArray("d").length() > 0) {
                    for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
                        mList.add(jsonObject.optJSONArray("d").getJSONObject(i));
                    }

                    // c is treated as the total count. With c = 23 and ps = 10, pages one to three
                    // bring the list to 10, 20 and 23 items, and at 23 paging stops.
                    if (mList.size() == jsonObject.optInt("c")) {
                        isUpData = false;
                    }

                } else {
                    mLoadingView.setNoData("没有此类订单");
                }
            } else {
                mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
            }

            mAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void getData() {

        if (pi == 1) {
            // Only page one shows the full-screen loader. Later pages use the footer spinner that
            // onScrollStateChanged shows.
            mLoadingView.setShowLoading(true);
        }

        Map<String, String> map = new HashMap<String, String>();

        map.put("t", "1");// 1，未使用
        map.put("pi", pi + "");
        map.put("ps", ps + "");

        String url = "https://api.shop.example/Groupon/CouponList";
        WebAPI.getInstance(mActivity).requestPost(url, map, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                setData(response);
                Common.println(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the spinners stop, and pi keeps the value it was
                // advanced to.
                mLoadingView.setShowLoading(false);
                loading.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        JSONObject jsonObject = mList.get(position);

        /** 1:组合 2:独立 **/
        int gt = jsonObject.optInt("gt");
        Intent intent = null;
        // Rows whose gt is neither 1 nor 2 open nothing. Both screens receive the coupon id as
        // cid.
        if (gt == 1) {
            
            intent = new Intent(mActivity, MyGroupCombinationActivity.class);
            intent.putExtra("cid", jsonObject.optInt("cid"));
            
        } else if (gt == 2) {
            
            intent = new Intent(mActivity, MyGrouponTicketsActivity.class);
            intent.putExtra("cid", jsonObject.optInt("cid"));
        }

        if (intent != null) {
            // Started through the activity rather than this fragment, so the result reaches the
            // host activity's onActivityResult.
            mActivity.startActivityForResult(intent, UNUSED_REFUND);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

        // Example: with 10 items, the footer is index 10. When the list comes to rest with rows 3
        // to 10 visible, onScroll has stored 3 + 8 - 1 = 10, which equals lastIndex, so the next
        // page loads.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
            if (isUpData) {
                pi++;
                getData();
                loading.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row, footer included. onScrollStateChanged reads it when
        // scrolling stops.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

}
