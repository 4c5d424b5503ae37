/*
 * Confirms a new phone binding with an SMS key: it asks the server to send a code to the number
 * from the "newPhone" extra, counts down before a resend is allowed, and submits the code to
 * change the bound number. Network replies and countdown ticks all arrive as Messages on handler
 * and are handled in getResult by their what code. A bound SMSService fills the key field when it
 * reports a result, and the binding made in onCreate is released in onDestroy. On success the
 * activity returns MODIFY_PHONE with the number under "phone".
 */
package com.garravio.brinotra.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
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

public class ModifyBindPhoneKeyActivity extends HandlerActivity implements OnClickListener, OnEditorActionListener {

	private LinearLayout back;
	private LinearLayout save;
	private TextView smsText;
	private TextView phoneText;
	private MyEditText keyText;

	private LoadingDialog dialog;

	private String phone;
	/**
	 * The first four codes tell the message kinds apart in getResult; MODIFY_PHONE is the result
	 * code shared with ModifyBindPhoneActivity.
	 */
	private static final int UPDATE_PHONE_KEY = 1;
	private static final int PHONE_MODIFY = 2;
	private static final int COUNTDOWN_START = 3;
	private static final int COUNTDOWN_STOP = 4;
	public static final int MODIFY_PHONE = 13;

	/**
	 * Set when the bind in onCreate connects; it is not used anywhere else in this class.
	 */
	SMSService msgService;

	ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		// Each result the service reports replaces the key field's text and puts the cursor at its
		// end.
		public void onServiceConnected(ComponentName name, IBinder service) {
			msgService = ((SMSService.MsgBinder) service).getService();
			msgService.setOnServiceResultListener(new OnServiceResultListener() {
				@Override
				public void onResult(String result) {
					keyText.setText(result);
					keyText.setSelection(result.length());
				}
			});
		}
	};

	/**
	 * Seconds left before the resend link works again; the countdown thread lowers it and sets it
	 * back to 60 when it reaches 0.
	 */
	int countdownSeconds = 60;

	/**
	 * The send-code reply has no loading dialog, so only a reply whose "m" is not 1 shows
	 * anything, as a toast.
	 */
	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		case UPDATE_PHONE_KEY:
			try {
				JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
				if (jsonObject.getInt("m") != 1) {
					// 错误提示
					CheckCallback.Toast(this, jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case PHONE_MODIFY:
			try {
				dialog.progressDialogClose();
				JSONObject js = new JSONObject(msg.getData().getString("str"));
				int m = CheckCallback.checkHttpResult(this, js);
				// On success the number sent is returned under "phone" with MODIFY_PHONE, and the
				// previous screen stores it.
				if (m == 1) {
					Intent intent = new Intent();
					intent.putExtra("phone", phone);
					setResult(MODIFY_PHONE, intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Each tick redraws the resend text with the seconds left and disables it, so the user
		// can't ask for a new code while it runs.
		case COUNTDOWN_START:
			smsText.setText("没收到短信？重新发送验证码(" + countdownSeconds + ")");
			smsText.setTextColor(getResources().getColor(R.color.ultra_light_grey_text));
			smsText.setEnabled(false);
			break;
		case COUNTDOWN_STOP:
			smsText.setText("没收到短信？重新发送验证码");
			smsText.setTextColor(getResources().getColor(R.color.light_grey_text));
			smsText.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * The code is requested at once on open, which also starts the first countdown; the SMS
	 * service is bound afterwards.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_phone_modify);
		phone = getIntent().getStringExtra("newPhone");
		getViews();
		setOnClickLinstener();
		getPhoneKey();
		// 启动短信服务
		Intent in = new Intent(this, SMSService.class);
		bindService(in, conn, Context.BIND_AUTO_CREATE);
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.right_img)).setVisibility(View.GONE);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText("完成");
		rightText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text)).setText("绑定手机号");
		smsText = (TextView) findViewById(R.id.sms);
		phoneText = (TextView) findViewById(R.id.phone);
		keyText = (MyEditText) findViewById(R.id.key);
		// The number is shown exactly as it came in the extra, with no masking.
		phoneText.setText("短信验证码将在2分钟内发送到号码为" + phone + "的手机上");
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
			save();
		}
	}

	/**
	 * Starts the countdown before sending the request, so the resend text is disabled even if the
	 * request fails.
	 */
	public void getPhoneKey() {
		countdown();
		new WebAPI(this).getPhoneKey(UPDATE_PHONE_KEY, handler, "https://api.shop-platform.example/user/SendCodeForUpdate", phone);
	}

	private void save() {
		String key = keyText.getText().toString().trim();
		// Only a key that passes isPhoneKey is sent; cancelling the dialog closes the screen.
		if (new CheckParams(this).isPhoneKey(key, keyText)) {
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this, "处理中...", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.progressDialogDismiss();
					finish();
				}
			});
			ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			list.add(new BasicNameValuePair("b", phone));
			// The number goes out under "b" and the code under "co"; the code is read again from
			// the field here, untrimmed.
			list.add(new BasicNameValuePair("co", keyText.getText().toString()));
			WebAPI.getInstance(this).postData(PHONE_MODIFY, handler, "https://api.shop-platform.example/V2/User/UpdateMobile", list);
		}
	}

	/**
	 * 倒计时方法
	 */
	private void countdown() {
		// Runs on its own thread and sends one message per second to handler, and getResult
		// changes the views. Starting at 60, the first tick shows 59; after 60 ticks the value
		// reaches 0, is set back to 60, and a STOP message is sent in place of the START one.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean counting = true;
				while (counting) {
					Message msg = handler.obtainMessage();
					msg.what = COUNTDOWN_START;
					try {
						Thread.sleep(1000);
						countdownSeconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (countdownSeconds == 0) {
						countdownSeconds = 60;
						msg = handler.obtainMessage();
						msg.what = COUNTDOWN_STOP;
						counting = false;
					}
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			save();
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}

	/**
	 * Releases the service bound in onCreate before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		unbindService(conn);
		super.onDestroy();
	}
}
