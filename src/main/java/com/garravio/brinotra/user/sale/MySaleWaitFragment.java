/*
 * Shows a paged, pull-to-refresh list of orders fetched by POST from the OrderList endpoint, ten
 * per page, and opens payment for unpaid ones. getList sends page pi, and setData parses the
 * result and either replaces the rows (first page or refresh) or adds them to the end. Stopping at
 * the footer while idle requests the next page. The refresh flag and pi are shared by the request,
 * response and scroll paths, and a paid or cancelled result from the payment screen reloads from
 * page 1.
 */
package com.garravio.brinotra.user.sale;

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
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.sale.SalePayActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySaleWaitFragment extends Fragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	private View listviewFooter, view;
	private LoadingView mLoadingView;
	private Activity mActivity;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Rows read by the adapter by reference; setData changes them in place and then notifies the
	 * adapter.
	 */
	private List<JSONObject> list;
	private MySaleAdapter mAdapter;
	private View loading;
	/**
	 * True from a pull-to-refresh until its response or error arrives; it keeps the full-screen
	 * loader hidden for that request.
	 */
	private boolean refresh = false;
	private int visibleLastIndex = 0;
	/**
	 * pi is the 1-based page index sent to the server, ps the page size.
	 */
	private int pi = 1, ps = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_sale_list, container, false);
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
		listviewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);

		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(listviewFooter, null, false);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setAdapter(int oid) {
		list = new ArrayList<JSONObject>();
		mAdapter = new MySaleAdapter(mActivity, list,1);
		mListView.setAdapter(mAdapter);
	}

	private void setData(JSONObject jsonObject) {
		// CheckCallback's result picks the branch: 1 is success, -1 and every other value are
		// handled separately below.
		int result=CheckCallback.checkHttpResult(mActivity,jsonObject);
		if (result == 1) {

			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			if (jsonObject.optJSONArray("d").length() > 0) {
				// Rows are replaced instead of added for a refresh or the first page, and only
				// once a non-empty page arrives, so the old rows stay on screen while the request
				// runs.
				if (refresh||pi==1) {
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
				for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
					list.add(jsonObject.optJSONArray("d").optJSONObject(i));
					}
				mAdapter.notifyDataSetChanged();
			} else {
				// An empty later page just ends the pull state; only an empty first page shows the
				// no-orders view.
				if (pi == 1) {
					mLoadingView.setNoData("没有此类订单");
				}
				mPullToRefreshListView.onRefreshComplete();
			}

		}else if (result==-1){
			// Result -1 only stops the spinner; any other result shows the server's message.
			mLoadingView.setShowLoading(false);
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		}else {
			mLoadingView.setMessage(CheckCallback.getMessage(mActivity,jsonObject));
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		}
	}

	private void getList() {
		// A pull-to-refresh shows its own indicator, so the full-screen loader appears only on a
		// first load that is not a pull.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", pi + "");
		map.put("ps", ps + "");
		map.put("t", "1");
		WebAPI.getInstance(mActivity).requestPost("https://api.shop.example/Product/OrderList",map,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				// Malformed JSON is only logged; setData is not called, so no indicator changes.
				try {
					setData(new JSONObject(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Clears the refresh flag and hides every progress indicator so a later scroll or
				// pull can start a new request.
				refresh = false;
				mLoadingView.setShowLoading(false);
				loading.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		// The footer spinner's visibility works as the in-flight guard: while it shows, further
		// idle-at-bottom events request nothing. For example, with 10 rows, reaching row 10 while
		// idle sends pi 2 and shows the spinner until setData or the error handler hides it.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex
				&& loading.getVisibility() != View.VISIBLE) {
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject jsonObject = list.get(position);
		// Only rows with pay 0 and a positive oid open the payment screen, with request code 2000;
		// rows with any other pay value get a long toast about payment in progress instead.
		int payStatus=jsonObject.optInt("pay");
		if (payStatus==0){
			int oid=jsonObject.optInt("oid");
			if (oid>0){
				Intent intent=new Intent(mActivity, SalePayActivity.class);
				intent.putExtra("oid", oid);
				startActivityForResult(intent, 2000);
			}
		}else{
			Toast.makeText(mActivity,"正在处理您的支付，请稍候",Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onRefresh() {
		refresh();
	}

	private void refresh() {
		refresh = true;
		pi = 1;
		getList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("requestCode:"+requestCode+":resultCode:"+resultCode);
		// Both the paid and the cancelled result codes reload from page 1 so the order's new state
		// appears; the request code is not checked, and other result codes change nothing.
		if (SalePayActivity.PAY_OK == resultCode) {
			refresh();
		}else if(resultCode==SalePayActivity.CALCEN_ORDER){
			refresh();
		}
	}
}
