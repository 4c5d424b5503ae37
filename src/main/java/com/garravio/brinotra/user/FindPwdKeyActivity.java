/*
 * Second step of password reset: asks the server to send an SMS code to the phone passed in, lets
 * the user type it or have it filled in, then checks it with the server before opening
 * FindPwdActivity. onCreate requests the first code and binds SMSService, whose listener writes
 * any code it reports into the key field. A background countdown thread posts a message every
 * second, so the resend link shows the seconds left and stays disabled until the count reaches
 * zero. Server replies and countdown ticks all arrive through the handler in getResult, switched
 * on the what codes declared below. When FindPwdActivity reports FIND_PWD, this screen passes the
 * same result up and finishes.
 */
package com.garravio.brinotra.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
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
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdKeyActivity extends HandlerActivity implements OnClickListener, OnEditorActionListener {
	public static final int MODIFY_PHONE=13;
	/**
	 * These what codes separate the send-code reply, the check-code reply and the two countdown
	 * states in getResult.
	 */
	private final static int FINDPWD_KEY=1;
	private final static int CHECK_KEY=2;
	private final static int COUNTDOWN_START=3;
	private final static int COUNTDOWN_STOP=4;
	private LinearLayout back,save;
	private TextView smsText;
	private TextView phoneText;
	private MyEditText keyText;
	private LoadingDialog dialog;
	private String phone;
	/**
	 * Set only once the service connects, so it is null until then.
	 */
	SMSService msgService;
	/**
	 * Bound in onCreate and unbound in onDestroy.
	 */
	ServiceConnection conn = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			msgService = ((SMSService.MsgBinder) service).getService();
			msgService.setOnServiceResultListener(new OnServiceResultListener() {
				@Override
				public void onResult(String result) {
					// The service result replaces whatever was typed, and the cursor moves to its
					// end.
					keyText.setText(result);
					keyText.setSelection(result.length());
				}
			});
		}
	};
	
	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		// Only failures are shown: an m other than 1 produces a toast from the reply. Success
		// needs no UI because the countdown has already started.
		case FINDPWD_KEY:
			try {
				JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
				int m=jsonObject.getInt("m");
				boolean result = (m == 1 ? true : false);
				if (!result) {
					CheckCallback.Toast(this,jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case CHECK_KEY:
			try {
				// Closes the dialog opened by checkKey before the reply is parsed.
				dialog.progressDialogClose();
				JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
				int m=CheckCallback.checkHttpResult(FindPwdKeyActivity.this, jsonObject);
				if(m==1){
					// Even with a success result the reply can carry an err text. A non-empty one
					// is shown on the key field and stops the flow; an empty string lets it
					// continue; a missing field throws and is caught below.
					String err = jsonObject.getString("err");
					if (!TextUtils.isEmpty(err)) {
						keyText.setError(err);
						return;
					}
					Intent intent=new Intent(FindPwdKeyActivity.this,FindPwdActivity.class);
					// The checked code is forwarded as key, and FindPwdActivity sends it again
					// with the new password.
					intent.putExtra("key", keyText.getText().toString());
					intent.putExtra("phone", phone);
					startActivityForResult(intent, FindPwdActivity.FIND_PWD);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case COUNTDOWN_START:
			// Shows the seconds left, for example 59 after the first tick, and disables the link
			// so a second countdown cannot be started.
			smsText.setText(Html.fromHtml("没收到短信？<u>重新发送验证码("+ seconds +")</u>"));
			smsText.setTextColor(getResources().getColor(R.color.ultra_light_grey_text));
			smsText.setEnabled(false);
			break;
		case COUNTDOWN_STOP:
			// Restores the plain link text and enables it again for another request.
			smsText.setText(Html.fromHtml("没收到短信？<u>重新发送验证码</u>"));
			smsText.setTextColor(getResources().getColor(R.color.light_grey_text));
			smsText.setEnabled(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_phone_modify);
		phone=getIntent().getStringExtra("phone");
		getViews();
		setOnClickLinstener();
		// The first code is requested as soon as the screen opens, which also starts the
		// countdown.
		getPhoneKey();
		Intent intent = new Intent(this,SMSService.class);
		// BIND_AUTO_CREATE creates SMSService if needed; its listener is attached in
		// conn.onServiceConnected.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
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
		smsText=(TextView) findViewById(R.id.sms);
		smsText.setText(Html.fromHtml("没收到短信？<u>重新发送验证码</u>"));
		phoneText=(TextView) findViewById(R.id.phone);
		keyText=(MyEditText) findViewById(R.id.key);
		phoneText.setText("短信验证码将在2分钟内发送到号码为"+ phone+"的手机上");
	}

	private void setOnClickLinstener() {
		back.setOnClickListener(this);
		smsText.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.sms) {
			getPhoneKey();
		} else if (v.getId() == R.id.new_share) {
			checkKey();
		}
	}
	
	/**
	 * Starts the countdown before the request so the link is disabled at once. It uses a new
	 * WebAPI instance rather than getInstance, and the reply comes back as FINDPWD_KEY.
	 */
	public void getPhoneKey(){
		countdown();
		WebAPI webAPI=new WebAPI(this);
		webAPI.getPhoneKey(FINDPWD_KEY, handler, "https://api.shop.example/user/FindPwd",phone);
	}
	
	private void checkKey(){
		// Only codes accepted by CheckParams.isPhoneKey are sent.
		if(new CheckParams(this).isPhoneKey(keyText.getText().toString(), keyText)){
			dialog=new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this,"处理中...",new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.progressDialogDismiss();
					finish();
				}
			});
			ArrayList<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
			list.add(new BasicNameValuePair("b",phone));
			// ct is always sent as 2 from this screen.
			list.add(new BasicNameValuePair("ct", "2"));
			list.add(new BasicNameValuePair("co", keyText.getText().toString()));
			WebAPI.getInstance(this).postData(CHECK_KEY, handler, "https://api.shop.example/V2/User/CheckCode", list);
		}
	}
	
	/**
	 * Countdown value shared by the countdown thread and getResult; it starts at 60 and is set
	 * back to 60 when it reaches zero, ready for the next resend.
	 */
	int seconds=60;
	/**
	 * Each loop obtains a START message, sleeps one second, decrements seconds and sends the
	 * message. From 60 that gives 59 START ticks (59 down to 1) and then one STOP, about 60
	 * seconds in all. An interrupted sleep skips the decrement, so that tick repeats the same
	 * number.
	 */
	private void countdown() {
		new Thread(new Runnable() {
			public void run() {
				boolean run_state = true;
				while (run_state) {
					Message msg = handler.obtainMessage();
					msg.what = COUNTDOWN_START;
					try {
						Thread.sleep(1000);
						seconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (seconds == 0) {
						run_state = false;
						seconds = 60;
						// A fresh message is obtained for STOP, so the START message obtained
						// above is never sent on this last pass.
						msg = handler.obtainMessage();
						msg.what = COUNTDOWN_STOP;
					}
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(FindPwdKeyActivity.this);
			checkKey();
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
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==FindPwdActivity.FIND_PWD) {
            setResult(FindPwdActivity.FIND_PWD);
            finish();
        }
    }
	
	@Override
	protected void onDestroy() {
		// Unbinding here matches the bind made in onCreate.
		unbindService(conn);
		super.onDestroy();
	}
}
