/*
 * Starts payments for group-buy orders, movie tickets, member-card top-ups and product sales
 * through a UnionPay SDK and an AliPay SDK, and also runs a points-based movie payment. Each
 * request method stores its listener (and, in some cases, the pay type), shows a loading dialog
 * and posts form fields to a server endpoint tagged with a message code. The response comes back
 * to mHandler, which closes the dialog, checks the result and passes the payment data to unionPay
 * or aliPay. Listeners, payType and aliOid are instance fields shared by all calls, so each
 * response is handled with whatever the most recent request stored. The points payment uses a
 * response listener instead and reports straight to its own callback.
 */
package com.garravio.brinotra.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.alipay.android.app.sdk.AliPay;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brinotra.mcalipaylib.helper.Result;
import com.brinotra.unionpay.MCUnionpay;
import com.brinotra.unionpay.info.OrderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance keeps the state of one pending request at a time; build it with the Activity that
 * will host the dialogs, toasts and payment SDK screens.
 */
public class Payment {

	// 电影
	// 获取支付信息
	private final int MOVIE_PAY_ORDER = 1;
	// 银联网页支付
	private final int MOVIE_UNION_PAY = 2;
	// 支付宝支付
	private final int MOVIE_ALI_PAY = 3;
	// 支付宝支付刷新状态
	private final int MOVIE_REFRESH_STATUS = 4;

	// 团购
	// 获取支付信息
	private final int GROUPON_PAY_ORDER = 5;
	// 银联网页支付
	private final int GROUPON_UNION_PAY = 6;
	// 支付宝支付
	private final int GROUPON_ALI_PAY = 7;
	// 支付宝支付刷新状态
	private final int GROUPON_REFRESH_STATUS = 8;

	// 会员卡充值
	private final int RECHARGE_CARD=9;
	
	//商品支付
	private final int SALE_PAY=10;

	/**
	 * Context for the dialog, toasts, WebAPI and both SDKs; aliPay also uses its runOnUiThread to
	 * bring the SDK result back to the UI thread.
	 */
	private Activity mActivity;
	/**
	 * Every request method shows this dialog, and it is closed as soon as a response reaches
	 * mHandler or either point-pay listener.
	 */
	private LoadingDialog dialog;

