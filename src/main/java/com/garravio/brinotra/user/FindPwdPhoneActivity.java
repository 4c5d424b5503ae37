/*
 * First step of password reset: the user enters a phone number, which is validated locally and
 * then checked by the server before the next screen opens. next() picks one of two paths from
 * DycUtil.isDycByAppType. checkPhone posts through the handler, and getResult opens
 * FindPwdKeyActivity; dycCheckPhone makes a Volley request with inline listeners and opens
 * DycFindPwdActivity, or RegisterPhoneActivity from a prompt. Both paths show a cancellable
 * progress dialog kept in phoneDialog. Results 1000 and FIND_PWD that come back from later screens
 * are passed up and close this screen.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.dyc.user.DycFindPwdActivity;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdPhoneActivity extends HandlerActivity implements OnClickListener, OnEditorActionListener {
	/**
	 * Handler what value for the reply to checkPhone.
	 */
	private final static int CHECK_PHONE=1;
	private LinearLayout back,save;
	private MyEditText phoneText;
	/**
	 * Set by whichever check path ran last; getResult and the Volley listeners close it.
	 */
	private LoadingDialog phoneDialog;
	private TextView info;

	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		case CHECK_PHONE:
			try {
				// Closing the dialog first means it disappears even when parsing fails.
				phoneDialog.progressDialogClose();
				JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
				if(CheckCallback.checkHttpResult(FindPwdPhoneActivity.this, jsonObject)==1){
					// A non-empty err in a success reply is shown on the phone field and stops the
					// flow; an empty one lets it continue.
					String err = jsonObject.getString("err");
					if (!TextUtils.isEmpty(err)) {
						phoneText.setError(err);
						return;
					}
					// The number is read and validated again at reply time, so an edit made while
					// waiting is what gets forwarded, as long as it still passes isPhone.
					if(new CheckParams(FindPwdPhoneActivity.this).isPhone(phoneText.getText().toString(), phoneText)){
						Intent intent=new Intent(FindPwdPhoneActivity.this,FindPwdKeyActivity.class);
						intent.putExtra("phone", phoneText.getText().toString());
						// FIND_PWD is the request code, but onActivityResult looks only at the
						// result code.
						startActivityForResult(intent, FindPwdActivity.FIND_PWD);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_find_pwd_phone);
		getViews();
	}
	
	private void getViews() {
		back=(LinearLayout) findViewById(R.id.new_back);
		save=(LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		ImageView right_img=(ImageView) findViewById(R.id.right_img);
		right_img.setVisibility(View.GONE);
		TextView right_text=(TextView) findViewById(R.id.right_text);
		right_text.setText("下一步");
		right_text.setVisibility(View.VISIBLE);
		TextView title_text=(TextView) findViewById(R.id.text);
		title_text.setText("重置密码");
		phoneText=(MyEditText) findViewById(R.id.phone);
		info = (TextView) findViewById(R.id.info);
		// For the Dyc app type the info text is hidden.
		if(DycUtil.isDycByAppType(this)){
			info.setVisibility(View.GONE);
		}
		phoneText.setOnEditorActionListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}
	
	/**
	 * Both paths run the same local isPhone check before any request.
	 */
	private void next(){
		if(DycUtil.isDycByAppType(this)){
			dycCheckPhone();
		}else{
			checkPhone();
		}
	}
	private void checkPhone(){
		if(new CheckParams(FindPwdPhoneActivity.this).isPhone(phoneText.getText().toString(), phoneText)){
			phoneDialog=new LoadingDialog();
			// Cancelling dismisses the dialog and cancels Volley requests by tag; the activity
			// stays open.
			phoneDialog.progressDialogShowIsCancelable(this,"处理中...",new OnClickListener() {
				@Override
				public void onClick(View v) {
					phoneDialog.progressDialogDismiss();
					WebAPI.getInstance(FindPwdPhoneActivity.this).cancelAllByTag("https://api.shop.example/v2/user/CheckFindPwdMobile_Partner");
				}
			});
			ArrayList<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
			list.add(new BasicNameValuePair("b",phoneText.getText().toString()));
			// t is always sent as 2 from this screen.
			list.add(new BasicNameValuePair("t", "2"));
			// The reply reaches getResult through handler as CHECK_PHONE.
			WebAPI.getInstance(this).postData(CHECK_PHONE, handler, "https://api.shop.example/V2/User/CheckMobileExist", list);
		}
	}

	private void dycCheckPhone(){
		if(new CheckParams(FindPwdPhoneActivity.this).isPhone(phoneText.getText().toString(), phoneText)){
			phoneDialog=new LoadingDialog();
			phoneDialog.progressDialogShowIsCancelable(this,"处理中...",new OnClickListener() {
				@Override
				public void onClick(View v) {
					phoneDialog.progressDialogDismiss();
					WebAPI.getInstance(FindPwdPhoneActivity.this).cancelAllByTag("https://api.shop.example/v2/user/CheckFindPwdMobile_Partner");
				}
			});
			Map<String,String> map = new HashMap<String, String>();
			map.put("b",phoneText.getText().toString());
			// This path never goes through getResult; Volley delivers both listeners on the main
			// thread, so they can update views directly.
			WebAPI.getInstance(this).requestPost("https://api.shop.example/v2/user/CheckFindPwdMobile_Partner", map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					phoneDialog.progressDialogDismiss();
					try {
						JSONObject jsonObject = new JSONObject(response);
						if(CheckCallback.checkHttpResult(FindPwdPhoneActivity.this, jsonObject)==1){
							// When the reply has a non-null msg, it is shown in a prompt instead
							// of moving on. Only a callback value of 3 opens RegisterPhoneActivity
							// with the number and closes this screen; any other value does nothing
							// here.
							if(!jsonObject.isNull("msg")){
								new LoadingDialog().alertDialogCallbackByPrompt(FindPwdPhoneActivity.this, "提示", jsonObject.optString("msg"), "确定", "以此号码注册会员", new LoadingDialog.CallbackListener() {
									@Override
									public void callback(int buttonNumber) {
										switch (buttonNumber){
											case 3:
												Intent intent=new Intent(FindPwdPhoneActivity.this,RegisterPhoneActivity.class);
												intent.putExtra("phone",phoneText.getText().toString());
												startActivityForResult(intent, 1000);
												finish();
												break;
										}
									}
								});
							}else{
								//跳转到设置密码页面
								Intent intent=new Intent(FindPwdPhoneActivity.this,DycFindPwdActivity.class);
								// Without msg the number goes straight to DycFindPwdActivity, and
								// FindPwdKeyActivity is skipped on this path.
								intent.putExtra("phone",phoneText.getText().toString());
								startActivityForResult(intent, FindPwdActivity.FIND_PWD);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network error only the dialog is dismissed, so the user can try again.
					phoneDialog.progressDialogDismiss();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is closed before the tap is handled.
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_share) {
			next();
		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(FindPwdPhoneActivity.this);
			next();
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}
	
	@Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		// Any other result, such as returning with back, keeps this screen open for a different
		// number.
		super.onActivityResult(requestCode, resultCode, data);
        // Result 1000 and FIND_PWD are passed back up before finishing.
        if (resultCode==1000) {
            setResult(1000);
            finish();
        }else if (resultCode==FindPwdActivity.FIND_PWD) {
            setResult(FindPwdActivity.FIND_PWD);
            finish();
        }
    }
}
