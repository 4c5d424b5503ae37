/*
 * Takes a new phone number that will replace the bound one, asks the server whether it can be
 * used, and then hands it to ModifyBindPhoneKeyActivity for SMS confirmation. checkPhone validates
 * the field and posts the number under CHECK_PHONE; getResult reads the reply and either shows the
 * server's error on the field or starts the key page. When the key page reports MODIFY_PHONE,
 * onActivityResult saves the new number locally and passes the same result to this screen's
 * caller.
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
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyBindPhoneActivity extends HandlerActivity implements OnClickListener, OnEditorActionListener {

	private LinearLayout back;
	private LinearLayout save;
	private TextView rightText;

	private TextView oldPhoneText;
	private MyEditText newPhoneText;

	/**
	 * Created in checkPhone and closed in getResult, so a CHECK_PHONE reply is expected only after
	 * checkPhone has run.
	 */
	private LoadingDialog phoneDialog;

	/**
	 * The number currently bound, taken from the "oldPhone" extra and only shown in masked form.
	 */
	String oldPhone;

	private static final int CHECK_PHONE = 1;

	/**
	 * A result of 1 means the request itself succeeded; a non-empty "err" field then means the
	 * number was refused, and its text becomes the field's error.
	 */
	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		case CHECK_PHONE:
			try {
				phoneDialog.progressDialogClose();
				JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
				if (CheckCallback.checkHttpResult(this, jsonObject) == 1) {
					String err = jsonObject.getString("err");
					if (!TextUtils.isEmpty(err)) {
						newPhoneText.setError(err);
					} else {
						// The field is read and checked again here, so the number passed on is
						// whatever the field holds when the reply arrives.
						if (new CheckParams(this).isPhone(newPhoneText.getText().toString(), newPhoneText)) {
							Intent intent = new Intent(this, ModifyBindPhoneKeyActivity.class);
							intent.putExtra("newPhone", newPhoneText.getText().toString());
							// Uses MODIFY_PHONE as the request code; that same code returned as
							// the result tells onActivityResult that the change succeeded.
							startActivityForResult(intent, ModifyBindPhoneKeyActivity.MODIFY_PHONE);
						}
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

	/**
	 * The "oldPhone" extra is read before getViews, because getViews shows it in the masked label.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_phone_bind);
		oldPhone = getIntent().getStringExtra("oldPhone");
		getViews();
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.right_img)).setVisibility(View.GONE);
		rightText = (TextView) findViewById(R.id.right_text);
		// The top-right action is relabelled as a next step, and it triggers next just like the
		// keyboard's done action.
		rightText.setText("下一步");
		rightText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text)).setText("绑定手机号");
		newPhoneText = (MyEditText) findViewById(R.id.new_phone);
		oldPhoneText = (TextView) findViewById(R.id.old_phone);
		oldPhoneText.setText("您当前绑定的手机号:" + Common.phoneToStar(oldPhone));
		newPhoneText.setOnEditorActionListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	private void next() {
		checkPhone();
	}

	/**
	 * Nothing is sent and no dialog appears unless the number passes the phone check.
	 */
	private void checkPhone() {
		if (new CheckParams(this).isPhone(newPhoneText.getText().toString(), newPhoneText)) {
			phoneDialog = new LoadingDialog();
			// Cancelling the dialog closes the whole screen, not just the dialog.
			phoneDialog.progressDialogShowIsCancelable(this, "处理中...", new OnClickListener() {
				@Override
				public void onClick(View v) {
					phoneDialog.progressDialogDismiss();
					finish();
				}
			});
			ArrayList<BasicNameValuePair> params = new ArrayList<>();
			// The number goes out under "b", along with a fixed "t" value of "3".
			params.add(new BasicNameValuePair("b", newPhoneText.getText().toString()));
			params.add(new BasicNameValuePair("t", "3"));
			WebAPI.getInstance(this).postData(CHECK_PHONE, handler, "https://api.shop-platform.example/V2/User/CheckMobileExist", params);
		}
	}

	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_share) {
			next();
		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			next();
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
	 * A result with MODIFY_PHONE always carries a "phone" extra from the key page; it is saved as
	 * the user's phone and the same intent is forwarded as this screen's result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == ModifyBindPhoneKeyActivity.MODIFY_PHONE) {
			new LocalData(this).setUserPhone(data.getStringExtra("phone"));
			setResult(ModifyBindPhoneKeyActivity.MODIFY_PHONE, data);
			finish();
		}
	}
}
