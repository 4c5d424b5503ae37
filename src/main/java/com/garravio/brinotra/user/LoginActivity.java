/*
 * Signs a user in with an account name and password, and closes with result LOGIN_OK once the
 * server accepts them. save checks both fields, shows a cancelable loading dialog and posts the
 * credentials through WebAPI tagged LOGIN. The reply comes back as a Message to getResult, which
 * stores the returned ids, sets the result, refreshes user info and sends a broadcast before
 * closing. getResult closes the dialog field that save creates, so it relies on save having run
 * first. Registration, password recovery and the phone page opened on a -99 reply report back
 * through onActivityResult, which turns their success codes into LOGIN_OK.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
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
import com.garravio.brinotra.user.wfj.LoginPhoneActivity;
import com.garravio.brinotra.util.BaiduPushUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.ShowSignDialog;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.MySignWebViewActivity;
import com.garravio.brinotra.widget.MyEditText;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends HandlerActivity implements OnClickListener, OnEditorActionListener {

	private LinearLayout back;
	private LinearLayout save;
	private MyEditText textName;// 用户名
	private MyEditText textPass; // 密码

	private LinearLayout register_lin;
	private TextView register; // 免费注册
	private TextView find;

	/**
	 * Message code that links the login request posted in save to its reply in getResult.
	 */
	private static final int LOGIN = 1;
    /**
     * Result code handed back to the caller on success; it also serves as the request code for the
     * register and phone pages.
     */
    public static final int LOGIN_OK = 1000;

	/**
	 * Created anew for each submit in save; getResult closes it when the reply arrives.
	 */
	private LoadingDialog dialog;

	/**
	 * Handles replies that WebAPI delivers through handler; the server's body arrives as a JSON
	 * string under the "str" key of the message data.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		case LOGIN:
			try {
				// Closed before parsing, so the loading dialog also goes away when the reply is
				// not valid JSON.
				dialog.progressDialogClose();
				JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
				// Success is a result of 1; a result of -99 leads to the phone page, and any other
				// value leaves the user on this screen.
				int result = CheckCallback.checkHttpResult(this, jsonObject);
				if (result == 1) {
                    // 绑定baidu
                    new BaiduPushUtil().addConfig(this);

					// The "u" and "t2" fields are saved as the user id and token; a missing field
					// throws JSONException, and then no result is set and the activity stays open.
					LocalData local = new LocalData(this);
					local.setUserUID(jsonObject.getString("u"));
					local.setUserToken(jsonObject.getString("t2"));
                    // Set before any finish so the caller sees LOGIN_OK on every success path,
                    // including the two sign-dialog buttons below.
                    setResult(LOGIN_OK);
                    WebAPI.getInstance(this).getUserInfo();
                    new Receiver().sendBroadcastReceiver(this);
                    // Only this app type shows the sign dialog; the first listener just closes the
                    // login, the second opens the sign web page and then closes it.
                    if(DycUtil.isDycByAppType(this)){
                        final ShowSignDialog ssd = new ShowSignDialog();
                        ssd.indoorAndSign(this, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ssd.dialogDismiss();
                                finish();
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ssd.dialogDismiss();
                                Intent intent = new Intent(LoginActivity.this, MySignWebViewActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }, false);
                    }else{
                        finish();
                    }
				}
                else if (result == -99) {
                    // 返回-99时进入手机号页面
                    Intent intent =new Intent(this,LoginPhoneActivity.class);
                    // A LOGIN_OK from this page is passed on by onActivityResult.
                    startActivityForResult(intent,1000);
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the layout, then looks up the views before wiring listeners, since the listener setup
	 * uses the fields that getViews fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		getViews();
		setOnClickLinstener();
		setOnKeyLinstener();
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.right_img)).setVisibility(View.GONE);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText("登录");
		rightText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text)).setText("账户");
		textName = (MyEditText) findViewById(R.id.name);
        // This app type also accepts a phone or member card number in the name field.
        if(DycUtil.isDycByAppType(this)){
            textName.setHint("手机号/会员卡号");
        }
		textPass = (MyEditText) findViewById(R.id.pass);

		register = (TextView) findViewById(R.id.register);
		find = (TextView) findViewById(R.id.find);
        // Wrapping the text in u tags underlines it, so it reads like a link.
        register.setText(Html.fromHtml("<u>" + "免费注册" + "</u>"));
        register_lin=(LinearLayout)findViewById(R.id.register_lin);
	}

	private void setOnClickLinstener() {
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		find.setOnClickListener(this);
        register_lin.setOnClickListener(this);
	}

	private void setOnKeyLinstener() {
		textName.setOnEditorActionListener(this);
		textPass.setOnEditorActionListener(this);
	}

	/**
	 * The keyboard is closed first for every click, whichever view was tapped.
	 */
	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			save();
		} else if (v.getId() == R.id.register_lin) {
            Intent intent=new Intent(this,RegisterPhoneActivity.class);
            // Request code 1000; on success the register page returns LOGIN_OK, which
            // onActivityResult passes on.
            startActivityForResult(intent,1000);
		}
        else if (v.getId() == R.id.find) {
			Intent intent = new Intent(this, FindPwdPhoneActivity.class);
			// A FIND_PWD result from this flow also counts as signed in.
			startActivityForResult(intent, 1200);
		}
	}

	private void save() {
		// Both fields are trimmed, so input that is only spaces reaches the checks as an empty
		// string.
		String name = textName.getText().toString().trim();
		String pwd = textPass.getText().toString().trim();
		// 判断用户名和密码是否有效
		if (new CheckParams(this).isName(name, textName) && isPwd(pwd, textPass)) {
			// No request is sent unless both checks pass, and each failing check gets the field
			// that shows the error.
			dialog = new LoadingDialog();
			// If the user cancels the dialog, the whole login screen closes, but the request
			// already posted is not stopped.
			dialog.progressDialogShowIsCancelable(this, "登录中...", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.progressDialogDismiss();
					finish();
				}
			});
			String url;
			ArrayList<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("a", name));
			// The plain password and the name are handed to UserUtil before the server has
			// answered.
			UserUtil.setPass(this, pwd);
			UserUtil.setName(this, name);
			// When checkMall returns 15, the password is sent as typed to the v2 endpoint; for any
			// other value it goes through Common.md5shot and is sent to the older path.
			if (Common.checkMall(this) == 15) {
				params.add(new BasicNameValuePair("p", pwd));
				url = "https://api.shop-platform.example/v2/user/Login";
			} else {
				params.add(new BasicNameValuePair("p", Common.md5shot(pwd)));
				url = "https://api.shop-platform.example/user/Login";
			}
			// The reply comes back to getResult as a LOGIN message.
			new WebAPI(this).postData(LOGIN, handler, url, params);
		}
	}

	/**
	 * This app type passes the extra arguments 1 and 6 to the password check; all others use the
	 * default check.
	 */
	private boolean isPwd(String pwd, MyEditText textPwd) {
        if(DycUtil.isDycByAppType(this)){
            if (!new CheckParams(this).isPwd(pwd, textPass, 1, 6)) {
                return false;
            }
        }else{
            if (!new CheckParams(this).isPwd(pwd, textPass)) {
                return false;
            }
        }
		return true;
	}

	/**
	 * NEXT moves focus to the next field by sending a down key code, and DONE submits just as the
	 * login button does; returning true consumes every action.
	 */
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

	/**
	 * Activity.onTouchEvent only sees touches that no view has consumed, so tapping an empty area
	 * hides the keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}

	/**
	 * Both success codes become LOGIN_OK, so the caller only has to check for one code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == LOGIN_OK) {
			setResult(LOGIN_OK);
			finish();
        } else if (resultCode == FindPwdActivity.FIND_PWD) {
            setResult(LOGIN_OK);
            finish();
        }
	}
}
