/*
 * Shows the signed-in user's membership card for the current mall and sends its buttons to the
 * register, bind, unbind, check-in scan, point exchange, point history, QR and modify screens.
 * After the host activity is created, the fragment reads the group id, finds and sizes the views,
 * and posts a card request whose reply arrives on the handler as message 1. The handler sets each
 * button from server flags, then fills or hides the card fields. The unbind reply also goes
 * through the handler, while refresh uses a Volley listener; hasCard, score, cardMessage and
 * gridId carry card state between these paths.
 */
package com.garravio.brinotra.vipcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.XyhUtil;
import com.garravio.brinotra.vipcard.wfj.MallVipTotalScoreQureyListActivityV2;
import com.garravio.brinotra.vipcard.xyh.ModifyVipCardInfo;
import com.garravio.brinotra.webview.MallVipCardInstructionsWebViewActivity;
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
 * Suppresses the lint check on fragment construction; the class declares no constructor, so only
 * the default one exists.
 */
@SuppressLint("ValidFragment")
public class MallVipCardFragment extends Fragment implements View.OnClickListener {
	/**
	 * Card fields filled from the card reply; they are shown together when a card exists and
	 * hidden or made invisible together otherwise.
	 */
	private TextView txtMallName, txtCardLevel, txtCardNo, txtCardUserName,
			txtCardScore, txtNoCard;
	/**
	 * Shown only in the no-card branch of the card reply; hidden when a card loads or the mall has
	 * no card (-2).
	 */
	private LinearLayout cardLin;
	private LinearLayout txtBack;
	private LinearLayout txtHome;
	private TextView txtApply;
	private TextView txtBind;
	private TextView txtUnBind;
	private TextView txtRefresh;
	private TextView txtCheckIn;
	private TextView txtPointLog;
	private TextView txtExchangeGift;
	private TextView txtInfo;
	private TextView txtModify;
	private TextView txtTitle;
	private TextView txtNotification;// 公告
	/**
	 * Labelled as the QR entry; it starts invisible, becomes visible once a card loads, and is
	 * hidden again after a successful unbind.
	 */
	private TextView rightText;
	private ImageView rightImg;

	/**
	 * GET_MALLVIPCARD and UN_BIND_MALL_CARD are passed to WebAPI.postData as the reply message's
	 * what; CARD_BG is sent by the image download thread.
	 */
	private final int GET_MALLVIPCARD = 1;
	private final int REFRESH_VIP_CARD = 2;
	private final int WFJ_VIPCARD_REFRESH = 6;
	private final int CARD_BG = 3;

	private final int UN_BIND_MALL_CARD = 7;

	private Activity mActivity;
	private View vCardBg;// 会员卡背景

	/**
	 * Set true only when the card reply has a non-empty "d"; check-in, gift exchange, point log,
	 * the card area, the share button and modify show a toast instead of opening their screen
	 * while it is false.
	 */
	private boolean hasCard = false;
	/**
	 * Raw "b" value of the last loaded card, passed to the exchange list as the "score" extra.
	 */
	String score = "";
	/**
	 * The "mcn" text of the last card reply; when it is non-empty, apply and bind first show it in
	 * a confirm dialog.
	 */
	private String cardMessage = "";
	private LoadingView mLoadingView;

	/**
	 * Progress dialog shared by refresh and unbind; each call replaces it, and that call's reply
	 * or error closes it.
	 */
	private LoadingDialog dialog;

	/**
	 * Group id: 1 hides the score line, picks the total-score history screen and the first refresh
	 * endpoint; 2 picks the second endpoint; any other value picks the third.
	 */
	private int gridId;

	/**
	 * Root view from onCreateView; setupViews and the handler find children through it, so it must
	 * be set before onActivityCreated runs.
	 */
	private View view;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
	 * view updates below run on that thread. WebAPI replies put the JSON text under "str" in the
	 * message data.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();

