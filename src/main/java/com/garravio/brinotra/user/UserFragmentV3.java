/*
 * Shows the user's personal page in a fragment: a header with name and rounded avatar, message,
 * follow and check-in counters, and entries whose visibility follows the mall configuration.
 * onCreateView binds the views, wires the entries to onClick and starts the config request.
 * onActivityCreated then loads the profile if a token exists and registers a login receiver, and
 * onResume refreshes the counters. The profile reply goes through the inherited handler into
 * getResult. getResult parses it and starts a worker thread that fetches the avatar and posts
 * PHOTO back. onClick sends logged-out users to LoginActivity, except from the more-settings
 * entry, and sign-out resets the header and reloads the config.
 */
package com.garravio.brinotra.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.entity.MallConfig;
import com.garravio.brinotra.handler.HandlerFragment;
import com.garravio.brinotra.message.MessageActivity;
import com.garravio.brinotra.more.MoreActivity;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.shdyc.user.member.MemberCardPackageActivity;
import com.garravio.brinotra.user.checkin.MySignGiftListActivity;
import com.garravio.brinotra.user.follow.MyFollowActivity;
import com.garravio.brinotra.user.food.MyFoodMenuActivity;
import com.garravio.brinotra.user.food.MyFoodQueueActivity;
import com.garravio.brinotra.user.food.MyFoodScheduledListActivity;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivity;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivity;
import com.garravio.brinotra.user.movie.MyMovieOrderListActivity;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV2;
import com.garravio.brinotra.user.sale.MySaleMainActivity;
import com.garravio.brinotra.user.sale.MySaleMainTicketsActivity;
import com.garravio.brinotra.user.vipcard.MyVipCardsActivity_v2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.MainUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.ShdycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipDayScoreQureyActivityV2;
import com.garravio.brinotra.vipcard.MallVipGiftTicketListActivityV2;
import com.garravio.brinotra.vipcard.wfj.MallVipTotalScoreQureyListActivityV2;
import com.garravio.brinotra.webview.MySignWebViewActivity;
import com.garravio.brinotra.widget.CustomerScrollView;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entry views are fields so that the config callback, onClick and getResult can reach them
 * after initViews has bound them; each one is null until onCreateView runs.
 */
