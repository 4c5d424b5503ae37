/*
 * Edits the user's nickname in the same way the name screen edits the name. Save or the keyboard's
 * Done action trims the field and runs CheckParams.isName on it. If it passes, the value is posted
 * as parameter "n" to the nickname endpoint behind a cancellable loading dialog. getResult closes
 * the dialog and, when CheckCallback returns 1, saves the nickname with LocalData.setUserNick,
 * returns it under "nick" with result code MODIFY_NICK, and finishes.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickNameActivity extends HandlerActivity implements View.OnClickListener, TextView.OnEditorActionListener{

    /**
     * Assigned in save before the request goes out; getResult closes it, which relies on that
     * order.
     */
    private LoadingDialog dialog;
    private LinearLayout back;
    private LinearLayout save;
    private MyEditText nick;

    /**
     * Id matched against msg.what when the reply is handled.
     */
    private static final int NICK = 1;

    /**
     * Result code the caller receives with the "nick" extra.
     */
    public static final int MODIFY_NICK = 11;

    @Override
    public void getResult(Message msg) {
        switch (msg.what){
            case NICK:
                try{
                    dialog.progressDialogClose();
                    // Body text comes from the "str" key; a parse failure is only printed, and the
                    // dialog is already closed by then.
                    JSONObject jb = new JSONObject(msg.getData().getString("str"));
                    // Any value other than 1 keeps the screen open so the user can try again.
                    if(CheckCallback.checkHttpResult(ModifyNickNameActivity.this,jb) == 1){
                        // Uses the field's current text at reply time, untrimmed, for both the
                        // local copy and the returned extra.
                        new LocalData(ModifyNickNameActivity.this).setUserNick(nick.getText().toString());
                        Intent intent = new Intent();
                        intent.putExtra("nick",nick.getText().toString());
                        setResult(MODIFY_NICK, intent);
                        finish();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_nick_name_modify);
        getViews();
    }

    private void getViews(){
        back = (LinearLayout)findViewById(R.id.new_back);
        save = (LinearLayout)findViewById(R.id.new_share);
        save.setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.right_img)).setVisibility(View.GONE);
        TextView right_text = (TextView)findViewById(R.id.right_text);
        right_text.setText("保存");
        right_text.setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.text)).setText("设置昵称");

        nick = (MyEditText)findViewById(R.id.nick);
        nick.setOnEditorActionListener(this);
        back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // closeBoard is called first for every click.
        SystemInfoUtil.closeBoard(this);
        if(v.getId() == R.id.new_share){
            save();
        }else if(v.getId() == R.id.new_back){
            finish();
        }
    }

    private void save(){
        // The nickname is checked with the same isName rule as the name screen; a failing value
        // posts nothing.
        String nickStr = nick.getText().toString().trim();
        //检查参数
        if(new CheckParams(ModifyNickNameActivity.this).isName(nickStr,nick)){
            //处理
            dialog = new LoadingDialog();
            // Cancelling the dialog dismisses it and finishes the activity, whether or not the
            // request is still pending.
            dialog.progressDialogShowIsCancelable(ModifyNickNameActivity.this, "处理中", new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.progressDialogDismiss();
                    finish();
                }
            });
            List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
            param.add(new BasicNameValuePair("n",nickStr));
            // The parameter key is "n", the same key the name screen uses, sent to a different
            // endpoint.
            WebAPI.getInstance(ModifyNickNameActivity.this).postData(NICK, handler, "https://api.shop-service.example/user/UpdateNickName", param);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        switch (actionId){
            case EditorInfo.IME_ACTION_NEXT:
                // Next sends a down key so focus moves on.
                SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case EditorInfo.IME_ACTION_DONE:
                // Done runs closeBoard and then submits as Save does.
                SystemInfoUtil.closeBoard(this);
                //发送数据
                save();
                break;
        }
        // Every action is reported as handled, so the default editor behaviour never runs.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch reaching the activity calls closeBoard before the default handling.
        SystemInfoUtil.closeBoard(this);
        return super.onTouchEvent(event);
    }
}
