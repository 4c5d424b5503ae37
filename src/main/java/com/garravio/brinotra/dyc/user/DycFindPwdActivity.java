/*
 * Runs the password-recovery step for the phone number passed in the "phone" intent extra.
 * onCreate binds the views and registers this activity as the single click handler, and onClick
 * routes header and option taps. The header's right button calls submit, which checks the name and
 * ID-number fields and posts them with the phone to the recovery endpoint behind a cancelable
 * loading dialog. A successful reply sets the FIND_PWD result for the caller and, when a message
 * is returned, finishes after the user confirms it.
 */
package com.garravio.brinotra.dyc.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.FindPwdActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class DycFindPwdActivity extends BaseActivity implements View.OnClickListener{

    private Header header;//标题栏
    private MyEditText nameEdit, numberEdit;// 姓名、身份证号输入框
    /**
     * Option labels that act as a two-way switch: tapping one shows the selected icon on it and
     * the unselected icon on the other, and stores tag "1" or "-1" to match.
     */
    private TextView name,number; // 姓名、身份证号输入框 点击勾号
    /**
     * Read once in onCreate from the "phone" extra and sent as the "b" field of the request.
     */
    private String phone;
    /**
     * Created anew on each submit, so the callbacks always dismiss the dialog of the latest
     * request.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_shdyc_fin_pwd);
        phone = getIntent().getStringExtra("phone");
        getViews();
        setOnClickListener();
    }

    /**
     * 设置View处理
     */
    private void getViews() {
        header = (Header) findViewById(R.id.header);
        header.setHeaderText("找回密码");
        header.setRightText("下一步");
        nameEdit = (MyEditText) findViewById(R.id.name_edit);
        numberEdit = (MyEditText) findViewById(R.id.number_edit);
        name = (TextView) findViewById(R.id.name);
        number = (TextView) findViewById(R.id.number);
    }

    /**
     * 设置点击事件
     */
    private void setOnClickListener() {
        header.setRightClickListener(this);
        header.setLeftClickListener(this);
        name.setOnClickListener(this);
        number.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any branch runs, so every tap also closes it.
        SystemInfoUtil.closeBoard(this);
        // new_back and new_share are the ids of the header's left and right buttons, which route
        // here through setLeftClickListener and setRightClickListener.
        if (v.getId() == R.id.new_back) {
            finish();
        }else if (v.getId() == R.id.new_share){
            submit();
        }else if (v.getId() == R.id.name){
            name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_selected),null,null,null);
            name.setTag("1");
            number.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_unselected),null,null,null);
            number.setTag("-1");
        }else if (v.getId() == R.id.number){
            name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_unselected),null,null,null);
            name.setTag("-1");
            number.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_selected),null,null,null);
            number.setTag("1");
        }
    }

    /**
     * 提交
     */
    private void submit() {
        //两个都没填
        if (nameEdit.length() == 0 && numberEdit.length() == 0){
            // Only a long toast is shown in this case, and no request is sent.
            Toast.makeText(this,"只是输入一种验证信息",Toast.LENGTH_LONG).show();
        }
        //未填名字、名字验证通过或填写了身份证号
        else if (nameEdit.length() == 0
                || new CheckParams(this).isName(nameEdit.getText().toString(), nameEdit, 1, 18)
                || numberEdit.length() != 0){
            // The request goes out when any of the three checks holds, and isName runs only if the
            // name field is non-empty because of short-circuit evaluation.
            dialog = new LoadingDialog();
            dialog.progressDialogShowIsCancelable(this, "处理中...",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping to cancel closes the dialog and cancels queued requests carrying the
                    // given tag.
                    dialog.progressDialogDismiss();
                    WebAPI.getInstance(DycFindPwdActivity.this).cancelAllByTag("https://api.mall-app.example/v2/user/CheckFindPwdMobile_Partner");
                }
            });
            // Both fields are always sent, and an empty field goes as an empty string.
            Map<String,String> map = new HashMap<String, String>();
            map.put("b",phone);
            map.put("n",nameEdit.getText().toString());//姓名
            map.put("idno",numberEdit.getText().toString());//身份证号
            WebAPI.getInstance(this).requestPost("https://api.mall-app.example/v2/user/FindPwd_Partner",map,new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // The dialog is dismissed before parsing, so it closes even when the reply is
                    // not valid JSON.
                    dialog.progressDialogDismiss();
                    Common.println(s);
                    try {
                        JSONObject jo = new JSONObject(s);
                        // Only a result of 1 is handled here, and any other value leaves the
                        // screen open with no result set.
                        int m = CheckCallback.checkHttpResult(DycFindPwdActivity.this,jo);
                        if (m == 1){ //返回成功
                            // The result is set before the message check, so the caller gets
                            // FIND_PWD even when "msg" is null and the screen stays open.
                            setResult(FindPwdActivity.FIND_PWD);
                            if (!jo.isNull("msg")){
                                new LoadingDialog().alertDialogCallback(DycFindPwdActivity.this, "信息", jo.optString("msg"), "确定", new LoadingDialog.CallbackListener() {
                                    @Override
                                    public void callback(int tag) {
                                        // Only a callback tag of 1 closes the screen, and any
                                        // other tag leaves it open.
                                        if (tag == 1){
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error the dialog is closed and the user stays on the form to
                    // try again.
                    dialog.progressDialogDismiss();
                }
            });
        }
    }
}
