/*
 * Shows the user's membership cards of type 2 as a paged list, fetched from the cards web API, and
 * opens a card's detail screen on tap. onCreateView inflates the layout and wires the views.
 * onActivityCreated then runs initData, which builds the list footer and adapter and requests page
 * 1. getMallVipCard posts a request for the current page, and the reply comes back through the
 * inherited handler to getResult and then setMallVipCard, which appends the cards to mData, the
 * array the adapter reads. Stopping a scroll on the footer raises iPageIndex and requests the next
 * page, until a short page sets noMoreData.
 */
package com.garravio.brinotra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.garravio.brinotra.user.vipcard.MyVipCardsMallAdapter_v2;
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

/**
 * 我的会员卡 商圈会员 界面
 *
 * @ClassName MyMallVipCardFragment
 */
public class MyMallVipCardFragment extends HandlerFragment {

    private View v;
    private Activity mActivity;
    private LoadingView loadingpage;
    private ListView my_vipcards_list_v2;
    private MyVipCardsMallAdapter_v2 mAdapter;
    private RelativeLayout my_vipcards_selectedvipcard_v2;
    private Button my_vipcards_showvipcard_v2;
    /**
     * Holds the cards from every loaded page, in order. The adapter and the item click handler
     * both index into this array, which is created once in initData and afterwards only appended
     * to.
     */
    private JSONArray mData;
    private JSONObject jsonObj;

    /**
     * iPageIndex is the page last requested, starting at 1; page 1 uses the full-screen loading
     * view and later pages use the footer. iPageSize is sent as ps and also marks the last page.
     */
    private int iPageIndex = 1, iPageSize = 10;

    /**
     * Set once a page returns fewer than iPageSize cards; after that, scrolling to the end
     * requests nothing more.
     */
    private boolean noMoreData = false;

    private View listview_footer;
    private View listview_footer_loading;
    private View listview_footer_nodata;
    private View listview_footer_roundfooter;

