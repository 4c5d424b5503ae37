/*
 * Shows a paged list of the user's membership cards, either shop cards (type 1) or mall cards
 * (type 2), chosen by the "type" argument that the two factory methods set. onCreateView inflates
 * the layout and wires the views. onActivityCreated then reads the type, builds the list footer
 * and adapter, and requests page 1, so the views must exist before initData runs. Each request is
 * posted through WebAPI with the fragment's handler, and the reply comes back in getResult.
 * setShopVipCard appends the returned "d" array to mData, which the adapter shares, and updates
 * the paging flags that the scroll listener checks before loading the next page.
 */
package com.garravio.brinotra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerFragment;
import com.garravio.brinotra.shop.ShopVipCardActivity;
import com.garravio.brinotra.user.vipcard.MyVipCardsAdapter_v2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVipCardFragment extends HandlerFragment {
    private View v;

    private LoadingView loadingpage;

    private Activity mActivity;

    /**
     * 1-based page number sent as "pi"; it is incremented before a load-more request and moved
     * back by one when that page comes back empty.
     */
    private int iPageIndex = 1;

    private int iPageSize = 10;

    /**
     * 1 selects shop cards and 2 selects mall cards; it stays 1 when the fragment has no
     * arguments.
     */
    private int iType = 1;

    private ListView my_vipcards_list_v2;

    // 显示选定卡
    private RelativeLayout my_vipcards_selectedvipcard_v2;

    private Button my_vipcards_showvipcard_v2;

    private View listview_footer;

    private View listview_footer_loading;

    private View listview_footer_nodata;

    private View listview_footer_roundfooter;

    private MyVipCardsAdapter_v2 mAdapter;

    /**
     * Holds every page loaded so far; the same instance is handed to the adapter, so appended
     * items appear after notifyDataSetChanged.
     */
    private JSONArray mData;

    /**
     * Set once a page returns fewer than iPageSize items, and never cleared here, so no further
     * pages are requested after that.
     */
    private boolean noMoreData = false;

    /**
     * Blocks a second load-more request while one is in flight; getResult clears it whatever the
     * response.
     */
    private boolean isLoadingMore = false;

    // 返回的json
    private JSONObject jsonObj;

    /**
     * 获取 请求码
     */
    private final int GET_MYSHOPCARDS = 1;

    private final int GET_MYMALLCARDS = 2;

    /**
     * Stores type 1 in the arguments, which initData reads once the activity is created.
     */
    public static MyVipCardFragment newInstanceForShop() {
        MyVipCardFragment f = new MyVipCardFragment();

        Bundle args = new Bundle();

        args.putInt("type", 1);

        f.setArguments(args);

        return f;
    }

    public static MyVipCardFragment newInstanceForMall() {
        MyVipCardFragment f = new MyVipCardFragment();

        Bundle args = new Bundle();

        args.putInt("type", 2);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.my_vipcard_fragment_v2, container, false);

        initViews();

        return v;
    }

    private void initViews() {
        loadingpage = (LoadingView) v.findViewById(R.id.loadingpage);
        // Retry reissues the request for the current iPageIndex, so a failed later page is fetched
        // again rather than page 1.
        loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (iType == 1) {
                    getShopVipCard();
                } else if (iType == 2) {
                    getMallVipCard();
                }

            }
        });
        my_vipcards_selectedvipcard_v2 = (RelativeLayout) v.findViewById(R.id.my_vipcards_selectedvipcard_v2);

        my_vipcards_showvipcard_v2 = (Button) v.findViewById(R.id.my_vipcards_showvipcard_v2);
        my_vipcards_showvipcard_v2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the selected-card panel and brings the list in by scaling its height from
                // 0 to 1 while sliding it up from 80% of the parent's height, both over 500 ms and
                // played together.
                my_vipcards_selectedvipcard_v2.setVisibility(View.GONE);

                AnimationSet as = new AnimationSet(false);

                ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
                mScaleAnimation.setDuration(500);

                TranslateAnimation mTranslateA = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.8f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

                mTranslateA.setDuration(500);

                as.addAnimation(mScaleAnimation);
                as.addAnimation(mTranslateA);

                my_vipcards_list_v2.startAnimation(as);
                my_vipcards_list_v2.setVisibility(View.VISIBLE);
            }
        });

        my_vipcards_list_v2 = (ListView) v.findViewById(R.id.my_vipcards_list_v2);
        // position indexes mData directly because the only extra row is the footer, which is added
        // as non-selectable; shop cards open with "sid" and mall cards with "mid", and a missing
        // key is only logged.
        my_vipcards_list_v2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (iType == 1) {

                        JSONObject vipcardModel = mData.getJSONObject(position);

                        final Intent intent = new Intent(mActivity, ShopVipCardActivity.class);

                        intent.putExtra("sid", vipcardModel.getInt("sid"));

                        startActivity(intent);
                    } else if (iType == 2) {
                        JSONObject vipcardModel = mData.getJSONObject(position);

                        final Intent intent = new Intent(mActivity, MallVipCardMainActivity.class);

                        intent.putExtra("mid", vipcardModel.getInt("mid"));

                        startActivity(intent);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void initData() {
        if (getArguments() != null) {
            iType = getArguments().getInt("type", 1);
        }

        mActivity = getActivity();

        listview_footer = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);

        listview_footer_roundfooter = listview_footer.findViewById(R.id.listview_footer_roundfooter);
        listview_footer_roundfooter.setVisibility(View.GONE);

        listview_footer_loading = listview_footer.findViewById(R.id.listview_footer_loadmoredata);

        listview_footer_nodata = listview_footer.findViewById(R.id.listview_footer_nomoredata);

        mData = new JSONArray();
        mAdapter = new MyVipCardsAdapter_v2(mActivity, mData, R.layout.user_myvipcards_shop_item);

        // The footer is added before setAdapter, the order older ListView versions require for
        // footers to be shown.
        my_vipcards_list_v2.addFooterView(listview_footer, null, false);

        my_vipcards_list_v2.setAdapter(mAdapter);
        my_vipcards_list_v2.setOnScrollListener(new AbsListView.OnScrollListener() {

            // 最后一个可见项的索引号
            int visibleLastIndex = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer sits one index past the last card, so with 10 cards the rows run 0–9
                // and the footer is 10; a load starts only when scrolling stops with index 10
                // visible.
                int itemsLastIndex = mAdapter.getCount() - 1;

                int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && (visibleLastIndex == lastIndex) && !noMoreData && !isLoadingMore) { // 如果拖动到最后一项 且不是已经到头了，则加载更多
                    isLoadingMore = true;
                    iPageIndex++;

                    if (iType == 1) {
                        getShopVipCard();
                    } else if (iType == 2) {
                        getMallVipCard();
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 5 and visibleItemCount 6 give 10, the footer index
                // when 10 cards are loaded.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1; // 将上一个状态的visibleLastIndex计算出来

            }
        });

        if (iType == 1) {
            getShopVipCard();
        } else if (iType == 2) {
            getMallVipCard();
        }

    }

    /**
     * 商城会员卡
     */
    public void getMallVipCard() {

        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

        if (iPageIndex == 1) {
            loadingpage.setShowLoading(true);
        } else {
            showFooterLoading(true);
        }

        listview_footer.setVisibility(View.VISIBLE);

        // 卡类型
        list.add(new BasicNameValuePair("t", "2"));

        // 当前页码
        list.add(new BasicNameValuePair("pi", iPageIndex + ""));

        // 每页显示条数
        list.add(new BasicNameValuePair("ps", iPageSize + ""));

        // The reply arrives in getResult tagged with GET_MYMALLCARDS.
        WebAPI.getInstance(mActivity).postData(GET_MYMALLCARDS, handler,
                "https://api.shopapp.example/UsersCard/MyCards_V2", list);
    }

    /**
     * 店铺会员卡
     */
    public void getShopVipCard() {

        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

        if (iPageIndex == 1) {
            loadingpage.setShowLoading(true);
        } else {
            showFooterLoading(true);
        }

        listview_footer.setVisibility(View.VISIBLE);

        // 卡类型
        list.add(new BasicNameValuePair("t", "1"));

        // 当前页码
        list.add(new BasicNameValuePair("pi", iPageIndex + ""));

        // 每页显示条数
        list.add(new BasicNameValuePair("ps", iPageSize + ""));

        WebAPI.getInstance(mActivity).postData(GET_MYSHOPCARDS, handler,
                "https://api.shopapp.example/UsersCard/MyCards_V2", list);
    }

    @Override
    public void getResult(Message msg) {
        // The flag is cleared and the footer hidden before parsing, so even an unparsable reply
        // allows a new load-more; setShopVipCard shows the footer again if the last page was
        // reached.
        isLoadingMore = false;
        listview_footer.setVisibility(View.INVISIBLE);

        Bundle bd = msg.getData();

        switch (msg.what) {
            case GET_MYSHOPCARDS:
                setShopVipCard(bd.getString("str"));
                break;

            case GET_MYMALLCARDS:
                setShopVipCard(bd.getString("str"));
                break;

            default:
                break;
        }

    }

    /**
     * 放置 有会员卡的 数据到 界面上
     */
    public void setShopVipCard(String str) {
        try {
            // 解析 返回的json
            jsonObj = new JSONObject(str);

            int m = CheckCallback.checkHttpResult(mActivity, jsonObj);

            if (m == 1) {
                JSONArray listData = jsonObj.getJSONArray("d");

                if (listData.length() > 0) {
                    for (int i = 0; i < listData.length(); i++) {
                        mData.put(listData.get(i));
                    }

                    mAdapter.notifyDataSetChanged();

                } else {
                    // Moving an empty page's index back means the next scroll to the end requests
                    // that same page again, unless the short-page check below has already stopped
                    // paging.
                    if (iPageIndex > 1)
                        iPageIndex--;
                }

                // Example: with iPageSize 10, a page of 7 cards (or 0) marks the end and switches
                // the footer to its "no more data" text.
                if (listData.length() < iPageSize) {
                    noMoreData = true;

                    listview_footer.setVisibility(View.VISIBLE);

                    showFooterLoading(false);
                }

                // The no-data message appears only when the first page brought nothing; otherwise
                // the full-page loading view is removed.
                if (iPageIndex == 1 && mData.length() == 0) {
                    loadingpage.setNoData("暂无会员卡数据");
                } else {
                    loadingpage.setVisibility(View.GONE);
                }

            } else {
                loadingpage.setShowLoading(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setMallVipCard(String str) {

    }

    /**
     * Keeps exactly one of the footer's two states visible: the loading spinner when true, the "no
     * more data" text when false.
     */
    public void showFooterLoading(boolean show) {
        if (show) {
            listview_footer_loading.setVisibility(View.VISIBLE);
            listview_footer_nodata.setVisibility(View.GONE);
        } else {
            listview_footer_loading.setVisibility(View.GONE);
            listview_footer_nodata.setVisibility(View.VISIBLE);
        }
    }
}
