/*
 * Home screen fragment that loads the mall record with a parameterless POST and fills the header
 * with the mall's name and logo. It stores a MallInfo on the application object, then appends
 * three widget rows: function items, a promotion strip and hot recommendations. Clicks on those
 * rows arrive as a StartItemEnum plus a JSONObject and are turned into activity launches, except
 * function items, which go to the IStartItem callback. The header's right image starts a QR scan;
 * its result returns through onActivityResult to MultiQRUtil, whose callback opens a two-choice
 * dialog. mActivity and view are set in onCreateView, and every later step uses them.
 */
package com.braleno.ggsjc.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesList;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.entity.MallInfo;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.DetailsListActivity_v2;
import com.garravio.brinotra.preferential.PreferentialActivity;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.sale.SaleDetailsActivityV2;
import com.garravio.brinotra.sale.SaleListActivity;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.MallEventWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.Promotions;
import com.garravio.brinotra.widget.home.PromotionsWidget;
import com.garravio.brinotra.widget.home.Recommend;
import com.garravio.brinotra.widget.home.StartItemEnum;
import com.garravio.brinotra.widget.home.TemplateTwo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.braleno.ggsjc.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */

@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements View.OnClickListener {

	private View view;
	private Header header;
	/**
	 * Set only by the one-argument constructor and read only by the function-item click handler in
	 * getItemView.
	 */
	public IStartItem callback;
	/**
	 * Captured in onCreateView and used as the Context for the request, every widget, intent,
	 * dialog and image download.
	 */
	private Activity mActivity;
	/**
	 * Despite its name this is a LinearLayout; it receives the promotions widget.
	 */
	private LinearLayout scrollView;

	private LoadingView mLoadingView;

	private LinearLayout recommendLayout;
	/**
	 * Container for the function-item template row.
	 */
	private LinearLayout item;

	public HomeFragment() {

	}

	/**
	 * Only this constructor sets callback; with the no-arg one it stays null, and item clicks in
	 * getItemView then do nothing.
	 */
	public HomeFragment(IStartItem callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.main_home_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setupViews must run first, because getMallInfo immediately uses mLoadingView and later
		// writes to header.
		setupViews();
		setOnClickListener();
		getMallInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setupViews() {
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// A failed load can be retried by tapping the loading view, which repeats the whole
		// request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMallInfo();
			}
		});

		header = (Header) view.findViewById(R.id.header);
		scrollView = (LinearLayout) view.findViewById(R.id.scroll_view);
		recommendLayout = (LinearLayout) view
				.findViewById(R.id.recommend_layout);
		item = (LinearLayout) view.findViewById(R.id.item);

		// The name stays blank until the mall response supplies it; the 50x50 size matches the
		// logo download below.
		header.setLeftText2("");
		header.setRightImg(R.drawable.ic_qr_pressed);
		header.setLeftImg(R.drawable.ic_brinotra_head, 50, 50);
	}

	private void setOnClickListener() {
		header.setRightClickListener(this);
	}

	public interface IStartItem {
		void startItem(StartItemEnum startEnum);
	}

	public void getMallInfo() {
		mLoadingView.setShowLoading(true);

		// The map is empty, so the request carries no POST parameters.
		Map<String, String> map = new HashMap<>();
		WebAPI.getInstance(mActivity).requestPost("https://api.shopping-center.example/Mall/GetMall_V2",
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println("商场信息：" + response);
						try {
							// The loading view is hidden on any response, before the result code
							// is checked.
							mLoadingView.setVisibility(View.GONE);
							// 请求成功
							JSONObject jsonObject = new JSONObject(response);
							// 检查返回值
							int m = CheckCallback.checkHttpResult(mActivity,
									jsonObject);
							// Only 1 is handled as success and -1 as failure; any other code
							// leaves the view hidden with nothing built.
							if (m == 1) {
								// 成功返回
								JSONObject mallModel = jsonObject
										.getJSONObject("d");
								// optString yields an empty string when "n" or "p" is missing, so
								// the header is updated even before the emptiness check.
								header.setLeftText2(mallModel.optString("n"));
								downLoadImg(header.getLeftImg(),
										mallModel.optString("p"), 50, 50);
								if (mallModel != null && mallModel.length() > 0) {
									// The MallInfo is stored before the widget rows are built.
									// Each successful response appends new rows without removing
									// earlier ones.
									BrinotraApplication.getInstance().mallInfo = new MallInfo(
											mActivity, mallModel);
									getItemView();
									getScrollView();
									getHotRecommend();
								} else {
									mLoadingView.setNoData();
								}
							} else if (m == -1) {
								mLoadingView.setShowLoading(false);
							}
						} catch (JSONException e) {
							// Parse errors are only printed; the loading view stays hidden and
							// shows no failure state.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
						// networkResponse is null when no HTTP reply was received, such as on a
						// timeout, so the status code is logged only when present.
						if (error.networkResponse != null) {
							Common.println("error:" + error.networkResponse.statusCode);
						}
						Common.println("error:" + error.getMessage());
					}
				});
	}

	// 功能模块
	private void getItemView() {
		// For function items the JSON is only logged; the enum alone is forwarded, and nothing
		// happens when callback is null.
		item.addView(new TemplateTwo(mActivity).initTemplateTwo(new HomeWidgetUtil.IClickListener() {
			@Override
			public void clickListener(StartItemEnum startEnum, JSONObject jsonObject) {
				Common.println("getItemView:" + jsonObject);
				if (callback != null) {
					callback.startItem(startEnum);
				}
			}
		}));
	}

	private void getScrollView() {
		scrollView.addView(new Promotions(mActivity).initPromotions(new HomeWidgetUtil.IClickListener() {
			@Override
			public void clickListener(StartItemEnum startEnum, JSONObject jsonObject) {
				Common.println("" + jsonObject);
				clickScrollItemInfo(startEnum, jsonObject);
			}
		}, new PromotionsWidget.IChoiceClickListener() {
			// The choice handler is left empty, so choice clicks on the promotion strip have no
			// effect.
			@Override
			public void choiceClickListener() {

			}
		}));
	}

	private void clickScrollItemInfo(StartItemEnum startEnum, JSONObject jsonObject) {
		// A null JSON is ignored. Missing fields default to 0 or an empty string, so {"id":12}
		// with GROUPON_DETAILS opens DetailsActivity_v2 with gid=12. Enum values not listed below
		// do nothing.
		if (jsonObject != null) {
			int id = jsonObject.optInt("id");
			String url = jsonObject.optString("url");
			String n = jsonObject.optString("n");
			if (startEnum == StartItemEnum.ACTIVITY_DETAILS) {
				Intent intent = new Intent(mActivity, ActivitiesDetailsActivityV3.class);
				intent.putExtra("pid", id);
				startActivity(intent);
			} else if (startEnum == StartItemEnum.PROMOTION_DETAILS) {
				Intent intent = new Intent(mActivity, PreferentialDetailsActivityV2.class);
				intent.putExtra("pid", id);
				startActivity(intent);
			} else if (startEnum == StartItemEnum.GROUPON_DETAILS) {
				Intent intent = new Intent(mActivity, DetailsActivity_v2.class);
				intent.putExtra("gid", id);
				startActivity(intent);
			} else if (startEnum == StartItemEnum.SALE_DETAILS) {
				Intent intent = new Intent(mActivity, SaleDetailsActivityV2.class);
				intent.putExtra("pid", id);
				startActivity(intent);
			} else if (startEnum == StartItemEnum.WLGC_ACTIVITY) {
				// Web events and plain URLs open only for a logged-in user; otherwise the click is
				// silently dropped.
				if(UserUtil.isLogin(mActivity)) {
					Intent intent = new Intent(mActivity, MallEventWebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("id", id);
					intent.putExtra("n", n);
					// This is launched through the host activity, so its result goes to the
					// activity's onActivityResult, not this fragment's.
					mActivity.startActivityForResult(intent, MallEventWebViewActivity.MALL_EVENT);
				}
			} else if (startEnum == StartItemEnum.URL) {
				if(UserUtil.isLogin(mActivity)) {
					Common.openUrl(mActivity, url);
				}
			}
		}
	}

	// 热门
	public void getHotRecommend() {
		recommendLayout.addView(new Recommend(mActivity).init(new HomeWidgetUtil.IClickListener() {
			@Override
			public void clickListener(StartItemEnum startEnum, JSONObject jsonObject) {
				clickHotRecommend(startEnum, jsonObject);
			}
		}));
	}

	private void clickHotRecommend(StartItemEnum startEnum, JSONObject jsonObject) {
		// Recommendations carry their id under "activityID" and their name under "activityName",
		// unlike the promotion strip's "id" and "n". The four list types ignore the JSON entirely,
		// and StartItemEnum.URL is not handled here.
		int activityID = jsonObject.optInt("activityID");
		String url = jsonObject.optString("url");
		final String activityName = jsonObject.optString("activityName");
		if (startEnum == StartItemEnum.ACTIVITY) {
			Intent intent = new Intent(mActivity, ActivitiesList.class);
			startActivity(intent);
		} else if (startEnum == StartItemEnum.PROMOTION) {
			Intent intent = new Intent(mActivity, PreferentialActivity.class);
			startActivity(intent);
		} else if (startEnum == StartItemEnum.GROUPON) {
			Intent intent = new Intent(mActivity, DetailsListActivity_v2.class);
			startActivity(intent);
		} else if (startEnum == StartItemEnum.SALE) {
			Intent intent = new Intent(mActivity, SaleListActivity.class);
			startActivity(intent);
		} else if (startEnum == StartItemEnum.ACTIVITY_DETAILS) {
			Intent intent = new Intent(mActivity, ActivitiesDetailsActivityV3.class);
			intent.putExtra("pid", activityID);
			startActivity(intent);
		} else if (startEnum == StartItemEnum.PROMOTION_DETAILS) {
			Intent intent = new Intent(mActivity, PreferentialDetailsActivityV2.class);
			intent.putExtra("pid", activityID);
			startActivity(intent);
		} else if (startEnum == StartItemEnum.GROUPON_DETAILS) {
			Intent intent = new Intent(mActivity, DetailsActivity_v2.class);
			intent.putExtra("gid", activityID);
			startActivity(intent);
		} else if (startEnum == StartItemEnum.SALE_DETAILS) {
			Intent intent = new Intent(mActivity, SaleDetailsActivityV2.class);
			intent.putExtra("pid", activityID);
			startActivity(intent);
		} else if (startEnum == StartItemEnum.WLGC_ACTIVITY) {
			if(UserUtil.isLogin(mActivity)) {
				Intent intent = new Intent(mActivity, MallEventWebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("id", activityID);
				intent.putExtra("n", activityName);
				mActivity.startActivityForResult(intent, MallEventWebViewActivity.MALL_EVENT);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only a click on the new_share view id starts the scanner; any other id is ignored.
			case R.id.new_share:
				Intent intent = new Intent(mActivity, CaptureActivity.class);
				// The fragment's own startActivityForResult routes the result back to
				// onActivityResult below.
				startActivityForResult(intent, 1234);
				break;
			default:
				break;
		}
	}

	/**
	 * 图片下载
	 */
	protected void downLoadImg(final ImageView img, String imgURL, int width,
							   int height) {
		// Load errors are ignored and the header keeps its default image.
		DownImage.getInstance(mActivity).singleDownloadImg(imgURL, width,
				height, 0, new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
										   boolean isImmediate) {
						// Volley's ImageLoader may first report immediately with a null bitmap
						// when the image is not cached; that call is skipped and the later one
						// sets the image.
						if (response.getBitmap() != null) {
							img.setImageBitmap(response.getBitmap());
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The test is on resultCode, not requestCode, so the scanner must finish with result code
		// 1234 and put the decoded text in the "str" extra.
		if (resultCode == 1234) {
			String str = data.getStringExtra("str");
			MultiQRUtil mqu = new MultiQRUtil(mActivity);
			mqu.setOnCallBackListener(mCallBack);
			mqu.checkQR(str);
		}
	}

	/**
	 * The dialog gives two choices. Type 1 opens the event web view with url, msg, n and id; any
	 * other type opens shop details with eventSid as "sid".
	 */
	MultiQRUtil.MultiQRCallBack mCallBack = new MultiQRUtil.MultiQRCallBack() {

		@Override
		public void MultiCallBack(final String url, final String message,
								  final String name, final int eventID, final int eventSid) {
			new LoadingDialog().alertDialogCallback(mActivity, "消息", message,
					"进入活动详情", "进入商户详情", new LoadingDialog.CallbackListener() {

						@Override
						public void callback(int type) {
							if (type == 1) {
								Intent intent = new Intent(mActivity,
										MallEventWebViewActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("msg", message);
								intent.putExtra("n", name);
								intent.putExtra("id", eventID);
								startActivity(intent);
							} else {
								Intent intent = new Intent(mActivity,
										ShopDetailsActivity_v2.class);
								intent.putExtra("sid", eventSid);
								startActivity(intent);
							}
						}
					});
		}
	};

}
