/*
 * Runs the first step of account registration: a phone-number screen that first asks the server
 * whether a verification code is needed, then checks that the entered number is free before moving
 * on. onCreate loads the layout and starts the config request. getResult handles both replies: it
 * stores ic and isCheckPhone from the first and, on a clean second reply, calls next(). next()
 * picks the following screen from isCheckPhone and the app type and starts it for a result, so a
 * result code of 1000 coming back closes this screen as well.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.dyc.user.DycRegisterVIPInfo;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.util.app.ShdycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.util.app.XyhUtil;
import com.garravio.brinotra.webview.RegisterPactWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 填写手机号
 *
 */
public class RegisterPhoneActivity extends HandlerActivity implements View.OnClickListener,
        TextView.OnEditorActionListener{

    private LinearLayout back, save, pact_lin;

    private TextView pact, input_phone, input_key, input_pass, input_info;

    private MyEditText textPhone;

    /**
     * Defaults to true so that, until a config reply succeeds, next() routes to the
     * verification-code screen.
     */
    private boolean isCheckPhone = true;

    /**
     * Copied from the server's ic value and passed as an extra to whichever screen next() opens;
     * isCheckPhone becomes true only when it equals 1.
     */
    private int ic = 1;

    private LoadingDialog dialog;
    private LoadingView mLoadingView;
    
    /**
     * May be null when the caller passes no phone extra; getViews fills in the field only when the
     * value is non-empty.
     */
    private String phone= "";//手机号自动填入

    /**
     * Request ids given to WebAPI.postData; getResult tells the two replies apart by matching
     * msg.what against them.
     */
    private static final int CHECK_MOBILE = 1, CHECK_PHONE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before getViews runs, because getViews uses it to fill in the phone field.
        phone = getIntent().getStringExtra("phone");
        setContentView(R.layout.user_register_phone);
        getViews();
        setOnClickLinstener();
        // Called last, after getViews has set up mLoadingView, which this request shows.
        getIsCheckPhone();
    }

    private void getViews() {
        back = (LinearLayout)findViewById(R.id.new_back);
        // The header's share slot is reused as the next-step button: it is made visible here, its
        // image is hidden and a text label is set below, and onClick sends it to checkPhone().
        save = (LinearLayout)findViewById(R.id.new_share);
        save.setVisibility(View.VISIBLE);

        ImageView right_img = (ImageView)findViewById(R.id.right_img);
        right_img.setVisibility(View.GONE);

        TextView right_text = (TextView)findViewById(R.id.right_text);
        right_text.setText("下一步");
        right_text.setVisibility(View.VISIBLE);
        
        TextView text = (TextView)findViewById(R.id.text);
        text.setText("注册账户");
        textPhone = (MyEditText)findViewById(R.id.phone);
        if(!TextUtils.isEmpty(phone)){
            textPhone.setText(phone);
        }
        pact = (TextView)findViewById(R.id.pact);
        pact.setText(Html.fromHtml("<u>用户服务协议</u>"));

        input_key = (TextView)findViewById(R.id.input_key);

        input_phone = (TextView)findViewById(R.id.input_phone);
        // Highlights the phone step, the first entry of the step indicator.
        input_phone.setTextColor(Color.parseColor("#678C00"));
        input_pass = (TextView)findViewById(R.id.input_pass);
        input_info = (TextView)findViewById(R.id.input_info);

        pact_lin = (LinearLayout)findViewById(R.id.pact_lin);
        
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // Retrying from the failure view sends the same config request again.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIsCheckPhone();
            }
        });

        
        // For this app type the third step label changes; getResult renumbers it to step 2 when no
        // code is needed.
        if(DycUtil.isDycByAppType(this)){
        	input_pass.setText("  >  3 会员信息");
        }
        if(XyhUtil.isXyhByGroup(this)){
            input_info.setVisibility(View.VISIBLE);
        }
    }

    private void setOnClickLinstener() {
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        pact_lin.setOnClickListener(this);
        textPhone.setOnEditorActionListener(this);
    }

    /**
     * 
     * 判断是否需要检测验证码 跳转相应的页面
     * 
     */
    private void next() {

        // The field is re-read and re-validated when the reply arrives; nothing is started when
        // isPhone returns false.
        if (new CheckParams(this).isPhone(textPhone.getText().toString(), textPhone)) {
            if (isCheckPhone) {
                // A code is required (ic == 1), so the code-entry screen opens with the number and
                // ic.
                Intent i = new Intent(this, RegisterKeyActivity.class);
                i.putExtra("phone", textPhone.getText().toString());
                i.putExtra("ic", ic);
                // The request code 1000 is not checked on return; onActivityResult reacts only to
                // a result code of 1000.
                startActivityForResult(i,1000);
            } else {
                // No code is needed: these three app types go to the member-info screen with an
                // empty key extra, and all others go straight to RegisterActivity.
                if(ShdycUtil.isShdycByAppType(this)||TjdycUtil.isTjdycByAppType(this)||
                        CydycUtil.isCydycByAppType(this)){
                    Intent i = new Intent(this, DycRegisterVIPInfo.class);
                	i.putExtra("phone", textPhone.getText().toString());
                    i.putExtra("ic", ic);
                    i.putExtra("key", "");
                    startActivityForResult(i,1000);
                }else{
                	Intent i = new Intent(this, RegisterActivity.class);
                	i.putExtra("phone", textPhone.getText().toString());
                    i.putExtra("ic", ic);
                    startActivityForResult(i,1000);
                }
             
            }
        }
    }
    
	@Override
    public void onClick(View v) {
        if(v.getId()==R.id.new_back){
            finish();
        }else if(v.getId()==R.id.new_share){
            // The next button checks the number with the server first, and next() runs only after
            // that reply.
            checkPhone();
        }else if(v.getId()==R.id.pact_lin){
            Intent pact = new Intent(this,RegisterPactWebViewActivity.class);
            startActivity(pact);
        }

    }

    /**
     * 
     * 是否需要检测验证码标识
     * 
     * @return void 返回类型
     */
    private void getIsCheckPhone() {
        mLoadingView.setShowLoading(true);
        // The config request is sent with an empty parameter list; the loading view stays over the
        // screen until a successful reply hides it.
        ArrayList<BasicNameValuePair> mList = new ArrayList<BasicNameValuePair>();
        WebAPI.getInstance(this).postData(CHECK_MOBILE, handler,
                "https://api.shop-platform.example/V2/User/GetConfig", mList);

    }

    /**
     * 
     * 验证号码
     * 
     * @return void 返回类型
     */
    private void checkPhone() {

        if (new CheckParams(this).isPhone(textPhone.getText().toString(), textPhone)) {
            // A new dialog is created on each call. Its cancel action dismisses it and also closes
            // this whole screen.
            dialog = new LoadingDialog();
            dialog.progressDialogShowIsCancelable(this, "处理中...", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.progressDialogDismiss();
                    finish();
                }
            });
            ArrayList<BasicNameValuePair> mList = new ArrayList<BasicNameValuePair>();
            // Sends the entered number as b, with t fixed at 1.
            mList.add(new BasicNameValuePair("b", textPhone.getText().toString()));
            mList.add(new BasicNameValuePair("t", "1"));
            WebAPI.getInstance(this)
                    .postData(CHECK_PHONE, handler, "https://api.shop-platform.example/V2/User/CheckMobileExist", mList);
        }

    }

    @Override
    public void getResult(Message msg) {
        switch (msg.what) {
            case CHECK_MOBILE:
                try {
                    JSONObject result = new JSONObject(msg.getData().getString("str"));
                    int resultCode = CheckCallback.checkHttpResult(this, result);
                    if (resultCode == 1) {
                        // The loading view is hidden and ic applied only when the result code is
                        // 1. A code of -2 shows the server's message on the loading view, and -1
                        // only turns off its loading state.
                        mLoadingView.setVisibility(View.GONE);
                        ic = result.getInt("ic");
                        // For example, ic = 0 sets isCheckPhone to false, hides the code step and
                        // moves the later labels down one place; ic = 1 keeps the labels set in
                        // getViews.
                        isCheckPhone = (ic == 1);
                        if (!isCheckPhone) {
                            input_key.setVisibility(View.GONE);
                            input_pass.setText("  >  2 设置密码");
                            
                            if(DycUtil.isDycByAppType(this)){
                            	input_pass.setText("  >  2 会员信息");
                            }
                            
                            if(XyhUtil.isXyhByGroup(this)){
                                input_info.setText("  >  3 设置信息");
                            }
                        }
                    }else if(resultCode == -2){
                        mLoadingView.setMessage(CheckCallback.getMessage(this, result));
                    }else if(resultCode == -1){
                        mLoadingView.setShowLoading(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case CHECK_PHONE:
                JSONObject resultCheckPhone;
                try {
                    // The dialog is closed before parsing, so it goes away even when the reply
                    // cannot be parsed.
                    dialog.progressDialogClose();
                    resultCheckPhone = new JSONObject(msg.getData().getString("str"));
                    int resultCode = CheckCallback.checkHttpResult(this, resultCheckPhone);
                    if (resultCode == 1) {
                        // A non-empty err is shown as the field's error and next() is skipped.
                        // getString throws if err is absent; the catch then also skips next().
                        String err = resultCheckPhone.getString("err");
                        if (!TextUtils.isEmpty(err)) {
                            textPhone.setError(err);
                            return;
                        }
                        next();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {

            case EditorInfo.IME_ACTION_NEXT:
                SystemInfoUtil.sendKeyCode(20);
                break;
            // The done key hides the keyboard and runs the same server check as the next button.
            case EditorInfo.IME_ACTION_DONE:
                SystemInfoUtil.closeBoard(this);
                checkPhone();
                break;
        }
        // Returns true for every action id, so the editor's default handling never runs.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity unconsumed closes the soft keyboard.
        SystemInfoUtil.closeBoard(this);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a later screen finishes with 1000, this screen passes 1000 on to its own caller and
        // closes.
        if(resultCode == 1000){
            this.setResult(1000);
            finish();
        }
    }
}
