/*
 * Lists the user's shop membership cards page by page, loaded from the cards web API, and opens a
 * shop card screen on tap. Views are wired in onCreateView. onActivityCreated then runs initData,
 * which reads the optional "type" argument, builds the footer and the adapter over mData, and asks
 * for page 1. getShopVipCard posts the page request, and the reply returns through the inherited
 * handler to getResult and then setShopVipCard, which appends the cards to mData. Stopping a
 * scroll on the footer requests the next page, until a page shorter than iPageSize sets
 * noMoreData.
 */
package com.garravio.brinotra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garravio.brinotra.shop.ShopVipCardActivity;
import com.garravio.brinotra.user.vipcard.MyVipCardsAdapter_v2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的会员卡 商户会员 界面
 *
 * @ClassName MyShopVipCardFragment
 */
public class MyShopVipCardFragment extends HandlerFragment {

	private View v;
	private Activity mActivity;
	private LoadingView loadingpage;
	private ListView my_vipcards_list_v2;
	private MyVipCardsAdapter_v2 mAdapter;
	private RelativeLayout my_vipcards_selectedvipcard_v2;
	private Button my_vipcards_showvipcard_v2;
	private JSONArray mData;
	private JSONObject jsonObj;

	/**
	 * iType comes from the "type" argument and is 1 when that is absent. iPageIndex is the page
	 * last requested, starting at 1.
	 */
	private int iPageIndex = 1, iPageSize = 10,iType = 1;

	private boolean noMoreData = false;

	private View listview_footer;
	private View listview_footer_loading;
	private View listview_footer_nodata;
	private View listview_footer_roundfooter;

	/**
	 * Request code that getResult matches against msg.what.
	 */
	private final int GET_MYSHOPCARDS = 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Deferred to here because initData needs getActivity() and the list that initViews found
		// in onCreateView.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater
				.inflate(R.layout.my_vipcard_fragment_v2, container, false);

		initViews();

