/*
 * Lists the user's orders of type 3 one page at a time. getList posts page pi of size ps, and
 * getResult appends each returned entry to the list shared with MyGrouponAdapter. Scrolling onto
 * the footer raises pi and requests the next page. The footer loader doubles as the in-flight
 * flag, since a new page is requested only while it is hidden. Tapping an order opens
 * MyGrouponDetailsActivity with its gid and oid.
 */
package com.garravio.brinotra.user.groupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerFragment;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购订单列表（类型 t=3），分页加载
 */
public class MyGrouponLastFragment extends HandlerFragment implements OnScrollListener, OnItemClickListener{

	private Activity mActivity;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;//列表
	private MyGrouponAdapter mAdapter;
	private List<JSONObject> list;
	private final int GET_CUSTOMERS_LIST = 0;
	/**
	 * view is the root from onCreateView, which getViews searches; loading is the load-more part
	 * of the footer.
	 */
	private View listviewFooter,loading,view;
	private int visibleLastIndex = 0;//最后的可视项索引
	private LoadingView mLoadingView;//加载控件
	/**
	 * pi is the 1-based page number and ps the page size; pi only grows and the list is only
	 * appended to.
	 */
	private int pi = 1,ps = 10;
	
	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		case GET_CUSTOMERS_LIST:
			try {
				JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
				int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
				if (m == 1) {
					mLoadingView.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
					// An empty page shows the no-data text only on page 1; on later pages the
					// loaded rows are left as they were.
					if (jsonObject.optJSONArray("d").length() > 0) {
						for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
							list.add(jsonObject.optJSONArray("d").getJSONObject(i));
						}
						mAdapter.notifyDataSetChanged();
					} else {
						if (pi == 1) {
							mLoadingView.setNoData("没有此类订单");
						}
					}
				} else if (m == -1) {
					mLoadingView.setShowLoading(false);
				} else {
					mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_customers_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		getViews();
		setAdapter();
		getList();
	}

	private void getViews(){
		listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = (LinearLayout)listviewFooter.findViewById(R.id.listview_footer_loadmoredata);	
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is not selectable, so it never raises an item click; it sits at the position
		// equal to the adapter count.
		mListView.addFooterView(listviewFooter, null, false);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	private void setAdapter(){
		list = new ArrayList<JSONObject>();
		// The adapter shares this list, so appending to it and calling notifyDataSetChanged is how
		// new pages appear.
		mAdapter = new MyGrouponAdapter(mActivity,list,3,null);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		JSONObject jsonObject = list.get(position);
		int gid = jsonObject.optInt("gid");
		int oid = jsonObject.optInt("oid");
		int t = jsonObject.optInt("t");
		// Only entries with t equal to -3 and positive gid and oid open the details; other taps do
		// nothing.
		if(t == -3 && gid > 0 && oid > 0){
			Intent intent = new Intent(mActivity,MyGrouponDetailsActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("oid", oid);
			mActivity.startActivity(intent);
		}
	}
	
	private void getList(){
		// Only page 1 covers the screen with the loading view; later pages use the footer loader.
		if(pi == 1) mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("pi",pi + ""));
		list.add(new BasicNameValuePair("ps",ps + ""));
		list.add(new BasicNameValuePair("t","3"));
		WebAPI.getInstance(mActivity).postData(GET_CUSTOMERS_LIST, handler,"https://api.brinotra.cn/Groupon/OrderList",list);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Reaching the footer means every loaded row has been seen. With 10 rows, lastIndex is 10;
		// if the first visible row is 3 and 8 rows are visible, onScroll stores 10, so stopping
		// here asks for page 2.
		int itemsLastIndex = mAdapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex
				&& loading.getVisibility() != View.VISIBLE) {
			// pi is raised before the request and the footer is shown after it, which blocks
			// further loads until getResult hides it.
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