    /**
     * Request code passed to WebAPI and matched against msg.what in getResult.
     */
    private final int GET_MYMALLCARDS = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initData needs getActivity() and the list
        // view that initViews has already found.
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
        loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the current iPageIndex, so a failed later page is requested again
                // instead of restarting at page 1.
                getMallVipCard();
            }
        });

        my_vipcards_selectedvipcard_v2 = (RelativeLayout) v.findViewById(R.id.my_vipcards_selectedvipcard_v2);
        my_vipcards_showvipcard_v2 = (Button) v.findViewById(R.id.my_vipcards_showvipcard_v2);
        my_vipcards_showvipcard_v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                my_vipcards_selectedvipcard_v2.setVisibility(View.GONE);

                AnimationSet as = new AnimationSet(false);
                // Scales the height from 0 to full about the default top-left pivot, so the list
                // unfolds downward. At the same time the translation starts it 0.8 of the parent's
                // height lower and slides it into place; both last 500 ms.
                ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
                mScaleAnimation.setDuration(500);

                TranslateAnimation mTranslateA = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 0.8f, Animation.RELATIVE_TO_SELF, 0);
                mTranslateA.setDuration(500);

                as.addAnimation(mScaleAnimation);
                as.addAnimation(mTranslateA);

                // The list field is assigned a few lines below, but it is already set by the time
                // a click can arrive.
                my_vipcards_list_v2.startAnimation(as);
                my_vipcards_list_v2.setVisibility(View.VISIBLE);
            }
        });

        my_vipcards_list_v2 = (ListView) v.findViewById(R.id.my_vipcards_list_v2);
        my_vipcards_list_v2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(mActivity, MallVipCardMainActivity.class);
                    // Position indexes mData directly, because the list has no header and the
                    // footer was added as not selectable. optInt yields 0 when the card has no
                    // mid.
                    intent.putExtra("mid", mData.optJSONObject(position).optInt("mid"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initData() {
        mActivity = getActivity();

        // The footer is inflated without a parent. Only its loading and no-more-data rows are
        // toggled later; the round footer stays hidden.
        listview_footer = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
        listview_footer_roundfooter = listview_footer.findViewById(R.id.listview_footer_roundfooter);
        listview_footer_roundfooter.setVisibility(View.GONE);

        listview_footer_loading = listview_footer.findViewById(R.id.listview_footer_loadmoredata);
        listview_footer_nodata = listview_footer.findViewById(R.id.listview_footer_nomoredata);

        mData = new JSONArray();
        mAdapter = new MyVipCardsMallAdapter_v2(mActivity, mData, R.layout.user_myvipcards_mall_item);
        // The footer is added before setAdapter, which older ListView versions require; false
        // keeps it from being selectable.
        my_vipcards_list_v2.addFooterView(listview_footer, null, false);
        my_vipcards_list_v2.setAdapter(mAdapter);
        my_vipcards_list_v2.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated by onScroll to the adapter position of the lowest visible row.
            int visibleLastIndex = 0;   //最后的可视项索引

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itemsLastIndex = mAdapter.getCount() - 1;    //数据集最后一项的索引
                // Example: if the adapter reports 10 cards, lastIndex is 10, the footer's
                // position. With first visible row 3 and 8 rows visible, visibleLastIndex is
                // 3+8-1=10, so an idle stop loads page 2.
                int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !noMoreData) {
                    // The page is raised before the request; setMallVipCard lowers it again if
                    // that page comes back empty.
                    iPageIndex++;
                    getMallVipCard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        getMallVipCard();
    }


    public void getMallVipCard() {
        // t 会员卡类型：1=商户会员卡,2=商圈会员卡
        // pi 页码
        // ps 页记录数
        List<BasicNameValuePair> list = new ArrayList<>();

        if (iPageIndex == 1) {

            loadingpage.setShowLoading(true);
        } else {
            showFooterLoading(true);

        }
        listview_footer.setVisibility(View.VISIBLE);
        // The request is form-posted, with pi and ps sent as decimal strings.
        list.add(new BasicNameValuePair("t", "2"));
        list.add(new BasicNameValuePair("pi", iPageIndex + ""));
        list.add(new BasicNameValuePair("ps", iPageSize + ""));
        // Runs asynchronously: the reply is delivered to handler with what set to GET_MYMALLCARDS
        // and ends in getResult.
        WebAPI.getInstance(mActivity).postData(GET_MYMALLCARDS, handler,
                "https://api.shopcard.example/UsersCard/MyCards_V2", list);
    }

    @Override
    public void getResult(Message msg) {
        // The footer is hidden for every reply; setMallVipCard shows it again only when the last
        // page is reached.
        listview_footer.setVisibility(View.INVISIBLE);
        Bundle bd = msg.getData();
        switch (msg.what) {
            case GET_MYMALLCARDS:
                // The response body arrives under the key "str" of the message bundle.
                setMallVipCard(bd.getString("str"));
                break;
        }
    }

    public void setMallVipCard(String str) {
        try {
            jsonObj = new JSONObject(str);
            // Only a result of 1 is treated as success. Any other value passes false to the
            // loading view and leaves the list and page index as they were.
            int m = CheckCallback.checkHttpResult(mActivity, jsonObj);

            if (m == 1) {
                // getJSONArray throws if "d" is missing or is not an array; the exception is
                // caught below and only printed.
                JSONArray listData = jsonObj.getJSONArray("d");

                if (listData.length() > 0) {
                    for (int i = 0; i < listData.length(); i++) {
                        mData.put(listData.get(i));
                    }

                    mAdapter.notifyDataSetChanged();

                } else {

                    // An empty later page undoes the increment from onScrollStateChanged, so an
                    // empty page 3 sets iPageIndex back to 2.
                    if (iPageIndex > 1) {

                        iPageIndex -= 1;
                    }

                }

                // Example: 7 cards with ps 10, or an empty page, mark the end, and the footer is
                // forced visible with its no-more-data row. A full page of exactly 10 keeps paging
                // on, and the next page decides.
                if (listData.length() < iPageSize) {
                    noMoreData = true;

                    listview_footer.setVisibility(View.VISIBLE);
                    showFooterLoading(false);
                }

                // The empty-state message appears only when nothing was loaded on the first page;
                // otherwise the loading view is removed.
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

    /**
     * Switches the footer between its loading row (true) and its no-more-data row (false), so only
     * one of the two is visible at a time.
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
