/*
 * Collects a nickname, ID number and password as the final registration step and sends them with
 * the phone, code and member flag passed in by intent. onCreate reads the extras, binds the views,
 * sets the step label from the member flag, and shows the password in plain text at start. onClick
 * closes the keyboard, then finishes, submits or toggles password visibility. submit checks the
 * nickname, then the ID number, then the password, and stops at the first that fails before
 * posting to the registration endpoint. On success it stores the user id and token, shows the
 * returned message, and after confirmation sets result 1000 and offers a sign dialog that can open
 * the sign web page.
 */
package com.garravio.brinotra.dyc.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.BaiduPushUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.ShowSignDialog;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.MySignWebViewActivity;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册-信息
 */
public class DycRegisterVIPInfo extends BaseActivity implements View.OnClickListener {

    private Header header;//标题栏
    /**
     * showPass carries a tag of "1" or "-1" that isShowPass reads to decide which way to toggle.
     */
    private TextView showPass, inputPass, inputKey;// showPass(显示密码), inputPass(会员信息步骤)
    private MyEditText nick, number, pass;// 昵称、身份证号、密码输入框
    /**
     * Both are read from the "phone" and "key" extras and sent as the "b" and "co" fields.
     */
    private String phone, key;
    private LoadingDialog dialog;
    /**
     * Defaults to 1 when the "ic" extra is absent, and is also sent to the server as the "ic"
     * field.
     */
    private int ic = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shdyc_register_vip_info);
        phone = getIntent().getStringExtra("phone");
        Common.println("phone1 == " + phone);
        key = getIntent().getStringExtra("key");
        ic = getIntent().getIntExtra("ic", 1);
        Common.println("ic1 == " + ic);
        getViews();
        setOnClickListener();
        isShowPass("1");
    }

    /**
     * 设置View处理
     */
    private void getViews() {
        header = (Header) findViewById(R.id.header);
        header.setHeaderText("注册");
        header.setRightText("下一步");
        nick = (MyEditText) findViewById(R.id.nick);
        number = (MyEditText) findViewById(R.id.number);
        pass = (MyEditText) findViewById(R.id.pass);
        showPass = (TextView) findViewById(R.id.show_pass);
        inputPass = (TextView) findViewById(R.id.input_pass);
        inputKey = (TextView) findViewById(R.id.input_key);
        // With ic of 1 the step reads as 3 and the key step stays visible, while any other value
        // shows step 2 and removes the key step from the layout.
        if (ic == 1) { //会员
            inputPass.setText("  >  3 会员信息");
        } else { //非会员
            inputPass.setText("  >  2会员信息");
            inputKey.setVisibility(View.GONE);
        }
        inputPass.setTextColor(getResources().getColor(R.color.green_text));
    }

    /**
     * 设置点击事件
     */
    private void setOnClickListener() {
        header.setRightClickListener(this);
        header.setLeftClickListener(this);
        showPass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SystemInfoUtil.closeBoard(this);
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            submit();
        } else if (v.getId() == R.id.show_pass) {
            // The tag is always set, because onCreate calls isShowPass("1") before any click can
            // arrive.
            isShowPass(v.getTag().toString());
        }
    }

    /**
     * 设置是否显示密码
     */
    public void isShowPass(String tag) {
        // A tag of "1" shows the text and stores "-1", and any other tag masks it and stores "1",
        // so each tap flips the state. For example, the startup call with "1" leaves the password
        // visible with tag "-1", and the first tap masks it again.
        if (tag.equals("1")) {
            showPass.setTag("-1");
            pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Changing the transformation method resets the cursor, so it is moved back to the end
            // of the text.
            pass.setSelection(pass.getText().length());
            Drawable error = getResources().getDrawable(R.drawable.btn_selected);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // intrinsic size first, or it would not show.
            error.setBounds(0, 0, error.getIntrinsicWidth(), error.getIntrinsicHeight());
            showPass.setCompoundDrawables(error, null, null, null);
        } else {
            showPass.setTag("1");
            pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pass.setSelection(pass.getText().length());
            Drawable error = getResources().getDrawable(R.drawable.btn_unselected);
            error.setBounds(0, 0, error.getIntrinsicWidth(), error.getIntrinsicHeight());
            showPass.setCompoundDrawables(error, null, null, null);
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // 检验输入信息
        if (!new CheckParams(this).isName(
                nick.getText().toString(), nick, 1, 18))// 进行验证
            return;
        if (number.length() == 0) {
            Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_LONG).show();
            return;
        }
        // Each check that fails returns early, so only the first invalid field is reported and no
        // request is sent.
        if (!new CheckParams(this).isPwd(pass.getText().toString(), pass, 1, 6))
            return;
        dialog = new LoadingDialog();// 弹出请稍等页面
        dialog.progressDialogShowIsCancelable(this, "注册中...",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog and does not stop the request, so
                        // onResponse can still run and act after the user cancels.
                        dialog.progressDialogDismiss();
                    }
                });
        Map<String, String> map = new HashMap<String, String>();
        map.put("b", phone);//手机号
        map.put("n", nick.getText().toString());//昵称
        map.put("idno", number.getText().toString());//身份证
        // The password is stored locally before the request is sent, whatever the server later
        // replies.
        UserUtil.setPass(this, pass.getText().toString());
        map.put("p", pass.getText().toString());//密码
        map.put("ic", ic + "");//ic
        map.put("co", key);//验证码
        WebAPI.getInstance(this).requestPost("https://api.mall-app.example/v2/user/Register_Partner", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Common.println(s);
                        try {
                            JSONObject jo = new JSONObject(s);
                            int m = CheckCallback.checkHttpResult(DycRegisterVIPInfo.this, jo);
                            // The dialog closes only after the reply parses as JSON and
                            // checkHttpResult has run.
                            dialog.progressDialogDismiss();
                            if (m == 1) {
                                new BaiduPushUtil().addConfig(DycRegisterVIPInfo.this);
                                LocalData ld = new LocalData(DycRegisterVIPInfo.this);
                                // getString throws if "u" or "t2" is absent, and the catch below
                                // then skips the alert, so the screen stays open.
                                ld.setUserUID(jo.getString("u"));
                                ld.setUserToken(jo.getString("t2"));
                                new LoadingDialog().alertDialogCallback(DycRegisterVIPInfo.this, jo.optString("title"), jo.optString("msg"), "确定", new LoadingDialog.CallbackListener() {
                                    @Override
                                    public void callback(int tag) {
                                        // A tag of 1 sets result 1000 and opens the sign dialog,
                                        // while any other tag finishes at once and leaves the
                                        // result unset.
                                        if (tag == 1) {
                                            setResult(1000);
                                            final ShowSignDialog ssd = new ShowSignDialog();
                                            // The first listener closes the dialog and finishes,
                                            // and the second also starts MySignWebViewActivity
                                            // after finishing, so the sign page opens in place of
                                            // this screen.
                                            ssd.indoorAndSign(DycRegisterVIPInfo.this, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ssd.dialogDismiss();
                                                    finish();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ssd.dialogDismiss();
                                                    finish();
                                                    Intent intent = new Intent(DycRegisterVIPInfo.this, MySignWebViewActivity.class);
                                                    startActivity(intent);
                                                }
                                            }, false);
                                        } else {
                                            finish();
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the dialog is closed, and the entered fields stay for a
                // retry.
                dialog.progressDialogDismiss();
            }
        });
    }

}
