/*
 * Dispatches a scanned code by its m parameter. checkQR sends codes containing the dedicated
 * address to redeem and all other text to QRCodeUtil.checkOther. redeem then picks a points lookup
 * (2001, logged-in users only), shop details (2002), opening the code as a link (2003) or a point
 * event (2004). Each network branch shows a progress dialog held in the shared dialog field and
 * closes it on its response, error or invalid-input path. The point-event branch stores its parsed
 * ids in eventID and eventSid and passes them to the registered MultiQRCallBack.
 */
package com.garravio.brinotra.qr;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiQRUtil {
	private LoadingDialog dialog;
	private Context context;
	public MultiQRCallBack callBack;
	/**
	 * Set only by integrationActivities just before its request, and reported back through
	 * MultiCallBack on success.
	 */
	public int eventID;
	public int eventSid;
	/**
	 * Created in checkQR; redeem and the helpers it calls read it, so checkQR must run before
	 * redeem is called directly.
	 */
	QRCodeUtil qu;
	
	public MultiQRUtil(Context context){
		this.context = context;
	}
	
	public void setOnCallBackListener(MultiQRCallBack callBack){
		this.callBack = callBack;
	}
	/**
	 * 检验二维码种类
	 * @param qr
	 */
	public void checkQR(String qr){
		qu = new QRCodeUtil(context);
		
		if (qr.indexOf("api.shopping-center.example/qr?") != -1) {
			redeem(qr);// 若二维码含有专用二维码地址，则验证二维码适用。
		} else {
			qu.checkOther(qr);// 如果二维码不适用，则检测url、电邮、电话、关键字等类别。
		}
	}
	
	/**
	 * 积分兑换/兑换优惠券/打开商家详情//// m=2001----扫码积分换优惠（整形），m=2002----扫码打开门店详情，m=2003----（扫码打开“我的排队”切换轨迹）,"m=2004" 扫码积分活动
	 * @param qr
	 */
	public void redeem(String qr) {
		String m = "";
		HashMap<String, String> map = qu.resolveResult(qr);
		// Each pass reads the same key, so m ends as map.get("m"). It stays "" when the map is
		// empty and the loop never runs, and becomes null when the key is missing; isEmpty treats
		// both as empty.
		for (int i = 0; i < map.size(); i++) {
			m = map.get("m");
		}
		if(!TextUtils.isEmpty(m)){
			if (m.equals("2001")) {
				// A logged-out user gets no feedback for a 2001 code.
				if (UserUtil.isLogin(context)) {
					scoringConversion(qr);// 判断用户是否登录，已登录则进行积分兑换。
				}
			} else if (m.equals("2002")) {
					openShopDetails(qr);// 打开商家详情
				} else if (m.equals("2003")) {
					openMyQueue(qr);// 打开排队流程
				} else if (m.equals("2004")){
					integrationActivities(qr);
				} else {
					Toast.makeText(context, "请扫描正确的二维码！", 1).show();
				}
		}else{
			// Reached when the dedicated address carries no m value.
			qu.checkOther(qr);// 如果二维码不适用，则检测url、电邮、电话、关键字等类别。
		}
	}
	
	/**
	 * 打开“我的排队”
	 * @param qr
	 */
	private void openMyQueue(String qr) {

		Common.openUrl(context, qr);
	}
	/**
	 * 验证门店是否存在.编辑跳转路径
	 *
	 * @param url
	 */
	private void openShopDetails(String url) {
		HashMap<String, String> hMap = qu.resolveResult(url);
		String sid = hMap.get("sid");
		String mid = hMap.get("mid");
		// For example, sid=2&mid=12 opens the shop screen with int extras 2 and 12. A missing
		// value falls back to opening the whole code text as a link, and a non-numeric value shows
		// the invalid-code toast.
		if (!TextUtils.isEmpty(sid)&&!TextUtils.isEmpty(mid)) {      //mid是商场id  sid是s店id
			Intent intent = new Intent(context, ShopDetailsActivity_v2.class);
			try {
				intent.putExtra("sid", Integer.parseInt(sid));
				intent.putExtra("mid", Integer.parseInt(mid));
			} catch (NumberFormatException e) {
				Toast.makeText(context, "请扫描正确的二维码！", 1).show();
				return;
			}
			context.startActivity(intent);
		}else{
			Common.openUrl(context, url);
		}

	}
	
	
	/**
	 * 获取积分换取详情，如果服务器能匹配到所扫描的讯息，则打开优惠页面
	 *
	 * @param url
	 */
	private void scoringConversion(String url) {
		dialog = new LoadingDialog();
		dialog.progressDialogShow(context);
		// Same single-key read as in redeem: i becomes the d value, or stays null for an empty
		// map.
		String i = null;
		HashMap<String, String> map = qu.resolveResult(url);
		for (int j = 0; j < map.size(); j++) {
			i = map.get("d");
		}
		Map<String, String> mPostKeyValueMap = new HashMap<String, String>();

		// Put before the emptiness check, but only sent when i is non-empty.
		mPostKeyValueMap.put("i", i);    //	MK_02010000016#xc=456&yc=789
		if(!TextUtils.isEmpty(i)){
			WebAPI.getInstance(context).requestPost("https://api.shopping-center.example/Point/DealPosQRCode", mPostKeyValueMap, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Common.println(response);
					try {
						dialog.progressDialogDismiss();
						JSONObject json = new JSONObject(response);
						boolean m;
						// getInt throws JSONException when m is absent, which is caught below
						// after the dialog was already dismissed.
						if (json.getInt("m") == 1) {
							m = true;
						} else {
							m = false;
						}

						if (m == true) {
							String mn = json.getString("mn");
							String sn = json.getString("sn");
							String p = json.getString("p");
							String mo = json.getString("mo");
							// getString throws on a missing key, so all of mn, sn, p and mo must
							// be present or the toast is skipped.
							Toast.makeText(context, "亲，您在" + sn + "消费" + mo + "元，将获得" + p + "积分！", 1).show();
						} else {
							CheckCallback.Toast(context, json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dialog.progressDialogDismiss();
					Common.println("error:" + error.getMessage());
				}
			});
		}else{
			dialog.progressDialogDismiss();
			Toast.makeText(context, "请扫描正确的二维码！", 1).show();
		}

	}

	/**
	 * 扫描二维码领取、兑换所有优惠
	 */
	private void integrationActivities(String url) {
		dialog = new LoadingDialog();
		dialog.progressDialogShow(context);
		String sid = null;
		String peid = null;
		String st = null;
		String et = null;
		HashMap<String, String> hMap = qu.resolveResult(url);
		sid = hMap.get("sid");
		peid = hMap.get("peid");
		st = hMap.get("st");
		et = hMap.get("et");

		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("peid", peid);
		map.put("st", st);
		map.put("et", et);

		// Only sid and peid are required, and both must parse as ints; st and et are forwarded as
		// read, possibly null.
		if(!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(peid)){
			try {
				int parsedID = Integer.parseInt(peid);
				int parsedSid = Integer.parseInt(sid);
				// Assigned only after both parses succeed, so a bad value leaves the previous
				// event ids unchanged.
				eventID = parsedID;
				eventSid = parsedSid;
			} catch (NumberFormatException e) {
				dialog.progressDialogDismiss();
				Toast.makeText(context, "请扫描正确的二维码！", 1).show();
				return;
			}
			WebAPI.getInstance(context).requestPost("https://api.shopping-center.example/PointEvent/QR", map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					dialog.progressDialogDismiss();
					JSONObject jsonObject = new JSONObject(response);
					int result = 0;
					result = CheckCallback.checkHttpResult(context, jsonObject);// 判断服务端是否正常返回结果
					// Only a result of 1 reaches the callback; other results get no further
					// handling in this method.
					if (result == 1) {// 如果返回结果正常，则为1。

						String n;
						String msg;
						String urlA;
						// optString yields "" for missing fields, so the callback always receives
						// non-null strings.
						urlA = jsonObject.optString("url");
						msg = jsonObject.optString("msg");
						n = jsonObject.optString("n");
						callBack.MultiCallBack(urlA, msg,n, eventID, eventSid);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.progressDialogDismiss();
				Common.println("error:" + error.getMessage());
			}
	     });
		}else{
			dialog.progressDialogDismiss();
			Toast.makeText(context, "请扫描正确的二维码！", 1).show();
		}

	}

	/**
	 *
	 * 
	 *  接口回调
	 *
	 */
	public interface MultiQRCallBack{
		public void MultiCallBack(String url, String msg, String n, int evendId, int eventSid);
	}
	}
