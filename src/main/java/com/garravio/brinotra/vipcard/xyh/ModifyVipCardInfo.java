/*
 * Shows a member-card edit screen. On creation it posts to the card-info endpoint and fills the
 * form from the JSON "d" object: free-text fields, coded single-choice fields and multi-choice
 * fields. The user can then change any of them and post the whole form back. Single-choice fields
 * are picked in an overlay of radio rows built in radioLin, and the wedding date is picked in a
 * DatePickerUtil dialog. Multi-choice fields are edited in ModifyVipCardInfoItem, whose reply
 * returns through onActivityResult. Each coded TextView keeps the selected id in its tag and the
 * label in its text, so submit sends tags for ids and text for everything else.
 */
package com.garravio.brinotra.vipcard.xyh;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.DatePickerUtil.OnDateChangedListener;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.XyhUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改会员信息
 */
public class ModifyVipCardInfo extends BaseActivity implements OnClickListener{
	/**
	 * Each MODIFY_* value is an int code. Only MODIFY_HOBBY, MODIFY_ATTENTION and
	 * MODIFY_RECEIVE_INFO are read here, where they serve as the request code, the "tag" extra
	 * sent to ModifyVipCardInfoItem and the expected result code.
	 */
	public static int MODIFY_AREA=100;						//区号
	public static int MODIFY_PHONE=200;						//电话号码
	public static int MODIFY_MOBILE=300;					//手机
	public static int MODIFY_ADDRESS_MAILBOX=400;			//邮箱地址
	public static int MODIFY_ADDRESS=500;					//住址
	public static int MODIFY_ZIP_CODE=600;					//邮编
	public static int MODIFY_REACH_TIME=700;				//至商场时间
	public static int MODIFY_FAMILY_NAME=800;				//家庭成员昵称
	public static int MODIFY_RECORD_OF_FORMAL_SCHOOLING=900;//最高学历
	public static int MODIFY_WEDDING_ANNIVERSARY=1000;		//结婚纪念日
	public static int MODIFY_WORK_UNIT=1100;				//工作单位
	public static int MODIFY_PROFESSION=1200;				//从事行业
	public static int MODIFY_INCOME=1300;					//家庭年收入
	public static int MODIFY_TRANSPORT=1400;				//交通工具
	public static int MODIFY_LICENSE_PLATE=1500;			//车牌号
	public static int MODIFY_REMARK=1600;					//备注
	public static int MODIFY_HOBBY=1700;					//爱好
	public static int MODIFY_ATTENTION=1800;				//会员创新信息
	public static int MODIFY_RECEIVE_INFO=1900;				//接收信息方式
	
	/**
	 * These are the clickable rows; onClick dispatches on their view ids. The coded rows also get
	 * the id loaded from the server as their tag.
	 */
	private RelativeLayout areaRel;							//区号
	private RelativeLayout phoneRel;						//电话号码
	private RelativeLayout mobileRel;						//手机
	private RelativeLayout mailboxRel;						//邮箱地址
	private RelativeLayout addressRel;						//住址
	private RelativeLayout zipCodeRel;						//邮编
	private RelativeLayout reachTimeRel;					//至商场时间
	private RelativeLayout familyNameRel;					//家庭成员昵称
	private RelativeLayout recordOfFormalSchoolingRel;		//最高学历
	private RelativeLayout weddingAnniversaryRel;			//结婚纪念日
	private RelativeLayout workUnitRel;						//工作单位
	private RelativeLayout professionRel;					//从事行业
	private RelativeLayout incomeRel;						//家庭年收入
	private RelativeLayout transportRel;					//交通工具
	private RelativeLayout licensePlateNumberRel;			//车牌号
	private RelativeLayout remarkRel;						//备注
	private RelativeLayout hobbyRel;						//爱好
	private RelativeLayout attentionRel;					//会员创新信息
	private RelativeLayout receiveInfoRel;					//接收信息方式
	
	
	
