/*
 * Handles the verification-code step of registration for the phone number passed in the intent. On
 * creation it asks for an SMS code, starts a 60-second countdown that disables the resend link,
 * and binds SMSService so an incoming code is typed into the key field automatically. Confirming
 * posts the code to the check endpoint; a reply with an empty err calls next(), which opens
 * DycRegisterVIPInfo or RegisterActivity with the phone, ic and code. A result of 1000 from that
 * screen is passed on and closes this one, so the registration screens unwind together. Server
 * replies and countdown ticks all arrive through the inherited handler into getResult.
 */
package com.garravio.brinotra.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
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
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.util.app.XyhUtil;
import com.garravio.brinotra.widget.MyEditText;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterKeyActivity extends HandlerActivity implements View.OnClickListener,TextView.OnEditorActionListener {
    
    /**
     * What values for the inherited handler: 1 and 5 tag server replies, while 3 and 4 are
     * countdown ticks posted by the timer thread.
     */
    private static final int REGISTER_KEY = 1;
    public static final int CHECK_KEY = 5;
    private static final int COUNTDOWN_START = 3;
    private static final int COUNTDOWN_STOP = 4;

    private LoadingDialog dialog;
    
    private String phone;
    private LinearLayout back;
    private LinearLayout save;

    private TextView smsText;
    private TextView phoneText;
    private MyEditText keyText;
    private TextView input_phone;
    private TextView input_key;
    private TextView input_pass;
    private TextView input_info;
    
    /**
     * Starts at 1, is replaced by the intent extra, and is forwarded unchanged to the next screen.
     */
    private int ic = 1;
    
    /**
     * Set when the service connects and null until then.
     */
    SMSService msgService;
    @Override
    public void getResult(Message msg) {
        switch (msg.what) {
            case REGISTER_KEY:
                try {
                    JSONObject js = new JSONObject(msg.getData().getString("str"));
                    // Any m other than 1 is folded to 0, and only that case shows the server's
                    // message as a toast; a successful send changes nothing on screen.
                    int m = js.getInt("m");
                    m = (m == 1) ? 1:0;
                    if(m == 0){
                        CheckCallback.Toast(RegisterKeyActivity.this,js);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CHECK_KEY:
                try {
                    // Closed before parsing, so a parse failure does not leave the progress dialog
                    // open.
                    dialog.progressDialogClose();
                    JSONObject js = new JSONObject(msg.getData().getString("str"));
                    int m = CheckCallback.checkHttpResult(this, js);
                    
                    if(m == 1){
                        String err = js.getString("err");
                        // A non-empty err is shown on the key field and stops the flow, while an
                        // empty one moves on; if err is missing, getString throws and nothing
                        // further happens.
                        if(!TextUtils.isEmpty(err)){
                            keyText.setError(err);
                        }else{
                            next();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case COUNTDOWN_START:
                // countdownSeconds is read when the message is handled, so the label shows the
                // field's current value, for example 59 after the first second.
                smsText.setText(Html.fromHtml("没收到短息？<u>重新发送验证码("+countdownSeconds+")</u>"));
                smsText.setTextColor(getResources().getColor(R.color.ultra_light_grey_text));
                smsText.setEnabled(false);
                break;
            case COUNTDOWN_STOP:
                // Restores the link's text and colour and enables clicks again for another
                // request.
                smsText.setText(Html.fromHtml("没收到短息？<u>重新发送验证码</u>"));
                smsText.setTextColor(getResources().getColor(R.color.light_grey_text));
                smsText.setEnabled(true);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register_key);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        ic = intent.getIntExtra("ic", 1);
        getViews();
        setOnClickLinstener();
        // 自动获取验证码
        getPhoneKey();
        // 获取短信内容
        Intent serviceIntent = new Intent(this, SMSService.class);
        // BIND_AUTO_CREATE creates the service if needed; onDestroy unbinds the same conn.
        bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
    }
    
    private void getViews() {
        back = (LinearLayout) findViewById(R.id.new_back);
        save = (LinearLayout) findViewById(R.id.new_share);
        save.setVisibility(View.VISIBLE);
        ImageView ig = (ImageView) findViewById(R.id.right_img);
        ig.setVisibility(View.GONE);        
        TextView rightText = (TextView) findViewById(R.id.right_text);
        rightText.setText("下一步");
        rightText.setVisibility(View.VISIBLE);
        TextView txt =(TextView) findViewById(R.id.text);
        txt.setText("注册账户");
        input_phone = (TextView) findViewById(R.id.input_phone);
        input_key = (TextView) findViewById(R.id.input_key);
        input_key.setTextColor(Color.parseColor("#678C00"));
        input_pass = (TextView) findViewById(R.id.input_pass);
        input_info = (TextView) findViewById(R.id.input_info);
        smsText = (TextView) findViewById(R.id.sms);
        smsText.setText(Html.fromHtml("没收到短息？<u>重新发送验证码</u>"));
        phoneText = (TextView) findViewById(R.id.phone);
        keyText = (MyEditText)findViewById(R.id.key);
        phoneText.setText("短信验证码将在2分钟内发送到号码为"+phone+"的手机上");
        // The info step label appears only for the Xyh group.
        if(XyhUtil.isXyhByGroup(this)) {
            input_info.setVisibility(View.VISIBLE);
        }
    }
    
    private void setOnClickLinstener() {
        back.setOnClickListener(this);
        smsText.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 关闭键盘
        SystemInfoUtil.closeBoard(this);
        if(v.getId() == back.getId()){
            finish();
        }else if(v.getId() == smsText.getId()){
            getPhoneKey();
        }else if(v.getId() == save.getId()){
            checkKey();
        }
    }
    
    /**
     * Checks the code locally again before leaving; the Dyc app type goes to DycRegisterVIPInfo
     * and every other type to RegisterActivity, both with request code 1000.
     */
    private void next() {
        if(new CheckParams(this).isPhoneKey(keyText.getText().toString(), keyText)){
            if(DycUtil.isDycByAppType(this)) {
                Intent intent = new Intent(this, DycRegisterVIPInfo.class);
                intent.putExtra("phone", phone);
                intent.putExtra("ic", ic);
                intent.putExtra("key",keyText.getText().toString());
                startActivityForResult(intent,1000);
            }
            else{
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("ic", ic);
                intent.putExtra("key",keyText.getText().toString());
                startActivityForResult(intent,1000);
            }
        }
    }
    
    /**
     * The countdown starts whatever the outcome of the request.
     */
    public void getPhoneKey(){
        countdown();
        new WebAPI(this).getPhoneKey(REGISTER_KEY, handler,"https://api.shop-app.example/user/SendCheckCode",phone);
    }
    
    /**
     * The local isPhoneKey check gates the request; ct is always "1", and co carries the typed
     * code.
     */
    private void checkKey() {
        if(new CheckParams(this).isPhoneKey(keyText.getText().toString(), keyText)){
            dialog = new LoadingDialog();
            dialog.progressDialogShowIsCancelable(this, "处理中...", new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    dialog.progressDialogDismiss();
                    finish();
                }
            });
            
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("b", phone));
            params.add(new BasicNameValuePair("ct", "1"));
            params.add(new BasicNameValuePair("co",keyText.getText().toString()));
            WebAPI.getInstance(this).postData(CHECK_KEY, handler, "https://api.shop-app.example/V2/User/CheckCode", params);
        }
    }
    /**
     * On a new thread, each loop sleeps one second, lowers countdownSeconds and posts
     * COUNTDOWN_START. When the value reaches 0 it is reset to 60, and COUNTDOWN_STOP is posted
     * instead, ending the loop. Starting from 60, the label shows 59 down to 1, and the stop
     * message arrives after the sixtieth second.
     */
    private void countdown(){
        new Thread(new Runnable() {
            public void run() {
                boolean flag = true;
                while(flag){
                    Message m = handler.obtainMessage();
                    m.what = COUNTDOWN_START;
                    try {
                        Thread.sleep(1000);
                        countdownSeconds--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(countdownSeconds == 0){
                        countdownSeconds = 60;
                        m = handler.obtainMessage();
                        m.what = COUNTDOWN_STOP;
                        flag = false;
                    }
                    handler.sendMessage(m);
                }
            }
        }).start();
    }
    
    /**
     * Written by the timer thread and read by getResult for the label; resetting it to 60 at the
     * end means the next countdown starts from 60 again.
     */
    int countdownSeconds = 60;
    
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
            checkKey();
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
        
        // Result 1000 from the next screen is passed up and this step closes, so its own caller
        // sees the same code.
        if(resultCode == 1000){
            setResult(1000);
            finish();
        }
    }

    /**
     * Disconnecting does nothing, so msgService keeps its last reference.
     */
    ServiceConnection conn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be an SMSService.MsgBinder. The listener puts each received code
            // into keyText and moves the cursor after its last character.
            msgService = ((SMSService.MsgBinder) service).getService();
            // 收到短信验证码后自动填入
            msgService.setOnServiceResultListener(new OnServiceResultListener() {
                @Override
                public void onResult(String data) {
                    keyText.setText(data);
                    keyText.setSelection(data.length());
                }
            });
        }
    };
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Undoes the bindService from onCreate before the superclass teardown.
        unbindService(conn);
        super.onDestroy();
    }
    
}
