/*
 * Pays a movie order with a member card. On open it fetches card details, caches them in LocalData
 * and compares the cached balance with the order price. A short balance sends the user through
 * VipPaymentInadequateActivity to a recharge. That recharge comes back under result code RECHARGE
 * with a recharge order id, which refreshCardInfo posts until the returned balance covers the
 * price. Submitting either posts the card payment directly or first opens
 * VipPaymentWebViewActivity under request code 100, and a login success there resumes whichever
 * step was pending. Every network reply arrives on mHandler, keyed by the message code given to
 * WebAPI.postData.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.user.movie.MyMovieTicketsActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.VipPaymentWebViewActivity;
import com.garravio.brinotra.widget.LoadButton;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VipPaymentActivity extends BaseActivity implements View.OnClickListener {

	private TextView balance;
	private TextView payment;
	private TextView payment_balance;
	private LinearLayout back;
	private LoadButton submit;
	private TextView text;

	private LoadingDialog dialog;

	private int cinema_id;

	private String oid;
	private String price;
	private String mb;
	private String recharge_oid;

	private LoadButton test;

	/**
	 * Message codes passed to WebAPI.postData and matched in mHandler; each request's reply comes
	 * back with the same what value.
	 */
	private final int CARD_INFO = 0;
	private final int CARD_INFO_REFRESH = 2;
	private final int VIP_CARD_CILEMA = 1;

	private LoadingView mLoadingView;

	/**
	 * Stays -1 when the sid extra is absent, and is sent as text in every card request.
	 */
	private int sid = -1;
	// mHandler for VipPaymentActivity------start
	Handler mHandler = new Handler() {

		// Each reply's JSON text is read from the "str" entry of the message data; a JSONException
		// is only printed and nothing else on the screen changes.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CARD_INFO:
				try {
					JSONObject json = new JSONObject(msg.getData().getString(
							"str"));
					// checkHttpResult returning 1 caches the card data, -1 stops the loading
					// indicator, and -2 shows the message from getMessage in the loading view; any
					// other value changes nothing here.
					int m = CheckCallback.checkHttpResult(
							VipPaymentActivity.this, json);
					if (m == 1) {
						mLoadingView.setVisibility(View.GONE);

						// The card values are written to LocalData before checkBalance, which
						// reads the balance back from there rather than from this JSON.
						new LocalData(VipPaymentActivity.this)
								.setMovieCardBalance(json.optString("b"));
						new LocalData(VipPaymentActivity.this)
								.setMovieCardName(json.optString("c"));
						new LocalData(VipPaymentActivity.this)
								.setMovieCardEvent(json.optString("p"));
						checkBalance();
					} else if (m == -1) {
						mLoadingView.setShowLoading(false);
					} else if (m == -2) {
						mLoadingView.setMessage(CheckCallback.getMessage(
								VipPaymentActivity.this, json));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case VIP_CARD_CILEMA:
				try {
					JSONObject json = new JSONObject(msg.getData().getString(
							"str"));
					boolean b = json.getInt("m") == 1;
					// The button leaves its loading state for both outcomes; on success the ticket
					// list opens with this order's oid while this screen stays on the stack.
					submit.isLoad(false);
					if (b) {
						Intent intent = new Intent(VipPaymentActivity.this,
								MyMovieTicketsActivity.class);
						intent.putExtra("oid", oid);
						startActivity(intent);
					} else {
						CheckCallback.Toast(VipPaymentActivity.this, json);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case CARD_INFO_REFRESH:
				try {
					// The dialog created by the last refreshCardInfo call is closed first, so a
					// repeated poll does not leave dialogs stacked.
					dialog.progressDialogClose();
					JSONObject json = new JSONObject(msg.getData().getString(
							"str"));
					boolean b = json.getInt("m") == 1;
					if (b) {
						String str = json.optString("b");
						if (!TextUtils.isEmpty(str)) {
							// While the refreshed balance is below the price the request is sent
							// again: "40" against price "58" repeats, while "60" is cached and
							// passed to checkBalance. An empty balance ends polling with the
							// dialog closed and nothing shown.
							if (Float.parseFloat(str) < Float.parseFloat(price)) {

								refreshCardInfo();
							} else {
								new LocalData(VipPaymentActivity.this)
										.setMovieCardBalance(json
												.optString("b"));
								new LocalData(VipPaymentActivity.this)
										.setMovieCardName(json.optString("c"));
								new LocalData(VipPaymentActivity.this)
										.setMovieCardEvent(json.optString("p"));
								checkBalance();
							}
						}
					} else {
						// Code 10110 reopens the web view under request 100; because
						// isRefreshToken was set when the recharge returned, its login success
						// calls refreshCardInfo again instead of submit.
						if (json.getInt("m") == 10110) {
							Intent intent = new Intent(VipPaymentActivity.this,
									VipPaymentWebViewActivity.class);
							intent.putExtra("cinema_id", cinema_id);
							intent.putExtra("sid", sid);
							startActivityForResult(intent, 100);
						} else
							mLoadingView.setShowLoading(false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	// mHandler for VipPaymentActivity------end

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_vip_payment);
		// price must be numeric text, because checkBalance and the refresh branch parse it with
		// Float.parseFloat, which throws on null or non-numeric input.
		cinema_id = getIntent().getIntExtra("cinema_id", -1);
		oid = getIntent().getStringExtra("oid");
		sid = getIntent().getIntExtra("sid", -1);
		price = getIntent().getStringExtra("price");
		mb = getIntent().getStringExtra("mb");
		// getViews has to run before getCardInfo, which uses mLoadingView.
		getViews();
		setOnClickListener();
		getCardInfo();
	}

	/**
	 * Set once a recharge result arrives; from then on a web-view login success refreshes the card
	 * instead of paying.
	 */
	private boolean isRefreshToken = false;

	/**
	 * Shows the price, then, only when a balance is cached, the balance and what remains after
	 * paying; balance "80" with price "58" shows ￥80.0 and 22.0. A balance below the price opens
	 * VipPaymentInadequateActivity under request code RECHARGE, and its forwarded result lands in
	 * onActivityResult.
	 */
	private void checkBalance() {
		String str = new LocalData(this).getMovieCardBalance();
		payment.setText("￥" + price);
		if (TextUtils.isEmpty(str))
			return;
		balance.setText("￥" + Float.parseFloat(str));
		payment_balance.setText("(支付后余额:"
				+ (Float.parseFloat(str) - Float.parseFloat(price)) + ")");

		if (!TextUtils.isEmpty(str)
				&& Float.parseFloat(str) < Float.parseFloat(price)) {
			Intent intent = new Intent(this, VipPaymentInadequateActivity.class);
			intent.putExtra("balance", str);
			intent.putExtra("sid", sid);
			intent.putExtra("payment", price + "");
			startActivityForResult(intent,
					VipPaymentRechargeActivity.RECHARGE);
		}
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		TextView leftText = (TextView) findViewById(R.id.left_text);
		leftText.setText("取消");
		leftText.setVisibility(View.VISIBLE);
		ImageView leftImg = (ImageView) findViewById(R.id.left_img);
		leftImg.setVisibility(View.GONE);
		balance = (TextView) findViewById(R.id.balance);
		payment = (TextView) findViewById(R.id.payment);
		payment_balance = (TextView) findViewById(R.id.payment_balance);
		submit = (LoadButton) findViewById(R.id.submit);
		text = (TextView) findViewById(R.id.text);
		test = (LoadButton) findViewById(R.id.test);
		text.setText("会员卡支付");
		// The test button is hidden, yet its click branch would still open the shortfall screen
		// with the cached balance.
		test.setVisibility(View.GONE);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setShowLoading(true);
		// Retrying after a failed load repeats the same card request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCardInfo();
			}
		});
	}

	private void setOnClickListener() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		test.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.submit) {
			submit();
		} else if (v.getId() == R.id.test) {
			Intent intent = new Intent(VipPaymentActivity.this,
					VipPaymentInadequateActivity.class);
			intent.putExtra("balance",
					new LocalData(VipPaymentActivity.this).getMovieCardBalance());
			intent.putExtra("sid", sid);
			intent.putExtra("payment", price + "");
			startActivityForResult(intent,
					VipPaymentRechargeActivity.RECHARGE);
		}
	}

	/**
	 * Pays directly when checkMovieExpires returns true; otherwise the web view comes first, and
	 * its login success calls submit again from onActivityResult.
	 */
	private void submit() {
		// 直接用会员卡买单
		if (checkMovieExpires()) {
			vipCardCilema();
		}
		// 否则先打开会员卡网页
		else {
			Intent intent = new Intent(VipPaymentActivity.this,
					VipPaymentWebViewActivity.class);
			intent.putExtra("cinema_id", cinema_id);
			intent.putExtra("sid", sid);
			startActivityForResult(intent, 100);
		}
	}

	// 检查本地保存的电影过期时间
	private boolean checkMovieExpires() {
		// Returns true only when a stored expiry string exists and Common.checkTime gives a
		// negative value. An empty value, zero or a positive result gives false, which makes
		// submit open the web view.
		boolean isExpires = false;

		if (!TextUtils.isEmpty(new LocalData(VipPaymentActivity.this)
				.getMovieExpires())) {
			int diffes = Common.checkTime(new LocalData(
					VipPaymentActivity.this).getMovieExpires());
			if (diffes == 0) {
				isExpires = false;
			} else {
				isExpires = diffes > 0 ? false : true;
			}
		} else {
			isExpires = false;
		}
		return isExpires;
	}

	/**
	 * Posts the order id, price, mb and the stored movie token; the button is set loading here and
	 * cleared in the VIP_CARD_CILEMA branch of mHandler.
	 */
	private void vipCardCilema() {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("oid", oid));
		list.add(new BasicNameValuePair("p", price));
		list.add(new BasicNameValuePair("mb", mb));
		submit.isLoad(true);
		list.add(new BasicNameValuePair("t", new LocalData(this).getMovieToken()));
		new WebAPI(this).postData(VIP_CARD_CILEMA, mHandler,
				"https://api.movie-service.example/movie/CinemaCardPayOrder", list);
	}

	private void getCardInfo() {
		// Called at creation and from the retry listener; showing the loading view again lets the
		// handler hide it or put a result in it.
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("sid", sid + ""));
		list.add(new BasicNameValuePair("t", new LocalData(this).getMovieToken()));
		new WebAPI(this).postData(CARD_INFO, mHandler,
				"https://api.movie-service.example/Movie/GetCardDetail", list);
	}

	/**
	 * Uses the same endpoint as getCardInfo plus recharge_oid, but the reply comes under
	 * CARD_INFO_REFRESH and a modal dialog replaces the loading view. The new dialog goes into the
	 * field so the handler can close it.
	 */
	private void refreshCardInfo() {
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "充值中...");
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("sid", sid + ""));
		list.add(new BasicNameValuePair("t", new LocalData(this).getMovieToken()));
		list.add(new BasicNameValuePair("oid", recharge_oid));
		new WebAPI(this).postData(CARD_INFO_REFRESH, mHandler,
				"https://api.movie-service.example/Movie/GetCardDetail", list);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() runs and then the default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Common.println("data:" + data);
		// Matches the result code only, whatever the request code, because
		// VipPaymentInadequateActivity forwards the recharge result under RECHARGE; a null intent
		// does nothing.
		if (resultCode == VipPaymentRechargeActivity.RECHARGE) {
			if (null != data) {
				recharge_oid = data.getStringExtra("recharge_oid");
				Common.println("recharge_oid:" + recharge_oid);
				isRefreshToken = true;
				refreshCardInfo();
			}
		} else if (requestCode == 100 && resultCode == VipPaymentWebViewActivity.LOGIN_SUCCESS) {
			if (!isRefreshToken)
				submit();
			else
				refreshCardInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
