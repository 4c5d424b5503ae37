/*
 * Collects a phone number and sends it, together with a value derived from the stored password, as
 * a register request. On a successful result it stores the returned uid and token, starts a
 * separate bind request, sets the activity result, asks for user info, sends a broadcast, and
 * finally shows a prompt through LoadingDialog.isBindVIPCard that closes the screen. The header's
 * left action closes the screen and its right action starts this flow. A loading dialog covers the
 * request and is dismissed on every response path.
 */
package com.garravio.brinotra.user.wfj;

import android.os.Bundle;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.BaiduPushUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 登录输入手机号界面
 *
 */
public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener {
    private MyEditText phone;
    private Header header;
    /**
     * A new dialog is created on each save; the callbacks dismiss whichever one this field holds
     * at that moment.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_phone_activity);
        getView();
    }

    private void getView() {
        header = (Header) findViewById(R.id.header);
        header.setHeaderText("请输入手机号");
        header.setRightText("登录");
        header.setLeftClickListener(this);
        header.setRightClickListener(this);

        phone = (MyEditText) findViewById(R.id.phone);
    }

    private void save() {
        // No request is sent unless CheckParams.isPhone accepts the entered text; the view is
        // passed along with the text.
        if (new CheckParams(this).isPhone(phone.getText().toString(), phone)) {

            dialog = new LoadingDialog();
            // Cancelling the dialog dismisses it and closes the screen; the request already queued
            // is left as it is.
            dialog.progressDialogShowIsCancelable(this, "处理中...",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.progressDialogDismiss();
                            finish();
                        }
                    });
            // Request parameters: "b" is the phone text, "p" is Common.md5shot of the password
            // from UserUtil, and "ic" is the fixed string "0".
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("b", phone.getText().toString());
            map.put("p", Common.md5shot(UserUtil.getPass(this)));
            map.put("ic", "0");
            WebAPI.getInstance(this).requestPost("https://api.shop.example/V2/User/Register", map,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String arg0) {
                            // Dismissing comes first, so the dialog closes even when the body
                            // fails to parse or the result check fails.
                            dialog.progressDialogDismiss();

                            try {
                                JSONObject jsonObject = new JSONObject(arg0);
                                // Only a check result of 1 continues; any other value leaves the
                                // screen open so the user can try again.
                                if (CheckCallback.checkHttpResult(LoginPhoneActivity.this, jsonObject) == 1) {
                                    new BaiduPushUtil()
                                            .addConfig(LoginPhoneActivity.this);

                                    // The "u" and "t2" values are saved before bind and
                                    // getUserInfo are started.
                                    LocalData local = new LocalData(LoginPhoneActivity.this);
                                    local.setUserUID(jsonObject.getString("u"));
                                    local.setUserToken(jsonObject.getString("t2"));
                                    bind();
                                    // Result code 1000 is what the caller receives for a
                                    // successful login.
                                    setResult(1000);

                                    // 获取用户信息
                                    WebAPI.getInstance(LoginPhoneActivity.this).getUserInfo();
                                    Receiver ver = new Receiver();
                                    ver.sendBroadcastReceiver(LoginPhoneActivity.this);
                                    // The activity finishes only from this callback, whatever type
                                    // it reports.
                                    LoadingDialog.isBindVIPCard(LoginPhoneActivity.this, new LoadingDialog.CallbackListener() {
                                        @Override
                                        public void callback(int type) {
                                            finish();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // On a network error the dialog is dismissed and the screen stays, so
                            // the user can press the right button again.
                            dialog.progressDialogDismiss();
                        }
                    });
        }
    }

    /**
     * Sends the stored password and name as "p" and "a". Its outcome is only passed to
     * checkHttpResult, network errors are ignored, and nothing waits for it before the activity
     * finishes.
     */
    private void bind() {
        HashMap<String, String> map = new HashMap<>();
        map.put("p", UserUtil.getPass(this));
        map.put("a", UserUtil.getName(this));
        WebAPI.getInstance(this).requestPost("https://api.shop.example/v2/user/BindAccount", map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            CheckCallback.checkHttpResult(LoginPhoneActivity.this, jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The ids checked are those of the header's back and right-action views, which Header
        // passes to this listener through the listeners set in getView.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            save();
        }
    }
}
