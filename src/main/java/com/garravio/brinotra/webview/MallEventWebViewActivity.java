/*
 * Hosts a mall-event web page in a WebView and talks to it in both directions. onCreate sets up
 * the WebView and a loading dialog, then calls showHtml, which first tries to get the user's
 * location. The page is then POSTed to the "url" extra, with lat/lng when a fix arrives and
 * without them when the user cancels locating. The page calls back through the "PointEvent"
 * bridge, either to start a QR scan or to open other modules. A scan result comes back through
 * onActivityResult to MultiQRUtil, whose callback shows a message and POSTs the page again with
 * the last stored coordinates.
 */
package com.garravio.brinotra.webview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.food.FoodListActivityV2;
import com.garravio.brinotra.groupon.DetailsListActivity_v2;
import com.garravio.brinotra.movie.MovieListActivity;
import com.garravio.brinotra.park.ParkListActivityV2;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.sale.SaleListActivity;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
import com.garravio.brinotra.shop.ShopListActivityV2;
import com.garravio.brinotra.shop.ShopListMapActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.widget.header.Header;

import org.apache.http.util.EncodingUtils;

/**
 * 商场活动webview
 *
 */
public class MallEventWebViewActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Passed to setResult together with a "fragment" extra when openModule receives code 2 or 4,
	 * after which this screen finishes and hands control back to its caller.
	 */
	public static final int MALL_EVENT = 700; // 商场活动的resultCode 700
	private LoadingDialog dialog;

	private WebView webview;
	/**
	 * Target of every postUrl in this class; it is set once in onCreate from the "url" extra.
	 */
	private String mUrl = "";

	private Header header;	                // title
	/**
	 * Sent as the id parameter in every POST body; it is -1 when the launching intent has no "id"
	 * extra.
	 */
	private int eventId;
	private String name = "";

	/**
	 * Registered on a new MultiQRUtil in onActivityResult and invoked by checkQR with the scan's
	 * message and a shop sid.
	 */
	MultiQRUtil.MultiQRCallBack mCallBack = new MultiQRUtil.MultiQRCallBack() {

		@Override
		public void MultiCallBack(String str, final String msg, final String reser,
								  int eventID, final int eventSid) {

			LoadingDialog dialog = new LoadingDialog();
			dialog.alertDialogCallback(
					MallEventWebViewActivity.this,
					"消息",
					msg,
					"知道了",
					"进入商户详情",
					new LoadingDialog.CallbackListener() {

						@Override
						public void callback(int type) {
							// Any button rebuilds the located POST body and reloads the event
							// page. It uses the lat/lng fields, which stay 0 and 0 if no location
							// fix has succeeded yet.
							String postData = "&_at="
									+ String.valueOf(Common.checkMall(MallEventWebViewActivity.this))
									+ "&type=1"
									+ "&mid="
									+ Common.getMid(MallEventWebViewActivity.this)
									+"&id="+eventId+"&m="+new LocalData(MallEventWebViewActivity.this).getUserUID()+"&lat="+lat+"&lng="+lng;
							webview.postUrl(mUrl, EncodingUtils.getBytes(
									postData, "BASE64"));

							// Only a type other than 1 goes further, opening the shop details
							// screen for the scanned sid after the reload is started.
							if (type != 1) {
								Intent intent = new Intent(MallEventWebViewActivity.this,
										ShopDetailsActivity_v2.class);
								intent.putExtra("sid", eventSid);
								startActivity(intent);
							}
						}
					});
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_event_webview);

		mUrl = getIntent().getStringExtra("url");
		eventId = getIntent().getIntExtra("id", -1);
		name = getIntent().getStringExtra("n");

		webview = (WebView) findViewById(R.id.webview);
		header = (Header)findViewById(R.id.header);
		header.setHeaderText(name);
		header.setRightVisibility(false);
		header.setLeftClickListener(this);
		// JavaScript must be on, because the page drives this screen through the PointEvent bridge
		// (scanQR, openModule).
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(new EventJavaScriptInterface(),
				"PointEvent");
		// Stays up until onPageFinished closes it. Cancelling it finishes the activity, so backing
		// out during the load leaves the screen.
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this,
				"加载中请耐心等待...",
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						MallEventWebViewActivity.this.finish();
					}
				});
		// Returning true consumes the long press, so the WebView's default long-press handling
		// never runs.
		webview.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded in this same WebView instead of being handed to
				// another app.
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.progressDialogClose();
				super.onPageFinished(view, url);
			}
		});
		showHtml();
	}

	@Override
	protected void onDestroy() {
		webview.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 扫码返回
		if (resultCode == 1234) {
			String str = data.getStringExtra("str");
			MultiQRUtil mqu = new MultiQRUtil(this);
			mqu.setOnCallBackListener(mCallBack);
			mqu.checkQR(str);
		}
	}

	private void showHtml(){
		// 定位用户位置，取消定位则不带坐标加载页面
		final LoadingDialog dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, "定位中...", new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {
				dialog.progressDialogDismiss();
				String postData;
				postData = "&_at="
						+ String.valueOf(Common.checkMall(MallEventWebViewActivity.this))
						+ "&type=1"
						+ "&mid="
						+ Common.getMid(MallEventWebViewActivity.this)
						+"&id="+eventId+
						"&m="+new LocalData(MallEventWebViewActivity.this).getUserUID();
				Common.println("postData: "+postData);
				webview.postUrl(mUrl, EncodingUtils.getBytes(
						postData, "BASE64"));
				// Remembered for later calls: once the user has cancelled, any retry of showHtml
				// passes 6 to getCoordinate instead of the initial 0.
				locateType=6;
			}
		});

		Common common=new Common(this);
		// The callback listener is registered on the Common instance only after getCoordinate has
		// been called.
		common.getCoordinate(this, locateType);
		common.setOnCallBackListener(new Common.CoCallBack() {

			@Override
			public void restart() {
				dialog.progressDialogDismiss();
				Common.println("定位失败");
				// On failure the whole flow starts over with a new dialog and a new Common
				// instance. Nothing in this code limits how many times it retries.
				showHtml();
			}

			@Override
			public void getCoordinate(double mLat, double mLng) {
				dialog.progressDialogDismiss();
				Common.println("定位成功");
				// Stored so that mCallBack can send the same coordinates when it reloads the page
				// after a scan.
				lat=mLat;
				lng=mLng;
				String postData;
				postData = "&_at="
						+ String.valueOf(Common.checkMall(MallEventWebViewActivity.this))
						+ "&type=1"
						+ "&mid="
						+ Common.getMid(MallEventWebViewActivity.this)
						+"&id="+eventId+
						"&m="+new LocalData(MallEventWebViewActivity.this).getUserUID()+"&lat="+lat+"&lng="+lng;
				Common.println(mUrl+"?"+postData);
				webview.postUrl(mUrl, EncodingUtils.getBytes(
						postData, "BASE64"));
			}
		});
	}
	/**
	 * Last successful fix. Both stay 0 until getCoordinate succeeds.
	 */
	double lat=0;
	double lng=0;
	int locateType=0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;

		default:
			break;
		}
	}

	class EventJavaScriptInterface {

		@JavascriptInterface
		public void scanQR() {
			// The scan screen is started for result with request code 1234, which is the same
			// number onActivityResult tests as resultCode.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(MallEventWebViewActivity.this,
							CaptureActivity.class);
					startActivityForResult(intent, 1234);
				}
			});
		}

		@SuppressWarnings("deprecation")
		@JavascriptInterface
		public void openModule(final String str) {
			Common.println("openModule:" + str);
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Common.println("str: "+str);
					if (str.equalsIgnoreCase("1")) {
						Intent intent = new Intent(MallEventWebViewActivity.this,
								ShopListActivityV2.class);
						startActivity(intent);
					} else if (str.equalsIgnoreCase("2")) {
						Intent intent = new Intent();
						intent.putExtra("fragment", "activities");
						// The "fragment" extra ("activities" here, "promotion" for code 4) tells
						// the caller what to show once this screen has closed.
						setResult(MALL_EVENT, intent);
						finish();
					} else if (str.equalsIgnoreCase("3")) {
						Intent intent = new Intent(MallEventWebViewActivity.this,
								FoodListActivityV2.class);
						intent.putExtra("tag", "f");
						startActivity(intent);
					} else if (str.equalsIgnoreCase("4")) {
						Intent intent = new Intent();
						intent.putExtra("fragment", "promotion");
						setResult(MALL_EVENT, intent);
						finish();
					} else if (str.equalsIgnoreCase("5")) {
						Intent intent = new Intent(MallEventWebViewActivity.this,
								DetailsListActivity_v2.class);
						startActivity(intent);
					} else if (str.equalsIgnoreCase("6")) {
						// The indoor map screen opens only when the current mall reports one;
						// otherwise the user just sees a toast.
						if (BrinotraApplication.getInstance().mallInfo
								.isIndoorMap()) {
							Intent intent = new Intent(
									MallEventWebViewActivity.this,
									ShopListMapActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(MallEventWebViewActivity.this,
									"商场暂无室内地图", Toast.LENGTH_LONG).show();
						}

					} else if (str.equalsIgnoreCase("7")) {
						Intent intent = new Intent(MallEventWebViewActivity.this,
								MovieListActivity.class);
						startActivity(intent);
					} else if (str.equalsIgnoreCase("8")) {
						Intent intent = new Intent(MallEventWebViewActivity.this,
								MallVipCardMainActivity.class);
						startActivity(intent);
					} else if (str.equalsIgnoreCase("9")) {
						Intent intent = new Intent(MallEventWebViewActivity.this,
								ParkListActivityV2.class);
						startActivity(intent);
					} else if (str.equalsIgnoreCase("10")) {
						Intent intent = new Intent(MallEventWebViewActivity.this,
								SaleListActivity.class);
						startActivity(intent);
					}
				}
			});
		}
	}
}
