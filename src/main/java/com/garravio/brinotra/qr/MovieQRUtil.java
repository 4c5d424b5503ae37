/*
 * Redeems a scanned ticket code. QRCodeUtil splits the code into id and oid, and when both are
 * present they are posted to the ticket-info endpoint behind a cancelable progress dialog. A
 * result of 1 shows a success toast and calls MoviewCallBack on the registered listener. Other
 * results are toasted through CheckCallback, network errors are only logged, and no login check is
 * made.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieQRUtil {
	private LoadingDialog dialog;
	private Context context;
	MovieQRCallBack callBack;
	
	public MovieQRUtil(Context context){
		this.context = context;
	}
	
	public void setOnCallBackListener(MovieQRCallBack callBack){
		this.callBack = callBack;
	}
	public void getTicketInfo(String qrText) {
		String id;
		String oid;
		
		QRCodeUtil qu = new QRCodeUtil(context);
		HashMap<String, String> hMap = qu.resolveResult(qrText);
		id = hMap.get("id");
		oid = hMap.get("oid");
		// Validation happens before the dialog is created, so the invalid-code branch has no
		// dialog to dismiss.
		if(!TextUtils.isEmpty(oid)&&!TextUtils.isEmpty(id)){
			Map<String, String> map = new HashMap<String, String>();
			map.put("oid", oid);
			map.put("id", id);
			
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(context, "处理中", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.progressDialogDismiss();
				}
			});
			
			WebAPI.getInstance(context).requestPost("https://api.shopping-center.example/movie/GetTicketInfo", map, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Common.println(response);
					
					try {
						// Closed before parsing so that a malformed body still removes the dialog.
						dialog.progressDialogDismiss();
						JSONObject jsonObject = new JSONObject(response);
						int result = CheckCallback.checkHttpResult(context, jsonObject);// 判断服务端是否正常返回结果
						if (result == 1) {// 如果返回结果正常，则为1。
								Toast.makeText(context, "已经成功出票！", 1).show();
								// callBack is used without a check, so setOnCallBackListener must
								// run before a successful response.
								callBack.MoviewCallBack();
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
					dialog.progressDialogDismiss();
					Common.println("error:" + error.getMessage());
				}
			});
			
		}else{
			Toast.makeText(context, "请扫描正确的二维码", 1).show();
		}

	}
	
	/**
	 * 
	 * 
	 *  接口回调
	 *
	 */
	public interface MovieQRCallBack{
		public void MoviewCallBack();
	}
}