			switch (msg.what) {
			case 1:// GET_MALLVIPCARD
				try {
					mLoadingView.setVisibility(View.GONE);
					// Each flag equal to 1 shows its button; any other value or a missing key
					// (optInt gives 0) hides it, so {"oc":1,"bc":0} shows apply and hides bind.
					JSONObject j = new JSONObject(data.getString("str"));
					cardMessage = j.optString("mcn");
					if (j.optInt("oc") == 1) {
						txtApply.setVisibility(View.VISIBLE);
					} else {
						txtApply.setVisibility(View.GONE);
					}
					// 绑定会员卡按钮
					if (j.optInt("bc") == 1) {
						txtBind.setVisibility(View.VISIBLE);
					} else {
						txtBind.setVisibility(View.GONE);
					}

					if (j.optInt("pc") == 1) {
						txtCheckIn.setVisibility(View.VISIBLE);
					} else {
						txtCheckIn.setVisibility(View.GONE);
					}
					// 积分兑换
					if (j.optInt("pe") == 1) {
						txtExchangeGift.setVisibility(View.VISIBLE);
					} else {
						txtExchangeGift.setVisibility(View.GONE);
					}
					// 积分查询
					if (j.optInt("pq") == 1) {
						txtPointLog.setVisibility(View.VISIBLE);
					} else {
						txtPointLog.setVisibility(View.GONE);
					}
					// 解绑会员卡
					if (j.optInt("ubc") == 1) {
						txtUnBind.setVisibility(View.VISIBLE);
					} else {
						txtUnBind.setVisibility(View.GONE);
					}

					// 修改按钮
					if (XyhUtil.isXyhByGroup(mActivity)) {
						txtModify.setVisibility(View.VISIBLE);
					} else {
						txtModify.setVisibility(View.GONE);
					}

					// Buttons are set before the result check, so they follow the flags whatever
					// the result is. A result of 1 fills the card, -1 leaves the loading view in
					// its failed state, -2 shows the no-card-for-mall text, and any other value
					// leaves the card fields as they are.
					int resultIint = CheckCallback.checkHttpResult(mActivity, j);
					if (resultIint == 1) {
						j = j.optJSONObject("d");
						// A "d" object that serializes to {} means the user has no card at this
						// mall.
						if (!j.toString().equals("{}")) {
							rightText.setVisibility(View.VISIBLE);
							hasCard = true;
							txtNoCard.setVisibility(View.GONE);
							cardLin.setVisibility(View.GONE);
							txtNoCard.setVisibility(View.GONE);
							txtMallName.setVisibility(View.VISIBLE);
							txtCardLevel.setVisibility(View.VISIBLE);
							txtCardNo.setVisibility(View.VISIBLE);
							txtCardScore.setVisibility(View.VISIBLE);
							txtCardUserName.setVisibility(View.VISIBLE);
							txtRefresh.setVisibility(View.VISIBLE);
							// Group 1 keeps the score line's space but hides its text.
							if (gridId == 1) {
								txtCardScore.setVisibility(View.INVISIBLE);
							}
							// getString throws JSONException when any of mn, g, cn, b, n, bg, bp
							// or fc is missing; the catch below then skips every later step.
							txtMallName.setText(j.getString("mn"));
							txtCardLevel.setText(j.getString("g"));
							txtCardNo.setText("No." + j.getString("cn"));
							score = j.getString("b");
							txtCardScore.setText("积分：" + j.getString("b"));

							// A JSON null also comes back from getString as the text "null", so
							// both cases leave the name empty.
							if (!j.getString("n").equals("null")) {
								txtCardUserName.setText(j.getString("n"));
							} else {
								txtCardUserName.setText("");
							}
							if (!(TextUtils.isEmpty(j.getString("bg")))) {
								Common.setSelectedVipCardBg(j.getString("bg"),
										vCardBg);
							}
							// A custom image replaces the drawn card, so the logo and content are
							// hidden, and the image is fetched at vCardBg's current size.
							if (!(TextUtils.isEmpty(j.getString("bp")))) {
								// 自定义会员卡背景时，隐藏会员卡的logo和内容
								view.findViewById(R.id.mall_vipcard_viplogo)
										.setVisibility(View.INVISIBLE);
								view.findViewById(
										R.id.myvipcards_item_content)
										.setVisibility(View.INVISIBLE);
								downCardBGImage(j.getString("bp"));
							}
							// One parsed color is applied to the number, score and name, but not
							// to the mall name or level.
							if (!(TextUtils.isEmpty(j.getString("fc")))) {
								txtCardNo.setTextColor(Color.parseColor(j
										.getString("fc")));
								txtCardScore.setTextColor(Color.parseColor(j
										.getString("fc")));
								txtCardUserName.setTextColor(Color.parseColor(j
										.getString("fc")));
							}
						} else {
							// No card: the card fields are hidden and the no-card text and the
							// apply/bind area are shown.
							hasCard = false;
							txtNoCard.setVisibility(View.VISIBLE);
							cardLin.setVisibility(View.VISIBLE);
							txtNoCard.setVisibility(View.VISIBLE);
							txtMallName.setVisibility(View.GONE);
							txtCardLevel.setVisibility(View.GONE);
							txtCardNo.setVisibility(View.GONE);
							txtCardScore.setVisibility(View.GONE);
							txtCardUserName.setVisibility(View.GONE);
						}
					} else if (resultIint == -1) {
						mLoadingView.setShowLoading(false);
					} else if (resultIint == -2) {
						cardLin.setVisibility(View.GONE);
						txtNoCard.setText("该商场暂无会员卡");
						txtMallName.setVisibility(View.INVISIBLE);
						txtCardLevel.setVisibility(View.INVISIBLE);
						txtCardNo.setVisibility(View.INVISIBLE);
						txtCardScore.setVisibility(View.INVISIBLE);
						txtCardUserName.setVisibility(View.INVISIBLE);
						txtNoCard.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;

			// Uses whatever bitmap the download thread last wrote; a failed download leaves the
			// previous value in place.
			case CARD_BG:
				BitmapDrawable defaultDrawable = new BitmapDrawable(bitmap);
				vCardBg.setBackgroundDrawable(defaultDrawable);
				break;

			case UN_BIND_MALL_CARD:// 解绑
				try {
					// The dialog is closed before parsing, so it also closes when the reply is not
					// valid JSON.
					dialog.progressDialogClose();
					JSONObject j = new JSONObject(data.getString("str"));
					int resultint = CheckCallback.checkHttpResult(mActivity, j);
					if (resultint == 1) {
						// On success the default background is restored, the card-only controls
						// are hidden, and getMyVipCard reloads the flags and fields from the
						// server.
						vCardBg.setBackgroundResource(R.drawable.corners_bg);
						txtUnBind.setVisibility(View.GONE);
						txtRefresh.setVisibility(View.GONE);
						rightText.setVisibility(View.INVISIBLE);
						getMyVipCard();
						Toast.makeText(mActivity, "成功解除会员卡绑定",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				break;
			default:
				break;
			}

		};
	};
	/**
	 * Written by the download thread and read by the handler on CARD_BG.
	 */
	Bitmap bitmap;

	/**
	 * The size is read on the calling thread before the worker starts; if vCardBg has not been
	 * laid out yet, both values are 0. The worker asks for a rounded bitmap with radius 5 and
	 * sends CARD_BG even after an exception.
	 */
	public void downCardBGImage(final String uri) {
		final int widthpx = vCardBg.getWidth();
		final int heightpx = vCardBg.getHeight();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 读取图片
					bitmap = ImageUtil.getRoundBitmapFromUrl(
							Common.getFullImgURL(uri, widthpx, heightpx, 0), 5);

				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(CARD_BG);
			}
		}).start();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager adds the returned view itself.
		view = inflater.inflate(R.layout.mall_vipcard, container, false);
		mActivity = getActivity();
		return view;
	}

