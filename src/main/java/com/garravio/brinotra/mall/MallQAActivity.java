/*
 * Shows question-and-answer rows as a pull-to-refresh list in which each pull loads another page.
 * getList posts the page index and size, and the reply arrives in getResult(Message).
 * getResult(String) then adds the rows to mData and gives MallQAAdapter the count and the two
 * avatar URLs. pageIndex and noMoreData hold the paging state shared by the refresh listener and
 * the reply handler. Coming back from the comment screen with result code 1 reloads from page 1.
 */
package com.garravio.brinotra.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallQAActivity extends HandlerActivity implements View.OnClickListener{

	public List<JSONObject> mData;
	public MallQAAdapter mAdapter;
	public LoadingView mLoadingView;
	/**
	 * 1-based page to request; page 1 also rebuilds the data list and the adapter.
	 */
	public int pageIndex = 1;
	public int pageSize = 5;
	private PullToRefreshListView mPullRefreshView;
	public ListView listView;
	/**
	 * Set when a page comes back shorter than pageSize; while it is true, a pull only ends the
	 * refresh animation.
	 */
	private boolean noMoreData = false;

	private TextView btn_comment;
	public TextView txtTitle;
	public LinearLayout btnGoBack;
	public int count;//是否有商场回复信息，0为否
	public String mall_url;//商场头像
	public String my_url;//用户头像
	
	@Override
	public void getResult(Message msg) {
		String result = msg.getData().getString("str");
		getResult(result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_qa);
		setupViews();
		getList();
	}

	public void setupViews() {

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Tapping the load-failure view retries with the current pageIndex.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getList();
			}
		});
		btn_comment = (TextView)findViewById(R.id.mall_qa_btncomment);
		btn_comment.setOnClickListener(this);
		btnGoBack = (LinearLayout) findViewById(R.id.new_back);
		btnGoBack.setOnClickListener(this);
		
		txtTitle = (TextView)findViewById(R.id.text);
		txtTitle.setText("反馈互动");	
		
		mPullRefreshView = (PullToRefreshListView) findViewById(R.id.qa_pulllistview);
		listView = mPullRefreshView.getRefreshableView();
		mPullRefreshView.setPullLabel("下拉加载更多");
		mPullRefreshView.setReleaseLabel("松开加载更多");
		mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Common.println("noMoreData:" + noMoreData);
				if (noMoreData) {
					mPullRefreshView.onRefreshComplete();
				} else {
					// Advanced before the request; getResult steps it back when the page is empty
					// or the request fails.
					pageIndex++;
					getList();
				}
			}
		});
		
	}
	

	public void getList() {
		// A fresh list and adapter are made for page 1, so a reload drops the old rows instead of
		// appending to them.
		if (pageIndex == 1) {
			mData = new ArrayList<JSONObject>();
			mAdapter = new MallQAAdapter(MallQAActivity.this,
					R.layout.mall_qa_item, mData, listView);
			listView.setAdapter(mAdapter);
			mLoadingView.setShowLoading(true);
		}
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		list.add(new BasicNameValuePair("pi", pageIndex + ""));
		list.add(new BasicNameValuePair("ps", pageSize + ""));
		WebAPI.getInstance(this).postData(1, handler, "https://api.brinotra.cn/Mall/MallCommentList", list);

	}

	public void getResult(String result) {
		JSONObject jObj;
		try {
			jObj = new JSONObject(result);

			// CheckCallback reduces the reply to a status: 1 is success, and -1 and -2 get their
			// own handling below; any other value only ends the refresh and rolls back the page.
			int status = CheckCallback.checkHttpResult(this, jObj);
			if (status == 1) {
				mLoadingView.setVisibility(View.GONE);

				count = jObj.optInt("c");
				mall_url = jObj.optString("mp");
				my_url = jObj.optString("up");
				JSONArray listData = jObj.getJSONArray("d");
				if (listData.length() > 0) {
					for (int i = 0; i < listData.length(); i++) {
						// Each row is inserted at index 0, so a page is reversed and placed above
						// the rows already shown. Example: page 1 returns A,B,C and the list reads
						// C,B,A; page 2 returns D,E and it reads E,D,C,B,A.
						mData.add(0, listData.getJSONObject(i));
					}
					mAdapter.setInfo(count, mall_url, my_url);
					mAdapter.notifyDataSetChanged();
				}
				// Example: with pageSize 5, a page of 3 rows ends paging, while a full page of 5
				// lets the next pull fetch more.
				if (listData.length() < pageSize || listData.length() == 0) {// 没数据了
					noMoreData = true;
				} else {// 有数据
					noMoreData = false;
				}
				mPullRefreshView.onRefreshComplete();
				if (pageIndex > 1 && listData.length() == 0) {
					pageIndex -= 1;
				}
			} else if (status == -1) {
				mLoadingView.setShowLoading(false);
			} else if (status == -2) {
				mLoadingView.setMessage(CheckCallback.getMessage(this, jObj));
			}
			// For failures other than -1 the page index is rolled back, so the next pull asks for
			// the same page again; on -1 it is kept.
			if (status != 1) {
				mPullRefreshView.onRefreshComplete();
				if (status != -1 && pageIndex > 1) {
					pageIndex -= 1;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.mall_qa_btncomment) {
			intent = new Intent(MallQAActivity.this, MallQACommentActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MallQACommentActivity sets result code 1 after a comment is saved; any other code,
		// including a plain back press, leaves the list unchanged.
		switch (resultCode) {
		case 1:
			pageIndex = 1;
			getList();

			break;
		}
	}

}
