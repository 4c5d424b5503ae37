/*
 * Shows a form for registering a shop's membership card. On create it reads the shop id and name
 * from the intent. It presets the gender choice from local saved data, then asks the server for
 * the user's profile to prefill name, phone, birthday and gender. Both requests go through WebAPI
 * with mHandler, which routes each reply by its message code to getResult_user or getResult.
 * Submit checks the fields and posts them; on success it opens ShopVipCardActivity for the same
 * shop and closes this screen. The sex field is shared by the gender buttons, the profile reply
 * and the submit request.
 */
package com.garravio.brinotra.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.entity.Gender;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterVipCardActivity extends BaseActivity implements View.OnClickListener {
	private LoadingView mLoadingView;
	private LoadingDialog dialog;
	private MyEditText edUserName;
	private MyEditText edUserNumber;
	private MyEditText edPhone;
	private TextView edBirthday;
	private TextView sex_male_select;
	private TextView sex_female_select;
	private View btnSumbit;

	private Drawable selectedDrawable;
	private Drawable unselectedDrawable;

	/**
	 * Message code for the profile request; mHandler switches on it, so it must differ from
	 * REGISTER_VIPCARD.
	 */
	private final int GET_USERINFO = 2;
	private LinearLayout btngoBack;
	private final int REGISTER_VIPCARD = 1;
	/**
	 * Gender code sent as "g" on submit: 1 when the male option is marked, 2 for female, 0 when
	 * the profile cleared both.
	 */
	private int sex;
	/**
	 * Shop id from the intent extra "sid", 0 when absent; sent with the request and passed on to
	 * the card screen.
	 */
	private int sid = 0;
	private DatePickerUtil dateUtil;
	private final int DATE_DIALOG_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_registervipcard);
		dateUtil = new DatePickerUtil(RegisterVipCardActivity.this);
		sid = getIntent().getIntExtra("sid", 0);
		setupViews();
		getUserInfo();
	}

	protected void setupViews() {
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		edUserName = (MyEditText) findViewById(R.id.registervipcard_username);

		TextView vipcardTag = (TextView) findViewById(R.id.text);
		String shopName = getIntent().getStringExtra("shopName");
		vipcardTag.setText(shopName);
		edUserNumber = (MyEditText) findViewById(R.id.registervipcard_number);
		edPhone = (MyEditText) findViewById(R.id.registervipcard_phone);
		edBirthday = (TextView) findViewById(R.id.registervipcard_birthday);
		sex_male_select = (TextView) findViewById(R.id.sex_male_select);
		sex_female_select = (TextView) findViewById(R.id.sex_female_select);
		btnSumbit = findViewById(R.id.registervipcard_submit);
		btngoBack = (LinearLayout) findViewById(R.id.new_back);
		btngoBack.setOnClickListener(this);
		btnSumbit.setOnClickListener(this);
		sex_male_select.setOnClickListener(this);
		sex_female_select.setOnClickListener(this);

		unselectedDrawable = getResources().getDrawable(R.drawable.btn_unselected);
		// setCompoundDrawables draws a drawable only within its bounds, so both icons get their
		// intrinsic size here before any use below.
		unselectedDrawable.setBounds(0, 0, unselectedDrawable.getIntrinsicWidth(), unselectedDrawable.getIntrinsicHeight());
		selectedDrawable = getResources().getDrawable(R.drawable.btn_selected);
		selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(), selectedDrawable.getIntrinsicHeight());
		// Default date the picker opens on until the profile or the user supplies one; the
		// birthday text stays empty, so submit still requires a choice.
		mYear = 1985;
		mMonth = 1;
		mDay = 1;
		edBirthday.setOnClickListener(this);

		LocalData local = new LocalData(RegisterVipCardActivity.this);
		String mSex = local.getUserSex();
		Common.println("sexsex:" + mSex);
		// A saved "1" marks male and any other non-empty value marks female; an empty value falls
		// back to male. The profile reply may later override this.
		if (!TextUtils.isEmpty(mSex)) {
			if (mSex.equals("1")) {
				sex_male_select.setCompoundDrawables(selectedDrawable, null, null, null);
				sex_female_select.setCompoundDrawables(unselectedDrawable, null, null, null);
				sex = 1;
			} else {
				sex_male_select.setCompoundDrawables(unselectedDrawable, null, null, null);
				sex_female_select.setCompoundDrawables(selectedDrawable, null, null, null);
				sex = 2;
			}
		} else {
			sex_male_select.setCompoundDrawables(selectedDrawable, null, null, null);
			sex_female_select.setCompoundDrawables(unselectedDrawable, null, null, null);
			sex = 1;
		}
	}

	protected void getUserInfo() {
		// The overlay stays up until getResult_user hides it, which it does even when the reply
		// fails to parse.
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		WebAPI api = new WebAPI(RegisterVipCardActivity.this);
		api.postData(GET_USERINFO, mHandler, "https://api.storefront.example/User/GetUserInfoFromCache", list);
	}

	protected void getResult_user(String result) {
		try {
			JSONObject jObj = new JSONObject(result);
			if (jObj != null) {
				boolean m = jObj.getInt("m") == 1;
				if (m) {
					String userNmae = jObj.getString("n");
					// Skips the text "null", which getString returns for a JSON null, so an empty
					// profile field does not show that word.
					if (!"null".equals(userNmae)) {
						edUserName.setText(userNmae);
					}
					String mobile = jObj.getString("mb");
					if (!"null".equals(mobile)) {
						edPhone.setText(mobile);
					}
					String birthday = jObj.getString("b");
					if (!"null".equals(birthday) && !TextUtils.isEmpty(birthday)) {

						// Needs three numeric parts in year-month-day order, e.g. "1990-7-15"
						// gives 1990, 7 and 15 to seed the picker.
						String[] birthdayTemp = birthday.split("-");
						mYear = Integer.parseInt(birthdayTemp[0]);
						mMonth = Integer.parseInt(birthdayTemp[1]);
						mDay = Integer.parseInt(birthdayTemp[2]);

						edBirthday.setText(birthday);
					}

					// A positive code that matches Gender.Woman or Gender.Man sets the choice; any
					// other positive code keeps the earlier one. Zero or less clears both marks
					// and sets sex to 0.
					int userGender = jObj.getInt("g");
					if (userGender > 0) {
						if (userGender == Gender.Woman) {
							sex_male_select.setCompoundDrawables(unselectedDrawable, null, null, null);
							sex_female_select.setCompoundDrawables(selectedDrawable, null, null, null);
							sex = 2;
						} else if (userGender == Gender.Man) {
							sex_male_select.setCompoundDrawables(selectedDrawable, null, null, null);
							sex_female_select.setCompoundDrawables(unselectedDrawable, null, null, null);
							sex = 1;
						}

					} else {
						sex_male_select.setCompoundDrawables(unselectedDrawable, null, null, null);
						sex_female_select.setCompoundDrawables(unselectedDrawable, null, null, null);
						sex = 0;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mLoadingView.setVisibility(View.GONE);
	}

	protected void registerVipCard() {

		// Submitting does nothing while the user is not logged in.
		if (UserUtil.isLogin(this)) {
			String strUserName = edUserName.getText().toString().trim();
			String strPhone = edPhone.getText().toString().trim();
			String strBirthday = edBirthday.getText().toString().trim();
			String strNumer = edUserNumber.getText().toString().trim();

			int iuserGender = sex;

			// Checks run in order and stop at the first empty field, so at most one error is shown
			// per tap.
			if ("".equals(strUserName)) {
				edUserName.setError("用户名不能为空!");
				return;
			} else if ("".equals(strPhone)) {
				edPhone.setError("电话不能为空!");
				return;
			} else if ("".equals(strBirthday)) {
				edBirthday.setError("生日不能为空!");
				return;
			} else if ("".equals(strNumer)) {
				edUserNumber.setError("身份证号码不能为空!");
				return;
			}

			// getResult closes this dialog, so it relies on this step having run before any reply
			// arrives.
			dialog = new LoadingDialog();
			dialog.progressDialogShow(RegisterVipCardActivity.this, "正在注册...");

			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			// Sends the shop id, name, gender code, phone as "t", the birthday text as shown and
			// the number field as "c".
			list.add(new BasicNameValuePair("sid", sid + ""));
			list.add(new BasicNameValuePair("n", strUserName + ""));
			list.add(new BasicNameValuePair("g", iuserGender + ""));
			list.add(new BasicNameValuePair("t", strPhone + ""));
			list.add(new BasicNameValuePair("b", strBirthday + ""));
			list.add(new BasicNameValuePair("c", strNumer));

			WebAPI api = new WebAPI(RegisterVipCardActivity.this);
			api.postData(REGISTER_VIPCARD, mHandler, "https://api.storefront.example/UsersCard/GetShopCard_V2", list);
		}

	}

	/**
	 * Built during activity setup on the main thread, so replies are handled there and may touch
	 * views; codes other than the two known ones are ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			switch (msg.what) {
			case REGISTER_VIPCARD:
				getResult(bd.getString("str"));
				break;
			case GET_USERINFO:
				getResult_user(bd.getString("str"));
				break;
			}
		}
	};

	/**
	 * On m == 1 it opens the card screen; any other m shows a failure toast. A reply that fails to
	 * parse only closes the dialog.
	 */
	protected void getResult(String result) {
		try {
			JSONObject jObj = new JSONObject(result);
			if (jObj != null) {
				boolean m = jObj.getInt("m") == 1;
				if (m) {
					dialog.progressDialogClose();
					Intent intent = new Intent(RegisterVipCardActivity.this, ShopVipCardActivity.class);
					intent.putExtra("sid", sid);
					// If ShopVipCardActivity is already on the back stack, the screens above it
					// are cleared; this screen also finishes itself.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					dialog.progressDialogClose();
					Toast.makeText(RegisterVipCardActivity.this, "抱歉，注册失败，请重试！", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dialog.progressDialogClose();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.registervipcard_submit) {
			registerVipCard();
		} else if (v.getId() == R.id.sex_male_select) {
			// Tapping a gender option updates sex and swaps the two marks so exactly one is shown.
			sex = 1;
			sex_male_select.setCompoundDrawables(selectedDrawable, null, null, null);
			sex_female_select.setCompoundDrawables(unselectedDrawable, null, null, null);
		} else if (v.getId() == R.id.sex_female_select) {
			sex = 2;
			sex_male_select.setCompoundDrawables(unselectedDrawable, null, null, null);
			sex_female_select.setCompoundDrawables(selectedDrawable, null, null, null);
		} else if (v.getId() == R.id.registervipcard_birthday) {
			showDateDialog();
		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	private void showDateDialog() {
		dateUtil.shareDialog(mYear, mMonth, mDay);
		dateUtil.setOnDateChangedListener(onDateChangedListener);
	}

	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Writes the picked date back to the fields and shows it unpadded, e.g. 1990-7-5, the same
	 * dash form that getResult_user splits.
	 */
	DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {

		@Override
		public void onDateTimeChanged(int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;
			edBirthday.setText(mYear + "-" + mMonth + "-" + mDay);
		}
	};
}
