/*
 * Turns a scanned code into a menu-print request. QRCodeUtil parses the code's query parameters,
 * and for a logged-in user a cancelable progress dialog is shown while pn, sid and optional sn are
 * posted to the print endpoint. A result of 1 shows a toast and calls the registered
 * FoodQRCallBack. Other results are toasted through CheckCallback, and network errors are only
 * logged.
 */
package com.garravio.brinotra.qr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garravio.brinotra.dialog.LoadingDialog;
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

public class FoodQRUtil {
	private Context context;
	private LoadingDialog printDialog;
	public FoodQRCallBack callBack;

	public static final int PRINT_MUNU_OK = 9000;

	public FoodQRUtil(Context context) {
		this.context = context;
	}

	public void setOnCallBackListener(FoodQRCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 扫描二维码结果的处理
	 */
	public void printMenu(String qrText) {
		String pn;
		String sid;
		String sn;

		QRCodeUtil qu = new QRCodeUtil(context);
		// For text without the dedicated code address, resolveResult sends the text to checkOther
		// and returns an empty map, so pn and sid are null and a logged-in user reaches the
		// invalid-code branch below.
		HashMap<String, String> hMap = qu.resolveResult(qrText);
		sid = hMap.get("sid");
		sn = hMap.get("sn");
		pn = hMap.get("pn");
		
		// A logged-out user gets no dialog, toast or request.
		if (UserUtil.isLogin(context)) {
			printDialog = new LoadingDialog();
			printDialog.progressDialogShowIsCancelable(context, "处理中", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					printDialog.progressDialogDismiss();
				}
			});
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("pn", pn);
			map.put("sid", sid);
			// sn is optional, while pn and sid are checked below before any request is made.
			if (sn != null) {
				map.put("sn", sn);
			}
			Common.println("pn==" + pn);
			Common.println("sid==" + sid);
			Common.println("sn==" + sn);
		
			if (!(TextUtils.isEmpty(sid)) && !(TextUtils.isEmpty(pn)) ) {
				WebAPI.getInstance(context).requestPost("https://api.shopping-center.example/V2/Food/PrintMenu", map,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								Common.println(response);
								try {
									// Dismissing first means the dialog also closes when the
									// response fails to parse.
									printDialog.progressDialogDismiss();
									JSONObject jsonObject = new JSONObject(response);
									int result = CheckCallback.checkHttpResult(context, jsonObject);// 判断服务端是否正常返回结果
									if (result == 1) {// 如果返回结果正常，则为1。
										Toast.makeText(context, "已经成功打印菜单！", 1).show();
										// callBack is called without a check, so
										// setOnCallBackListener must run before a successful
										// response arrives.
										callBack.FoodCallBack();

									} else {
										CheckCallback.Toast(context, jsonObject);// 提示服务端发回的错误信息。
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								printDialog.progressDialogDismiss();
								Common.println("error:" + error.getMessage());
							}
						});
				
			} else {
				// The dialog was shown before validation, so this branch must close it.
				printDialog.progressDialogDismiss();
				Toast.makeText(context, "请扫描正确的二维码", 1).show();
			}
		}

	}
	
	/**
	 * 
	 * 
	 *  接口回调
	 *
	 */
	public interface FoodQRCallBack{
		public void FoodCallBack();
	}

}
