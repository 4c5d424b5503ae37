/*
 * Shows a member's points history in a pull-to-refresh list that loads more records as the user
 * scrolls to the end. onCreate reads the mc and et extras, binds the views, puts an empty adapter
 * over the shared list and calls getList. getList picks an endpoint and its parameters by the
 * mall's group and app type. setData clears the list on a refresh or first page, appends the
 * returned d array and records the total c. onScrollStateChanged compares c with pi*ps to decide
 * whether to advance pi and fetch again, and the refresh flag and pi tie pull-down, scrolling and
 * the response handlers together.
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分明细
 */
public class MallVipDayScoreQureyActivityV2 extends Activity implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener,View.OnClickListener{

	private Header mHeader;
	private View listviewFooter; //listView底部布局
	private ListView mListView;
	private View loading;
	private MallVipDayAdapterV2 mAdapter;
	/**
	 * Set only by refresh(); it tells the handlers to end the pull-down animation and tells
	 * setData to clear the old rows, and either handler clears it once it has run.
	 */
	private boolean refresh = false;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Backing list shared with mAdapter; setData changes it in place and then notifies the
	 * adapter, so it must not be replaced after setAdapter.
	 */
	private List<JSONObject> list;
	/**
	 * Keeps the result of the last check; while count is still 0 it keeps its previous value,
	 * false at start, so no further page is fetched.
	 */
	private boolean pageTurn = false;
	/**
	 * Total record count, taken from field c of the last non-empty page.
	 */
	private int count = 0;// 一共有多少数据
    /**
     * Start of the date range for the default endpoint, fixed when the activity is constructed;
     * getTime(12) keeps the current month and subtracts one year.
     */
    String bd = getTime(12);
	private TextView list_note;
	private TextView myScore;
	private LoadingView mLoadingView;
	private String mc;
	private String et;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_score_detail_query_v2);
		Intent intent = getIntent();
		mc = intent.getStringExtra("mc");
		et = intent.getStringExtra("et");
		// getViews must run before setAdapter, because setAdapter uses the mListView that getViews
		// assigns.
		getViews();

		setAdapter(-1);

		getList();

	}

	/**
	 * Updated by onScroll and compared with the footer's position to detect that the end of the
	 * list is reached.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引

	/**
	 * Page index starting at 1; ps is the page size sent to the paged endpoints.
	 */
	private int pi = 1;
	private int ps = 10;

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		
		// Footer inflated with no parent; only its load-more part is shown or hidden by scrolling
		// and by the response handlers.
		listviewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		mLoadingView = (LoadingView)findViewById(R.id.loadingpage);

		list_note = (TextView) findViewById(R.id.list_note);
		myScore = (TextView) findViewById(R.id.my_score);

		// Group 1 gets the detail title, DYC apps show the total-score line instead of the note,
		// and other malls show the note.
		if(BrinotraApplication.getInstance().mallInfo.getGroupId() == 1){
			mHeader.setHeaderText("积分明细查询");
		}else if(DycUtil.isDycByAppType(this)){
			mHeader.setHeaderText("积分查询");
			list_note.setVisibility(View.GONE);
			myScore.setVisibility(View.VISIBLE);
		}else {
			mHeader.setHeaderText("积分查询");
			list_note.setVisibility(View.VISIBLE);
		}
		
		// A retry reuses the current pi, so a later page that failed is requested again rather
		// than page 1.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
				getList();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);

		mHeader.setLeftClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setAdapter(int oId) {
		list = new ArrayList<JSONObject>();
		mAdapter = new MallVipDayAdapterV2(this, list);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 返回当前日期往前推 months 个月的日期
	 */
	private String getTime(int months) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		String currentTime = sdf.format(date); 
		String item[] = currentTime.split("-");
		int year = Integer.parseInt(item[0]);// 年
		int month = Integer.parseInt(item[1]);//月
		int day = Integer.parseInt(item[2]);
		// Going back past January wraps the month and lowers the year; with months 12 this branch
		// always runs, so month 3 gives 3+12-12=3 in the previous year.
		if(month - months <= 0){
			month = month + 12 - months;
			year --;
		}else{
			month = month - months;
		}
		
		String bTime = "";
		// Only the month is zero-padded; the day is written as parsed, so day 5 yields -5.
		if(month < 10){
			bTime = year + "-0" + month + "-" + day;
		}else{
			bTime = year + "-" + month + "-" + day;
		}
		return bTime;
	}
	
	/**
	 * 获取积分列表
	 */
	private void getList() {
		Common.println("getlist");
		// The full-page loading view shows only on a first-page load that is not a pull-down
		// refresh; later pages use the footer instead.
		if(pi == 1 && !refresh)
			mLoadingView.setShowLoading(true);
		
		String url = null;
		Map<String, String> param = new HashMap<String, String>();
		
		// Group 1 queries by the et date and mc with no paging; DYC apps and group 2 send only pi
		// and ps; other malls also send the range from bd to today.
		if(BrinotraApplication.getInstance().mallInfo.getGroupId() == 1){
			url = "https://points.service.example/QueryPointDetail";
			param.put("date", et);
			param.put("mc", mc);
		} else if(DycUtil.isDycByAppType(this) || BrinotraApplication.getInstance().mallInfo.getGroupId() == 2){
			url = "https://api.service.example/v2/MallCard/QueryPoint";
			param.put("pi", pi + "");
			param.put("ps", ps + "");
		} else {
			url = "https://vip.service.example/QueryPoint";
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			param.put("bd", bd);
			param.put("ed", sdf1.format(new Date()));
			param.put("pi", pi + "");
			param.put("ps", ps + "");
		}
		
		WebAPI.getInstance(this).requestPost(url,param, new Response.Listener<String>(){

	              @Override
                public void onResponse(String response) {
	            	  Common.println(response);
	            	  try {
	            		  setData(new JSONObject(response));
	      			} catch (JSONException e) {
	      				e.printStackTrace();
	      			}
	              }
	          }, 
				new Response.ErrorListener() {
	            	  
	              @Override
                public void onErrorResponse(VolleyError error) {
	                	  // On failure the loading indicators are hidden and any active pull-down
	                	  // is ended, so the list can be refreshed again.
	                	  mLoadingView.setShowLoading(false);
	                	  loading.setVisibility(View.GONE);
	                	  if (refresh) {
	                		  mPullToRefreshListView.onRefreshComplete();
	                		  refresh = false;
	                	  }
	            		Common.println("error:" + error.getMessage());
	                  }
	          });
	}

	private void setData(JSONObject jsonObject){
		// Result 1 is success, -1 only hides the loading view, and -2 shows the server's message.
		int result = CheckCallback.checkHttpResult(this, jsonObject);
		if(result == 1){
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			if(DycUtil.isDycByAppType(this)){
				myScore.setText("当前总积分："+jsonObject.optString("p"));
			}
			// A refresh or a first page replaces the rows; later pages append to them.
			if (refresh || pi == 1) {
				list.removeAll(list);
				mPullToRefreshListView.onRefreshComplete();
				refresh = false;
			}
			// An empty later page changes nothing; an empty first page shows the no-records
			// message.
			if (jsonObject.optJSONArray("d").length() > 0) {
				count = jsonObject.optInt("c");
				for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
					list.add(jsonObject.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			} else if (pi == 1) {
				mAdapter.notifyDataSetChanged();
				mLoadingView.setNoData("没有积分记录");
			}
		} else if (result == -1) {
			mLoadingView.setShowLoading(false);
		} else if (result == -2) {
			mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
		}
	}
  
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断除底部布局外最大的item索引
		int itemsLastIndex = mAdapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;// 算上底部布局（FootView）后的索引值

		// This fires only when scrolling stops with the footer as the last visible item. Example:
		// count 25, pi 2, ps 10 gives 25 > 20, so pi becomes 3 and page 3 is requested; at pi 3,
		// 25 > 30 fails and paging stops.
		if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			if (count != 0) {
				if (count > pi * ps)
					pageTurn = true;
				else
					pageTurn = false;
			}
			Common.println("pageTurnpageTurn:" + pageTurn + "::" + count);

			if (pageTurn) {
				pi += 1;
				getList();
				loading.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
    public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible item 3 with 8 items visible gives last index 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}



	@Override
    public void onRefresh() {
		refresh();
	}

	/**
	 * Resets to page 1 with refresh set, so setData clears the list and ends the pull-down.
	 */
	private void refresh() {
		refresh = true;
		pi = 1;
		getList();
	}

	
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onClick(View v) {
		// Only a view with id new_back closes the screen.
		if(v.getId() == R.id.new_back){
			finish();
		}
	}

}
