/*
 * Asks the server whether a promotion should be shown and, if so, opens a full-screen dialog for
 * it. getWfjEcouponEvent posts with no parameters. Its Volley callback parses the JSON body and
 * calls showDialog with the aid field only when the m field equals 1. The dialog opens the
 * activity detail screen for logged-in users; anyone else can only close it.
 */
package com.garravio.brinotra.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePortalDialog {

	private Context context;

	public HomePortalDialog(Context context) {
		this.context = context;
	}

	public void getWfjEcouponEvent() {
		// A failed request reaches the empty error listener, so no dialog appears. A body that is
		// not JSON is caught and printed.
		WebAPI.getInstance(context).requestPost("https://api.shop.example/mall/WfjEcouponEvent", new HashMap<String, String>(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Common.println("arg0:::::::::::::::::::::"+arg0);
						try {
							JSONObject jsonObject=new JSONObject(arg0);
							int m=jsonObject.optInt("m");
							
							if(m==1){
								int aid=jsonObject.optInt("aid");
								showDialog(aid);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
	}

	private void showDialog(final int aid) {
		final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);// 创建Dialog并设置样式主题
		View view = LayoutInflater.from(context).inflate(R.layout.home_portal_dialog, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				// Returning true consumes every key event, including back, so the close icon or a
				// logged-in tap are the only ways to leave.
				return true;
			}
		});
		// Looked up on the dialog, which only works after the setContentView call above.
		ImageView portalClose=(ImageView)dialog.findViewById(R.id.portal_close);
		portalClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the user is not logged in, the tap does nothing and the dialog stays open.
				if(UserUtil.isLogin(context)){
					Intent intent = new Intent(context, ActivitiesDetailsActivityV3.class);
					intent.putExtra("pid", aid);
					context.startActivity(intent);
					dialog.dismiss();
				}
			}
		});	
		

		dialog.show();

	}
}
