/*
 * Shows a paged list of notifications. onCreate builds the list with a load-more footer and
 * requests page 1. The scroll listener asks for the next page when the footer row is in view and
 * scrolling stops. Each reply reaches getResult through mHandler, which appends its rows to the
 * mData array the adapter reads. The fields pi, noMoreData and loading hold the paging state
 * shared by the scroll listener, the request and the reply handler. Tapping a row opens the detail
 * screen with that row's id.
 */
package com.garravio.brinotra.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallNotificationListActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout btnBack;
	private TextView txtTitle;
	
	/**
	 * The footer holds a loading row and a no-more-data row, and showFooterLoading switches
	 * between them; the round footer part stays hidden.
	 */
	public android.view.View listview_footer,listview_footer_loading,listview_footer_nodata,listview_footer_roundfooter;
	private LoadingView mLoadingView;
	private ListView mListView;
	private MallNotificationListAdapter mAdapter;
	/**
	 * Rows from each page are appended and the array is never cleared here, so a list position is
	 * also an index into this array.
	 */
	private JSONArray mData;
	private final int GET_NOTIFICATION =1;
	/**
	 * pi is the 1-based page being requested and ps the page size; a reply shorter than ps marks
	 * the last page.
	 */
	private int pi=1,ps=10;
	/**
	 * Set when a page comes back short or empty and never reset here, so once it is true scrolling
	 * requests no more pages.
	 */
	private boolean noMoreData;
	/**
	 * True from the moment a request is sent until its reply is parsed, so the scroll listener
	 * cannot start a second request meanwhile.
	 */
	private boolean loading;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_notificationlist);
		setupViews();
		getNotificationList(true);
	}
	
	
	protected void setupViews(){		
		btnBack = (LinearLayout)findViewById(R.id.new_back);
		txtTitle = (TextView)findViewById(R.id.text);
		txtTitle.setText("商场通知");
		  
		listview_footer = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		listview_footer_loading = listview_footer
				.findViewById(R.id.listview_footer_loadmoredata);
		listview_footer_nodata = listview_footer
				.findViewById(R.id.listview_footer_nomoredata);
		listview_footer_roundfooter = listview_footer
				.findViewById(R.id.listview_footer_roundfooter);
		listview_footer_roundfooter.setVisibility(View.GONE);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mListView = (ListView)findViewById(R.id.notification_list);
		mData = new JSONArray();
		mAdapter = new MallNotificationListAdapter(this,mData,R.layout.mall_notificationlist_item,mListView);		
		mListView.addFooterView(listview_footer, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// A position maps straight to mData because the list has no header rows and
					// the footer is added as not selectable.
					JSONObject model = mData.getJSONObject(position);
					Intent intent = new Intent(MallNotificationListActivity.this,MallNotificationDetailsActivity.class);
					intent.putExtra("nid", model.getInt("id"));
					startActivity(intent);
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int visibleLastIndex = 0; //最后一个可见view的索引值
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
				int lastIndex = itemsLastIndex + 1; // the footer row is the last index the list can show
				// Example: with 10 rows loaded the footer is index 10. If onScroll saw first=5 and
				// 6 visible items, visibleLastIndex is 5+6-1=10, so when scrolling stops page 2 is
				// requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex 
						&& !noMoreData
						&& !loading) {
					// The page number is advanced before the request; getResult steps it back if
					// that page comes back empty.
					pi++;
					getNotificationList(false);
				} 					
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		btnBack.setOnClickListener(this);
	}
	
	protected void getNotificationList(boolean showLoading){
		// The first page uses the full-screen loading view and later pages use the footer spinner.
		if(pi==1){
			mLoadingView.setShowLoading(true);
		}else{	
			showFooterLoading(true);
		}
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("pi", pi + ""));
		list.add(new BasicNameValuePair("ps", ps + ""));
		loading = true;
		WebAPI api = new WebAPI(this);
		api.postData(GET_NOTIFICATION, mHandler, "https://api.brinotra.cn/Notification/GetList", list);
	}
	
	protected void getResult(String result){
		JSONObject jObj;
		JSONArray arr = null;
		// Cleared before parsing, so scrolling can request again even when the reply fails to
		// parse.
		loading = false;
		try {
			jObj = new JSONObject(result);
			int status = jObj.getInt("m");
			// Only 1 in the m field counts as success; any other value calls setShowLoading(false)
			// and leaves the list unchanged.
			if (status == 1) {						
				arr = jObj.getJSONArray("d");
				if (arr != null && arr.length() > 0) {					
					for (int i = 0; i < arr.length(); i++) {
						mData.put(arr.getJSONObject(i));
					}
					mAdapter.notifyDataSetChanged();
					// Example: with ps 10, a reply of 7 rows is shown and also ends paging.
					if(arr.length()<ps){
						noMoreData = true;
					}
				} else {				
					noMoreData = true;
					// Undoes the increment made by the scroll listener, so pi names the last page
					// that had data.
					if(pi>1){
						pi--;
					}
				}
				showFooterLoading(false);
			    // An empty first page shows the no-data state; otherwise the full-screen loading
			    // view is removed.
			    if (pi == 1 && mData.length() == 0) {
					mLoadingView.setNoData();
				} else {
					mLoadingView.setVisibility(View.GONE);
				}	
			}else{
				mLoadingView.setShowLoading(false);
			}
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	
	public void showFooterLoading(boolean show){
		// The footer is made visible on every call, so after the first reply it always shows
		// either the spinner or the no-more-data row.
		listview_footer.setVisibility(View.VISIBLE);
		if (show) {
			listview_footer_loading.setVisibility(View.VISIBLE);
			listview_footer_nodata.setVisibility(View.GONE);

		} else {
			listview_footer_loading.setVisibility(View.GONE);
			listview_footer_nodata.setVisibility(View.VISIBLE);

		}
	}


	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			// Reads the reply text from the str key of the message data and routes it by the
			// request code passed to postData.
			switch (msg.what) {
			case GET_NOTIFICATION:
				getResult(bd.getString("str"));
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.new_back){
			finish();
		}
		
	}
}
