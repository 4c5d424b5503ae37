/*
 * Drives the mall home screen, with server replies arriving in getResult as a Message whose what
 * is GET_MALLINFO, SCROLL_PICS or DOWN_IMG. Once the host activity exists, it requests mall info.
 * A successful reply stores a MallInfo on the application, builds the tile grid in fra, requests
 * the banner list and starts a thread that loads the header picture. The banner list fills a
 * ViewFlipper through PromptAdapter with one dot per page, and both a 5-second runnable on the
 * shared handler and fling gestures advance it. Taps on tiles, banners and the header launch other
 * screens, and scanner and map results return through onActivityResult.
 */
package com.garravio.brinotra.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garravio.brinotra.MainActivityV2;
import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.entity.MallInfo;
import com.garravio.brinotra.food.FoodListActivityV2;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.DetailsListActivity_v2;
import com.garravio.brinotra.handler.HandlerFragment;
import com.garravio.brinotra.movie.MovieListActivity;
import com.garravio.brinotra.park.ParkListActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.sale.SaleDetailsActivityV2;
import com.garravio.brinotra.sale.SaleListActivity;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
import com.garravio.brinotra.shop.ShopListActivityV2;
import com.garravio.brinotra.shop.ShopListMapActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.HomeUtil;
import com.garravio.brinotra.util.HomeUtilNoSale;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.webview.MallEventWebViewActivity;
import com.garravio.brinotra.webview.MallFeaturedAcitvity;
import com.garravio.brinotra.webview.MovieWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.ScrollViewForHorizontal;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint would reject a fragment with a non-default constructor, which the callback constructor
 * below is.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends HandlerFragment implements View.OnClickListener, GestureDetector.OnGestureListener {

	/**
	 * Request codes handed to WebAPI.postData, or set on a Message by hand, so that getResult can
	 * tell which reply arrived.
	 */
	private final int GET_MALLINFO = 1;
	public final int SCROLL_PICS = 2;
	private final int DOWN_IMG = 3;

	private Activity mActivity;
	private ScrollViewForHorizontal scroll;

	private LoadingView mLoadingView;

	/**
	 * Banner entries from the scroll-pics reply, with flipper child i showing entry i so that a
	 * single tap can read the same index back; null until that reply arrives.
	 */
	private JSONArray promptJsonArray;
	/**
	 * Receives the tags of the activities and promotion tiles; set only by the one-argument
	 * constructor.
	 */
	public Callback callback;
	/**
	 * True when the mall reply carries a non-empty url, which the movie tile then opens in a web
	 * view instead of the movie list.
	 */
	private boolean isMovieWebView = false;
	private String webViewUrl;

	private ViewFlipper mFlipper;
	private LinearLayout prompt;
	/**
	 * Holder that HomeUtil or HomeUtilNoSale fills with tiles; it is rebuilt on each mall reply
	 * and each text1–text4 tap.
	 */
	private AbsoluteLayout fra;
	private ImageView featured_push;// 推送精选
	private Header header;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;

	/**
	 * Left header click handler; setListener must run before onActivityCreated, because
	 * setOnClickListener reads this field only once.
	 */
	private View.OnClickListener listener;

	private View view;
	private GestureDetector mDetector;
	/**
	 * Shared with the download thread in downLoadImg, which writes drawable_2 before sending
	 * DOWN_IMG so that getResult can put it in the header.
	 */
	String url;
	Drawable drawable_2;
	/**
	 * Result of Common.checkMall; only values 1 and 15 get a tappable left header with an arrow.
	 */
	private int iAppType;

	/**
	 * Built this way, callback stays null, and the activities and promotion tiles then do
	 * nothing when tapped.
	 */
	public HomeFragment() {
	}

	public HomeFragment(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Implemented by the host to switch fragments by tag; MainActivityV2.activities and
	 * MainActivityV2.promotion are the only tags passed here.
	 */
	public interface Callback {
		public void startFragment(String tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept because every click path and reply handler builds its intents and toasts from
		// mActivity.
		mActivity = getActivity();

		view = inflater.inflate(R.layout.main_home, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views must be found before listeners are attached and before getMallInfo touches the
		// loading view, so these calls keep this order.
		setupViews();
		setOnClickListener();
		iAppType = Common.checkMall(mActivity);
		if (iAppType != 1 && iAppType != 15) {
			header.setLeftEnabled(false);
		} else {

			Drawable drawable_s=mActivity.getResources().getDrawable(R.drawable.ic_main_bottom_default);
			header.setLeftText2Arrow(drawable_s);
			header.setLeftEnabled(true);
		}
		// The reply comes back asynchronously through the handler as GET_MALLINFO.
		getMallInfo();

		// 手势
		mDetector = new GestureDetector(mActivity, this);

		// The touch listener only reads mDetector once a touch arrives, by which time it has been
		// set above.
		flipperScroll();

	}

	/**
	 * Called for each message the handler receives. The HTTP replies carry their body as a JSON
	 * string under the key str, and msg.what picks the branch.
	 */
	@Override
	public void getResult(Message msg) {

		Bundle b;
		switch (msg.what) {
		case GET_MALLINFO:
			b = msg.getData();
			try {
				JSONObject jsonObject = new JSONObject(b.getString("str"));
				int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
				// Only m == 1 parses the payload and m == -1 just stops the spinner; any other
				// value leaves the screen as it is.
				if (m == 1) {
					mLoadingView.setVisibility(View.GONE);

					JSONObject mallModel = jsonObject.getJSONObject("d");

					if (mallModel != null && mallModel.length() > 0) {

						// Set on the application before the isSale check below, which reads it;
						// the navigation tile later reads isIndoorMap from the same object.
						BrinotraApplication.getInstance().mallInfo = new MallInfo(mActivity, mallModel);
						
						webViewUrl = mallModel.optString("url");
						if (TextUtils.isEmpty(webViewUrl)) {
							isMovieWebView = false;
						} else {
							isMovieWebView = true;
						}
						// A flag equal to 1 switches on the movie (hc) or food (hr) tile; a
						// missing key reads as 0, so the tile is off.
						boolean isMovie = mallModel.optInt("hc") == 1 ? true : false;
						boolean isFood = mallModel.optInt("hr") == 1 ? true : false;
						header.setLeftText2(mallModel.getString("n"));
						// Sale malls get the HomeUtil layout and the others get HomeUtilNoSale;
						// both fill fra and pass this fragment along.
						if (BrinotraApplication.getInstance().mallInfo.isSale()) {
							new HomeUtil(mActivity, isMovie, isFood, fra, this).creatItem();
						}else{
							new HomeUtilNoSale(mActivity, isMovie, isFood, fra, this).creatItem();
						}
						// The banner request is sent only after a successful mall reply, so the
						// flipper stays empty when mall info fails.
						getPromptInfo();

						String p = mallModel.optString("p");
						// Asks for a 60 by 60 variant of the mall picture p, which becomes the
						// header's left drawable.
						downLoadImg(p, 60, 60);

					} else {
						header.setLeftText2("暂无数据");
						mLoadingView.setNoData();
					}

				} else if (m == -1) {

					mLoadingView.setShowLoading(false);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case SCROLL_PICS:
			b = msg.getData();
			try {
				JSONObject jsonObject = new JSONObject(b.getString("str"));
				int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
				if (m == 1) {
					// An absent or empty d array leaves the banners already shown untouched.
					promptJsonArray = jsonObject.optJSONArray("d");
					if (promptJsonArray != null && promptJsonArray.length() > 0) {
						setRecommendInfo();
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case DOWN_IMG:
			// Applied here rather than on the download thread; drawable_2 was written just before
			// this message was sent.
			header.setLeftDrawable(drawable_2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Stops the auto-advance, which otherwise reposts itself every 5 seconds and keeps using
		// mFlipper after the fragment is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();

	}

	private void setupViews() {

		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The retry action simply repeats the whole mall request.
				getMallInfo();
			}
		});

		fra = (AbsoluteLayout) view.findViewById(R.id.fra);
		featured_push = (ImageView) view.findViewById(R.id.featured_push);

		header = (Header) view.findViewById(R.id.header);
		header.setLeftImg(null);
		header.setRightImg(R.drawable.ic_qr_pressed);

		mFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
		prompt = (LinearLayout) view.findViewById(R.id.prompt);

		// Alpha 50 out of 255 leaves the dot strip's background mostly transparent.
		prompt.getBackground().setAlpha(50);

		text1 = (TextView) view.findViewById(R.id.text1);
		text2 = (TextView) view.findViewById(R.id.text2);
		text3 = (TextView) view.findViewById(R.id.text3);
		text4 = (TextView) view.findViewById(R.id.text4);
	}

	private void setOnClickListener() {
		header.setRightClickListener(this);
		header.setLeftClickListener(listener);
		featured_push.setOnClickListener(this);

		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
		text4.setOnClickListener(this);
	}

	private void flipperScroll() {
		// Being long-clickable keeps the flipper receiving the rest of each gesture.
		mFlipper.setLongClickable(true);
		mFlipper.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the flipper's own touch handling run after the detector has
				// seen the event.
				mDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	/**
	 * Opens the screen for a banner entry by its type t: 1 is activity details and 2 is
	 * preferential details with pid, 3 and 4 are groupon details with gid, 5 is sale details with
	 * pid, 6 is an event web view and 90 is an external url. Types 6 and 90 need a logged-in user,
	 * and other types do nothing. For example, {t:3, id:42} starts DetailsActivity_v2 with gid 42.
	 */
	private void getFlipperItemInfo(JSONObject jsonObject) {
		if (jsonObject != null) {
			int id = jsonObject.optInt("id");
			int t = jsonObject.optInt("t");
			String url = jsonObject.optString("url");
			String n = jsonObject.optString("n");
			if (t == 1) {
				Intent intent = new Intent(mActivity, ActivitiesDetailsActivityV3.class);
				intent.putExtra("pid", id);
				mActivity.startActivity(intent);
			} else if (t == 2) {
				Intent intent = new Intent(mActivity, PreferentialDetailsActivityV2.class);
				intent.putExtra("pid", id);
				mActivity.startActivity(intent);
			} else if (t == 3) {
				Intent intent = new Intent(mActivity, DetailsActivity_v2.class);
				intent.putExtra("gid", id);
				mActivity.startActivity(intent);
			} else if (t == 4) {
				Intent intent = new Intent(mActivity, DetailsActivity_v2.class);
				intent.putExtra("gid", id);
				mActivity.startActivity(intent);
			} else if (t == 5) {
				Intent intent = new Intent(mActivity, SaleDetailsActivityV2.class);
				intent.putExtra("pid", id);
				mActivity.startActivity(intent);
			} else if (t == 6) {
				if (UserUtil.isLogin(mActivity)) {
					Intent intent = new Intent(mActivity, MallEventWebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("id", id);
					intent.putExtra("n", n);
					// Started from the activity, so the result goes to the activity's
					// onActivityResult rather than to this fragment's.
					mActivity.startActivityForResult(intent, MallEventWebViewActivity.MALL_EVENT);
				}
			}else if (t == 90) {
				if (UserUtil.isLogin(mActivity)) {
					Common.openUrl(mActivity, url);
				}
			}
		}
	}

	PromptAdapter mPromptAdapter;

	/**
	 * 给推荐数据赋值
	 */
	@SuppressWarnings("deprecation")
	private void setRecommendInfo() {
		// Clearing pages, dots and any pending step first keeps a repeated reply from doubling the
		// pages or running two timers.
		mFlipper.removeAllViews();
		prompt.removeAllViews();
		handler.removeCallbacks(runnable);

		int width = Common.getWidth(mActivity);
		// The banner height is 45% of the screen width, so a width of 1080 gives a height of 486;
		// PromptAdapter sizes its images with the same ratio.
		int height = (int) (width * 0.45);
		mPromptAdapter = new PromptAdapter(mActivity, promptJsonArray);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		mFlipper.setLayoutParams(lp);

		for (int i = 0; i < promptJsonArray.length(); i++) {
			// A null convertView makes the adapter inflate a fresh page for each entry.
			mFlipper.addView(mPromptAdapter.getView(i, null, null));
			ImageView v = new ImageView(mActivity);
			FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(20, 20);
			v.setLayoutParams(lpp);
			v.setPadding(3, 3, 3, 3);
			// The first dot starts highlighted to match the flipper's first child.
			if (i == 0) {
				v.setImageResource(R.drawable.button_radius);
			} else {
				v.setImageResource(R.drawable.home_white_radius);
			}
			prompt.addView(v);
		}
		// A single banner never auto-advances; with two or more, the first step comes 5 seconds
		// later.
		if (promptJsonArray.length() > 1) {
			handler.postDelayed(runnable, 5000);
		}

	}

	/**
	 * Highlights dot index and resets every other dot, relying on the dots and pages having been
	 * added in the same order, one per entry.
	 */
	private void setPromptImgRed(int index) {
		for (int i = 0; i < prompt.getChildCount(); i++) {
			if (index == i) {
				((ImageView) prompt.getChildAt(i)).setImageResource(R.drawable.button_radius);
			} else {
				((ImageView) prompt.getChildAt(i)).setImageResource(R.drawable.home_white_radius);
			}
		}
	}

	/**
	 * A null imgURL does nothing. A download failure is only printed and sends no DOWN_IMG, so the
	 * header keeps its current image.
	 */
	protected void downLoadImg(String imgURL, int width, int height) {
		if (imgURL != null) {
			url = imgURL.toString();
			url = Common.getFullImgURL(url, width, height, 1);
			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						drawable_2 = ImageUtil.getDrawableFromUrl(url);
						Message msg = new Message();
						msg.what = DOWN_IMG;
						handler.sendMessage(msg);// 图片
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		}
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * One handler covers the QR button, the tiles whose ids are static fields of HomeUtil, the
	 * featured banner and the four text views.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_share) {
			Intent intent = new Intent(mActivity, CaptureActivity.class);
			// The scanner's reply is matched in onActivityResult by the result code 1234.
			startActivityForResult(intent, 1234);
		} else if (v.getId() == HomeUtil.shop) {
			Intent intent = new Intent(mActivity, ShopListActivityV2.class);
			startActivity(intent);
		} else if (v.getId() == HomeUtil.food) {
			Intent intent = new Intent(mActivity, FoodListActivityV2.class);
			intent.putExtra("tag", "f");
			startActivity(intent);
		} else if (v.getId() == HomeUtil.customers) {
			Intent intent = new Intent(mActivity, DetailsListActivity_v2.class);
			startActivity(intent);
		} else if (v.getId() == HomeUtil.park) {
			Intent intent = new Intent(mActivity, ParkListActivityV2.class);
			startActivity(intent);
		} else if (v.getId() == HomeUtil.vip) {
			if (UserUtil.isLogin(mActivity)) {
				Intent intent = new Intent(mActivity, MallVipCardMainActivity.class);
				startActivity(intent);
			}
		} else if (v.getId() == HomeUtil.acvtivities) {
			if (callback != null) {
				callback.startFragment(MainActivityV2.activities);
			}
		} else if (v.getId() == HomeUtil.promotion) {
			if (callback != null) {
				callback.startFragment(MainActivityV2.promotion);
			}
		} else if (v.getId() == HomeUtil.sale) {
			Intent intent = new Intent(mActivity, SaleListActivity.class);
			startActivity(intent);
		} else if (v.getId() == HomeUtil.navigation) {
			// mallInfo is only there after a successful mall reply.
			if (BrinotraApplication.getInstance().mallInfo.isIndoorMap()) {
				Intent intent = new Intent(mActivity, ShopListMapActivity.class);
				startActivityForResult(intent, 1000);
			} else {
				Toast.makeText(mActivity, "商场暂无室内地图", Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == HomeUtil.movie) {
			Intent intent;
			if (isMovieWebView) {
				intent = new Intent(mActivity, MovieWebViewActivity.class);
				intent.putExtra("url", webViewUrl);
			} else {
				intent = new Intent(mActivity, MovieListActivity.class);
			}
			startActivity(intent);
		} else if (v.getId() == R.id.featured_push) {
			Intent intent = new Intent(mActivity, MallFeaturedAcitvity.class);// 推送精选
			startActivity(intent);
		} else if (v.getId() == R.id.text1) {
			// The four text views rebuild the grid with the sale layout: text1 shows movie and
			// food, text2 shows food only, text3 shows movie only and text4 shows neither.
			new HomeUtil(mActivity, true, true, fra, this).creatItem();
		} else if (v.getId() == R.id.text2) {
			new HomeUtil(mActivity, false, true, fra, this).creatItem();
		} else if (v.getId() == R.id.text3) {
			new HomeUtil(mActivity, true, false, fra, this).creatItem();
		} else if (v.getId() == R.id.text4) {
			new HomeUtil(mActivity, false, false, fra, this).creatItem();
		}
	}

	/**
	 * Shows the spinner and posts an empty form, and the reply arrives in getResult as
	 * GET_MALLINFO; the loading view's retry also calls this.
	 */
	public void getMallInfo() {
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		WebAPI.getInstance(mActivity).postData(GET_MALLINFO, handler, "https://api.shopping-center.example/Mall/GetMall_V2", list);
	}

	private void getPromptInfo() {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// The reply arrives in getResult as SCROLL_PICS.
		WebAPI.getInstance(mActivity).postData(SCROLL_PICS, handler, "https://api.shopping-center.example/mall/GetMallScrollPics", list);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only the start and end x decide the direction: a leftward swipe shows the next page and
		// a rightward swipe shows the previous one, while equal x does nothing. ViewFlipper wraps
		// at either end, and the dots follow its index.
		if (e1.getX() > e2.getX()) {
			mFlipper.setInAnimation(mActivity, R.anim.push_left_in);
			mFlipper.setOutAnimation(mActivity, R.anim.push_left_out);
			mFlipper.showNext();
			setPromptImgRed(mFlipper.getDisplayedChild());
		} else if (e1.getX() < e2.getX()) {
			mFlipper.setInAnimation(mActivity, R.anim.push_right_in);
			mFlipper.setOutAnimation(mActivity, R.anim.push_right_out);
			mFlipper.showPrevious();
			setPromptImgRed(mFlipper.getDisplayedChild());
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (promptJsonArray != null) {
			// optJSONObject returns null for an index with no entry, which getFlipperItemInfo
			// ignores.
			getFlipperItemInfo(promptJsonArray.optJSONObject(mFlipper.getDisplayedChild()));
		}
		return false;
	}

	/**
	 * Each run shows the next page, updates the dots and reschedules itself 5 seconds later, until
	 * onDestroy or setRecommendInfo removes it. It reuses whichever animations the last fling set.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			mFlipper.showNext();
			setPromptImgRed(mFlipper.getDisplayedChild());
			handler.postDelayed(this, 5000);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both cases are chosen by resultCode: 1234 carries the scanned text under str, and 1000
		// carries a floor picked on the indoor map.
		if (resultCode == 1234) {
			String str = data.getStringExtra("str");
			Common.println("str==" + str);
			MultiQRUtil mqu = new MultiQRUtil(mActivity);
			mqu.setOnCallBackListener(mCallBack);
			// MultiQRUtil reports what it finds through mCallBack below.
			mqu.checkQR(str);

		} else if (resultCode == 1000 && data != null) {
			String floorId = data.getStringExtra("floorId");
			String floorName = data.getStringExtra("floorName");
			Common.println("floorId:" + floorId + ":floorName:" + floorName);
			// The shop list is opened filtered by floor only when both the floor id and the floor
			// name are present.
			if (!TextUtils.isEmpty(floorId) && !TextUtils.isEmpty(floorName)) {
				Intent intent = new Intent(mActivity, ShopListActivityV2.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 如果栈中已经有此activity的实例，就会把它移到栈顶，
																	// 如果没有，在栈顶创建一个新的实例
				intent.putExtra("floorId", floorId);
				intent.putExtra("floorName", floorName);
				startActivity(intent);
			}

		}
	}

	/**
	 * The dialog's first button (type 1) opens the event web view, and any other type opens the
	 * shop's details by eventSid.
	 */
	MultiQRUtil.MultiQRCallBack mCallBack = new MultiQRUtil.MultiQRCallBack() {

		@Override
		public void MultiCallBack(final String url, final String message, final String name, final int eventID, final int eventSid) {
			new LoadingDialog().alertDialogCallback(mActivity, "消息", message, "进入活动详情", "进入商户详情", new LoadingDialog.CallbackListener() {
				@Override
				public void callback(int type) {
					if (type == 1) {
						Intent intent = new Intent(mActivity, MallEventWebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("msg", message);
						intent.putExtra("n", name);
						intent.putExtra("id", eventID);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mActivity, ShopDetailsActivity_v2.class);
						intent.putExtra("sid", eventSid);
						startActivity(intent);
					}
				}
			});
		}
	};

}
