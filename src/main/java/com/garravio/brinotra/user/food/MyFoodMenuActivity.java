/*
 * Shows the user's saved menus as a paged, pull-to-refresh list and lets each row open its menu
 * for editing, delete it, or send it after a QR scan. getList posts the page number pi and page
 * size ps. setData replaces or extends the list that MyFoodMenuAdapter draws, and pageTurn records
 * whether the server reports more rows. onScroll tracks the last visible position, and
 * onScrollStateChanged uses it to fetch the next page when the footer is reached at rest. The
 * refresh flag marks a pull refresh, which reloads page 1 without the full-page loading view.
 */
package com.garravio.brinotra.user.food;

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

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.food.FoodMenuActivityV2;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.FoodQRUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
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

public class MyFoodMenuActivity extends Activity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	private Header mHeader;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Rows taken from the reply's d array. The same instance is handed to the adapter in
	 * setAdapter, so setData and deleteMenu change it in place and then call notifyDataSetChanged.
	 */
	private List<JSONObject> list;
	private MyFoodMenuAdapter mAdapter;

	/**
	 * Footer row below the list. Its round-footer part is hidden, and its load-more part (loading)
	 * is shown only while a further page is being fetched.
	 */
	private View listviewFooter;

	private View loading;
	private TextView list_note;
	private LoadingView mLoadingView;

	/**
	 * True while a pull refresh is in progress. It is set by refresh and cleared wherever the pull
	 * spinner is stopped with onRefreshComplete.
	 */
	private boolean refresh = false;

	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * One-based page index. refresh resets it to 1 and onScrollStateChanged increments it before
	 * each next-page request.
	 */
	private int pi = 1; // 当前分页
	private int ps = 10; // 每页条数
	private boolean isUpData = true;

	private List<String> test;

	/**
	 * The order matters: getViews must run before setAdapter, which uses mListView, and setAdapter
	 * must run before getList, whose reply writes into list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_menu_activity_v2);
		getViews();
		setAdapter();
		getList();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("我的点菜单");

		listviewFooter = LayoutInflater.from(this)
				.inflate(R.layout.listview_footer, null);
		// 8 is the value of View.GONE.
		listviewFooter.findViewById(
				R.id.listview_footer_roundfooter).setVisibility(8);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);

		// 页面状态栏
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Tapping the failed-load view repeats the request for the current pi.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getList();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added before setAdapter runs in onCreate, which older ListView versions
		// require.
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		mHeader.setLeftClickListener(this);
	}

	/**
	 * 填充adapter
	 */
	private void setAdapter() {

		list = new ArrayList<JSONObject>();
		mAdapter = new MyFoodMenuAdapter(this, list, mClickListener);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Shows the full-page loader only for a first-page load that is not a pull refresh. A pull
	 * refresh shows its own spinner instead. The request is asynchronous and its reply goes to
	 * setData.
	 */
	private void getList() {
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<>();
		map.put("pi", pi + "");
		map.put("ps", ps + "");

		WebAPI.getInstance(this).requestPost("https://api.foodhub.example/V2/Food/GetMyMenuList", map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							setData(new JSONObject(response));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure stops both the page loader and the pull spinner and
						// clears refresh, so the next pull starts cleanly.
						mLoadingView.setShowLoading(false);
						mPullToRefreshListView.onRefreshComplete();
						refresh = false;
						Common.println("error:" + error.getMessage());
					}
				});
	}

	/**
	 * Branches on checkHttpResult. 1 fills the list, -1 stops the loader and -2 shows the server
	 * message; each ends a pull refresh. Any other value changes nothing.
	 */
	private void setData(JSONObject jsonObject) {
		int m = CheckCallback.checkHttpResult(this, jsonObject);
		if (m == 1) {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			// An empty page keeps the rows already shown and ends a pull refresh. Only on page 1
			// does it switch to the no-data view.
			if (jsonObject.optJSONArray("d").length() > 0) {
				if (refresh || pi == 1) {
					// On page 1, or on a refresh, the new page replaces the rows; later pages are
					// appended to them.
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
				// c is the server's total count. With ps 10 and c 25, page 2 gives 25 > 20, so
				// pageTurn is true; page 3 gives 25 > 30, so it is false.
				if (jsonObject.optInt("c") > pi * ps) {
					pageTurn = true;
				} else {
					pageTurn = false;
				}
				for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
					list.add(jsonObject.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			} else {
				if (pi == 1) {
					mLoadingView.setNoData("没有此类订单");
				}
				mPullToRefreshListView.onRefreshComplete();
				refresh = false;
			}
		} else if (m == -1) {
			mLoadingView.setShowLoading(false);
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		} else if (m == -2) {
			mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		}
	}

	/**
	 * When true, reaching the footer may load the next page. setData sets it from the total count.
	 */
	private boolean pageTurn;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The adapter count covers only the rows in list. The footer therefore sits at position
		// getCount(), for example position 10 when there are 10 rows.
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;// 加上底部的loadMoreView项

		// Loads the next page only when scrolling has stopped, the footer is the last visible
		// position, and pageTurn says more rows exist.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && pageTurn) {

			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with first 5 and 6 visible, the last visible position is 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}


	@Override
	public void onRefresh() {
		refresh();

	}

	/**
	 * Resetting pi to 1 makes setData replace the rows instead of appending them.
	 */
	private void refresh() {
		refresh = true;
		pi = 1;
		getList();
	}
	/**
	 * Order number of the row whose send button was tapped. It is stored before the scanner starts
	 * and read back in onActivityResult.
	 */
	private String pn;
	/**
	 * Acts only on result code 1234, the same number menu_send uses as its request code. The
	 * scanned str and pn are joined, for example "abc" and "7" become "abc&pn=7", and passed to
	 * FoodQRUtil.printMenu.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1234) {
			String str = data.getStringExtra("str");
			String resultString = str + "&pn=" + pn;
			Common.println("resultString ==" + resultString);
			FoodQRUtil fUtil = new FoodQRUtil(this);
			fUtil.setOnCallBackListener(fCallBack);
			fUtil.printMenu(resultString);
		}
	}

	/**
	 * Callback given to FoodQRUtil. Its FoodCallBack body is empty, so this screen changes nothing
	 * when printMenu reports back.
	 */
	FoodQRUtil.FoodQRCallBack fCallBack=new FoodQRUtil.FoodQRCallBack() {
		
		@Override
		public void FoodCallBack() {
			
		}
	};
	@Override
	public void onClick(View v) {
		// new_back is the header's left button, which closes this screen.
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	/**
	 * Progress dialog for deleteMenu. Each call replaces it, and the reply handlers dismiss
	 * whichever instance is stored here when they run.
	 */
	private LoadingDialog dialog;
	/**
	 * Passed to the adapter for the row buttons. Each button's tag holds the row's JSON as a
	 * string, which is parsed here; a null tag is ignored. Edit opens FoodMenuActivityV2 with sid,
	 * meid, the shop name and the whole row. Delete calls deleteMenu. Send stores pn and starts
	 * CaptureActivity with request code 1234.
	 */
	public View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.menu_edit) {
				if (v.getTag() != null) {
					String tag = v.getTag().toString();
					try {
						JSONObject jsonObject = new JSONObject(tag);
						int meid = jsonObject.optInt("meid");
						int sid = jsonObject.optInt("sid");
						String shopName = jsonObject.optString("sn");
						Intent intent = new Intent(MyFoodMenuActivity.this,
								FoodMenuActivityV2.class);
						intent.putExtra("sid", sid);
						intent.putExtra("meid", meid);
						intent.putExtra("shopName", shopName);
						intent.putExtra("json", tag);

						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (v.getId() == R.id.menu_del) {
				if (v.getTag() != null) {
					String tag = v.getTag().toString();
					try {
						JSONObject jsonObject = new JSONObject(tag);
						String meid = jsonObject.optString("meid");
						deleteMenu(meid, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (v.getId() == R.id.menu_send) {
				Intent intent = new Intent(MyFoodMenuActivity.this,
						CaptureActivity.class);
				if (v.getTag() != null) {
					String tag = v.getTag().toString();
					try {
						JSONObject jsonObject = new JSONObject(tag);
						pn = jsonObject.optString("pn");
						startActivityForResult(intent, 1234);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	/**
	 * Posts meid while a progress dialog is shown. On result 1 it removes the rows whose meid
	 * matches, compared as strings ignoring case, and redraws the list. On -1, -2 or a network
	 * error it shows a dialog whose retry button (type 1) calls deleteMenu again with the same
	 * arguments. json is only carried along for that retry.
	 */
	private void deleteMenu(final String meid, final JSONObject json) {
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, "请稍候");
		Map<String, String> map = new HashMap<>();
		map.put("meid", meid);
		WebAPI.getInstance(this).requestPost("https://api.foodhub.example/V2/Food/DeleteUserMenu", map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(
									MyFoodMenuActivity.this, jsonObject);
							if (m == 1) {
								dialog.progressDialogDismiss();
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).optString("meid")
											.equalsIgnoreCase(meid)) {
										list.remove(i);
									}
								}
								mAdapter.notifyDataSetChanged();
							} else if (m == -1) {
								dialog.progressDialogDismiss();
								new LoadingDialog().alertDialogCallback(
										MyFoodMenuActivity.this, "请求失败",
										"网络有问题", "重试", "取消",
										new LoadingDialog.CallbackListener() {

											@Override
											public void callback(int type) {
												if (type == 1) {
													deleteMenu(meid, json);
												}

											}
										});
							} else if (m == -2) {
								dialog.progressDialogDismiss();
								new LoadingDialog().alertDialogCallback(
										MyFoodMenuActivity.this, "请求失败",
										"网络有问题", "重试", "取消",
										new LoadingDialog.CallbackListener() {

											@Override
											public void callback(int type) {
												if (type == 1) {
													deleteMenu(meid, json);
												}

											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.progressDialogDismiss();
						new LoadingDialog().alertDialogCallback(
								MyFoodMenuActivity.this, "请求失败", "网络有问题", "重试",
								"取消", new LoadingDialog.CallbackListener() {

									@Override
									public void callback(int type) {
										if (type == 1) {
											deleteMenu(meid, json);
										}

									}
								});

						Common.println("error:" + error.getMessage());
					}
				});
	}

}