public class UserFragmentV3 extends HandlerFragment implements
		View.OnClickListener {
	private Activity mActivity;
	private ImageView my_avatar_v2;
	private TextView my_name_v2;
	private ImageView my_info_edit_v2;
	private RelativeLayout my_groupon_layout_v2;
	private RelativeLayout my_promotion_layout_v2;
	private LinearLayout mySignLayout;
	private LinearLayout my_avatar_layout_v2;
	private RelativeLayout my_card_layout_v2;
	private RelativeLayout my_sale_layout_v2;
	private RelativeLayout my_sale_tickets_layout_v2;
	private RelativeLayout my_grouppurchase_layout_v2;
	private RelativeLayout my_movie_layout_v2;
	private RelativeLayout my_ticket_layout_v2;
	private RelativeLayout my_book_layout_v2;
	private RelativeLayout my_menu_layout_v2;
	private TextView my_promotion_count_v2;
	private TextView my_card_count_v2;
	private TextView my_grouppurchase_count_v2;
	private TextView my_sale_count_v2;
	private TextView my_sale_tickets_count_v2;
	private TextView my_movie_count_v2;
	private TextView my_number_count_v2;
	private TextView my_book_count_v2;
	private TextView my_menu_count_v2;
	private LoadingView loadingpage;
	private LinearLayout my_food;
	private LinearLayout myMsgLayout;
	private LinearLayout myFollowLayout;
	private LinearLayout myOrderLayout;
	private LinearLayout vipcardLayout;
	private TextView myMsgNumber;
	private TextView myFollowNumber;
	private TextView mySignNumber;
	private RelativeLayout myMoreSetting;

	private RelativeLayout myPointRegisterLayout;
	private RelativeLayout myPointQueryLayout;
	private RelativeLayout myGiftTicketLayout;
	private RelativeLayout mySignGiftLayout;

	private TextView exitLogin;
	private CustomerScrollView personalScrollView;
	private ImageView myImgBg;
	private View baseLine, moveView;
	private Intent intent;
	private JSONObject jsonObj;
	private String strAvatar;
	/**
	 * These are message what codes. USER_INFO tags the profile reply requested by getUser, and
	 * PHOTO tags the avatar-ready signal from the download thread; getResult switches on them.
	 */
	private final int USER_INFO = 1;
	private final int PHOTO = 2;
	/**
	 * Written by the download thread in setUserInfo before it sends PHOTO, and read in getResult
	 * only when that message arrives.
	 */
	private BitmapDrawable drawablePhoto;
	private Bitmap bitmap;
	/**
	 * Set in initViews from the mall group id, and only when the app is not the SHDYC type.
	 * onClick uses it to choose which point-query screen opens.
	 */
	private boolean isWFJ = false;
	private boolean isSHDYCAPP = false;
	private boolean isTJDYCAPP = false;
	/**
	 * Empty until the config callback in getMenuInfo fills it, so a check-in tap before then
	 * passes the empty string as the "url" extra.
	 */
	private String checkInUrl = "";
	/**
	 * Parsed from Common.getMid in initViews. Integer.parseInt throws NumberFormatException there
	 * if the stored value is not a decimal integer.
	 */
	private int mid = -1;
	/**
	 * Registered in onActivityCreated and unregistered in onDestroyView, so it handles every login
	 * while the view exists.
	 */
	private LoginBroadcastReceiver mBroadcastReceiver;

	public UserFragmentV3() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// exitLogin is bound in initViews, which onCreateView runs before this callback, so the
		// field is set here. The sign-out entry stays visible only while a login is present.
		super.onActivityCreated(savedInstanceState);
		if (!UserUtil.isLogin(mActivity, false)) {
			exitLogin.setVisibility(View.GONE);
		}
		// initData fetches the profile only when a token is stored, so a logged-out user keeps the
		// placeholder header.
		initData();
		mBroadcastReceiver = new LoginBroadcastReceiver();
		// A new receiver is created on each call, which pairs with the unregister in onDestroyView
		// when the view is built again.
		new Receiver().registerBoradcastReceiver(mActivity, mBroadcastReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_v3, container, false);

		// initViews must run first, because getMenuInfo uses loadingpage and mActivity and both
		// are set there.
		initViews(v);
		getMenuInfo();//先获取 menu数据
		return v;
	}

	public void initViews(View v) {

		// mActivity is cached here and used by every later callback, including the receiver and
		// the network listeners.
		mActivity = getActivity();
		mid = Integer.parseInt(Common.getMid(mActivity));
		// The app type sets the flags. The SHDYC type skips the group check, so isWFJ stays false
		// for it. The TJDYC check runs on its own, so both app flags can be true.
		if (ShdycUtil.isShdycByAppType(mActivity)) {
			isSHDYCAPP = true;
		} else {
			if (BrinotraApplication.getInstance().mallInfo != null) {
				isWFJ = BrinotraApplication.getInstance().mallInfo.getGroupId() == 1 ? true
						: false;
			}
		}

		if (TjdycUtil.isTjdycByAppType(mActivity)) {
			isTJDYCAPP = true;
		}

		my_avatar_v2 = (ImageView) v.findViewById(R.id.my_avatar_v2);
		my_name_v2 = (TextView) v.findViewById(R.id.my_name_v2);
		my_info_edit_v2 = (ImageView) v.findViewById(R.id.my_info_edit_v2);
		my_groupon_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_groupon_layout_v2);
		my_promotion_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_promotion_layout_v2);
		my_promotion_count_v2 = (TextView) v
				.findViewById(R.id.my_promotion_count_v2);
		my_card_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_card_layout_v2);
		my_card_count_v2 = (TextView) v.findViewById(R.id.my_card_count_v2);
		my_grouppurchase_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_grouppurchase_layout_v2);
		my_grouppurchase_count_v2 = (TextView) v
				.findViewById(R.id.my_grouppurchase_count_v2);

		my_sale_tickets_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_sale_tickets_layout_v2);
		my_sale_tickets_count_v2 = (TextView) v
				.findViewById(R.id.my_sale_tickets_count_v2);
		my_sale_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_sale_layout_v2);
		my_sale_count_v2 = (TextView) v.findViewById(R.id.my_sale_count_v2);
		my_movie_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_movie_layout_v2);
		my_movie_count_v2 = (TextView) v.findViewById(R.id.my_movie_count_v2);

		mySignGiftLayout = (RelativeLayout) v
				.findViewById(R.id.my_sign_gift_ticket_layout_v3);

		my_ticket_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_ticket_layout_v2);
		my_number_count_v2 = (TextView) v.findViewById(R.id.my_number_count_v2);
		my_book_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_book_layout_v2);
		my_book_count_v2 = (TextView) v.findViewById(R.id.my_book_count_v2);
		my_menu_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_menu_layout_v2);
		my_menu_count_v2 = (TextView) v.findViewById(R.id.my_menu_count_v2);

		my_avatar_layout_v2 = (LinearLayout) v
				.findViewById(R.id.my_avatar_layout_v2);
		my_food = (LinearLayout) v.findViewById(R.id.my_food);

		myMsgLayout = (LinearLayout) v.findViewById(R.id.my_msg_layout);
		mySignLayout = (LinearLayout) v.findViewById(R.id.my_sign_layout);
		myFollowLayout = (LinearLayout) v.findViewById(R.id.my_follow_layout);
		myOrderLayout = (LinearLayout) v.findViewById(R.id.my_order_layout);
		vipcardLayout = (LinearLayout) v.findViewById(R.id.vipcard_layout);
		myMoreSetting = (RelativeLayout) v
				.findViewById(R.id.my_more_setting_layout_v3);

		myPointRegisterLayout = (RelativeLayout) v
				.findViewById(R.id.my_point_register_layout_v3);
		myPointQueryLayout = (RelativeLayout) v
				.findViewById(R.id.my_point_query_layout_v3);
		myGiftTicketLayout = (RelativeLayout) v
				.findViewById(R.id.my_gift_ticket_layout_v3);

		myMsgNumber = (TextView) v.findViewById(R.id.my_msg_number);
		myFollowNumber = (TextView) v.findViewById(R.id.my_follow_number);
		mySignNumber = (TextView) v.findViewById(R.id.my_sign_number);

		exitLogin = (TextView) v.findViewById(R.id.exit_login);

		personalScrollView = (CustomerScrollView) v
				.findViewById(R.id.personalScrollView);
		myImgBg = (ImageView) v.findViewById(R.id.my_img_bg);
		moveView = v.findViewById(R.id.move_view);
		baseLine = v.findViewById(R.id.base_line);
		personalScrollView.setImageView(myImgBg);
		personalScrollView.setMoveView(moveView);
		personalScrollView.setBaseLine(baseLine);

		// More settings appear only for the SHDYC or TJDYC app types, and onClick opens that
		// screen without a login check.
		if (isSHDYCAPP || isTJDYCAPP) {
			myMoreSetting.setVisibility(View.VISIBLE);
		} else {
			myMoreSetting.setVisibility(View.GONE);
		}

		loadingpage = (LoadingView) v.findViewById(R.id.loadingpage);

		// After a failed load, a retry tap sends both requests again. This getUser call runs
		// without the token test that initData applies.
		loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMenuInfo();
				getUser();

			}
		});
		// Listeners are attached last, after every view lookup, because openClick dereferences
		// each field.
		openClick();
	}

	/**
	 * The avatar image is not registered here; setUserInfo adds its listener only once a usable
	 * avatar path arrives. The avatar layout is registered, but onClick has no branch for it, so
	 * its tap acts only when logged out, by opening login.
	 */
	public void openClick() {
		my_info_edit_v2.setOnClickListener(this);
		my_groupon_layout_v2.setOnClickListener(this);
		my_promotion_layout_v2.setOnClickListener(this);
		my_card_layout_v2.setOnClickListener(this);
		my_grouppurchase_layout_v2.setOnClickListener(this);
		my_sale_tickets_layout_v2.setOnClickListener(this);
		my_sale_layout_v2.setOnClickListener(this);
		my_movie_layout_v2.setOnClickListener(this);
		my_ticket_layout_v2.setOnClickListener(this);
		my_book_layout_v2.setOnClickListener(this);
		my_menu_layout_v2.setOnClickListener(this);
		my_avatar_layout_v2.setOnClickListener(this);
		myMsgLayout.setOnClickListener(this);
		myFollowLayout.setOnClickListener(this);
		mySignLayout.setOnClickListener(this);
		myMoreSetting.setOnClickListener(this);
		exitLogin.setOnClickListener(this);
		myPointRegisterLayout.setOnClickListener(this);
		myPointQueryLayout.setOnClickListener(this);
		myGiftTicketLayout.setOnClickListener(this);
		mySignGiftLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Checked before the login gate, so more settings also open for logged-out users.
		if (v.getId() == R.id.my_more_setting_layout_v3) {
			intent = new Intent(mActivity, MoreActivity.class);
			mActivity.startActivity(intent);
			return;
		}

		// Every other entry needs a login. Without one, the tap falls through to the LoginActivity
		// branch at the end.
		if (UserUtil.isLogin(mActivity, false)) {
			if (v.getId() == R.id.my_avatar_v2) {
				intent = new Intent(mActivity, AccountActivity.class);
				// Started through the activity with request code 1000, so the result goes to the
				// activity's onActivityResult and not to this fragment's.
				mActivity.startActivityForResult(intent, 1000);
			} else if (v.getId() == R.id.my_info_edit_v2) {
				intent = new Intent(mActivity, AccountActivity.class);
				mActivity.startActivityForResult(intent, 1000);
			} else if (v.getId() == R.id.my_groupon_layout_v2) {
				intent = new Intent(mActivity, MyGrouponTicketsMainActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_promotion_layout_v2) {
				intent = new Intent(mActivity, MyPreferentialActivityV2.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_card_layout_v2) {
				// SHDYC apps open the member card package with a "type" extra of 1 instead of the
				// vip card list. The return skips the generic branch below.
				if (isSHDYCAPP) {
					intent = new Intent(mActivity,
							MemberCardPackageActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
					return;
				}
				intent = new Intent(mActivity, MyVipCardsActivity_v2.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_grouppurchase_layout_v2) {
				intent = new Intent(mActivity, MyGrouponMainActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_sale_layout_v2) {
				intent = new Intent(mActivity, MySaleMainActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_sale_tickets_layout_v2) {
				intent = new Intent(mActivity, MySaleMainTicketsActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_movie_layout_v2) {
				intent = new Intent(mActivity, MyMovieOrderListActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_ticket_layout_v2) {
				intent = new Intent(mActivity, MyFoodQueueActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_book_layout_v2) {
				intent = new Intent(mActivity, MyFoodScheduledListActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_menu_layout_v2) {
				intent = new Intent(mActivity, MyFoodMenuActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_point_register_layout_v3) {

				intent = new Intent(mActivity, CaptureActivity.class);
				// Unlike most entries, this one is started through the fragment, so the scan
				// result comes back to this fragment's onActivityResult.
				startActivityForResult(intent, 1234);

			} else if (v.getId() == R.id.my_point_query_layout_v3) {

				// isWFJ chooses between the total-score list and the day-score query screen.
				if (isWFJ) {
					intent = new Intent(mActivity,
							MallVipTotalScoreQureyListActivityV2.class);
					mActivity.startActivity(intent);
				} else {
					intent = new Intent(mActivity,
							MallVipDayScoreQureyActivityV2.class);
					startActivity(intent);
				}
			} else if (v.getId() == R.id.my_gift_ticket_layout_v3) {

				intent = new Intent(mActivity,
						MallVipGiftTicketListActivityV2.class);
				startActivity(intent);

			} else if (v.getId() == R.id.my_sign_gift_ticket_layout_v3) {
				intent = new Intent(mActivity, MySignGiftListActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.my_msg_layout) {
				intent = new Intent(mActivity, MessageActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.my_follow_layout) {
				intent = new Intent(mActivity, MyFollowActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_sign_layout) {
                intent = new Intent(mActivity, MySignWebViewActivity.class);
                // checkInUrl holds the value from the latest mall config received.
                intent.putExtra("url", checkInUrl);
                startActivity(intent);
            } else if (v.getId() == R.id.exit_login) {
                // Sign-out runs in this order: clear the stored login, blank the three counters
                // and reload the config-driven layout. Then reset the avatar and name to the
                // placeholder and hide the sign-out entry once isLogin reports false. Last comes
                // initData, which fetches a profile only if a token still remains.
                new LocalData(mActivity).exitLogin();
                myMsgNumber.setText("");
                myFollowNumber.setText("");
                mySignNumber.setText("");
                getMenuInfo();
                my_avatar_v2.setImageResource(R.drawable.bg_my_icon_v2);
                my_name_v2.setText("请登录");
                if (!UserUtil.isLogin(mActivity, false)) {
                    exitLogin.setVisibility(View.GONE);
                }
                initData();
                // scrollview 回滚到顶部
                personalScrollView.scrollTo(0, 0);
            }
        } else {
            // Any gated entry tapped while logged out lands here, and login is started through the
            // activity with request code 1000.
            intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivityForResult(intent, 1000);
        }
    }

    public void initData() {
        String strToken = UserUtil.getToken(mActivity);
        // A token counts only when it is non-null, non-empty and not the literal text "null"; the
        // login receiver applies the same test.
        if (strToken != null && !"".equals(strToken) && !"null".equals(strToken)) {
            getUser();
        }
    }

    public void getUser() {
        // The parameter list is empty. The handler and USER_INFO are passed so that the reply
        // comes back to getResult under that code.
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        WebAPI.getInstance(mActivity).postData(USER_INFO, handler,
                "https://api.shopping-app.example/user/GetUserByID",
                list);
    }

    @Override
    public void getResult(Message msg) {
        // USER_INFO carries the response text under the "str" key. PHOTO carries no data and
        // depends on the drawablePhoto field.
        Bundle bd = msg.getData();
        switch (msg.what) {
            case USER_INFO:
                setUserInfo(bd.getString("str"));
                break;
            case PHOTO:
                // If the download throws inside the thread, no PHOTO message is sent. A null
                // drawable is skipped here, which keeps the current image.
                if (drawablePhoto != null) {
                    bitmap = drawablePhoto.getBitmap();
                    bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
                    my_avatar_v2.setImageBitmap(bitmap);
                }
                break;
        }
    }

    public void setUserInfo(String str) {
        try {
            jsonObj = new JSONObject(str);

            // The header is updated only when CheckCallback returns 1; any other value leaves it
            // untouched.
            int m = CheckCallback.checkHttpResult(mActivity, jsonObj);
            if (m == 1) {
                // getString throws JSONException if "nn" or "a" is missing. The catch below only
                // logs it, so the name may already be shown while the avatar is not updated.
                my_name_v2.setText(jsonObj.getString("nn"));
                strAvatar = jsonObj.getString("a");
                // The tag keeps the raw "a" value, before it is expanded into a full URL.
                my_avatar_v2.setTag(strAvatar);
                if (strAvatar != null && !"".equals(strAvatar)
                        && !"null".equals(strAvatar)) {
                    // Common.getFullImgURL expands the raw path. The avatar becomes clickable only
                    // when such a path is present.
                    strAvatar = Common.getFullImgURL(strAvatar, 75, 75, 1);
                    my_avatar_v2.setOnClickListener(this);
                    // The download runs on a separate thread. It hands the drawable back through
                    // the drawablePhoto field and a PHOTO message, and getResult does the view
                    // update.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                drawablePhoto = (BitmapDrawable) ImageUtil
                                        .getDrawableFromUrl(strAvatar);
                                Message msg = new Message();
                                msg.what = PHOTO;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume, so the three counters refresh each time the page comes back to the
     * front. The request map is empty.
     */
    private void getCount() {
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(mActivity).requestPost(
                "https://api.shopping-app.example/v2/user/GetNoticeFavoriteAndCheckinCount",
                map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// optInt returns 0 for a missing or non-numeric key, so a partial
							// answer shows 0 instead of failing. A body that is not JSON is only
							// logged.
							int nc = jsonObject.optInt("nc");
							int fc = jsonObject.optInt("fc");
							int cc = jsonObject.optInt("cc");
							myMsgNumber.setText(nc + "");
							myFollowNumber.setText(fc + "");
							mySignNumber.setText(cc + "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged, with the HTTP status when a response exists, and
						// the counters keep their old text.
						if (error.networkResponse != null) {
							Common.println("error.networkResponse:"
									+ error.networkResponse.statusCode);
						}
					}
				});
    }

    private void getMenuInfo() {
		// The loading view stays up until the config arrives. Success hides it. Failure only turns
		// its loading state off and leaves it on screen, where the retry listener set in initViews
		// applies.
		loadingpage.setShowLoading(true);
		final MainUtil mainUtil = new MainUtil(mActivity);
		mainUtil.getMallConfig(new MainUtil.IMallConfig() {

					@Override
					public MallConfig config(MallConfig mConfig) {
						boolean Point_Register = mConfig.getPointCheck();// 积分登记
						boolean Point_Statistics = mConfig.getPointQuery();// 积分查询
						boolean vipCard = mConfig.getEcard(); // 会员卡
						boolean Checkin = mConfig.getCheckin();// 签到
						boolean isGroupon = mConfig.getGroupon(); // 团购
						boolean isSale = mConfig.getSale(); // 促销
						boolean isFood = mConfig.getFood(); // 美食
						boolean isMovie = mConfig.getMovie();// 在线订票
						boolean Point_Exchange = mConfig.getPointExchange();// 积分兑赠品

						// Stored for the check-in entry in onClick.
						checkInUrl = mConfig.getCheckinUrl();
						Common.println("url=="+checkInUrl);
						if (Point_Register) {
							myPointRegisterLayout.setVisibility(View.VISIBLE);
						} else {
							myPointRegisterLayout.setVisibility(View.GONE);
						}

						if (Point_Statistics) {
							myPointQueryLayout.setVisibility(View.VISIBLE);
						} else {
							myPointQueryLayout.setVisibility(View.GONE);
						}

						if (vipCard) {
							my_card_layout_v2.setVisibility(View.VISIBLE);
						} else {
							my_card_layout_v2.setVisibility(View.GONE);
						}

						if (Checkin) {
							mySignGiftLayout.setVisibility(View.VISIBLE);
							mySignLayout.setVisibility(View.VISIBLE);
						} else {
							mySignGiftLayout.setVisibility(View.GONE);
							mySignLayout.setVisibility(View.GONE);
						}

						if (isGroupon) {
							my_groupon_layout_v2.setVisibility(View.VISIBLE);
							my_grouppurchase_layout_v2
									.setVisibility(View.VISIBLE);
						} else {
							my_groupon_layout_v2.setVisibility(View.GONE);
							my_grouppurchase_layout_v2
									.setVisibility(View.GONE);
						}

						if (isSale) {
							my_sale_tickets_layout_v2
									.setVisibility(View.VISIBLE);
							my_sale_layout_v2.setVisibility(View.VISIBLE);
						} else {
							my_sale_tickets_layout_v2
									.setVisibility(View.GONE);
							my_sale_layout_v2.setVisibility(View.GONE);
						}

						if (isFood) {
							my_food.setVisibility(View.VISIBLE);
						} else {
							my_food.setVisibility(View.GONE);
						}

						if (isMovie) {
							my_movie_layout_v2.setVisibility(View.VISIBLE);
						} else {
							my_movie_layout_v2.setVisibility(View.GONE);
							// With movies off, the count text is hidden as well; the movie-on
							// branch does not change the count's visibility.
							my_movie_count_v2.setVisibility(View.GONE);
						}

						if (Point_Exchange) {
							myGiftTicketLayout.setVisibility(View.VISIBLE);
						} else {
							myGiftTicketLayout.setVisibility(View.GONE);
						}

						// The order section shows when any one of movie, sale or groupon is on;
						// for example, sale on with the other two off still shows it.
						if (isMovie || isSale || isGroupon) {
							myOrderLayout.setVisibility(View.VISIBLE);
						} else {
							myOrderLayout.setVisibility(View.GONE);
						}

						// The vip card section is hidden only when all three of its entries are
						// off. Nothing in this method makes it visible again.
						if (!Point_Register && !Point_Statistics && !vipCard) {
							vipcardLayout.setVisibility(View.GONE);
						}

						loadingpage.setVisibility(View.GONE);
						// The callback returns null on both the success and the error path.
						return null;
					}

					@Override
					public MallConfig requestError() {
						loadingpage.setShowLoading(false);
						return null;
					}
				});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counters reload on every resume, whether or not a user is logged in.
        getCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a resultCode of 1234 reaches the QR check, which reads the scanned text from the
        // "str" extra.
        if (resultCode != MyFollowActivity.RESET_FOLLOW_NUMBER && resultCode == 1234) {
            String str = data.getStringExtra("str");
            MultiQRUtil qu = new MultiQRUtil(mActivity);
			qu.checkQR(str);
		}
	}

	public void unLoginReceiver() {
		// Uses the same Receiver helper that registered the receiver in onActivityCreated.
		new Receiver().unRegisterBoradcastReceiver(mActivity, mBroadcastReceiver);
	}

	@Override
	public void onDestroyView() {
		// Unregistered here, paired with the registration in onActivityCreated, so a later login
		// broadcast cannot reach the views of a destroyed layout.
		unLoginReceiver();
		super.onDestroyView();
	}

	/**
	 * On the "com.brinotra.login" action it shows the sign-out button and loads the profile if a
	 * usable token is now stored; other actions are only logged.
	 */
	class LoginBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every received action is logged first, before the action is checked.
			Common.println("mBroadcastReceiver:" + intent.getAction());

			if (intent.getAction().equals("com.brinotra.login")) {
				// Reads the token through mActivity rather than the context passed in, and applies
				// the same token test as initData.
				String strToken = UserUtil.getToken(mActivity);
				if (strToken != null && !"".equals(strToken)
						&& !"null".equals(strToken)) {
					exitLogin.setVisibility(View.VISIBLE);
					getUser();
				}
			}
		}
	}
}