	/**
	 * For the coded fields below, the tag holds the selected id (or a semicolon-joined id list)
	 * and the text holds its label; submit sends the tag, not the text.
	 */
	private EditText areaText;								//区号
	private EditText phoneText;								//电话号码
	private EditText mobileText;							//手机
	private EditText mailboxText;							//邮箱地址
	private EditText addressText;							//住址
	private EditText zipCodeText;							//邮编
	private TextView reachTimeText;							//至商场时间
	private TextView recordOfFormalSchoolingText;			//最高学历
	private TextView weddingAnniversaryText;				//结婚纪念日
	private TextView workUnitText;							//工作单位
	private TextView professionText;						//从事行业
	private TextView incomeText;							//家庭年收入
	private TextView transportText;							//交通工具
	private TextView licensePlateNumberText;				//车牌号
	private TextView remarkText;							//备注
	private TextView hobbyText;								//爱好
	private TextView attentionText;							//会员创新信息
	private TextView receiveInfoText;						//接收信息方式
	
	/**
	 * This is the overlay container that setRadioInfo fills with one inflated radio row per
	 * option; it is hidden again after a choice or on Back.
	 */
	private LinearLayout radioLin;							//控件redio的父控件
	
	private Header header;									//页面头文件
	private DatePickerUtil dateUtil;						//日期选择工具类
	/**
	 * Read from the launching intent's "isFirst" extra; it picks the header title and is forwarded
	 * to ModifyVipCardInfoItem.
	 */
	private boolean isFirst=false;
	/**
	 * Its fail-click listener re-runs getVipCardInfo.
	 */
	private LoadingView mLoadingView;		//"缺省页面" 加载失败-刷新界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_vip_card_info);
		// dateUtil must exist before any click can reach showDateDialog, and initDate seeds the
		// picker's starting date.
		dateUtil = new DatePickerUtil(this);
		initDate();
		// isFirst has to be read before getView, because getView uses it to choose the header
		// title.
		isFirst=getIntent().getBooleanExtra("isFirst", false);
		getView();
		// Listeners are attached only after getView, since they need the fields it assigns.
		setOnClickListener();
	}
	private void getView() {
		radioLin = (LinearLayout) findViewById(R.id.radio_lin);
		areaRel = (RelativeLayout) findViewById(R.id.area_rel);					//区号
		phoneRel = (RelativeLayout) findViewById(R.id.phone_rel);				//电话号码
		mobileRel = (RelativeLayout) findViewById(R.id.mobile_rel);				//手机
		mailboxRel = (RelativeLayout) findViewById(R.id.mailbox_rel);			//邮箱地址
		addressRel = (RelativeLayout) findViewById(R.id.address_rel);			//住址
		zipCodeRel = (RelativeLayout) findViewById(R.id.zip_code_rel);			//邮编
		reachTimeRel = (RelativeLayout) findViewById(R.id.reach_time_rel);		//至商场时间
		familyNameRel = (RelativeLayout) findViewById(R.id.family_name_rel);	//家庭成员昵称
		recordOfFormalSchoolingRel = (RelativeLayout) findViewById(R.id.record_of_formal_schooling_rel);//最高学历
		weddingAnniversaryRel = (RelativeLayout) findViewById(R.id.wedding_anniversary_rel);	//结婚纪念日
		workUnitRel = (RelativeLayout) findViewById(R.id.work_unit_rel);			//工作单位
		professionRel = (RelativeLayout) findViewById(R.id.profession_rel);			//从事行业
		incomeRel = (RelativeLayout) findViewById(R.id.income_rel);					//家庭年收入
		transportRel = (RelativeLayout) findViewById(R.id.transport_rel);			//交通工具
		licensePlateNumberRel = (RelativeLayout) findViewById(R.id.license_plate_number_rel);	//车牌号
		remarkRel = (RelativeLayout) findViewById(R.id.remark_rel);					//备注
		hobbyRel = (RelativeLayout) findViewById(R.id.hobby_rel);					//爱好
		attentionRel = (RelativeLayout) findViewById(R.id.attention_rel);			//会员创新信息
		receiveInfoRel = (RelativeLayout) findViewById(R.id.receive_info_rel);		//接收信息方式
		
		areaText = (EditText) findViewById(R.id.area_text);						//区号
		phoneText = (EditText) findViewById(R.id.phone_text);					//电话号码
		mobileText = (EditText) findViewById(R.id.mobile_text);					//手机
		mailboxText = (EditText) findViewById(R.id.mailbox_text);				//邮箱地址
		addressText = (EditText) findViewById(R.id.address_text);				//住址
		zipCodeText = (EditText) findViewById(R.id.zip_code_text);				//邮编
		reachTimeText = (TextView) findViewById(R.id.reach_time_text);			//至商场时间
		recordOfFormalSchoolingText = (TextView) findViewById(R.id.record_of_formal_schooling_text);//最高学历
		weddingAnniversaryText = (TextView) findViewById(R.id.wedding_anniversary_text);	//结婚纪念日
		workUnitText = (TextView) findViewById(R.id.work_unit_text);			//工作单位
		professionText = (TextView) findViewById(R.id.profession_text);			//从事行业
		incomeText = (TextView) findViewById(R.id.income_text);					//家庭年收入
		transportText = (TextView) findViewById(R.id.transport_text);			//交通工具
		licensePlateNumberText = (TextView) findViewById(R.id.license_plate_number_text);	//车牌号
		remarkText = (TextView) findViewById(R.id.remark_text);					//备注
		hobbyText = (TextView) findViewById(R.id.hobby_text);					//爱好
		attentionText = (TextView) findViewById(R.id.attention_text);			//会员创新信息
		receiveInfoText = (TextView) findViewById(R.id.receive_info_text);		//接收信息方式
		
		
		header = (Header) findViewById(R.id.header);
		if (isFirst) {
			header.setHeaderText("填写会员信息");
		}else {
			header.setHeaderText("修改会员信息");
		}
		
		header.setRightText("保存");
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// A tap on the load-failure page retries the same fetch.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getVipCardInfo();
			}
		});
		// The fetch starts as soon as the views exist, and its callback writes into the fields
		// found above.
		getVipCardInfo();
	}
	private void setOnClickListener() {
		areaRel.setOnClickListener(this);
		phoneRel.setOnClickListener(this);
		mobileRel.setOnClickListener(this);
		mailboxRel.setOnClickListener(this);
		addressRel.setOnClickListener(this);
		zipCodeRel.setOnClickListener(this);
		reachTimeRel.setOnClickListener(this);
		familyNameRel.setOnClickListener(this);
		recordOfFormalSchoolingRel.setOnClickListener(this);
		weddingAnniversaryRel.setOnClickListener(this);
		workUnitRel.setOnClickListener(this);
		professionRel.setOnClickListener(this);
		incomeRel.setOnClickListener(this);
		transportRel.setOnClickListener(this);
		licensePlateNumberRel.setOnClickListener(this);
		remarkRel.setOnClickListener(this);
		hobbyRel.setOnClickListener(this);
		attentionRel.setOnClickListener(this);
		receiveInfoRel.setOnClickListener(this);
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
	}
	/**
	 * 获取会员卡信息
	 */
	private void getVipCardInfo() {
		mLoadingView.setShowLoading(true);
		// The request is posted with an empty parameter map.
		Map<String, String> params = new HashMap<String, String>();
		String url="https://api.vendor.example/v2/mallcard/YGXYGetAllCardInfo";
		WebAPI.getInstance(this).requestPost(url, params, new Listener<String>() {
			@Override
			public void onResponse(String str) {
				Common.println("str"+str);
				// Any reply hides the loading view before the body is parsed.
				mLoadingView.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(str);
					
					int ret = CheckCallback.checkHttpResult(ModifyVipCardInfo.this, json);
					// Only a result of 1 from checkHttpResult fills the form. A result of -2, or a
					// JSON parse error, turns the loading state off; any other value leaves the
					// form empty.
					if (ret == 1) {
						JSONObject json_d = json.optJSONObject("d");
						//设置会员卡信息
						setVipCardInfo(json_d);
					}else if (ret == -2) {
						mLoadingView.setShowLoading(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mLoadingView.setShowLoading(false);
				}
				
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error turns the loading state off, the same as a -2 result.
				mLoadingView.setShowLoading(false);
				
			}
		});
	}

	/**
	 * 设置会员卡信息
	 * @param json_d
	 */
	private void setVipCardInfo(JSONObject json_d) {
		//电话号码
		phoneText.setText(json_d.optString("PHONE"));
		//手机号
		mobileText.setText(json_d.optString("BGDH"));
		//邮箱地址
		mailboxText.setText(json_d.optString("E_MAIL"));
		//住址
		addressText.setText(json_d.optString("TXDZ"));
		//邮编
		zipCodeText.setText(json_d.optString("YZBM"));
		//工作单位
		workUnitText.setText(json_d.optString("GZDW"));
		//车牌号
		licensePlateNumberText.setText(json_d.optString("CPH"));
		//备注
		remarkText.setText(json_d.optString("BZ"));
		//结婚纪念日
		weddingAnniversaryText.setText(Common.formatDateTime(json_d.optString("JHJNR"), "yyyy-MM-dd"));
		//设置从事行业
		professionText.setText(XyhUtil.getInfoById(XyhUtil.PROFESSION,json_d.optString("ZYID")));
		// The raw ZYID is stored on both the text view and the row. submit sends the text's tag,
		// while the row keeps the loaded value.
		professionText.setTag(json_d.optString("ZYID"));
		professionRel.setTag(json_d.optString("ZYID"));
		//至商场时间
		reachTimeText.setText(XyhUtil.getInfoById(XyhUtil.REACH_MALL_TIME,json_d.optString("ZSCSJID")));
		// Same pattern as the profession field: the label comes from the REACH_MALL_TIME group,
		// and the raw id goes into both tags.
		reachTimeText.setTag(json_d.optString("ZSCSJID"));
		reachTimeRel.setTag(json_d.optString("ZSCSJID"));
		//最高学历
		recordOfFormalSchoolingText.setText(XyhUtil.getInfoById(XyhUtil.RECOR_OF_FORMAL_SCHOOLING,json_d.optString("XLID")));
		recordOfFormalSchoolingText.setTag(json_d.optString("XLID"));
		recordOfFormalSchoolingRel.setTag(json_d.optString("XLID"));
		//家庭年收入
		incomeText.setText(XyhUtil.getInfoById(XyhUtil.REVENUE,json_d.optString("JTSRID")));
		incomeText.setTag(json_d.optString("JTSRID"));
		incomeRel.setTag(json_d.optString("JTSRID"));
		//交通工具
		transportText.setText(XyhUtil.getInfoById(XyhUtil.TRANSPORT,json_d.optString("JTGJID")));
		transportText.setTag(json_d.optString("JTGJID"));
		transportRel.setTag(json_d.optString("JTGJID"));
		//爱好
		if (!TextUtils.isEmpty(json_d.optString("CBL_YYAH"))) {
			hobbyText.setText(getString(XyhUtil.HOBBY, json_d.optString("CBL_YYAH")));
			// This drops the last character of the raw list. For "3;5;", the label is built from
			// ids 3 and 5 and the tag becomes "3;5". That trimmed form is what submit sends and
			// what the row passes on as "id".
			hobbyText.setTag(json_d.optString("CBL_YYAH").substring(0,json_d.optString("CBL_YYAH").length()-1));
			hobbyRel.setTag(json_d.optString("CBL_YYAH").substring(0,json_d.optString("CBL_YYAH").length()-1));
		}
		//关注信息
		if (!TextUtils.isEmpty(json_d.optString("CBL_CXXX"))) {
			// Uses the same trim-and-lookup steps as the hobby block, applied to the attention
			// group.
			attentionText.setText(getString(XyhUtil.ATTENTION_INFO, json_d.optString("CBL_CXXX")));
			attentionText.setTag(json_d.optString("CBL_CXXX").substring(0,json_d.optString("CBL_CXXX").length()-1));
			attentionRel.setTag(json_d.optString("CBL_CXXX").substring(0,json_d.optString("CBL_CXXX").length()-1));
		}
		//接收信息方式
		if (!TextUtils.isEmpty(json_d.optString("CBL_XXFS"))) {
			// Uses the same steps again for the receive-info group.
			receiveInfoText.setText(getString(XyhUtil.RECEIVE_INFO, json_d.optString("CBL_XXFS")));
			receiveInfoText.setTag(json_d.optString("CBL_XXFS").substring(0,json_d.optString("CBL_XXFS").length()-1));
			receiveInfoRel.setTag(json_d.optString("CBL_XXFS").substring(0,json_d.optString("CBL_XXFS").length()-1));
		}
	}
	/**
	 * 通过groupId和checkboxStr获取字符串
	 * @param groupId
	 * @param checkboxStr
	 * @return
	 */
	private String getString(int groupId,String checkboxStr){
		// Splits the semicolon list, looks each id up in the given group and joins the labels with
		// commas. For "3;5;", split drops the trailing empty piece, so there are two lookups and
		// the result is "label3,label5".
		String value="";
		String[] str=checkboxStr.split(";");
		//根据tag获取相应的内容
		for (int i = 0; i < (str.length); i++) {
			// The last id is appended without a comma, so the result never ends with a separator.
			if (i==str.length-1) {
				value+=XyhUtil.getInfoById(groupId, str[i]);
			}else {
				value+=XyhUtil.getInfoById(groupId, str[i])+",";
			}
		}
		return value;
	}
	/**
	 * 提交修改信息
	 */
	private void submit(){
		// Phone and mobile are added before the e-mail check. If that check fails, the map is
		// dropped and nothing is sent.
		Map<String, String> map = new HashMap<String, String>();
		//电话
		map.put("phone", phoneText.getText().toString());
		//手机
		map.put("bgdh", mobileText.getText().toString());
		// An empty e-mail skips validation and is sent as empty. A non-empty one must pass
		// CheckParams.isE_mail; otherwise the field shows an error and takes focus.
		if (!TextUtils.isEmpty(mailboxText.getText().toString())&&!new CheckParams(this).isE_mail(mailboxText.getText().toString())) {
			mailboxText.requestFocus();
			mailboxText.setError("请出入正确的邮箱");
		}else {
			//邮箱
			map.put("e_mail", mailboxText.getText().toString());
			//住址
			map.put("txdz", addressText.getText().toString());
			//邮编
			map.put("yzbm", zipCodeText.getText().toString());
			//结婚纪念日
			map.put("jhjnr", weddingAnniversaryText.getText().toString());
			//工作单位
			map.put("gzdw", workUnitText.getText().toString());
			//车牌号
			map.put("cph", licensePlateNumberText.getText().toString());
			//备注
			map.put("bz", remarkText.getText().toString());
			
			//从事行业zyid
			if (professionText.getTag() != null) {
				// Single-choice ids are left out when the tag is null. The three multi-choice
				// fields below instead fall back to an empty string.
				map.put("zyid", professionText.getTag().toString());
			}
			//至商场时间
			if (reachTimeText.getTag() != null) {
				map.put("zscsjid", reachTimeText.getTag().toString());
			}
			//最高学历xlid
			if (recordOfFormalSchoolingText.getTag() != null) {
				map.put("xlid", recordOfFormalSchoolingText.getTag().toString());
			}
			//收入
			if (incomeText.getTag() != null) {
				map.put("jtsrid", incomeText.getTag().toString());
			}
			//交通工具
			if (transportText.getTag() != null) {
				map.put("jtgjid", transportText.getTag().toString());
			}
			//爱好
			if (hobbyText.getTag() != null) {
				// Multi-choice lists are always sent, as an empty string when no tag was set.
				map.put("cbl_yyah", hobbyText.getTag().toString());
			}else {
				map.put("cbl_yyah", "");
			}
			//会员创新
			if (attentionText.getTag() != null) {
				map.put("cbl_cxxx", attentionText.getTag().toString());
			}else {
				map.put("cbl_cxxx", "");
			}
			//接收信息方式
			if (receiveInfoText.getTag() != null) {
				map.put("cbl_xxfs", receiveInfoText.getTag().toString());
			}else {
				map.put("cbl_xxfs", "");
			}
			// The dialog is cancelable. Its cancel action closes it and cancels requests tagged
			// with the update endpoint string, the same string the post below uses.
			final LoadingDialog dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this, "提交中...", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.progressDialogClose();
					WebAPI.getInstance(ModifyVipCardInfo.this).cancelAllByTag("https://api.vendor.example/v2/mallcard/YGXYUpdateCardInfo");
				}
			});
			WebAPI.getInstance(this).requestPost("https://api.vendor.example/v2/mallcard/YGXYUpdateCardInfo", map, new Listener<String>() {
				@Override
				public void onResponse(String str) {
					// The dialog closes on every reply. Only a checkHttpResult of 1 finishes the
					// activity, so a rejected save keeps the user's edits on screen.
					dialog.progressDialogClose();
					try {
						JSONObject json = new JSONObject(str);
						int ret = CheckCallback.checkHttpResult(ModifyVipCardInfo.this, json);
						if (ret == 1) {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error only closes the dialog and leaves the form as it was.
					dialog.progressDialogClose();
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		// The intent is built up front but is used only by the three multi-choice branches.
		Intent intent=new Intent(this, ModifyVipCardInfoItem.class);
		intent.putExtra("isFirst", isFirst);
		// The ids new_share and new_back run save and close respectively.
		if (v.getId()==R.id.new_share) {
			submit();
		}else if (v.getId()==R.id.new_back) {
			finish();
		}else if (v.getId()==R.id.reach_time_rel) {
			// Single-choice rows open the radio overlay for their option group, and the choice is
			// written back through select.
			setRadioInfo(XyhUtil.REACH_MALL_TIME);
		}else if (v.getId()==R.id.record_of_formal_schooling_rel) {
			setRadioInfo(XyhUtil.RECOR_OF_FORMAL_SCHOOLING);
		}else if (v.getId()==R.id.wedding_anniversary_rel) {
			// The wedding row opens the date picker instead of an option list.
			showDateDialog();
		}else if (v.getId()==R.id.profession_rel) {
			setRadioInfo(XyhUtil.PROFESSION);
		}else if (v.getId()==R.id.income_rel) {
			setRadioInfo(XyhUtil.REVENUE);
		}else if (v.getId()==R.id.transport_rel) {
			setRadioInfo(XyhUtil.TRANSPORT);
		}else if (v.getId()==R.id.hobby_rel) {
			// Sends the option group, the MODIFY_* code and, when the row carries one, the row's
			// tag as "id".
			intent.putExtra("groupId", XyhUtil.HOBBY);
			intent.putExtra("tag", MODIFY_HOBBY);
			if (v.getTag()!=null) {
				intent.putExtra("id", v.getTag().toString());
			}
			// The request code equals the tag extra, but onActivityResult matches on the result
			// code rather than the request code.
			startActivityForResult(intent, MODIFY_HOBBY);
		}else if (v.getId()==R.id.attention_rel) {
			intent.putExtra("groupId", XyhUtil.ATTENTION_INFO);
			intent.putExtra("tag", MODIFY_ATTENTION);
			if (v.getTag()!=null) {
				intent.putExtra("id", v.getTag().toString());
			}
			startActivityForResult(intent, MODIFY_ATTENTION);
		}else if (v.getId()==R.id.receive_info_rel) {
			intent.putExtra("groupId", XyhUtil.RECEIVE_INFO);
			intent.putExtra("tag", MODIFY_RECEIVE_INFO);
			if (v.getTag()!=null) {
				intent.putExtra("id", v.getTag().toString());
			}
			startActivityForResult(intent, MODIFY_RECEIVE_INFO);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When no result intent comes back, all fields stay unchanged.
		if (data!=null) {
			Common.println("info:"+data.getStringExtra("info")+":tag:"+data.getStringExtra("tag")+ "resultCode:" + resultCode);
			// This branches on resultCode, so ModifyVipCardInfoItem must finish with the matching
			// MODIFY_* value as its result code. The returned "info" becomes the shown label, and
			// "tag" becomes the id list that submit sends.
			if (resultCode==MODIFY_HOBBY) {
				hobbyText.setText(data.getStringExtra("info"));
				hobbyText.setTag(data.getStringExtra("tag"));
			}else if (resultCode==MODIFY_ATTENTION) {
				attentionText.setText(data.getStringExtra("info"));
				attentionText.setTag(data.getStringExtra("tag"));;
			}else if (resultCode==MODIFY_RECEIVE_INFO) {
				receiveInfoText.setText(data.getStringExtra("info"));
				receiveInfoText.setTag(data.getStringExtra("tag"));;
			}
		}
	}
	/**
	 * 显示单选按钮
	 * @param type
	 */
	private void setRadioInfo(final int type){
		
		// Removes rows left from a previous field before adding the new options, so the overlay
		// holds one group at a time.
		radioLin.setVisibility(View.VISIBLE);
		radioLin.removeAllViews();
		// An alpha of 80 out of 255 makes the background roughly 31 percent opaque.
		radioLin.getBackground().setAlpha(80);// 0~255透明度值
		//设置显示内容
		radioLin.setOnClickListener(null);
		// Each entry must have the form "id#label". The part before # becomes the radio tag and
		// the part after becomes its text, so an entry without # throws an index error.
		List<String> list = XyhUtil.getInfo(type);
        for (int i = 0; i < list.size(); i++) {
            // The row is inflated with no parent, so its root's layout attributes are ignored.
            // radioClick later casts each row to LinearLayout, so the item layout's root must be
            // one.
            final View raidoView = LayoutInflater.from(this).inflate(R.layout.modify_vip_card_info_dialog_item, null);
            RadioButton radio=(RadioButton) raidoView.findViewById(R.id.radio);
            String[] items=list.get(i).split("#");
            radio.setTag(items[0]);
            radio.setText(items[1]);
            radioLin.addView(raidoView);
            // The button, not the row, gets match-parent width and wrap-content height.
            RadioGroup.LayoutParams lp=  new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            radio.setLayoutParams(lp);
            radio.setPadding(10, 15, 10, 15);
            radio.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					RadioButton radio=(RadioButton) v;
					// type is captured so the choice is written to the field that opened the
					// overlay.
					radioClick(radio.getTag().toString(),type);
				}
			});
        }
	}
	/**
	 * 选中单选按钮，更新选中状态并关闭列表
	 * @param tag
	 * @param type
	 */
	private void radioClick(String tag,int type){
		// Walks every row, clearing each button and its selected icon, then re-marks only the row
		// whose tag equals the chosen id. If the tag matches no row, every button stays unmarked
		// and the overlay stays open.
		for (int i = 0; i < (radioLin.getChildCount()); i++) {
			//线性布局
			LinearLayout linear=(LinearLayout) radioLin.getChildAt(i);
			//获取RadioButton控件
			RadioButton radioButton=(RadioButton) linear.findViewById(R.id.radio);
			radioButton.setChecked(false);
			radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.btn_unselected), null);
			Common.println("radioButton.getText():"+radioButton.getText().toString()+":tag:"+tag);
			if (radioButton.getTag().toString().equals(tag)) {
				// Hides the overlay and copies the matching label and id into the field through
				// select.
				radioLin.setVisibility(View.GONE);
				String tag2=radioButton.getTag().toString();
				String info=radioButton.getText().toString();
				select(type, info,tag2);
				radioButton.setChecked(true);
				radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.btn_selected), null);
			}
		}
	}
	/**
	 * 确认选择，设置对应字段的内容和tag
	 * @param id
	 * @param text
	 * @param tag
	 */
	private void select(int id,String text,String tag){
		// Any type other than the five single-choice groups is ignored.
		if (id==XyhUtil.PROFESSION) {
			professionText.setText(text);
			professionText.setTag(tag);
		}else if (id==XyhUtil.REACH_MALL_TIME) {
			reachTimeText.setText(text);
			reachTimeText.setTag(tag);
		}else if (id==XyhUtil.RECOR_OF_FORMAL_SCHOOLING) {
			recordOfFormalSchoolingText.setText(text);
			recordOfFormalSchoolingText.setTag(tag);
		}else if (id==XyhUtil.REVENUE) {
			incomeText.setText(text);
			incomeText.setTag(tag);
		}else if (id==XyhUtil.TRANSPORT) {
			transportText.setText(text);
			transportText.setTag(tag);
		}
	}

	/**
	 *个性化日期选择框逻辑 
	 */
	private int mYear;
	/**
	 * mYear, mMonth and mDay hold the date the picker opens on. Each pick overwrites them, so
	 * reopening starts from the last choice, not from the loaded anniversary.
	 */
	private int mMonth;
	private int mDay;
	
	private final int DATE_DIALOG_ID = 1;

	private void initDate(){
		// The starting values are year 1985, month 1, day 1, kept until a pick replaces them.
		mYear = 1985;
		mMonth = 1;
		mDay = 1;
	}
	private void showDateDialog() {
		// The same listener object is attached each time the dialog is shown.
		dateUtil.shareDialog(mYear, mMonth, mDay);
		dateUtil.setOnDateChangedListener(onDateChangedListener);
	}

	OnDateChangedListener onDateChangedListener = new OnDateChangedListener() {

		@Override
		public void onDateTimeChanged(int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			
			// Writes year-month-day without zero padding: 1990, 5, 3 gives "1990-5-3", whereas
			// loaded dates are formatted as yyyy-MM-dd. submit sends whichever text is currently
			// shown.
			weddingAnniversaryText.setText(new StringBuilder().append(mYear)
					.append("-").append(mMonth).append("-").append(mDay));
			weddingAnniversaryText.requestFocus();
			weddingAnniversaryText.setFocusable(true);
			// Clears any earlier error on the field and restores the calendar icon.
			weddingAnniversaryText.setError(null, null);
			weddingAnniversaryText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_calendar), null);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回键时先关闭单选列表
			// Back first closes an open radio overlay and consumes the key. A second press, or a
			// press with no overlay open, goes to the default handling.
			if (radioLin.getVisibility()==View.VISIBLE) {
				radioLin.setVisibility(View.GONE);
				return true;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
