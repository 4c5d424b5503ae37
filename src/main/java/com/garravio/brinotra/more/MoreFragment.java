/*
 * Shows the "more" screen: a pull-to-refresh list backed by a single JSON object from the server,
 * plus click handling for its rows. The list first holds an empty placeholder object; getMoreList
 * then posts to GetMoreInfo, and the reply comes back through handler to getResult, which swaps
 * the reply in for the list contents. The fragment is passed to MoreAdapter as the click listener,
 * so row clicks reach onClick. onClick opens other screens, and some rows first require a login.
 * Check-in gets a location fix, posts it through Volley, and regisration turns the reply into a
 * dialog or a toast.
 */
package com.garravio.brinotra.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.game.MallGameActivity;
import com.garravio.brinotra.handler.HandlerFragment;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.mall.MallIntroductionActivity;
import com.garravio.brinotra.mall.MallNotificationListActivity;
import com.garravio.brinotra.mall.MallQAActivity;
import com.garravio.brinotra.updateapp.UpdateAPP;
import com.garravio.brinotra.user.AboutActivity_v2;
import com.garravio.brinotra.user.LoginActivity;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.HelpWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多
 * 
 */
public class MoreFragment extends HandlerFragment  implements View.OnClickListener,
PullToRefreshBase.OnRefreshListener {
	// ---------------------------------------------------------------------------
	// Field
	// view
	private Activity mActivity;
	private LinearLayout back;
	TextView more_notice_count_v2;
	TextView more_feedback_count_v2;
	TextView more_version_content_v2;
	TextView more_version_count_v2;
	private View view;
	private TextView title;
	Intent intent;
	public ListView mlistView;
	private PullToRefreshListView mPullToRefreshListView;
	private LoadingView mLoadingView;

	// data
	private List<JSONObject> mList;
	private MoreAdapter mAdapter;

	private double lng, lat, x, y;
	private String sid;
	/**
	 * Message code passed to postData and matched in getResult; a refresh reuses the same code, so
	 * a refresh reply and the first reply are handled the same way.
	 */
	private static final int GET_MORE = 1;
	private final int REGISRATION = 2;
	private boolean isRefresh = false;
	private boolean isIndoor = false;
	private boolean isBadu = false;

	/**
	 * Handles replies posted to handler. Only result codes 1 and -1 from checkHttpResult change
	 * the list or loading view; any other value only ends a pull-to-refresh.
	 */
	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		case GET_MORE:
			try {
				JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
				int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
				if (m == 1) {
					mLoadingView.setVisibility(View.GONE);

					// Removing every element drops the placeholder or the previous reply, so the
					// list holds exactly one object after the add below.
					mList.removeAll(mList);
					mPullToRefreshListView.onRefreshComplete();
					isRefresh = false;
					mList.add(jsonObject);
					mAdapter.notifyDataSetChanged();
				} else if(m == -1){
					mPullToRefreshListView.onRefreshComplete();
					mLoadingView.setShowLoading(false);
				} else {
					mPullToRefreshListView.onRefreshComplete();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			break;
		case REGISRATION:
			try {
				final JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
				int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
				// optInt gives 0 when "tid" is absent. For example, tid 5 shows a dialog whose
				// button opens the detail screen with tid 5, while tid 0 shows only the "r" text
				// as a toast.
				if (m == 1) {
					final int tid = jsonObject.optInt("tid");
					String strMsg = jsonObject.optString("r");
					if (tid > 0) {
						new LoadingDialog().alertDialogCallback(mActivity,"提示", strMsg, "立即查看", new LoadingDialog.CallbackListener() {
							@Override
							public void callback(int type) {
								Intent intent = new Intent(mActivity, MyPreferentialDetailsActivityV2.class);
								intent.putExtra("tid", tid);		
								MoreFragment.this.startActivity(intent);										
							}
						});
					} else {
						Toast.makeText(mActivity, strMsg, Toast.LENGTH_LONG).show();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity is cached here because every later request, dialog and intent uses it;
		// onCreateView runs before onActivityCreated, so it is set by then.
		mActivity = getActivity();
		view = inflater.inflate(R.layout.main_more, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: setMoreAdapter needs mlistView from setupViews, and the reply to
		// getMoreList writes into the mList and mAdapter that setMoreAdapter creates.
		setupViews();
		setMoreAdapter();
		getMoreList();
	}

	public void setupViews() {
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// Tapping the failed-load view repeats the same request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMoreList();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mlistView = mPullToRefreshListView.getRefreshableView();
		back = (LinearLayout) view.findViewById(R.id.new_back);
		title = (TextView) view.findViewById(R.id.text);
		title.setText("更多");
		// INVISIBLE hides the back button but keeps its space, so the title stays where it is.
		back.setVisibility(View.INVISIBLE);

		mPullToRefreshListView.setOnRefreshListener(this);
	}

	/**
	 * 初始化 Adapter
	 */
	private void setMoreAdapter() {
		mList = new ArrayList<JSONObject>();
		mAdapter = new MoreAdapter(mActivity, mList,this);
		mlistView.setAdapter(mAdapter);
		// The empty object lets the adapter draw one row before the server replies; getResult
		// replaces it.
		mList.add(new JSONObject());
		mAdapter.notifyDataSetChanged();

	}
	

	// 获取更多页面数据
	private void getMoreList() {
		// Empty parameter list, local to this method and separate from the field with the same
		// name.
		List<BasicNameValuePair> mList = new ArrayList<BasicNameValuePair>();
		WebAPI.getInstance(mActivity).postData(GET_MORE, handler,"https://api.shop.example/Mall/GetMoreInfo", mList);
	}
	

	/***
	 * 签到请求
	 */
	private void checkin() {
		// With no connection the method does nothing and shows no message.
		if (Common.isConnect(mActivity)) {
			final BaiduLocationAPI api = BaiduLocationAPI.getInstance(mActivity);
			api.requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {
				@Override
				public void onReceiveLocation(BDLocation location) {	
					// Stopping right in the callback means only the first fix is used for one
					// check-in.
					api.stop();
					// Both a location and a city name are required; otherwise no request is sent
					// and a toast asks the user to retry.
					if(location != null && location.getCity() != null) {
						double lat = location.getLatitude();
						double lng = location.getLongitude();
						Map<String,String> map = new HashMap<String,String>();
						// "im", "x" and "y" are always sent as "0". The coordinates go as decimal
						// strings, e.g. latitude 31.2 becomes "31.2".
						map.put("im", "0");
						map.put("lng", lng+"");
						map.put("lat", lat+"");
						map.put("x", "0");
						map.put("y", "0");
						WebAPI.getInstance(mActivity).requestPost("https://api.shop.example/mall/Checkin", map,
								new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// Volley delivers responses on the main thread by default, so
								// regisration can show its dialog or toast directly.
								regisration(response);
							}
						},new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// On a network error the loading view is set to stop loading and
								// the error is logged; the user gets no toast.
								mLoadingView.setShowLoading(false);
								Common.println("error:" + error.getMessage());
							}
						});
					}else{
						Toast.makeText(mActivity, "定位失败，无法签到。请重试...", Toast.LENGTH_SHORT).show();
					}

				}
			});
		}
	}/***
	 * 解析签到数据
	 * @param response
	 */
	private void regisration(String response) {
		try {
			final JSONObject jsonObject = new JSONObject(response);
			int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
			if (m == 1) {
				final int tid = jsonObject.optInt("tid");
				String strMsg = jsonObject.optString("r");
				if (tid > 0) {
					new LoadingDialog().alertDialogCallback(mActivity,"提示", strMsg, "立即查看", new LoadingDialog.CallbackListener() {
						@Override
						public void callback(int type) {
							Intent intent = new Intent(mActivity, MyPreferentialDetailsActivityV2.class);
							intent.putExtra("tid", tid);		
							MoreFragment.this.startActivity(intent);										
						}
					});
				} else {
					Toast.makeText(mActivity, strMsg, Toast.LENGTH_LONG).show();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			
		}

	}

	@Override
	public void onRefresh() {
		// A pull repeats the same request; getResult ends the refresh animation when the reply
		// arrives.
		isRefresh = true;
		getMoreList();
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.more_notice_layout_v2) {
			intent = new Intent(mActivity, MallNotificationListActivity.class);
			// The notice badge is looked up from the fragment's root view and hidden before the
			// notice list opens.
			more_notice_count_v2 = (TextView) view.findViewById(R.id.more_notice_count_v2);
			more_notice_count_v2.setVisibility(View.GONE);
			mActivity.startActivity(intent);
		} else if (v.getId() == R.id.more_local_layout_v2) {
			// A user who is not logged in is only sent to the login screen; the check-in does not
			// resume after login.
			if(!UserUtil.isLogin(mActivity,false)){
				intent = new Intent(mActivity,LoginActivity.class);
				 mActivity.startActivity(intent);
			 }else{
				 checkin();
			 }
		} else if (v.getId() == R.id.more_game_layout_v2) {
			if (!UserUtil.isLogin(mActivity, false)) {
				intent = new Intent(mActivity, LoginActivity.class);
				mActivity.startActivity(intent);
			} else {
				intent = new Intent(mActivity, MallGameActivity.class);
				mActivity.startActivity(intent);
			}
			
		}else if (v.getId() == R.id.more_help_layout_v2) {
			intent = new Intent(mActivity, HelpWebViewActivity.class);
			mActivity.startActivity(intent);
		} else if (v.getId() == R.id.more_share_layout_v2) {
			intent = new Intent(mActivity, ShareAppAcitivity_v2.class);
			mActivity.startActivity(intent);
		} else if (v.getId() == R.id.more_feedback_layout_v2) {
			
			if(!UserUtil.isLogin(mActivity,false)){
				intent = new Intent(mActivity,LoginActivity.class);
				 mActivity.startActivity(intent);
			 }else{
				intent = new Intent(mActivity, MallQAActivity.class);
				more_feedback_count_v2 = (TextView) view.findViewById(R.id.more_feedback_count_v2);
				more_feedback_count_v2.setVisibility(View.GONE);
				mActivity.startActivity(intent);
			 }
		} else if (v.getId() == R.id.more_introduce_layout_v2) {
			intent = new Intent(mActivity, MallIntroductionActivity.class);
			mActivity.startActivity(intent);
		} else if (v.getId() == R.id.more_version_layout_v2) {
			// These labels are looked up under the clicked row, not the root view, so they must be
			// children of that row.
			more_version_content_v2 = (TextView) v.findViewById(R.id.more_version_content_v2);
			more_version_count_v2 = (TextView) v.findViewById(R.id.more_version_count_v2);
			
			UpdateAPP app = new UpdateAPP(mActivity);
			// Only noUpdate is overridden here, so the labels change only when no update is found.
			app.appUpdate(new UpdateAPP.CheckCode(){							
				@Override
				public void noUpdate() {										
					more_version_content_v2.setText("已是最新版本");
					more_version_count_v2.setVisibility(View.GONE);
				}					
			});
		} else if (v.getId() == R.id.more_about_layout_v2) {
			intent = new Intent(mActivity,AboutActivity_v2.class);
			mActivity.startActivity(intent);
		}

	}
}
