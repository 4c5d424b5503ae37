/*
 * Lets the user set a new password after an SMS code has been checked, and on a successful reply
 * stores the returned user id and token locally. onCreate reads the phone and key extras, wires
 * the views and starts with the password shown in plain text. save() validates the input, shows a
 * cancellable progress dialog and posts the phone, code and password. The reply comes back through
 * the handler to getResult under CHECK_MOBILE_CODE. On success the activity sets result FIND_PWD,
 * requests user info, sends a broadcast and finishes, and FindPwdKeyActivity reacts to that result
 * by finishing too.
 */
package com.garravio.brinotra.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends HandlerActivity implements OnClickListener, OnEditorActionListener {
	/**
	 * Result code set on success and also used as the request code by the screens that launch this
	 * one; FindPwdKeyActivity and FindPwdPhoneActivity check it in onActivityResult to finish in
	 * turn.
	 */
	public static final int FIND_PWD=1200;
	/**
	 * Handler what value for the reset reply; it only has to differ from other what values handled
	 * in this activity's getResult.
	 */
	private final static int CHECK_MOBILE_CODE=1;
	private LinearLayout back,save;
	private MyEditText passText;
	private String key,phone;
	private TextView showPass;
	/**
	 * Created by save() and closed in getResult, so getResult relies on save() having run first.
	 */
	private LoadingDialog dialog;
	
	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		case CHECK_MOBILE_CODE:
				try {
					// The dialog is closed before parsing so it goes away even when the reply is
					// not valid JSON.
					dialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
					// Only a result of 1 counts as success; any other value leaves the screen open
					// with the entered password.
					if(CheckCallback.checkHttpResult(FindPwdActivity.this, jsonObject)==1){
						LocalData local=new LocalData(FindPwdActivity.this);
						// The reply must carry u and t2; a missing field throws JSONException,
						// which skips the rest of this block and leaves the screen open.
						local.setUserUID(jsonObject.getString("u"));
						local.setUserToken(jsonObject.getString("t2"));
						// setResult has to come before finish so the caller's onActivityResult
						// sees FIND_PWD.
						setResult(FIND_PWD);
						WebAPI.getInstance(this).getUserInfo();
						Receiver mReceiver=new Receiver();
						mReceiver.sendBroadcastReceiver(FindPwdActivity.this);
						finish();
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
		setContentView(R.layout.user_find_pwd);
		// Both extras come from FindPwdKeyActivity and are sent back unchanged as b and co in
		// save().
		phone=getIntent().getStringExtra("phone");
		key=getIntent().getStringExtra("key");
		getViews();
		setOnClickListener();
		// Passing "1" shows the password in plain text at first and stores "-1" as the toggle's
		// tag, so the first tap masks it.
		isShowPass("1");
	}
	
	private void getViews() {
		back=(LinearLayout) findViewById(R.id.new_back);
		save=(LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		ImageView right_img=(ImageView) findViewById(R.id.right_img);
		right_img.setVisibility(View.GONE);
		TextView right_text=(TextView) findViewById(R.id.right_text);
		right_text.setText("保存");
		right_text.setVisibility(View.VISIBLE);
		TextView title_text=(TextView) findViewById(R.id.text);
		title_text.setText("设置密码");
		passText=(MyEditText) findViewById(R.id.pass);
		showPass=(TextView) findViewById(R.id.show_pass);
	}
	
	private void setOnClickListener() {
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		passText.setOnEditorActionListener(this);
		showPass.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is closed on every click, whichever view was tapped.
		SystemInfoUtil.closeBoard(this);
		if (v.getId()==R.id.new_back) {
			finish();
		}else if (v.getId()==R.id.new_share) {
			save();
		}else if (v.getId()==R.id.show_pass) {
			// The tag holds the toggle's next state, as stored by isShowPass.
			isShowPass(v.getTag().toString());
		}
	}

	private void save(){
		// Nothing is sent unless CheckParams.isPwd accepts the text; the field is passed along
		// with it.
		if(new CheckParams(FindPwdActivity.this).isPwd(passText.getText().toString(), passText)){
			dialog=new LoadingDialog();
			// Cancelling the dialog closes the whole activity, not just the dialog.
			dialog.progressDialogShowIsCancelable(this,"处理中...",new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.progressDialogDismiss();
					finish();
				}
			});
			ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
	        list.add(new BasicNameValuePair("co", key));
	        list.add(new BasicNameValuePair("b", phone));
	        list.add(new BasicNameValuePair("p", passText.getText().toString()));
	        // The reply is delivered to handler with what set to CHECK_MOBILE_CODE.
	        WebAPI.getInstance(this).postData(CHECK_MOBILE_CODE, handler, "https://api.shop.example/v2/user/ResetPassword", list);
		}
	}
	
	/**
	 * Toggles visibility by tag: "1" shows plain text and stores "-1", any other value masks the
	 * text and stores "1", so taps alternate. The cursor is put back at the end after each switch,
	 * and the drawable bounds are set because setCompoundDrawables draws only with bounds already
	 * set.
	 */
	public void isShowPass(String tag) {
		if (tag.equals("1")) {
			showPass.setTag("-1");
			passText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			passText.setSelection(passText.getText().length());
			Drawable drawable=getResources().getDrawable( R.drawable.btn_selected);  
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			showPass.setCompoundDrawables(drawable, null, null, null);
		}else {
			showPass.setTag("1");
			passText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passText.setSelection(passText.getText().length());
			Drawable drawable=getResources().getDrawable( R.drawable.btn_unselected);  
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			showPass.setCompoundDrawables(drawable, null, null, null);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// NEXT moves focus down by a synthetic key press; DONE submits as the save button does.
		// Returning true marks every action as handled, including ones not listed.
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(FindPwdActivity.this);
			save();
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
}
