/*
 * Collects a shopper's name, gender, phone, document number and birthday, checks them and posts
 * them to a registration endpoint chosen by the mall's group id. setupViews prefills name, phone
 * and gender from LocalData. The gender choice, the birthday picked in the date dialog and the tag
 * on the paper view are held in fields or views that registerVipCard reads when the get-card view
 * is clicked. On a reply with m equal to 1, getResult hands the share text, card image and share
 * path back to the caller under result code REGISTER_CARD and finishes. Other replies are shown
 * through CheckCallback and the loading dialog is closed.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.entity.Gender;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallRegisterVIPActivityV2 extends BaseActivity implements View.OnClickListener {
	/**
	 * Result code passed to setResult after a successful registration; MallVipCardMainActivity
	 * matches it in onActivityResult to refresh the card and offer sharing.
	 */
	public static final int REGISTER_CARD = 500;
	private int mYear;
	private int mMonth;
	private int mDay;
	private EditText name_input,phone_input,paper_input,card_number_input;
	private TextView birthday_input;
	private View card_number_lin;
	private View get_card_lin,paper_layout;
	private Drawable selectedDrawable, unselectedDrawable;
	private final int REGISTER_VIPCARD = 1;
	private final int USER_INFO_ALL = 2;
	private final int TEST = 4;
	private final int DATE_DIALOG_ID = 1;
	private Header header;
	private TextView paper;
	private TextView sex_female_select;
	private TextView sex_male_select;
	private LoadingDialog dialog;
	private DatePickerUtil dateUtil;
	/**
	 * Gender sent as g: 0 means none chosen and blocks submission, 1 is male and 2 is female.
	 */
	private int sex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_registervip_v2);
		dateUtil = new DatePickerUtil(this);
		setupViews();
	}

	protected void setupViews() {
		name_input = (EditText) findViewById(R.id.name_input);
		phone_input = (EditText)findViewById(R.id.phone_input);
		birthday_input = (TextView) findViewById(R.id.birthday_input);
		paper_input = (EditText) findViewById(R.id.paper_input);
		card_number_input = (EditText) findViewById(R.id.card_number_input);
		card_number_lin = findViewById(R.id.card_number_lin);
		sex_male_select = (TextView) findViewById(R.id.sex_male_select);
		sex_female_select = (TextView) findViewById(R.id.sex_female_select);
		paper = (TextView) findViewById(R.id.paper);
		get_card_lin = findViewById(R.id.get_card_lin);
		paper_layout = findViewById(R.id.paper_layout);
		header = (Header) findViewById(R.id.header);
		
		header.setLeftClickListener(this);
		
		get_card_lin.setOnClickListener(this);
		paper_layout.setOnClickListener(this);
		sex_male_select.setOnClickListener(this);
		sex_female_select.setOnClickListener(this);
		paper.setOnClickListener(this);
		birthday_input.setOnClickListener(this);
	 
		// Date the picker opens on until a pick or getResult_user replaces it.
		mYear = 1985;
		mMonth = 1;
		mDay = 1;
		// Bounds must be set because setCompoundDrawables draws nothing for a drawable whose
		// bounds are empty.
		unselectedDrawable = getResources().getDrawable(R.drawable.btn_unselected);
		unselectedDrawable.setBounds(0, 0, unselectedDrawable.getIntrinsicWidth(),
				unselectedDrawable.getIntrinsicHeight());
		selectedDrawable = getResources().getDrawable(R.drawable.btn_selected);
		selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(), selectedDrawable.getIntrinsicHeight());
		header.setHeaderText(BrinotraApplication.getInstance().mallInfo.getName());
		
		// The tag holds a zero-based choice index; registerVipCard parses it and adds one, so the
		// default 0 is sent as ct=1.
		paper.setTag(0);
	
		name_input.setText(new LocalData(this).getUserName());
		
		phone_input.setText(new LocalData(this).getUserPhone());
		
		// A stored gender of "1" selects male, any other non-empty value selects female, and a
		// missing value falls back to male, so sex is never 0 after setup.
		String mSex = new LocalData(this).getUserSex();
		Common.println("sexsex:" + mSex);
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

	/**
	 * Does nothing unless the user is logged in. Fields are checked in a fixed order and the first
	 * failure stops with an inline error or a toast: name, gender, phone present and exactly 11
	 * characters, document number present and at most 50 characters, then birthday.
	 */
	protected void registerVipCard(){
   if(UserUtil.isLogin(this)){
		
		String strUserName = name_input.getText().toString().trim();
		String strPhone = phone_input.getText().toString().trim();
		String strBirthday = birthday_input.getText()
				.toString().trim();
		String strIDCard = paper_input.getText().toString().trim();
		String strMallCardno = card_number_input.getText().toString().trim();
		
		 int iuserGender = sex;
		
		if ("".equals(strUserName)) {
			name_input.setError("用户名不能为空!");
			return;
		}else if(iuserGender == 0){
			Toast.makeText(this, "请选择性别。", Toast.LENGTH_SHORT).show();
			return;
		}else if ("".equals(strPhone)) {
			phone_input.setError("手机号不能为空!");
			return;
		}else if(strPhone.length()!=11){
			phone_input.setError("请填正确的手机号!");
			return;
		}else if("".equals(strIDCard)){
			paper_input.setError("证件号码不能为空!");
			return;
		}else if(strIDCard.length()>50){
			paper_input.setError("请填正确的证件号码!");
			return;
		}

		if ("".equals(strBirthday)) {
			birthday_input.requestFocus();
			birthday_input.setFocusable(true);
			CharSequence message = Html
					.fromHtml("<font color='blue'>生日不能为空!</font>");
			birthday_input.setError(message);
			
			return;
		} else {
			// Normalises the text to yyyy-MM-dd for the request; an empty result is treated as a
			// date that could not be read.
			strBirthday = Common.formatDate(strBirthday,"yyyy-MM-dd");
			if(TextUtils.isEmpty(strBirthday)){
				
				birthday_input.setError("正确的日期格式 1900-01-01");
				return;
				
				
			}else{
	name_input.requestFocus();
		name_input.setFocusable(true);
			name_input.setError(null, null);


		// Request keys: n is the name, c the document number, g the gender, t the phone, b the
		// birthday and ct the paper tag plus one.
		Map<String, String> map = new HashMap<String, String>();
		map.put("n", "" + strUserName);
		map.put("c", "" + strIDCard);
		map.put("g", "" + iuserGender);
		map.put("t", "" + strPhone);
		map.put("b", "" + strBirthday);
		int ct = Integer.parseInt(paper.getTag().toString());
		ct++;
		map.put("ct", "" + ct);
		// Kept in a field so that getResult or the error listener can close it once the request
		// ends.
		dialog = new LoadingDialog();
		dialog.progressDialogShow(MallRegisterVIPActivityV2.this, "正在注册...");
		String url  = null;
		
		// Group 1 and group 2 each have their own endpoint; every other group id uses the default
		// VIP registration URL.
		int groupId = BrinotraApplication.getInstance().mallInfo.getGroupId();
		if(groupId == 1){
			url = "https://groupvip.api.shop.example/Register";
		}else{
		if (groupId == 2) 
			 url = "https://api.shop.example/v2/mallcard/register"; 
		 else 
			 url = "https://vip.api.shop.example/Register";
		}
		WebAPI.getInstance(MallRegisterVIPActivityV2.this).requestPost(url,
		 map, new Response.Listener<String>() {

		@Override	
		public void onResponse(String response) {					
					Common.println(response);
					getResult(response);
					
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {		
						// A network failure only closes the dialog; the form stays filled so the
						// user can tap again.
						dialog.progressDialogClose();
					}
				});
	
	
	
		}
		}
   }
	}
/**
 * Parses the registration reply, where m equal to 1 counts as success. A missing m or invalid JSON
 * lands in the catch, which closes the dialog without showing a message.
 */
protected void getResult(String result){
	try {
		boolean success = true;
		JSONObject jObj = new JSONObject(result);
		if (jObj != null) {
			int m = jObj.getInt("m");
			if (m == 1) {
				success = true;
			} else {
				success = false;
				
			}
		

		if (success) {
			
			Toast
							.makeText(MallRegisterVIPActivityV2.this,
									"恭喜您，注册会员卡成功！", Toast.LENGTH_SHORT)
							.show();

			String sr = jObj.optString("sr");//分享文字

			String wr = jObj.optString("wr");//微会员卡图片地址

			String wu = jObj.optString("wu");//分享路径

				// The three strings go back to the caller as extras; optString gives an empty
				// string for any field the reply lacks.
				Intent intent = new Intent();
				intent.putExtra("sr", sr);
				intent.putExtra("wr", wr);
				intent.putExtra("wu", wu);
				 setResult(REGISTER_CARD,intent);
				finish();
	
		} else {
			
			
			 CheckCallback.Toast(this,
			 jObj);
		
		}
		dialog.progressDialogClose();
		}
	} catch (JSONException e) {
		e.printStackTrace();
		dialog.progressDialogClose();
	}
	
}



	/**
	 * Fills the form from a user-info reply when m is 1. The text "null" is skipped because
	 * getString turns a JSON null into that string, so an absent value does not overwrite the
	 * field.
	 */
	protected void getResult_user(String result){
		boolean success = true;
		try {
			JSONObject jObj = new JSONObject(result);
			if (jObj != null) {
				int m = jObj.getInt("m");
				if (m == 1) {
					success = true;
				} else {
					success = false;
					
				}
			
				if (success) {
					String name = jObj.getString("n");
					if(!"null".equals(name)){
						name_input.setText(name);
					}
					String mobile = jObj.getString("mb");
					if(!"null".equals(mobile)){
						phone_input.setText(mobile);
					}
					String birthday = jObj.getString("b");
					if(!"null".equals(birthday)&&!TextUtils.isEmpty(birthday)){
						// A value such as 1990-05-20 splits into 1990, 5 and 20, so the date
						// dialog opens on that day.
						String[] s = birthday.split("-");
						mYear =  Integer.parseInt(s[0]);
						mMonth = Integer.parseInt(s[1]);
						mDay = Integer.parseInt(s[2]);
						birthday_input.setText(birthday);
					}
					 
					String idCard = jObj.getString("id");
					if(!"null".equals(idCard)){
						paper_input.setText(idCard);
					}
					
					// A positive gender that matches neither Gender.Woman nor Gender.Man leaves
					// the current choice unchanged. Zero or below clears both marks and resets sex
					// to 0, so submission then asks for a gender.
					int gender = jObj.getInt("g");
					if (gender > 0) {
						if (gender == Gender.Woman) {
							sex_male_select.setCompoundDrawables(unselectedDrawable, null, null, null);
							sex_female_select.setCompoundDrawables(selectedDrawable, null, null, null);
							sex = 2;
						} else 
							if (gender == Gender.Man) {
								sex_male_select.setCompoundDrawables(selectedDrawable, null, null, null);
								sex_female_select.setCompoundDrawables(unselectedDrawable, null, null, null);
								sex = 1;
							}
					} else {sex_male_select.setCompoundDrawables(unselectedDrawable, null, null, null);
						sex_female_select.setCompoundDrawables(unselectedDrawable, null, null, null);
						sex = 0;
					
					}
					
					
				
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		
		}

	}
	
	
	@Override
	public void onClick(View v) {
		// The keyboard is closed on every click first; views with no branch below, such as paper
		// and paper_layout, get nothing else.
		SystemInfoUtil.closeBoard(this);
	
		if(v.getId()==R.id.get_card_lin){
			
			registerVipCard();
			
		}else if(v.getId() == R.id.sex_male_select) {
			 
			sex = 1;
			sex_male_select.setCompoundDrawables(selectedDrawable, null, null, null);
			sex_female_select.setCompoundDrawables(unselectedDrawable, null, null, null);

		} else
			if(v.getId() == R.id.sex_female_select) {
				
			sex  = 2;
			sex_male_select.setCompoundDrawables(unselectedDrawable, null, null, null);
			sex_female_select.setCompoundDrawables(selectedDrawable, null, null, null);
			 
		} else if(v.getId() == R.id.birthday_input) {
			showDateDialog();
		} else if(v.getId() == R.id.new_back) {
			finish();
		}
	}
	
	private void showDateDialog() {
		// Opens on the last stored date, then attaches the listener that writes the pick back.
		dateUtil.shareDialog(mYear, mMonth, mDay);
		dateUtil.setOnDateChangedListener(onDateChangedListener);
	
	}

	DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {

		@Override
		public void onDateTimeChanged(int year, int month, int day) {
			 mYear = year;
			 mMonth = month;
			 mDay = day;
		        
			 // Writes the date without zero padding, e.g. 1990-5-3, which registerVipCard
			 // reformats before sending; focus then moves to the name field and its error is
			 // cleared.
			 birthday_input.setText(new StringBuilder().append(mYear).append("-").append(mMonth).append("-").append(mDay));
			 name_input.requestFocus();
			name_input.setFocusable(true);
				name_input.setError(null, null);
		}
	};
}