		return v;
	}

	private void initViews() {
		loadingpage = (LoadingView) v.findViewById(R.id.loadingpage);
		loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries the current iPageIndex, so a failed later page is requested again
				// instead of restarting.
				getShopVipCard();
			}
		});

		my_vipcards_selectedvipcard_v2 = (RelativeLayout) v
				.findViewById(R.id.my_vipcards_selectedvipcard_v2);
		my_vipcards_showvipcard_v2 = (Button) v
				.findViewById(R.id.my_vipcards_showvipcard_v2);
		my_vipcards_showvipcard_v2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_vipcards_selectedvipcard_v2.setVisibility(View.GONE);

				AnimationSet as = new AnimationSet(false);
				// The height grows from 0 to full about the default top-left pivot while the list
				// slides up from 0.8 of the parent's height. Both last 500 ms and run together.
				ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, 1.0f,
						0.0f, 1.0f);
				mScaleAnimation.setDuration(500);

				TranslateAnimation mTranslateA = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.8f,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
				mTranslateA.setDuration(500);

				as.addAnimation(mScaleAnimation);
				as.addAnimation(mTranslateA);

				my_vipcards_list_v2.startAnimation(as);
				my_vipcards_list_v2.setVisibility(View.VISIBLE);
			}
		});

		my_vipcards_list_v2 = (ListView) v
				.findViewById(R.id.my_vipcards_list_v2);
		my_vipcards_list_v2
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						try {
							// getJSONObject and getInt throw when the entry, or its sid or mid, is
							// missing; the catch then skips opening the screen.
							JSONObject vipcardModel = mData.getJSONObject(position);
							Intent intent = new Intent(mActivity, ShopVipCardActivity.class);
							intent.putExtra("sid",vipcardModel.getInt("sid"));
							intent.putExtra("mid",vipcardModel.getInt("mid"));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void initData() {
		// Arguments are optional; without them iType keeps 1.
		if(getArguments()!=null){
			iType = getArguments().getInt("type", 1);
		}
		
		mActivity = getActivity();

		listview_footer = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		listview_footer_roundfooter = listview_footer
				.findViewById(R.id.listview_footer_roundfooter);
		listview_footer_roundfooter.setVisibility(View.GONE);

		listview_footer_loading = listview_footer
				.findViewById(R.id.listview_footer_loadmoredata);
		listview_footer_nodata = listview_footer
				.findViewById(R.id.listview_footer_nomoredata);

		mData = new JSONArray();
		mAdapter = new MyVipCardsAdapter_v2(mActivity, mData,
				R.layout.user_myvipcards_shop_item);
		// The footer is added before setAdapter, as older ListView versions require, and is not
		// selectable.
		my_vipcards_list_v2.addFooterView(listview_footer, null, false);
		my_vipcards_list_v2.setAdapter(mAdapter);
		my_vipcards_list_v2
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					int visibleLastIndex = 0; // 最后的可视项索引

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
						// Example: 5 cards give a lastIndex of 5, the footer's position. With
						// first visible row 0 and 6 rows visible, visibleLastIndex is 5, so an
						// idle stop requests page 2.
						int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& visibleLastIndex == lastIndex
								&& !noMoreData) {
							// The page is raised before the request; setShopVipCard lowers it
							// again on an empty page or an unreadable reply.
							iPageIndex += 1;

							getShopVipCard();
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						visibleLastIndex = firstVisibleItem + visibleItemCount
								- 1;
					}
				});

		getShopVipCard();
	}

	public void getShopVipCard() {
		// t 会员卡类型：1=商户会员卡,2=商圈会员卡
		// pi 页码
		// ps 页记录数
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// The first page uses the full-screen loading view; later pages use the footer's loading
		// row.
		if (iPageIndex == 1) {

			loadingpage.setShowLoading(true);
		} else {
			showFooterLoading(true);

		}
		listview_footer.setVisibility(View.VISIBLE);
		list.add(new BasicNameValuePair("t", "1"));
		list.add(new BasicNameValuePair("pi", iPageIndex + ""));
		list.add(new BasicNameValuePair("ps", iPageSize + ""));
		// The reply arrives asynchronously on handler and is routed by getResult.
		WebAPI.getInstance(mActivity).postData(GET_MYSHOPCARDS, handler,
				"https://api.shopcard.example/UsersCard/MyCards_V2", list);
	}

	@Override
	public void getResult(Message msg) {
		// The footer is hidden for each reply; setShopVipCard shows it again only once the last
		// page is reached.
		listview_footer.setVisibility(View.INVISIBLE);
		Bundle bd = msg.getData();
		switch (msg.what) {
		case GET_MYSHOPCARDS:
			setShopVipCard(bd.getString("str"));
			break;
		}
	}

	public void setShopVipCard(String str) {
		try {
			jsonObj = new JSONObject(str);
			// Only a result of 1 counts as success. Other results pass false to the loading view
			// and keep the list as it is.
			int m = CheckCallback.checkHttpResult(mActivity, jsonObj);

			if (m == 1) {
				JSONArray listData = jsonObj.getJSONArray("d");

				if (listData.length() > 0) {
					for (int i = 0; i < listData.length(); i++) {
						mData.put(listData.get(i));
					}

					mAdapter.notifyDataSetChanged();

				} else {
					
					if (iPageIndex > 1) {
						
						// An empty later page undoes the scroll increment, so an empty page 4 puts
						// iPageIndex back to 3.
						iPageIndex -= 1;
					}
					
				}

				// Fewer than 10 items, including none, ends paging and shows the no-more-data row
				// in the footer.
				if (listData.length() < iPageSize) {
					noMoreData = true;

					listview_footer.setVisibility(View.VISIBLE);
					showFooterLoading(false);
				}

				// The empty message is shown whenever no card has been loaded at all, whatever the
				// page.
				if (mData.length() == 0) {
					loadingpage.setNoData("暂无会员卡数据");
				} else {
					loadingpage.setVisibility(View.GONE);
				}
			} else {
				loadingpage.setShowLoading(false);
			}
		} catch (JSONException e) {
			// An unparseable reply or a missing "d" also rolls back a raised page, so the next
			// scroll asks for the same page again.
			if (iPageIndex > 1) {
				iPageIndex -= 1;
			}
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the footer between its loading row (true) and its no-more-data row (false), with one
	 * visible at a time.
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
