/*
 * Changes the account password from two fields, old and new. Save or the keyboard's Done action
 * picks a path with DycUtil.isDycByAppType. save checks both fields with two-argument isPwd and
 * posts each value after Common.md5shot. dycSave checks them with isPwd(...,1,6) and posts the
 * trimmed text unchanged. Both paths send "o" and "n" to the same endpoint under the PWD id.
 * getResult closes the loading dialog and finishes only when CheckCallback returns 1. A tag on the
 * show_pass view holds the visibility state that isShowPass flips between plain and masked text.
 */
package com.garravio.brinotra.user;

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
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.widget.MyEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends HandlerActivity implements View.OnClickListener, TextView.OnEditorActionListener{

    /**
     * Created anew by save or dycSave before each post; getResult closes whichever one was created
     * last.
     */
    private LoadingDialog dialog;
    private LinearLayout back;
    private LinearLayout save;
    private MyEditText oldPwd;
    private MyEditText newPwd;
    /**
     * Its tag holds the argument for the next isShowPass call, either "1" or "-1".
     */
    private TextView showPass;

    /**
     * Id passed to postData on both save paths and matched in getResult.
     */
    private static final int PWD = 1;

    @Override
    public void getResult(Message msg) {
        switch (msg.what){
            case PWD:
                try{
                    dialog.progressDialogClose();
                    // The reply string is read from the "str" key; bad JSON is only printed.
                    JSONObject jb = new JSONObject(msg.getData().getString("str"));
                    // No result intent is set, so the caller gets no data back; only a result of 1
                    // closes the screen.
                    if(CheckCallback.checkHttpResult(ModifyPwdActivity.this,jb) == 1){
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
        setContentView(R.layout.user_pass_modify);
        getViews();
        // Listeners can only be attached after getViews has looked up the views.
        setOnClickListener();
        // Starts with both fields readable: "1" shows plain text and leaves the tag at "-1" for
        // the first tap.
        isShowPass("1");
    }

    private void getViews(){
        back = (LinearLayout)findViewById(R.id.new_back);
        save = (LinearLayout)findViewById(R.id.new_share);
        save.setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.right_img)).setVisibility(View.GONE);
        TextView right_text = (TextView)findViewById(R.id.right_text);
        right_text.setText("保存");
        right_text.setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.text)).setText("设置密码");

        oldPwd = (MyEditText)findViewById(R.id.old_pass);
        newPwd = (MyEditText)findViewById(R.id.new_pass);
        showPass = (TextView)findViewById(R.id.show_pass);
    }

    private void setOnClickListener(){
        save.setOnClickListener(this);
        back.setOnClickListener(this);
        oldPwd.setOnEditorActionListener(this);
        newPwd.setOnEditorActionListener(this);
        showPass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SystemInfoUtil.closeBoard(this);
        if(v.getId() == R.id.new_back){
            finish();
        }else if(v.getId() == R.id.new_share){
            // onEditorAction repeats this branch, so Save and Done always take the same path.
            if(DycUtil.isDycByAppType(this)){
                dycSave();
            }else{
                save();
            }
        }else if(v.getId() == R.id.show_pass){
            // Passes the state written by the previous isShowPass call, so each tap toggles it.
            isShowPass(v.getTag().toString());
        }
    }

    private void save(){
        String oldStr = oldPwd.getText().toString().trim();
        // Both values are trimmed before they are checked and sent. Because of the &&, a rejected
        // old password stops the new one from being checked at all.
        String newStr = newPwd.getText().toString().trim();
        //检查参数
        if(new CheckParams(ModifyPwdActivity.this).isPwd(oldStr,oldPwd) &&
                new CheckParams(ModifyPwdActivity.this).isPwd(newStr,newPwd)){
            //处理
            dialog = new LoadingDialog();
            // Cancelling the dialog dismisses it and closes the screen.
            dialog.progressDialogShowIsCancelable(ModifyPwdActivity.this, "处理中...", new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.progressDialogDismiss();
                    finish();
                }
            });
            List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
            // Both values pass through Common.md5shot here, unlike dycSave, which posts them
            // unchanged.
            param.add(new BasicNameValuePair("o",Common.md5shot(oldStr)));
            param.add(new BasicNameValuePair("n",Common.md5shot(newStr)));
            WebAPI.getInstance(ModifyPwdActivity.this).postData(PWD, handler, "https://api.shop-service.example/user/UpdatePassword", param);
       }
    }

    private void dycSave(){
        String oldStr = oldPwd.getText().toString().trim();
        // This path gives isPwd the extra arguments 1 and 6. Both checks must pass before a dialog
        // is shown or anything is posted.
        String newStr = newPwd.getText().toString().trim();
        //检查参数
        if(new CheckParams(ModifyPwdActivity.this).isPwd(oldStr,oldPwd,1,6)&&
                new CheckParams(ModifyPwdActivity.this).isPwd(newStr,newPwd,1,6)){
            //处理
            dialog = new LoadingDialog();
            dialog.progressDialogShowIsCancelable(ModifyPwdActivity.this, "处理中...", new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.progressDialogDismiss();
                    finish();
                }
            });
            List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
            // The raw trimmed strings are posted, with the same keys, id and URL as save.
            param.add(new BasicNameValuePair("o",oldStr));
            param.add(new BasicNameValuePair("n",newStr));
            WebAPI.getInstance(ModifyPwdActivity.this).postData(PWD, handler, "https://api.shop-service.example/user/UpdatePassword", param);
        }
    }

    /**
     * 显示密码
     */
    public void isShowPass(String is){
        // With "1", the tag becomes "-1" and HideReturnsTransformationMethod shows both fields'
        // characters. The next tap passes "-1", so the else branch masks them and sets the tag
        // back to "1". Any other value also masks.
        if(is.equals("1")){
            showPass.setTag("-1");
            oldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            //光标的位置
            oldPwd.setSelection(oldPwd.getText().length());
            // Changing the transformation method can move the cursor, so each field's selection is
            // put back at the end of its text.
            newPwd.setSelection(newPwd.getText().length());

            Drawable drawable = getResources().getDrawable(R.drawable.btn_selected);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first; without bounds the icon would have no size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            showPass.setCompoundDrawables(drawable, null, null, null);
        }else{
            showPass.setTag("1");
            // PasswordTransformationMethod masks both fields again.
            oldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            //光标的位置
            oldPwd.setSelection(oldPwd.getText().length());
            newPwd.setSelection(newPwd.getText().length());

            Drawable drawable = getResources().getDrawable(R.drawable.btn_unselected);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            showPass.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        switch (actionId){
            case EditorInfo.IME_ACTION_NEXT:
                // Next moves focus by sending a down key.
                SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case EditorInfo.IME_ACTION_DONE:
                SystemInfoUtil.closeBoard(this);
                //发送数据
                if(DycUtil.isDycByAppType(this)){
                    dycSave();
                }else{
                    save();
                }

                break;
        }
        // Returning true consumes all editor actions, handled here or not.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reaching the activity call closeBoard before the default handling.
        SystemInfoUtil.closeBoard(this);
        return super.onTouchEvent(event);
    }
}
