/*
 * Shows the user's coupons in two tabs, selected by type ("1" for one tab, anything else for the
 * other), each with its own cached list and page counter. getList posts a paged request whose
 * message code is chosen by the current type. The handler then calls getResult(Message), which
 * hands the reply to getResult(String, boolean) to append or replace items and rebind the adapter.
 * Scrolling onto the footer advances the current tab's page and fetches again. Tapping a tab
 * rebinds its cached list, or fetches if the list is empty, and tapping an item opens the details
 * screen.
 */
package com.garravio.brinotra.user.preferential;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***************************************************************************
 * 优惠券列表界面
 ***************************************************************************/
public class MyPreferentialActivityV2 extends HandlerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /** 返回 **/
    public LinearLayout back;
    /** 标题 **/
    public TextView txtTitle;
    /** 列表 **/
    public ListView mListView;
    /** Adapter **/
    public MyPreferentialAdapterV2 mAdapter;
    /**
     * Tab headers; their view tags become the value of type when tapped.
     */
    public TextView textNew, textOld;

    /** 加载页面 **/
    private LoadingView mLoadingView;
    /** 加载更多按钮 **/
    private View listviewFooter, loading;

    /**
     * Message codes for replies to the type "1" request and the other request, so each reply lands
     * in its own list even after the user switches tabs.
     */
    public final int GET_MYCOUPONS = 1;
    private final int GET_MYCOUPONS_OLD = 2;
    private String type = "1";
    private List<JSONObject> newList, oldList;
    /**
     * Adapter position of the last visible row, footer included, kept by onScroll for the
     * load-more check.
     */
    private int visibleLastIndex = 0;
    /**
     * One-based page numbers per tab plus the shared page size; page 1 means the next non-empty
     * reply replaces the list instead of extending it.
     */
    private int newPi = 1, oldPi = 1, ps = 10;

    @Override
    public void getResult(Message msg) {
        Bundle bundle = msg.getData();
        switch (msg.what) {

        case GET_MYCOUPONS:
            // The message code, not the current type, decides which list receives the reply.
            getResult(bundle.getString("str"), true);
            break;

        case GET_MYCOUPONS_OLD:
            getResult(bundle.getString("str"), false);
            break;

        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_mycoupons_v2);
        getViews();
        setOnClickListener();
        // The request is asynchronous, so the lists created just below exist before any reply is
        // handled.
        getList();

        newList = new ArrayList<JSONObject>();
        oldList = new ArrayList<JSONObject>();
    }

    public void getViews() {
        // The footer holds the "loading more" row; the round-footer part is hidden.
        listviewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
        loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);

        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getList();
            }
        });

        mListView = (ListView) findViewById(R.id.mycoupons_list);
        // Passing false makes the footer not selectable, so item clicks only report positions that
        // fall inside the current list.
        mListView.addFooterView(listviewFooter, null, false);

        back = (LinearLayout) findViewById(R.id.new_back);
        txtTitle = (TextView) findViewById(R.id.text);
        textNew = (TextView) findViewById(R.id.text_new);
        textOld = (TextView) findViewById(R.id.text_old);
        txtTitle.setText("我的优惠券");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (type.equals("1")) {
            // Resets the visible tab to page 1 so the refetch replaces its list with fresh data
            // when the user returns.
            newPi = 1;
        } else {
            oldPi = 1;
        }
        this.getList();
    }

    private void setOnClickListener() {
        back.setOnClickListener(this);
        textNew.setOnClickListener(this);
        textOld.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
    }

    /**
     * Builds a new adapter over whichever list matches type and binds it to the ListView.
     */
    private void setAdapter() {
        if (type.equals("1")) {
            mAdapter = new MyPreferentialAdapterV2(this, newList);
        } else {
            mAdapter = new MyPreferentialAdapterV2(this, oldList);
        }
        mAdapter.setType(type);
        mListView.setAdapter(mAdapter);
    }

    public void getResult(String str) {
        // Treats the reply as belonging to whichever tab is currently shown.
        getResult(str, type.equals("1"));
    }

    private void getResult(String str, boolean isNew) {
        try {
            mLoadingView.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);

            JSONObject jsonObject = new JSONObject(str);
            int m = CheckCallback.checkHttpResult(this, jsonObject);
            if (m == 1) {
                // The data array is read only when checkHttpResult returns 1; when it returns -1
                // only the loading view is changed.
                JSONArray listData = jsonObject.getJSONArray("d");
                if (listData.length() > 0) {
                    for (int i = 0; i < listData.length(); i++) {
                        JSONObject item = listData.optJSONObject(i);
                        if (isNew) {
                            // The list is cleared on the first item of a page-1 reply, so a
                            // refresh replaces old entries, while later pages append.
                            if (i == 0 && newPi == 1) newList.removeAll(newList);
                            newList.add(item);
                        } else {
                            if (i == 0 && oldPi == 1) oldList.removeAll(oldList);
                            oldList.add(item);
                        }
                    }

                    // This rebinds even when the reply is for the tab not being shown; setAdapter
                    // always uses the list of the current type.
                    setAdapter();
                } else if (isNew == type.equals("1")) {
                    if (type.equals("1")) {
                        if (newPi == 1) {
                            mLoadingView.setNoData("暂无优惠券数据");

                        }
                    } else {
                        if (oldPi == 1) {
                            mLoadingView.setNoData("暂无优惠券数据");
                        }
                    }
                }

            } else if (m == -1) {

                mLoadingView.setShowLoading(false);

            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.text_new) {
            setTextInfo(R.id.text_new);
            // Switches type before fetching, so getList sends this tab's t and page.
            type = v.getTag().toString();
            // An empty cached list triggers a network load; otherwise the cached items are shown
            // with no request.
            if (newList != null && newList.size() == 0) {
                this.getList();
            } else {
                mLoadingView.setVisibility(View.GONE);
                mAdapter = new MyPreferentialAdapterV2(this, newList);
                mAdapter.setType(type);
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }

        } else if (v.getId() == R.id.text_old) {
            type = v.getTag().toString();
            setTextInfo(R.id.text_old);
            if (oldList != null && oldList.size() == 0) {
                this.getList();
            } else {
                mLoadingView.setVisibility(View.GONE);
                mAdapter = new MyPreferentialAdapterV2(this, oldList);
                mAdapter.setType(type);
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Styles the tapped tab as selected (white text, red background) and the other as unselected.
     */
    private void setTextInfo(int id) {
        if (id == R.id.text_new) {
            textNew.setTextColor(getResources().getColor(R.color.white_text));
            textNew.setBackgroundResource(R.drawable.ic_red_left_radius);
            textOld.setTextColor(getResources().getColor(R.color.red_text));
            textOld.setBackgroundResource(R.drawable.ic_app_bg_right_radius);

        }
        if (id == R.id.text_old) {
            textOld.setTextColor(getResources().getColor(R.color.white_text));
            textOld.setBackgroundResource(R.drawable.ic_red_right_radius);
            textNew.setTextColor(getResources().getColor(R.color.red_text));
            textNew.setBackgroundResource(R.drawable.ic_app_bg_left_radius);

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        JSONObject model;
        if (type.equals("1")) {
            // Indexes the list of the visible tab, which is the list bound to the adapter.
            model = newList.get(position);
        } else {
            model = oldList.get(position);
        }

        Common.println("model:" + model);
        Intent intent = new Intent(this, MyPreferentialDetailsActivityV2.class);
        // The item's "id" is sent as "tid"; optInt yields 0 if the field is absent.
        intent.putExtra("tid", model.optInt("id"));
        startActivity(intent);
    }

    public void getList() {

        if (type.equals("1")) {
            if (newPi == 1) {
                // The full-page loading view appears only for the first page; later pages use the
                // footer row.
                mLoadingView.setShowLoading(true);
            }
        } else {
            if (oldPi == 1) {
                mLoadingView.setShowLoading(true);
            }
        }

        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("t", "" + type));
        if (type.equals("1")) {
            list.add(new BasicNameValuePair("pi", "" + newPi));
        } else {
            list.add(new BasicNameValuePair("pi", "" + oldPi));
        }

        list.add(new BasicNameValuePair("ps", "" + ps));
        // The message code follows type, so getResult(Message) routes the reply to the matching
        // list.
        WebAPI.getInstance(this).postData(type.equals("1") ? GET_MYCOUPONS : GET_MYCOUPONS_OLD, handler, "https://api.shop.example/promotion/GetMyPromotions_V2", list);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mAdapter == null) {
            return;
        }
        int itemsLastIndex = mAdapter.getCount() - 1;
        // This equals the adapter count, which is the footer's position. For example, with 10
        // items the footer sits at position 10; if rows 3 to 10 are visible, visibleLastIndex is 3
        // + 8 - 1 = 10 and the next page loads once scrolling stops.
        int lastIndex = itemsLastIndex + 1;

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
            if (type.equals("1")) {
                // Only the current tab's page advances; the other tab keeps its page count.
                newPi = newPi + 1;
            } else {
                oldPi = oldPi + 1;
            }

            getList();
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position of the last row on screen, used by onScrollStateChanged to detect that the
        // footer is visible.
        this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