	/**
	 * Each request overwrites these listeners; getPayInfo, getVipRecharge and salePay set both the
	 * AliPay and UnionPay listeners, and one of the two may be null.
	 */
	private AliPayCallBackListener aliCallBack;
	private UnionPayCallBackListener unionCallBack;
	private PointPayCallBackListener pointCallBack;
	private refreshCallBackListener refreshCallBack;
	
	
	public Payment(Activity mActivity) {
		this.mActivity = mActivity;
		dialog = new LoadingDialog();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs Payment, so build
	 * Payment on the main thread for handleMessage to run there; msg.what is the code given to
	 * postData and the response text is read from the "str" key of the message data.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 团购银联网页支付
			case GROUPON_UNION_PAY: {
				try {
					dialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
					// A return of 1 is the only case that continues to a payment; any other value
					// ends the case with no SDK call.
					int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (m == 1) {
						jsonObject = jsonObject.getJSONObject("d");
						unionPay(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// 团购支付宝支付
			case GROUPON_ALI_PAY: {
				try {
					dialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
					int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (m == 1) {
						jsonObject = jsonObject.getJSONObject("d");
						aliPay(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case GROUPON_REFRESH_STATUS: {
				try {
					dialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
					int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (m == 1) {
						// The listener gets true only when "gs" equals 1; a missing "gs" reads as
						// 0 and so gives false.
						boolean g = jsonObject.optInt("gs") == 1 ? true : false;
						refreshCallBack.refreshCallBack(g);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case GROUPON_PAY_ORDER:
				try {
					dialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
					int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (m == 1) {
						jsonObject = jsonObject.getJSONObject("d");
						// payType is the value most recently stored by getPayInfo: 2 goes to
						// AliPay, 5 goes to UnionPay, and any other value starts nothing.
						if (payType == 2) {
							aliPay(jsonObject);
						}else if(payType==5){
							unionPay(jsonObject);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 充值结果直接含支付信息，不取"d"
			case RECHARGE_CARD:
				try {
					dialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
					int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (m == 1) {
						if (payType == 2) {
							aliPay(jsonObject);
						}else if(payType==5){
							unionPay(jsonObject);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 电影银联网页支付
			case MOVIE_UNION_PAY:
				try {
					dialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
					int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (m == 1) {
						jsonObject = jsonObject.getJSONObject("d");
						unionPay(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 电影支付宝支付
			case MOVIE_ALI_PAY:
				try {
					dialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
					int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (m == 1) {
						jsonObject = jsonObject.getJSONObject("d");
						aliPay(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case SALE_PAY:
				try {
					dialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
					int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (m == 1) {
						jsonObject = jsonObject.optJSONObject("d");
						if (payType == 2) {
							aliPay(jsonObject);
						}else if(payType==5){
							unionPay(jsonObject);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Kept as a field so the UI-thread runnable in aliPay can read it; only a non-null "oid"
	 * overwrites it, so otherwise it keeps the value from the previous payment.
	 */
	int aliOid=-1;
	/**
	 * Set by getPayInfo, getVipRecharge and salePay, and read by the GROUPON_PAY_ORDER,
	 * RECHARGE_CARD and SALE_PAY cases to pick the SDK.
	 */
	private int payType=-1;
	/**
	 * 银联支付
	 */
	private void unionPay(JSONObject jsonObject) {
		try {
			// "sn" is passed as the sign argument of MCUnionpay.pay, and "no" becomes the merchant
			// order id.
			String strSign = jsonObject.getString("sn");
			String id = jsonObject.getString("no");
			// Stays -1 when "oid" is missing or null, which matches the -1 "no order number" case
			// in the listener contract.
			int oid=-1;
			if(!jsonObject.isNull("oid")){
				oid=jsonObject.getInt("oid");
			}
			Common.println("unionPay:::::::::::"+oid);
        	// "ct" is reformatted to the 14-digit yyyyMMddHHmmss pattern for the order time.
        	String time = Common.formatDateTime(jsonObject.getString("ct"), "yyyyMMddHHmmss");
			MCUnionpay mcPay = new MCUnionpay();

			OrderInfo orderModel = new OrderInfo();
			orderModel.setMerchantOrderId(id);// 必填，订单号
			orderModel.setMerchantOrderTime(time);// 必填，订单时间

			mcPay.pay(mActivity, orderModel, strSign);// 开始支付
			
			// Called right after mcPay.pay returns, with only the order number; the payment
			// outcome is not reported here.
			if (unionCallBack != null) {
				unionCallBack.payCallBack(oid);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 支付宝支付
	 */
	public void aliPay(JSONObject jsonObject) {
		try {
			// Declared final so the background thread below can use it.
			final String strSign = jsonObject.getString("sn");
			if(!jsonObject.isNull("oid")){
				aliOid=jsonObject.getInt("oid");
			}
			Common.println("aliPay:::::::::::"+aliOid);
			// alipay.pay returns the outcome as a string, so it runs on a new thread, and the
			// result is handled back on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					// 构造AliPay 对象
					AliPay alipay = new AliPay(mActivity, mHandler);
					// 调用支付接口
					String result = alipay.pay(strSign);
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Result rUtil = new Result(result);
							// The result is parsed twice: once split on ";" for resultStatus and
							// memo, then on "&" for success. Status 9000 with success true reports
							// true; status 9000 with success false, or any other status, reports
							// false and shows memo in a toast.
							JSONObject jObj = rUtil.string2JSON(result, ";");
							int status = jObj.optInt("resultStatus");
							String msg = jObj.optString("memo");
							if (status == 9000) {
								boolean isSuccess = rUtil.string2JSON(result, "&").optBoolean("success");
								if (isSuccess) {
									Common.println("支付成功");
									aliCallBack.payCallBack(true, aliOid);
								} else {
									Common.println("支付失败1");
									aliCallBack.payCallBack(false, aliOid);
									Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
								}
							} else {
								Common.println("支付失败2");
								aliCallBack.payCallBack(false, aliOid);
								Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
							}
						}
					});

				}
			}).start();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 团购支付（支付宝支付，银联网页支付）
	 */

	// 刷新团购支付状态
	public void grouponRefreshStatus(int oid,refreshCallBackListener refreshListener) {
		Common.println("grouponRefreshStatus:"+oid);
		// Stored so the GROUPON_REFRESH_STATUS case can report the state that the server returns
		// for this oid.
		this.refreshCallBack=refreshListener;
		dialog.progressDialogShowIsCancelable(mActivity, "请等待...");
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("oid", "" + oid));
		WebAPI.getInstance(mActivity).postData(GROUPON_REFRESH_STATUS, mHandler, "https://api.shop-service.example/Groupon/DealPayingOrder", list);
	}

	// 支付宝支付
	public void grouponPayByAliPay(int oid,String price,AliPayCallBackListener aliListener) {
		// price is not sent; the server gets only oid, and the GROUPON_ALI_PAY case takes the
		// payment data from "d".
		this.aliCallBack=aliListener;
		dialog.progressDialogShowIsCancelable(mActivity, "请等待...");
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("oid", "" + oid));
		new WebAPI(mActivity).postData(GROUPON_ALI_PAY, mHandler, "https://api.shop-service.example/Groupon/AliPay", list);
	}

	// 银联网页支付
	public void grouponPayByUnionPay(int oid,UnionPayCallBackListener unionListener) {
		this.unionCallBack=unionListener;
		dialog.progressDialogShowIsCancelable(mActivity, "请等待...");
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("oid", "" + oid));
		WebAPI.getInstance(mActivity).postData(GROUPON_UNION_PAY, mHandler, "https://api.shop-service.example/Groupon/UnionPay", list);
	}

	/**
	 * oid 支付单号(大于0为继续支付) gId团购id number 购买数量 price 花费金额 phone 联系电话 payType 支付类型
	 */
	public void getGrouponPayInfoByAliPay(int payType, int oid, String number, String price, String phone, String gid, AliPayCallBackListener aliListener) {
		// Passing null for the UnionPay listener clears any UnionPay listener from an earlier
		// request while it sets the AliPay one.
		getPayInfo(payType, oid, number, price, phone, gid, null, aliListener);
	}

	/**
	 * oid 支付单号(大于0为继续支付) gId团购id number 购买数量 price 花费金额 phone 联系电话 payType 支付类型
	 */
	public void getGrouponPayInfoByUnionPay(int payType, int oid, String number, String price, String phone, String gid, UnionPayCallBackListener unionListener) {
		getPayInfo(payType, oid, number, price, phone, gid, unionListener, null);
	}

	/**
	 * oid 支付单号(大于0为继续支付) gId团购id number 购买数量 price 花费金额 phone 联系电话 payType 支付类型
	 */
	private void getPayInfo(int payType, int oid, String number, String price, String phone, String gid, UnionPayCallBackListener unionListener, AliPayCallBackListener aliListener) {
		// Stored before the request so that the GROUPON_PAY_ORDER case picks the SDK matching the
		// "pt" sent below.
		this.payType=payType;
		
		unionCallBack = unionListener;
		aliCallBack = aliListener;
		dialog.progressDialogShowIsCancelable(mActivity, "请等待...");
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// Only a positive oid is sent, so the server continues that order; for example oid 0 or -1
		// posts just c, p, mb, pt and gid.
		if (oid > 0) {
			list.add(new BasicNameValuePair("oid", "" + oid));
		}
		list.add(new BasicNameValuePair("c", number));
		list.add(new BasicNameValuePair("p", price));
		list.add(new BasicNameValuePair("mb", phone));
		list.add(new BasicNameValuePair("pt",  "" + payType));
		list.add(new BasicNameValuePair("gid", gid));
		new WebAPI(mActivity).postData(GROUPON_PAY_ORDER, mHandler, "https://api.shop-service.example/groupon/pay", list);
	}

	/**
	 * 电影票支付
	 */

	// 银联网页支付
	public void movieUnionPay(int oid, String price, String phone ,UnionPayCallBackListener unionListener) {
		// The MOVIE_UNION_PAY case takes the payment data from "d" and hands it to unionPay.
		this.unionCallBack=unionListener;
		dialog.progressDialogShowIsCancelable(mActivity, "请等待...");
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("oid", "" + oid));
		list.add(new BasicNameValuePair("p", price));
		list.add(new BasicNameValuePair("mb", phone));
		new WebAPI(mActivity).postData(MOVIE_UNION_PAY, mHandler, "https://api.shop-service.example/Movie/UnionPayPayOrder", list);
	}

	// 支付宝支付
	public void movieAliPay(int oid, String price, String phone ,AliPayCallBackListener aliListener) {
		// The MOVIE_ALI_PAY case takes the payment data from "d" and hands it to aliPay.
		this.aliCallBack=aliListener;
		dialog.progressDialogShowIsCancelable(mActivity, "请等待...");
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("oid", "" + oid));
		list.add(new BasicNameValuePair("p", price));
		list.add(new BasicNameValuePair("mb", phone));
		new WebAPI(mActivity).postData(MOVIE_ALI_PAY, mHandler, "https://api.shop-service.example/Movie/AlipayPayOrder", list);
	}

	// 积分支付
	public void moviePointPay(int oid, String point, String phone, PointPayCallBackListener pointCallBack) {
		dialog.progressDialogShowIsCancelable(mActivity, "请等待...");
		this.pointCallBack=pointCallBack;
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", "" + oid);
		map.put("point", point);
		map.put("mb", phone);
		// This request reports through Volley listeners rather than mHandler, so no message code
		// is involved.
		WebAPI.getInstance(mActivity).requestPost("https://api.shop-service.example/Movie/PointPayOrder", map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println("response==" + response);
				try {
					dialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(response);
					int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
					// A check result of 1 reports true; any other value reports false.
					if (m == 1) {
						pointPay(true);
					} else {
						pointPay(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the dialog is closed; the point-pay callback is not
				// called.
				dialog.progressDialogClose();
				Common.println("error:" + error.getMessage());
			}
		});
	}
	/**
	 * Forwards to the listener stored by moviePointPay.
	 */
	private void pointPay(boolean type) {
		pointCallBack.payCallBack(type);
	}
	
	
	/**
	 * 会员卡类
	 */
	private void getVipRecharge(int sid, int pt, String price, UnionPayCallBackListener unionListener, AliPayCallBackListener aliListener){
		unionCallBack = unionListener;
		aliCallBack = aliListener;
		payType=pt;
		dialog.progressDialogShowIsCancelable(mActivity, "请等待...");
		Common.println("sid:"+sid+":pt:"+pt+":price:"+price);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("sid", "" + sid));
		list.add(new BasicNameValuePair("py",pt+""));
		list.add(new BasicNameValuePair("p",price));
		list.add(new BasicNameValuePair("c",new LocalData(mActivity).getMovieCardName()));
		list.add(new BasicNameValuePair("t",new LocalData(mActivity).getMovieToken()));
		new WebAPI(mActivity).postData(RECHARGE_CARD, mHandler, "https://api.shop-service.example/Movie/RechargeCard", list);
	}
	/**
	 * 会员卡充值接口(银联网页支付)
	 * @param sid 
	 * @param price
	 * @param unionListener
	 */
	public void getVipUnionRecharge(int sid,String price,UnionPayCallBackListener unionListener){
		// 5 makes the RECHARGE_CARD case start UnionPay.
		getVipRecharge(sid, 5, price, unionListener, null);
	}
	
	/**
	 * 会员卡充值接口(支付宝支付)
	 * @param sid
	 * @param price
	 * @param aliListener
	 */
	public void getVipAliRecharge(int sid,String price,AliPayCallBackListener aliListener){
		// 2 makes the RECHARGE_CARD case start AliPay.
		getVipRecharge(sid, 2, price, null, aliListener);
	}

	/**
	 * pt decides the SDK that the SALE_PAY case uses: 2 goes to AliPay, 5 to UnionPay, and other
	 * values start no payment; the phone is sent under "t".
	 */
	public void salePay(int pt,int oid,String name,String phone,UnionPayCallBackListener unionListener,AliPayCallBackListener aliListener){
		unionCallBack = unionListener;
		aliCallBack = aliListener;
		payType=pt;
		dialog.progressDialogShowIsCancelable(mActivity, "请等待...");
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("oid", "" + oid));
		list.add(new BasicNameValuePair("n",name));
		list.add(new BasicNameValuePair("t",phone));
		list.add(new BasicNameValuePair("pt",pt+""));
		new WebAPI(mActivity).postData(SALE_PAY, mHandler, "https://api.shop-service.example/Product/Pay", list);
	}
	
	/**
	 * Called from unionPay once the SDK pay call returns.
	 */
	public interface UnionPayCallBackListener {
		/**
		 * 支付回调，oid：支付单号
		 * oid=-1表示异常，没有支付单号
		 * @param oid
		 */
		void payCallBack(int oid);
	}
	
	/**
	 * Called on the UI thread after the AliPay result string has been parsed.
	 */
	public interface AliPayCallBackListener{
		/**
		 * 支付回调
		 * @param type 支付结果
		 * @param oid 支付单号
		 */
		void payCallBack(boolean type,int oid);
	}
	
	public interface PointPayCallBackListener{
		/**
		 * 积分支付回调
		 * @param type true:支付成功，false:支付失败
		 */
		void payCallBack(boolean type);
	}
	
	/**
	 * Gets true only when the refresh response's "gs" equals 1.
	 */
	public interface refreshCallBackListener{
		/**
		 * 刷新状态回调
		 * @param type
		 */
		void refreshCallBack(boolean type);
	}
}
