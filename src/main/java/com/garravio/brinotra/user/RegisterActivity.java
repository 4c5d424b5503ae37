/*
 * Collects the password as the last step of registration, using the phone number, verification key
 * and ic flag from the launching intent. For most app groups save() checks the password and posts
 * it with the phone and key to the register endpoint. The JSON reply comes back through the
 * inherited handler into getResult, which stores the returned user id and token, asks for user
 * info, sends an update broadcast and then picks which dialog, if any, to show before closing.
 * When XyhUtil.isXyhByGroup is true, the password goes to XyhRegisterVIPInfo instead, and a result
 * of 1000 from that screen is passed back up and closes this one.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV2;
import com.garravio.brinotra.util.BaiduPushUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.XyhUtil;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.xyh.user.XyhRegisterVIPInfo;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends SNSActivity implements View.OnClickListener,TextView.OnEditorActionListener {
    
    /**
     * The what value that tags the register request, so getResult can tell its reply apart.
     */
    private static final int REGISTER = 1;

    /**
     * Only assigned in save(), just before the request is posted; getResult closes it first, so it
     * relies on save() having run.
     */
    private LoadingDialog dialog;
    
    /**
     * phone and key are copied from the launching intent in onCreate and sent unchanged, either to
     * the server or to XyhRegisterVIPInfo.
     */
    private String phone;
    private String key;
    /**
     * Defaults to 1 when the extra is missing; 1 shows the verification-key step in the step
     * labels, and any other value hides it and renumbers the later steps.
     */
    private int ic;
    private LinearLayout back;
    private LinearLayout save;
    
    private TextView input_phone;
    private TextView input_key;
    private TextView input_pass;
    private TextView input_info;
    
    private MyEditText passText;
    private TextView show_pass;
    
    @Override
    public void getResult(Message msg) {
        switch (msg.what) {
            case REGISTER:                
                try {
                    dialog.progressDialogClose();
                    JSONObject js = new JSONObject(msg.getData().getString("str"));
                    // A return of 1 from checkHttpResult is the only success case; any other value
                    // leaves the activity as it is.
                    int m = CheckCallback.checkHttpResult(RegisterActivity.this, js);
                    if(m == 1){
                        // 百度推送
                        new BaiduPushUtil().addConfig(this);
                        // 保存 UID和token
                        
                        LocalData localData = new LocalData(this);
                        // getString throws when u or t2 is absent, which skips every later step,
                        // setResult included.
                        localData.setUserUID(js.getString("u"));
                        localData.setUserToken(js.getString("t2"));
                        js.optString("sr");
                        js.optString("wr");
                        // Set before any branch, so the caller gets 1000 however this screen is
                        // left afterwards; RegisterKeyActivity closes itself on that code.
                        setResult(1000);
                        // 获取个人信息                    
                        WebAPI.getInstance(this).getUserInfo();
                        // 更新广播
                        new Receiver().sendBroadcastReceiver(this);
                        // When checkMall returns 1 the activity closes at once, and neither the
                        // gwfjt dialog nor the VIP-card prompt is shown.
                        if(Common.checkMall(RegisterActivity.this) == 1){
                            finish();
                            return;
                        }
                        
                        // gwfjt counts as set only when the field is present and equals 1; a
                        // missing field takes the isBindVIPCard path, and so does any value other
                        // than 1.
                        boolean gwfjt = false;
                        if(!js.isNull("gwfjt")) {
                            gwfjt = (js.optInt("gwfjt")==1);
                            if(gwfjt) {
                                String wfjn = js.optString("wfjn");
                                // Declared final so the anonymous callback below can pass it to
                                // the details screen.
                                final int tid = js.optInt("tid");
                                
                                new LoadingDialog().alertDialogCallback(RegisterActivity.this, "恭喜您!", wfjn, "立即查看", new LoadingDialog.CallbackListener() {
                                    
                                    @Override
                                    public void callback(int type) {
                                        // Only callback type 1 opens the details screen and
                                        // finishes; any other type leaves this activity open.
                                        if(type == 1){
                                            Intent intent = new Intent(RegisterActivity.this,MyPreferentialDetailsActivityV2.class);
                                            intent.putExtra("tid", tid);
                                            startActivity(intent);
                                            finish(); 
                                        }
                                    }
                                });
                            }
                            else {
                                // This callback finishes the activity whatever type it receives.
                                LoadingDialog.isBindVIPCard(RegisterActivity.this,new LoadingDialog.CallbackListener() {
                                    @Override
                                    public void callback(int type) {
                                        finish();
                                    }
                                });
                            }
                        }
                        else {
                            LoadingDialog.isBindVIPCard(RegisterActivity.this,new LoadingDialog.CallbackListener() {
                                @Override
                                public void callback(int type) {
                                    finish();
                                }
                            });
                        }
                        
                        
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);
        // The extras must be read before getViews, because getViews uses ic to choose the step
        // labels.
        phone = getIntent().getStringExtra("phone");
        key = getIntent().getStringExtra("key");
        ic = getIntent().getIntExtra("ic", 1);
        Common.println("phone:" +phone+":ic:"+ic);
        getViews();
        setOnClickLinstener();
        // Passing "1" makes the password start out visible and leaves the toggle's tag at "-1" for
        // the first click.
        isShowPass("1");
    }
    
    /**
     * Reuses the shared title bar: the share button is made visible as the confirm action, and its
     * image is hidden in favour of text.
     */
    private void getViews() {
        back = (LinearLayout) findViewById(R.id.new_back);
        save = (LinearLayout) findViewById(R.id.new_share);
        save.setVisibility(View.VISIBLE);
        ImageView ig = (ImageView) findViewById(R.id.right_img);
        ig.setVisibility(View.GONE);        
        TextView rightText = (TextView) findViewById(R.id.right_text);
        rightText.setText("完成");
        rightText.setVisibility(View.VISIBLE);
        TextView txt =(TextView) findViewById(R.id.text);
        txt.setText("注册账户");
        input_phone = (TextView) findViewById(R.id.input_phone);
        input_key = (TextView) findViewById(R.id.input_key);
        input_pass = (TextView) findViewById(R.id.input_pass);
        input_info = (TextView) findViewById(R.id.input_info);
        // Example: ic 1 keeps every label and highlights the password step; ic 2 hides the key
        // label and relabels the password step as 2.
        if(ic ==1){
            input_phone.setTextColor(getResources().getColor(R.color.light_grey_text));
            input_key.setTextColor(getResources().getColor(R.color.light_grey_text));
            input_pass.setTextColor(getResources().getColor(R.color.green_text));
        }else{
            input_key.setVisibility(View.GONE);
            input_phone.setTextColor(getResources().getColor(R.color.light_grey_text));
            input_pass.setTextColor(getResources().getColor(R.color.green_text));
            input_pass.setText("  >  2 设置密码");
        }
       
        // The info step appears only for the Xyh group; it is numbered 4 when the key step is
        // shown and 3 when it is not, matching the labels above.
        if(XyhUtil.isXyhByGroup(this)) {
            input_info.setVisibility(View.VISIBLE);
            if(ic ==1) {
                input_info.setText("  >  4 设置信息");
            } else {
                input_info.setText("  >  3 设置信息");
            }
        }
        
        passText = (MyEditText)findViewById(R.id.pass);
        show_pass = (TextView) findViewById(R.id.show_pass);
       
    }
    
    private void setOnClickLinstener() {
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        show_pass.setOnClickListener(this);
        
        // Only the password field is given the editor listener, so IME actions reach
        // onEditorAction from that field alone.
        passText.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        // 关闭键盘
        SystemInfoUtil.closeBoard(this);
        if(v.getId() == back.getId()){
            finish();
        }else if(v.getId() == save.getId()){
            save();
        }else if(v.getId() == show_pass.getId()){
            // The tag holds the mode the next click should switch to, so it flips between "1" and
            // "-1" on every click.
            isShowPass(v.getTag().toString());
        }
    }
    
    /**
     * Type "1" shows the password as plain text and stores "-1"; any other value masks it and
     * stores "1". After the transformation changes, the cursor is moved back to the end of the
     * text.
     */
    public void  isShowPass(String type){
        if(type.equals("1")){
            show_pass.setTag("-1");
            passText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passText.setSelection(passText.getText().length());
            Drawable d = getResources().getDrawable(R.drawable.btn_selected);
            d.setBounds(0, 0, d.getIntrinsicWidth(),d.getIntrinsicHeight());//必须设置图片大小，否则不显示
            show_pass.setCompoundDrawables(d, null, null, null);
        }else{
            show_pass.setTag("1");
            passText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passText.setSelection(passText.getText().length());
            Drawable d = getResources().getDrawable(R.drawable.btn_unselected);
            d.setBounds(0, 0, d.getIntrinsicWidth(),d.getIntrinsicHeight());//必须设置图片大小，否则不显示
            show_pass.setCompoundDrawables(d, null, null, null);
        }
        
    }
    
    private void save() {
        // The Xyh group does not post from here: once the password passes isPwd it is put into the
        // intent for XyhRegisterVIPInfo, and result 1000 is expected back.
        if(XyhUtil.isXyhByGroup(this)) {
            if(new CheckParams(this).isPwd(passText.getText().toString(), passText)){
                Intent intent = new Intent(this, XyhRegisterVIPInfo.class);
                intent.putExtra("phone", phone);
                intent.putExtra("password", passText.getText().toString());
                intent.putExtra("key", key);
                intent.putExtra("ic", ic);
                startActivityForResult(intent, 1000);
            }
        }
        else {
            if(new CheckParams(this).isPwd(passText.getText().toString(), passText)){
                dialog = new LoadingDialog();
                // Cancelling the progress dialog dismisses it and finishes the activity.
                dialog.progressDialogShowIsCancelable(this, "处理中...", new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        dialog.progressDialogDismiss();
                        finish();
                    }
                });
              
                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("b", phone));
                params.add(new BasicNameValuePair("co",key));
                // The password is sent only after passing through Common.md5shot; ic goes as a
                // decimal string.
                params.add(new BasicNameValuePair("p",Common.md5shot(passText.getText().toString())));
                params.add(new BasicNameValuePair("ic",ic+""));
                // The reply is expected back in getResult under the REGISTER what value.
                WebAPI.getInstance(this).postData(REGISTER, handler, "https://api.shop-app.example/V2/User/Register", params);
            }
        }
    }
    @Override
    public boolean onEditorAction(TextView tv, int i, KeyEvent e) {
        switch (i) {
        case EditorInfo.IME_ACTION_NEXT:
            // next下一项
            SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
            break;
        case EditorInfo.IME_ACTION_DONE:
            // done完成
            SystemInfoUtil.closeBoard(this);
            save();
            break;
        }
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 关闭键盘
        SystemInfoUtil.closeBoard(this);
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only result 1000 from XyhRegisterVIPInfo is passed up; any other result keeps this
        // screen open for another try.
        if(resultCode == 1000){
            setResult(1000);
            finish();
        }
    }
}
