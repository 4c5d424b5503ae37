/*
 * Lists groupon orders of type 1, paged and pull-to-refreshable, and lets each row's pay button
 * pay through Alipay or UnionPay. getList posts a page request whose reply reaches getResult
 * through the inherited handler. Each page is appended to list, which is first cleared when a
 * refresh or first-page reply arrives. A pay click stores the order id in payOid, which
 * removeOrder and unionRefreshStatus later read to drop the paid row and pass the new status to
 * the listener set with setRefeschStatus. Tapping an unpaid row opens the payment screen.
 */
package com.garravio.brinotra.user.groupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.groupon.PayActivity_v2;
import com.garravio.brinotra.handler.HandlerFragment;
import com.garravio.brinotra.pay.Payment;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGrouponWaitFragment extends HandlerFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

    /**
     * Message code that ties the order-list reply back to the matching case in getResult.
     */
    private final int GET_CUSTOMERS_LIST = 0;

    private Activity mActivity;

    private View view, listviewFooter, loading;

    private ListView mListView;

    private MyGrouponAdapter mAdapter;

    private List<JSONObject> list;

    private LoadingView mLoadingView;

    /**
     * True while a pull-to-refresh runs. It suppresses the full-screen loader and makes the next
     * successful page replace the list.
     */
    private boolean refresh = false;

    private int visibleLastIndex = 0; // 最后的可视项索引

    /**
     * payOid holds the order from the last pay-button click and is shared by the payment
     * callbacks, removeOrder and unionRefreshStatus.
     */
    private int pi = 1, ps = 10, payOid;

    /**
     * Must be set through setRefeschStatus before a payment finishes, since both status callbacks
     * call it without a null check.
     */
    private refreshStatusCallBackListener refreshCallBack;

    private PullToRefreshListView mPullToRefreshListView;

    @Override
    public void getResult(Message msg) {
        switch (msg.what) {

            case GET_CUSTOMERS_LIST:
                try {
                    // The raw response text travels in the message bundle under the key str.
                    JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
                    int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    // 1 means success, -1 stops the loading view, and any other code shows the
                    // server's message. Both failure codes end a running pull-to-refresh.
                    if (m == 1) { // 返回订单列表成功
                        mLoadingView.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                        if (jsonObject.optJSONArray("d").length() > 0) {

                            // A first-page or refresh reply replaces the old rows, and later pages
                            // are appended. Refreshing after three loaded pages leaves only the
                            // ten fresh rows.
                            if (refresh || pi == 1) {
                                list.removeAll(list);
                                mPullToRefreshListView.onRefreshComplete();
                                refresh = false;
                            }
                            for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
                                list.add(jsonObject.optJSONArray("d").getJSONObject(i));
                            }

                            mAdapter.notifyDataSetChanged();

                        } else {
                            
                            // An empty later page only means the end was reached, so the no-data
                            // view is kept for page one.
                            if (pi == 1) {
                                mLoadingView.setNoData("没有此类订单");
                            }
                            // The pull indicator is ended here too, so an empty refresh reply
                            // doesn't leave it spinning.
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    } else if (m == -1) {
                        mLoadingView.setShowLoading(false);
                        mPullToRefreshListView.onRefreshComplete();
                        refresh = false;
                    } else {
                        mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
                        mPullToRefreshListView.onRefreshComplete();
                        refresh = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
                
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_customers_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();

        getViews();
        setAdapter(-1);
        getList();

    }

    private void getViews() {

        listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
        listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(
                View.GONE); // 正在加载
        loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getList();
            }
        });

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);

        // The inner ListView carries the footer and the scroll and click listeners, while refresh
        // gestures go to the wrapper.
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.addFooterView(listviewFooter, null, false);

        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
    }

    // 设置Adapter
    private void setAdapter(int oid) {

        list = new ArrayList<JSONObject>();
        mAdapter = new MyGrouponAdapter(mActivity, list, 1, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The pay button's tag holds its row position as text, and buttons without a tag
                // are ignored.
                if(v.getTag() != null){
                    final int position = Integer.parseInt(v.getTag().toString());
                    final JSONObject jsonObject = list.get(position);
                    Common.println(jsonObject + ":::::::::::::" + position);
                    payOid = jsonObject.optInt("oid");
                    String price = jsonObject.optString("tp");
                    final Payment pay = new Payment(mActivity);

                    int pt = jsonObject.optInt("pt");

                    Common.println("pt:::::::::::::::" + pt);

                    // pt picks the payment channel. 2 runs Alipay, whose success callback queries
                    // the order status and then removes the row. 5 starts UnionPay with no
                    // callback, leaving the status check to unionRefreshStatus. Other values do
                    // nothing.
                    if (pt == 2) {

                        pay.grouponPayByAliPay(payOid, price, new Payment.AliPayCallBackListener() {

                            @Override
                            public void payCallBack(boolean success, int orderId) {
                                Common.println("success:" + success + ":orderId:" + orderId);
                                if (success) {
                                    pay.grouponRefreshStatus(payOid, new Payment.refreshCallBackListener() {

                                        @Override
                                        public void refreshCallBack(boolean status) {
                                            // The row is removed whatever status comes back; only
                                            // the listener receives that status.
                                            removeOrder();
                                            refreshCallBack.refreshStatusCallBack(status);
                                        }
                                    });
                                }
                            }
                        });

                    } else if (pt == 5) {

                        pay.grouponPayByUnionPay(payOid, null);

                    }
                }
            }
        });
        mListView.setAdapter(mAdapter);
    }

    public void removeOrder() {
        // Removes only the first row whose oid matches payOid. With no match, the list stays as it
        // is.
        for (int i = 0; i < list.size(); i++) {
            int oid = list.get(i).optInt("oid");
            Common.println("oid:" + oid + ":payoid:" + payOid);
            if (oid == this.payOid) {
                list.remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Uses the payOid of the most recent pay click, so it has meaning only after a pay-button tap.
     * It then removes that row just like the Alipay path.
     */
    public void unionRefreshStatus() {
        Payment pay = new Payment(mActivity);
        pay.grouponRefreshStatus(payOid, new Payment.refreshCallBackListener() {

            @Override
            public void refreshCallBack(boolean status) {
                removeOrder();
                refreshCallBack.refreshStatusCallBack(status);
            }
        });
    }

    /**
     * Reloads from page one with refresh left unchanged. When it is false, the full-screen loader
     * shows and the first page replaces the list.
     */
    public void refresh() {
        pi = 1;
        getList();
    }

    // 获取订单列表
    private void getList() {

        // The full-screen loader covers an initial load only, not a pull-to-refresh.
        if (pi == 1 && !refresh) {
            mLoadingView.setShowLoading(true);
        }

        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("pi", pi + ""));
        list.add(new BasicNameValuePair("ps", ps + ""));
        list.add(new BasicNameValuePair("t", "1"));
        WebAPI.getInstance(mActivity).postData(GET_CUSTOMERS_LIST, handler, "https://api.shop.example/Groupon/OrderList", list);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
        // Loads the next page when the list comes to rest with the footer as its last visible row.
        // The footer's visibility acts as an in-flight flag, so no second request starts until a
        // reply hides it.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex
                && loading.getVisibility() != View.VISIBLE) {
            pi++;
            getList();
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        JSONObject jsonObject = list.get(position);

        int pay = jsonObject.optInt("pay");

        // pay 0 marks an unpaid order, which opens the payment screen only when gid and oid are
        // both positive. Any other pay value only shows a wait notice.
        if (pay == 0) { // 未支付

            int gid = jsonObject.optInt("gid");
            int oid = jsonObject.optInt("oid");

            Common.println(jsonObject + ":::::::::::::" + position + ":::" + gid);

            if (gid > 0 && oid > 0) {
                Intent intent = new Intent(mActivity, PayActivity_v2.class);
                intent.putExtra("gid", gid);
                intent.putExtra("oid", oid);
                intent.putExtra("type", 2);
                // Started through the activity, so the result for CENCELORDER is delivered to the
                // host activity.
                mActivity.startActivityForResult(intent, PayActivity_v2.CENCELORDER);
            }
        } else {
            Toast.makeText(mActivity, "正在处理您的支付，请稍候", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRefresh() {
        // Setting refresh before the request makes getResult clear the list and end the pull
        // indicator when the reply comes.
        refresh = true;
        pi = 1;
        getList();
    }

    public void setRefeschStatus(refreshStatusCallBackListener listener) {
        this.refreshCallBack = listener;
    }

    /**
     * Receives the status returned after a payment, as registered through setRefeschStatus.
     */
    public interface refreshStatusCallBackListener {
        public void refreshStatusCallBack(boolean status);
    }
}
