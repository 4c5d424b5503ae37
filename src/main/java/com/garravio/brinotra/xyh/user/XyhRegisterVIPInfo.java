/*
 * Collects name, sex, ID number and birthday for a registration step, then posts them together
 * with the phone, password, key and ic that arrive as Intent extras. onCreate reads the extras,
 * then getViews fills defaults from LocalData and a fixed birthday, and onClick handles sex
 * choice, the date picker and submit. submit validates the fields, sends the request, stores the
 * returned uid and token, sets result 1000 and shows the server message. Confirming that message
 * closes the screen and, when "isopen" is not 0, opens ModifyVipCardInfo with isFirst set to true.
 */
package com.garravio.brinotra.xyh.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.xyh.ModifyVipCardInfo;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XyhRegisterVIPInfo extends BaseActivity implements View.OnClickListener {
	private DatePickerUtil dateUtil;
	private final int DATE_DIALOG_ID = 1;
	private Header header;
	private MyEditText name_input;
	private TextView birthday_input;
	private MyEditText paper_input;
	private TextView sex_male_select;
	private TextView sex_female_select;
	private View paper_layout;
	private Drawable unselectedDrawable;
	private Drawable selectedDrawable;
	private TextView input_info;
	private TextView input_key;
	private TextView input_pass;
	private String key;
	private String password;
	private String phone;
	private LoadingDialog dialog;
	/**
	 * 0 means no choice, 1 the male view and 2 the female view; getViews always sets 1 or 2 before
	 * any click.
	 */
	private int sex = 0;
	/**
	 * Defaults to 1 when the extra is absent, and is sent unchanged as "ic".
	 */
	private int ic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xyh_register_vip_info);
		dateUtil = new DatePickerUtil(this);
		phone = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("password");
		key = getIntent().getStringExtra("key");
		ic = getIntent().getIntExtra("ic", 1);
		Common.println("phone:" + phone + "，key:" + key);
		getViews();
		setOnClickListener();
	}

	private void getViews() {
		header = (Header) findViewById(R.id.header);
		header.setHeaderText("注册");
		header.setRightText("下一步");
		name_input = (MyEditText) findViewById(R.id.name_input);
		birthday_input = (TextView) findViewById(R.id.birthday_input);
		paper_input = (MyEditText) findViewById(R.id.paper_input);
		sex_male_select = (TextView) findViewById(R.id.sex_male_select);
		sex_female_select = (TextView) findViewById(R.id.sex_female_select);
		paper_layout = findViewById(R.id.paper_layout);
		input_info = (TextView) findViewById(R.id.input_info);
		input_key = (TextView) findViewById(R.id.input_key);
		input_pass = (TextView) findViewById(R.id.input_pass);
		input_info.setVisibility(View.VISIBLE);
		// With no key, the key step is hidden, the other steps are renumbered, and key becomes ""
		// so that "co" is sent as an empty value rather than null.
		if (TextUtils.isEmpty(key)) {
			input_info.setText("  >  3 设置信息");
			input_key.setVisibility(View.GONE);
			input_pass.setText("  >  2 设置密码");
			key = "";
		}
		input_info.setTextColor(this.getResources().getColor(R.color.green_text));
		// Starting date offered by the picker until the user picks one; the birthday text itself
		// stays as laid out until then.
		mYear = 1985;
		mMonth = 1;
		mDay = 1;
		unselectedDrawable = getResources().getDrawable(R.drawable.btn_unselected);
		// setCompoundDrawables draws with the drawable's existing bounds, so the bounds are set to
		// the intrinsic size once here; without this the icons would not show.
		unselectedDrawable.setBounds(0, 0, unselectedDrawable.getIntrinsicWidth(), unselectedDrawable.getIntrinsicHeight());
		selectedDrawable = getResources().getDrawable(R.drawable.btn_selected);
		selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(), selectedDrawable.getIntrinsicHeight());

		// Replaces the title set above with the mall name.
		header.setHeaderText(BrinotraApplication.getInstance().mallInfo.getName());
		name_input.setText(new LocalData(this).getUserName());
		birthday_input.setOnClickListener(this);
		// A stored "1" selects male, any other non-empty value selects female, and an empty value
		// falls back to male.
		String mSex = new LocalData(this).getUserSex();
		Common.println("sexsex:"+mSex);
		if (!TextUtils.isEmpty(mSex)) {
			if(mSex.equals("1")){
				sex_male_select.setCompoundDrawables(selectedDrawable, null,
						null, null);
				sex_female_select.setCompoundDrawables(unselectedDrawable,
						null, null, null);
				sex = 1;
			}else{
				sex_male_select.setCompoundDrawables(unselectedDrawable,
						null, null, null);
				sex_female_select.setCompoundDrawables(selectedDrawable, null,
						null, null);
				sex = 2;
			}
		} else{
			sex_male_select.setCompoundDrawables(selectedDrawable, null,
					null, null);
			sex_female_select.setCompoundDrawables(unselectedDrawable,
					null, null, null);
			sex = 1;
		}
	}

	private void setOnClickListener() {
		header.setRightClickListener(this);
		header.setLeftClickListener(this);
		sex_male_select.setOnClickListener(this);
		sex_female_select.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is closed before any click is handled.
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			submit();
		} else if (v.getId() == R.id.sex_male_select) {
			sex = 1;
			sex_male_select.setCompoundDrawables(selectedDrawable, null, null,
					null);
			sex_female_select.setCompoundDrawables(unselectedDrawable, null,
					null, null);
		} else if (v.getId() == R.id.sex_female_select) {
			sex = 2;
			sex_male_select.setCompoundDrawables(unselectedDrawable, null,
					null, null);
			sex_female_select.setCompoundDrawables(selectedDrawable, null,
					null, null);
		} else if (v.getId() == R.id.birthday_input) {
			showDateDialog();
		} 
	}

	/**
	 * Checks run in order and stop at the first failure: name through CheckParams with bounds 1
	 * and 18, then sex, then the ID number (empty, or longer than 50 characters, is rejected; 51
	 * characters fails), then the birthday text.
	 */
	private void submit() {
		String strUserName = name_input.getText().toString().trim();
		String strBirthday = birthday_input.getText().toString().trim();
		String strIDCard = paper_input.getText().toString().trim();
		if (!new CheckParams(this).isName(strUserName, name_input, 1, 18))
			return;
		if (sex == 0) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
			return;
		}
		else if (strIDCard.length() == 0) {
			Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_LONG).show();
			return;
		} else if (strIDCard.length() > 50) {
			Toast.makeText(this, "请填正确的身份证号码", Toast.LENGTH_LONG)
					.show();
			return;
		} else if (strBirthday.equalsIgnoreCase("")) {
			Toast.makeText(this, "请输入生日日期", Toast.LENGTH_LONG).show();
			return;
		}
		dialog = new LoadingDialog();
		// The dialog can be cancelled; cancelling closes it and the screen, but the request
		// already sent is not withdrawn.
		dialog.progressDialogShowIsCancelable(this, "处理中...",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.progressDialogDismiss();
				finish();
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		map.put("co", key);
		// The plain password is kept locally through UserUtil, while the request map carries only
		// its MD5 hash as "pwd".
		UserUtil.setPass(this, password);
		map.put("pwd", Common.md5shot(password));
		map.put("n", strUserName);
		map.put("g", "" + sex);
		map.put("t", phone);
		map.put("c", strIDCard);
		map.put("ct", "1");
		map.put("b", strBirthday);
		map.put("ic", ic+"");
		WebAPI.getInstance(this).requestPost("https://api.shop-portal.example/v2/mallcard/YGXYAppRegister",
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only a result of 1 counts as success; any other result just closes
							// the progress dialog.
							if (CheckCallback.checkHttpResult(
									XyhRegisterVIPInfo.this, jsonObject) == 1) {
								// getInt throws when "isopen" is missing, which lands in the catch
								// below and closes the dialog without saving anything.
								final int isopen = jsonObject.getInt("isopen");// 是否开通会员卡0-否
								dialog.progressDialogClose();
								LocalData local = new LocalData(
										XyhRegisterVIPInfo.this);
								// uid and token are saved first, so they are already in LocalData
								// when getUserInfo and the broadcast run.
								local.setUserUID(jsonObject.getString("u"));
								local.setUserToken(jsonObject.getString("t2"));
								setResult(1000);
								WebAPI.getInstance(XyhRegisterVIPInfo.this).getUserInfo();
								new Receiver().sendBroadcastReceiver(XyhRegisterVIPInfo.this);
								new LoadingDialog()
										.alertDialogCallback(
												XyhRegisterVIPInfo.this, "提示",
												jsonObject.optString("msg"),
												"确定", new LoadingDialog.CallbackListener() {

													@Override
													public void callback(int type) {
														// Only type 1 is acted on. Both branches finish this
														// screen; the second also starts ModifyVipCardInfo,
														// which still opens because finish only schedules
														// the close.
														if (type == 1) {
															if (isopen == 0) {
																finish();
															} else {
																finish();
																Intent intent = new Intent(
																		XyhRegisterVIPInfo.this,
																		ModifyVipCardInfo.class);
																intent.putExtra(
																		"isFirst",
																		true);
																startActivity(intent);
															}
														}
													}
												});
							} else {
								dialog.progressDialogClose();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.progressDialogClose();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On a network error only the dialog closes, so the form stays filled in
						// for another try.
						dialog.progressDialogClose();
					}

				});
	}

	/**
	 * Picker state: seeded in getViews, updated by onDateChangedListener, and passed back to the
	 * picker so it reopens on the last chosen date.
	 */
	private int mYear;

	private int mMonth;

	private int mDay;

	/**
	 * The listener is registered again each time the dialog is shown, after shareDialog.
	 */
	private void showDateDialog() {
		dateUtil.shareDialog(mYear, mMonth, mDay);
		dateUtil.setOnDateChangedListener(onDateChangedListener);
	}
	
	DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {

		@Override
		public void onDateTimeChanged(int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;
			// Written without zero padding, e.g. 1990, 3, 7 gives "1990-3-7"; submit sends this
			// text unchanged as "b".
			birthday_input.setText(new StringBuilder().append(mYear).append("-")
					.append((mMonth)).append("-").append(mDay));
			// Focus goes back to the name field, and any error shown on it is cleared.
			name_input.requestFocus();
			name_input.setFocusable(true);
			name_input.setError(null, null);
		}
	};
}
