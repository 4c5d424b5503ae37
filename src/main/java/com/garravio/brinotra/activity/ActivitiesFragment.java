/*
 * Loads a paged list of mall promotions from the server and shows it in a pull-to-refresh list.
 * getActivitiesList posts the page index and page size through WebAPI with this fragment's
 * handler. The reply comes back to getResult, which parses it and hands it to setActivitiesList to
 * fill the shared list behind the adapter. Scrolling to the end raises pageIndex and appends the
 * next page. Pull-down refresh resets pageIndex to 1 and sets downRefresh, so the next non-empty
 * page replaces the list.
 */
package com.garravio.brinotra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerFragment;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.GgsjcUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesFragment extends HandlerFragment implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener {
    private  Activity mActivity;
    private PullToRefreshListView mPullToRefreshListView;
    public ActivitiesAdapter mAdapter;
    public ListView mlistView;
    private LoadingView mLoadingView;
    private View view, loading;
    /**
     * Request code passed to WebAPI and matched against msg.what in getResult.
     */
    public final int GET_MALLPROMOTIONLIST = 1;
    public int pageIndex = 1;
    public int pageSize = 10;
    private ImageView image;
    private LinearLayout back;
    private TextView title;
    public List<JSONObject> list;
    private View listviewFooter;
    /**
     * True from onRefresh until a reply arrives; it makes the next non-empty page replace the list
     * instead of appending, and it suppresses the full-page loading view.
     */
    private boolean downRefresh = false;
    /**
     * Position of the last visible row, kept up to date by onScroll and compared with the item
     * count when scrolling stops.
     */
    private int visibleLastIndex = 0;
    private int datasize = 0;
    /**
     * 定义回调接口
     */
    public interface Callback {
        public void startFragment();
    }

    public Callback callback;

    /**
     * The callback is used by the back button when the app type is not one of the three that
     * finish the activity; with the no-arg constructor it stays null and that back click does
     * nothing.
     */
    public ActivitiesFragment(Callback callback) {
        this.callback = callback;
    }


    public ActivitiesFragment() {

    }

    @Override
    public void getResult(Message msg) {
        switch (msg.what) {
            case GET_MALLPROMOTIONLIST:
                try {
                    // The reply text is stored in the message bundle under "str"; malformed JSON
                    // is only logged, leaving the list and loading views unchanged.
                    JSONObject jsonObject = new JSONObject(msg.getData()
                            .getString("str"));
                    setActivitiesList(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        view = inflater.inflate(R.layout.activities_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setupViews must run first: it finds the list view that setAdapter attaches to, and it
        // adds the footer before the adapter is set.
        setupViews();
        setAdapter();
        getActivitiesList();
        super.onActivityCreated(savedInstanceState);
    }

    public void setupViews() {
        listviewFooter = LayoutInflater.from(mActivity).inflate(
                R.layout.listview_footer, null);
        listviewFooter.findViewById(R.id.listview_footer_roundfooter)
                .setVisibility(View.GONE);
        loading = (LinearLayout) listviewFooter
                .findViewById(R.id.listview_footer_loadmoredata);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivitiesList();
            }
        });
        mPullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.list);
        mlistView = mPullToRefreshListView.getRefreshableView();
        back = ((LinearLayout) view.findViewById(R.id.new_back));
        image = (ImageView) view.findViewById(R.id.left_img);
        image.setImageResource(R.drawable.ic_home);
        if (TjdycUtil.isTjdycByAppType(mActivity)  || CydycUtil.isCydycByAppType(mActivity) || GgsjcUtil.isGgsjcByAppType(mActivity)) {
            image.setImageResource(R.drawable.title_back_style);
        }
        title = (TextView) view.findViewById(R.id.text);
        title.setText("商场活动");
        mlistView.addFooterView(listviewFooter);
        mlistView.setOnScrollListener(this);
        back.setOnClickListener(this);
        mlistView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
    }

    private void setAdapter() {
        list = new ArrayList<JSONObject>();
        mAdapter = new ActivitiesAdapter(mActivity, R.layout.activities_item,
                list);
        mlistView.setAdapter(mAdapter);
    }

    public void getActivitiesList() {
        // The full-page loading view is shown only for page 1 when it is not a pull refresh, which
        // has its own indicator.
        if (pageIndex == 1 && !downRefresh) {
            mLoadingView.setShowLoading(true);
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("pi", "" + pageIndex));
        params.add(new BasicNameValuePair("ps", "" + pageSize));
        WebAPI.getInstance(mActivity).postData(GET_MALLPROMOTIONLIST, handler,
                "https://api.shopapp.example/Promotion/GetActivityList", params);
    }

    public void setActivitiesList(JSONObject jObj) {
        try {
            loading.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            // A result code of 1 reads the "d" array, and -1 only turns off the loading display;
            // any other code leaves the list untouched.
            int m = CheckCallback.checkHttpResult(mActivity, jObj);
            if (m == 1) {
                JSONArray listData = jObj.getJSONArray("d");
                if (listData.length() > 0) {
                    if (downRefresh) {
                        // Emptying the shared list in place keeps the adapter, which holds this
                        // same list, in step.
                        list.removeAll(list);
                        mPullToRefreshListView.onRefreshComplete();
                        downRefresh = false;
                    }
                    for (int i = 0; i < listData.length(); i++) {
                        list.add(listData.optJSONObject(i));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty first page clears the list and shows the no-data state; an empty
                    // later page leaves the list as it is.
                    if (pageIndex == 1) {
                        list.removeAll(list);
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setNoData();
                    }
                }
            } else if (m == -1) {
                mLoadingView.setShowLoading(false);
            }
            // Also ends the refresh when the reply failed or was empty, so the pull indicator does
            // not keep spinning.
            if (downRefresh) {
                mPullToRefreshListView.onRefreshComplete();
                downRefresh = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_back:
                // The same three app types that get the back icon in setupViews close the hosting
                // activity; the others ask the callback to switch fragments.
                if (TjdycUtil.isTjdycByAppType(mActivity)  || CydycUtil.isCydycByAppType(mActivity)|| GgsjcUtil.isGgsjcByAppType(mActivity)) {
                    mActivity.finish();
                } else if (callback != null) {
                    callback.startFragment();
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row position indexes the list directly, and the item's "id" is sent to the details
        // screen as the "pid" extra.
        int pid = list.get(position).optInt("id");
        Intent intent = new Intent(mActivity,
                ActivitiesDetailsActivityV3.class);
        intent.putExtra("pid", pid);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // lastIndex equals the item count, the position just after the last item; with 10 items,
        // the next page loads once scrolling stops with row 10 as the last visible row.
        int itemsLastIndex = mAdapter.getCount() - 1;
        int lastIndex = itemsLastIndex + 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
            pageIndex += 1;
            getActivitiesList();
            loading.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, six rows on screen starting at row 5 give 5 + 6 - 1 = 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1; the old rows stay on screen until a non-empty reply replaces them.
        downRefresh = true;
        pageIndex = 1;
        getActivitiesList();
    }
}