	/**
	 * setupViews must run before setOnClickListener and getMyVipCard, since both use the fields it
	 * fills.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		gridId = BrinotraApplication.getInstance().mallInfo.getGroupId();
		setupViews();
		setOnClickListener();
		getMyVipCard();
	}

	protected void setupViews() {
		txtBack = (LinearLayout) view.findViewById(R.id.new_back);
		txtHome = (LinearLayout) view.findViewById(R.id.new_share);
		txtHome.setVisibility(View.VISIBLE);
		rightImg = (ImageView) view.findViewById(R.id.right_img);
		rightImg.setVisibility(View.GONE);
		rightText = (TextView) view.findViewById(R.id.right_text);
		rightText.setText("二维码");
		rightText.setVisibility(View.INVISIBLE);
		cardLin = (LinearLayout) view.findViewById(R.id.card_lin);
		txtCheckIn = (TextView) view.findViewById(R.id.checkin);
		txtExchangeGift = (TextView) view.findViewById(R.id.giftexchange);
		txtPointLog = (TextView) view.findViewById(R.id.pointlog);
		txtInfo = (TextView) view.findViewById(R.id.info);
		txtApply = (TextView) view.findViewById(R.id.apply);
		txtBind = (TextView) view.findViewById(R.id.bind);
		txtModify = (TextView) view.findViewById(R.id.modify);
		txtUnBind = (TextView) view.findViewById(R.id.unbind);
		txtRefresh = (TextView) view.findViewById(R.id.refresh);
		txtMallName = (TextView) view.findViewById(R.id.mall_vipcard_mallname);
		txtCardLevel = (TextView) view
				.findViewById(R.id.mall_vipcard_cardlevel);
		txtCardNo = (TextView) view.findViewById(R.id.mall_vipcard_id);
		txtCardUserName = (TextView) view
				.findViewById(R.id.mall_vipcard_username);
		txtCardScore = (TextView) view.findViewById(R.id.mall_vipcard_score);
		txtNoCard = (TextView) view.findViewById(R.id.mall_vipcard_nocard);
		vCardBg = view.findViewById(R.id.vipcard_con);
		// Leaves 12 px on each side for the margins, and the height is 0.63 of the width: a 1080
		// px screen gives 1056 × 665.
		int w = Common.getWidth(mActivity) - 24;
		int h = (int) (w * 0.63);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vCardBg
				.getLayoutParams();
		lp.width = w;
		lp.height = h;
		lp.setMargins(12, 12, 12, 12);
		vCardBg.setLayoutParams(lp);

		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// Tapping the failed-load state repeats the card request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMyVipCard();

			}
		});

		txtTitle = (TextView) view.findViewById(R.id.text);
		txtTitle.setText("商场会员");
	}

	/**
	 * Every registered view goes through onClick, which branches on the view id.
	 */
	private void setOnClickListener() {
		txtApply.setOnClickListener(this);
		txtBind.setOnClickListener(this);
		txtUnBind.setOnClickListener(this);
		txtRefresh.setOnClickListener(this);
		txtBack.setOnClickListener(this);
		txtHome.setOnClickListener(this);
		txtCheckIn.setOnClickListener(this);
		txtExchangeGift.setOnClickListener(this);
		txtPointLog.setOnClickListener(this);
		txtInfo.setOnClickListener(this);
		vCardBg.setOnClickListener(this);
		txtModify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			mActivity.finish();
		} else if (v.getId() == R.id.apply) {
			// With no message, the register screen opens directly; otherwise it opens only when
			// the dialog callback reports type 1. Its result code triggers a reload in
			// onActivityResult.
			if (TextUtils.isEmpty(cardMessage)) {
				Intent intent = new Intent(mActivity,
						MallRegisterVIPActivityV2.class);
				startActivityForResult(intent, MallRegisterVIPActivityV2.REGISTER_CARD);
			} else {
				LoadingDialog dialog = new LoadingDialog();
				dialog.alertDialogCallback(mActivity, "提示", cardMessage, "知道了",
						"取消", new LoadingDialog.CallbackListener() {

							@Override
							public void callback(int type) {
								if (type == 1) {
									Intent intent = new Intent(mActivity,
											MallRegisterVIPActivityV2.class);
									startActivityForResult(intent,
											MallRegisterVIPActivityV2.REGISTER_CARD);
								}
							}
						});
			}

		} else if (v.getId() == R.id.bind) {
			// Same flow as apply, using the bind screen and CARD_BIND.
			if (TextUtils.isEmpty(cardMessage)) {
				Intent intent = new Intent(mActivity,
						MallBindVIPActivityV2.class);
				startActivityForResult(intent, MallBindVIPActivityV2.CARD_BIND);
			} else {
				LoadingDialog dialog = new LoadingDialog();
				dialog.alertDialogCallback(mActivity, "提示", cardMessage, "知道了",
						"取消", new LoadingDialog.CallbackListener() {

							@Override
							public void callback(int type) {
								if (type == 1) {
									Intent intent = new Intent(mActivity,
											MallBindVIPActivityV2.class);
									startActivityForResult(intent,
											MallBindVIPActivityV2.CARD_BIND);
								}
							}
						});
			}

		} else if (v.getId() == R.id.unbind) {
			// Unbinding starts only after the user confirms with type 1.
			LoadingDialog dialog = new LoadingDialog();
			dialog.alertDialogCallback(mActivity, "提示", "您确认解除绑定吗？", "确认解除",
					"取消", new LoadingDialog.CallbackListener() {

						@Override
						public void callback(int type) {
							if (type == 1) {
								unBind();
							}
						}
					});
		} else if (v.getId() == R.id.checkin) {
			if (!hasCard) {
				Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Request code 1234 starts the scanner; onActivityResult matches 1234 against the
				// result code instead.
				Intent intent = new Intent(mActivity, CaptureActivity.class);
				startActivityForResult(intent, 1234);
			}

		} else if (v.getId() == R.id.giftexchange) {
			if (!hasCard) {
				Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(mActivity,
						MallVipScoreExchangeListActivityV2.class);
				intent.putExtra("score", score);
				mActivity.startActivity(intent);
			}

		} else if (v.getId() == R.id.pointlog) {
			if (!hasCard) {
				Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Group 1 uses the total-score history list; every other group uses the daily
				// query screen.
				if (gridId == 1) {
					Intent intent = new Intent(mActivity,
							MallVipTotalScoreQureyListActivityV2.class);
					mActivity.startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity,
							MallVipDayScoreQureyActivityV2.class);
					mActivity.startActivity(intent);
				}
			}
		} else if (v.getId() == R.id.info) {
			Intent intent = new Intent(mActivity,
					MallVipCardInstructionsWebViewActivity.class);
			mActivity.startActivity(intent);
		} else if (v.getId() == R.id.refresh) {
			refreshVIPCard();
		} else if (v.getId() == R.id.vipcard_con) {
			if (!hasCard) {
				Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent qrIntent = new Intent(mActivity,
						MallVipCardQRActivity.class);
				mActivity.startActivity(qrIntent);
			}
		} else if (v.getId() == R.id.new_share) {
			if (!hasCard) {
				Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent qrIntent = new Intent(mActivity,
						MallVipCardQRActivity.class);
				mActivity.startActivity(qrIntent);
			}

		} else if (v.getId() == R.id.modify) {
			if (!hasCard) {
				Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent qrIntent = new Intent(mActivity, ModifyVipCardInfo.class);
				mActivity.startActivity(qrIntent);
			}
		}
	}

	/**
	 * Refresh posts empty params to an endpoint chosen by gridId and handles the reply in the
	 * Volley listener, not the handler. Its keys differ from the card reply: p for points, cg for
	 * level, bgi for the image.
	 */
	private void refreshVIPCard() {
		dialog = new LoadingDialog();
		dialog.progressDialogShow(mActivity, "刷新中...");
		Map<String, String> params = new HashMap<String, String>();
		String url = "";
		if (gridId == 1) {
			url = "https://cardvip.api.example/Refresh";
		} else if (gridId == 2) {
			url = "https://api.example/v2/mallcard/Refresh";
		} else {
			url = "https://vip.api.example/Refresh";
		}

		new WebAPI(mActivity).requestPost(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The dialog is closed first, so a missing "m" (getInt throws) still
							// dismisses it.
							dialog.progressDialogClose();
							JSONObject jsonObject = new JSONObject(response);
							boolean status = false;
							status = (jsonObject.getInt("m") == 1);
							if (status) {
								Toast.makeText(mActivity, "积分刷新成功",
										Toast.LENGTH_LONG).show();
								txtCardNo.setText("No."
										+ jsonObject.getString("cn"));
								txtCardUserName
										.setText(jsonObject.getString("n"));
								txtCardScore.setText("积分:"
										+ jsonObject.getString("p"));
								txtCardLevel.setText(jsonObject
										.getString("cg"));
								String bgi = jsonObject.getString("bgi");
								// A background image hides the level and mall name and downloads
								// the image; without one they are shown again and "fc" is passed
								// as the card background.
								if (!TextUtils.isEmpty(bgi)) {
									txtCardLevel.setVisibility(View.GONE);
									txtMallName.setVisibility(View.GONE);
									downCardBGImage(bgi);
								} else {
									txtMallName.setVisibility(View.VISIBLE);
									txtCardLevel.setVisibility(View.VISIBLE);
									Common.setSelectedVipCardBg(
											jsonObject.getString("fc"), vCardBg);
								}

							} else {
								// Any "m" other than 1 hands the whole reply to
								// CheckCallback.Toast.
								CheckCallback.Toast(mActivity, jsonObject);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only closes the dialog; the card keeps its current
						// values.
						dialog.progressDialogClose();
					}
				});
	}

	/**
	 * Shows the loading state, then posts an empty parameter list; the reply reaches the handler
	 * as GET_MALLVIPCARD.
	 */
	public void getMyVipCard() {
		mLoadingView.setShowLoading(true);
		String url = "https://api.example/MallCard/MyMallCard_V2";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		WebAPI.getInstance(mActivity).postData(GET_MALLVIPCARD, handler, url,
				params);
	}

	/**
	 * 解绑会员卡
	 */
	private void unBind() {
		// The UN_BIND_MALL_CARD case closes this dialog when the reply arrives.
		dialog = new LoadingDialog();
		dialog.progressDialogShow(mActivity, "解除绑定中。。。");
		String url = "https://api.example/MallCard/UnbindMallCard";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		WebAPI.getInstance(mActivity).postData(UN_BIND_MALL_CARD, handler, url,
				params);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch uses the result code, not the request code: 1234 passes the scanned text under
		// "str" to MultiQRUtil, whose callback toasts its message.
		if (resultCode == 1234) {
			String str = data.getStringExtra("str");
			MultiQRUtil mqu = new MultiQRUtil(mActivity);
			mqu.setOnCallBackListener(new MultiQRUtil.MultiQRCallBack() {
				public void MultiCallBack(String url, String msg, String n, int evendId, int eventSid) {
					Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
				}
			});
			mqu.checkQR(str);
		} else if (resultCode == MallRegisterVIPActivityV2.REGISTER_CARD || resultCode == MallBindVIPActivityV2.CARD_BIND) {
			getMyVipCard();
		}
	}
}
