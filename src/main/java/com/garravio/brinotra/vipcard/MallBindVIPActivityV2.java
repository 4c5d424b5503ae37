/*
 * Binds a mall membership card: the user fills in a form and the activity posts it to one of three
 * endpoints, chosen by the mall's group id. onCreate reads that group id before building the
 * views, and getViews uses it to show or hide the card type and gender rows. Clicks go through
 * onClick to bind, cardType or the gender toggles. The card type dialog and the date picker write
 * into the card type view's tag, the sex field and mYear/mMonth/mDay, and bind reads them later.
 * On a successful reply the activity returns sr, wr and wu with result code CARD_BIND and
 * finishes.
 */
package com.garravio.brinotra.vipcard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.XyhUtil;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallBindVIPActivityV2 extends BaseActivity implements View.OnClickListener {

    private EditText name_input, phone_input, vip_card_input, card_input;

    private TextView btnCardType , birthday_input ,sex_male_select , sex_female_select;

    private View ban_card_lin;

    private Header header;

    private DatePickerUtil dateUtil;

    private int groupId;

    private LoadingDialog dialog;

    private final int BIND_VIP_CARD = 0;

    /**
     * Result code passed to setResult when binding succeeds, so the calling screen can tell a
     * completed bind apart from other results.
     */
    public final static int CARD_BIND = 600;

    private LinearLayout cardLin , birthdayLayout;

    private RelativeLayout sexLin;

    private Drawable unselectedDrawable;

    private Drawable selectedDrawable;

    private int sex = 0;  //   1 男 2 女

    /**
     * Last date chosen in the picker, reused as the picker's starting value the next time it
     * opens; getViews sets it to 1985-1-1.
     */
    private int mYear, mMonth, mDay;

    private final int DATE_DIALOG_ID = 1;

    /**
     * Zero-based index of the last chosen entry in the card type dialog, kept so the dialog
     * reopens with that entry checked.
     */
    private int selectedCardTypeIndex = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The group id is read before setContentView because getViews and setOnClickListener both
        // branch on it.
        groupId = BrinotraApplication.getInstance().mallInfo.getGroupId();
        dateUtil = new DatePickerUtil(this);
        setContentView( R.layout.mall_bind_vip_v2 );
        getViews();
        setOnClickListener();
    }

    private void getViews() {
        cardLin = (LinearLayout) findViewById(R.id.card_lin);
        birthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
        sexLin = (RelativeLayout) findViewById(R.id.sex_rel);
        birthday_input = (TextView) findViewById(R.id.birthday_input);
        sex_male_select = (TextView) findViewById(R.id.sex_male_select);
        sex_female_select = (TextView) findViewById(R.id.sex_female_select);
        ban_card_lin = findViewById( R.id.ban_card_lin );
        btnCardType = (TextView) findViewById(R.id.card_type);
        name_input = (EditText) findViewById( R.id.name_input );
        phone_input = (EditText) findViewById( R.id.phone_input );
        card_input = (EditText) findViewById( R.id.card_input );
        vip_card_input = (EditText) findViewById( R.id.vip_card_input );
        header = (Header) findViewById( R.id.header );
        // The birthday row is only made visible here, for the app type XyhUtil checks; otherwise
        // it keeps whatever visibility the layout gives it.
        if (XyhUtil.isXyhByAppType(this)) {
            birthdayLayout.setVisibility(View.VISIBLE);
        }
        header.setHeaderText( BrinotraApplication.getInstance().mallInfo.getName() );

        String mSex = new LocalData(this).getUserSex();
        Common.println("sexsex:" + mSex);
        // setCompoundDrawables draws a drawable using its own bounds, so both drawables get bounds
        // matching their intrinsic size before use.
        unselectedDrawable = getResources().getDrawable(R.drawable.btn_unselected);
        unselectedDrawable.setBounds(0, 0, unselectedDrawable.getIntrinsicWidth(), unselectedDrawable.getIntrinsicHeight());
        selectedDrawable = getResources().getDrawable(R.drawable.btn_selected);
        selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(), selectedDrawable.getIntrinsicHeight());
        // Stored sex "1" selects male and any other non-empty value selects female; with nothing
        // stored, male is the default, so sex is 1 or 2 once this block has run.
        if(!TextUtils.isEmpty(mSex)) {
            if(mSex.equals("1")) {// 1是男 0 2 是女
                sex_male_select.setCompoundDrawables(selectedDrawable, null,null, null);
                sex_female_select.setCompoundDrawables(unselectedDrawable, null,null, null);
                sex = 1;
            }else {
                sex_male_select.setCompoundDrawables(unselectedDrawable, null,null, null);
                sex_female_select.setCompoundDrawables(selectedDrawable, null,null, null);
                sex = 2;
            }
        }else {
            sex_male_select.setCompoundDrawables(selectedDrawable, null,null, null);
            sex_female_select.setCompoundDrawables(unselectedDrawable, null,null, null);
            sex = 1;
        }

        mYear = 1985;
        mMonth = mDay = 1;
        birthday_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        // Groups 1 and 2 let the user pick the document type, so the card type view gets an arrow
        // drawable and a click listener; the ID card hint matches the first dialog entry.
        if(groupId==1 || groupId == 2){
            card_input.setHint("申请会员卡时填写的身份证号");
            Drawable drawable = getResources().getDrawable(R.drawable.bottom_style);
            btnCardType.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
        // Only group 2 shows the card type and gender rows, and only group 2 sends gender and
        // birthday in bind.
        if(groupId==2){
            cardLin.setVisibility(View.VISIBLE);
            sexLin.setVisibility(View.VISIBLE);
        }else{
            cardLin.setVisibility(View.GONE);
            sexLin.setVisibility(View.GONE);
        }
    }

    private void setOnClickListener() {
        // Other groups get no card type listener, so their document type stays whatever tag the
        // card type view already has.
        if(groupId==1 || groupId == 2){
            btnCardType.setOnClickListener(this);
        }
        header.setLeftClickListener( this );
        ban_card_lin.setOnClickListener( this );
        sex_male_select.setOnClickListener(this);
        sex_female_select.setOnClickListener(this);
    }

    private void bind() {
        String strName = name_input.getText().toString();
        String strPhone = phone_input.getText().toString();
        String strCard = card_input.getText().toString();
        String strCardNamber = vip_card_input.getText().toString();
        String strBirthday = birthday_input.getText().toString().trim();
        int iuserGender = sex; // 1是男 0 2 是女

        // The fields are checked in form order, and only the first empty one gets an error;
        // nothing is sent until all four are filled.
        if (TextUtils.isEmpty(strName)) {
            name_input.setError("姓名不能为空");
        } else if (TextUtils.isEmpty(strPhone)) {
            phone_input.setError("电话号码不能为空");
        } else if (TextUtils.isEmpty(strCard)) {
            card_input.setError("证件号码不能为空");
        } else if (TextUtils.isEmpty(strCardNamber)) {
            vip_card_input.setError("卡号不能为空");
        }else {

            // Reads the document type from the card type view's tag, which cardType sets to the
            // chosen index plus one (1 to 4); it must hold an integer string or parseInt throws.
            int ct = Integer.parseInt(btnCardType.getTag().toString()) ;

            String requestURL = "";
            Map<String, String> map = new HashMap<String, String>();

            // For group 1, types 2 and 3 are swapped before sending: choosing "军人证" (index 2)
            // stores tag 3, so ct=2 is posted, while "护照" (tag 2) is posted as 3.
            if(groupId==1){
                // 该接口中证件类型 2 和 3 对调
                if(ct==2){
                    ct=3;
                }else if(ct==3){
                    ct=2;
                }
                map.put("ct", ""+ct);
                requestURL = "https://group-vip.api.example/Bind";
            }else if(groupId==2) {

                // A gender of 0 means none is chosen; the request is abandoned with a toast.
                if(iuserGender==0) {
                    Toast.makeText(this, "请选择性别。", Toast.LENGTH_SHORT).show();
                    return;
                }

                if("".equals(strBirthday)) {
                    birthday_input.requestFocus();
                    birthday_input.setFocusable(true);
                    birthday_input.setError("生日不能为空!");
                    return;
                }else {
                    // The picker writes dates without zero padding, such as 1985-1-1, so the text
                    // is reformatted to yyyy-MM-dd before being sent as "b"; an empty result marks
                    // the birthday field with the expected format.
                    strBirthday = Common.formatDate(strBirthday , "yyyy-MM-dd");
                    if(TextUtils.isEmpty(strBirthday)) {
                        birthday_input.setError("正确的日期格式 1900-01-01");
                    }else {
                        name_input.requestFocus();
                        name_input.setFocusable(true);
                        name_input.setError(null, null);
                    }
                }

                map.put("ct", ""+(ct));
                map.put("g", ""+(iuserGender));
                map.put("b", ""+(strBirthday));
                requestURL = "https://api.example/v2/mallcard/GroupBindCard";
            }else {
                map.put( "ct", "" + ct );
                requestURL = "https://vip.api.example/Bind";
            }
            // Name, phone, document number and card number are sent under the same keys for every
            // group.
            map.put("n", "" + strName);
            map.put("t", "" + strPhone);
            map.put("c", "" + strCard);
            map.put("cn", "" + strCardNamber);

            // A new loading dialog is created for each request and kept in the field so both
            // callbacks can close it.
            dialog = new LoadingDialog();
            dialog.progressDialogShow(this, "正在绑定...");
            WebAPI.getInstance( this ).requestPost( requestURL, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.progressDialogClose();
                    Common.println(response);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject( response );
                        // A field "m" equal to 1 means success; any other value is passed to
                        // CheckCallback.Toast to show the server's message, and the form stays
                        // open.
                        if ( jsonObject.getInt( "m" ) == 1 ) {
                            Toast.makeText( MallBindVIPActivityV2.this, "恭喜您，绑定会员卡成功！",
                                    Toast.LENGTH_SHORT ).show();
                            String sr = jsonObject.optString("sr" );
                            String wr = jsonObject.optString("wr" );
                            String wu = jsonObject.optString("wu" );
                            Intent intent = new Intent();
                            intent.putExtra("sr", sr);
                            intent.putExtra("wr", wr);
                            intent.putExtra("wu", wu);
                            // The three reply values are handed back to the caller before the
                            // activity closes.
                            setResult(CARD_BIND, intent);
                            finish();
                        } else {
                            CheckCallback.Toast( MallBindVIPActivityV2.this, jsonObject );
                        }
                    } catch ( JSONException e ) {
                        // A reply that is not valid JSON, or lacks "m", is only logged, and the
                        // form stays open with no message.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On a network error the loading dialog is closed and nothing else is shown,
                    // so the user can submit again.
                    dialog.progressDialogClose();
                }
            } );
        }
    }

    /**
     * Shows a single-choice list of document types, starting with the entry chosen last.
     */
    private void cardType(){

        final String[] cardTypeNames = new String[] { "身份证", "护照", "军人证", "其他证件" };// 创建一个数组

        Dialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)// 设置dialog的图标
                .setSingleChoiceItems(cardTypeNames, selectedCardTypeIndex, new DialogInterface.OnClickListener() {

                    // 处理点击列表项的事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //先获得当前点的选项的下标
                        selectedCardTypeIndex = which;
                        //根据下标来取数组的值
                        int t = selectedCardTypeIndex + 1;
                        // The tag stores index plus one, so the ID card maps to 1 and "其他证件" maps
                        // to 4; bind reads this value as ct.
                        btnCardType.setTag(t);
                        btnCardType.setText(cardTypeNames[selectedCardTypeIndex]);
                        dialog.dismiss();

                        // The number field's hint changes to name the chosen document so the user
                        // knows what to type.
                        if(which == 0){
                            card_input.setHint("申请会员卡时填写的身份证号");
                        }else if(which == 1){
                            card_input.setHint("申请会员卡时填写的护照号");
                        }else if(which == 2){
                            card_input.setHint("申请会员卡时填写的军人证号");
                        }else if(which == 3){
                            card_input.setHint("申请会员卡时填写的证件号");
                        }

                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {

        // The soft keyboard is hidden on every handled click, before the action runs.
        SystemInfoUtil.closeBoard(this);

        if (v.getId() == R.id.ban_card_lin) {
            bind();
        }else if(v.getId()==R.id.card_type){
            cardType();
        }else if(v.getId()==R.id.new_back){
            finish();
        }else if (v.getId()==R.id.sex_male_select) {
            sex = 1;
            sex_male_select.setCompoundDrawables(selectedDrawable, null,null, null);
            sex_female_select.setCompoundDrawables(unselectedDrawable, null,null, null);
        }else if (v.getId()==R.id.sex_female_select) {
            sex = 2;
            sex_male_select.setCompoundDrawables(unselectedDrawable, null,null, null);
            sex_female_select.setCompoundDrawables(selectedDrawable, null,null, null);
        }
    }

    private void showDateDialog() {
        // The picker opens at the last chosen date, and the listener is attached after the dialog
        // is shown.
        dateUtil.shareDialog(mYear, mMonth, mDay);
        dateUtil.setOnDateChangedListener(onDateChangedListener);
    }

    /**
     * Receives the picked date, stores it as the starting point for the next picker and writes it
     * into the birthday field unpadded, so 1990 March 5 shows as 1990-3-5.
     */
    DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {
        @Override
        public void onDateTimeChanged(int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
            birthday_input.setText(new StringBuilder().append(mYear).append("-").append(mMonth).append("-").append(mDay));

            // Moves focus to the name field and clears its error once a date is picked.
            name_input.requestFocus();
            name_input.setFocusable(true);
            name_input.setError(null, null);
        }
    };
}
