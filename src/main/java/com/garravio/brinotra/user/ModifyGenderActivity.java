/*
 * Lets the user pick one of two options, drawn as the mr and ms images, and posts the choice to
 * the server. onCreate reads the starting value from the launching intent's "sex" extra and draws
 * it. Tapping either row copies that row's view tag into the sex field and redraws. Save shows a
 * cancellable loading dialog and posts sex as parameter "g". getResult closes the dialog and, if
 * CheckCallback accepts the reply, stores the value in LocalData, returns it under "sex" with
 * result code MODIFY_SEX, and finishes.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyGenderActivity extends HandlerActivity implements View.OnClickListener{

    private LoadingDialog dialog;
    private LinearLayout back;
    private LinearLayout save;
    private ImageView mr;
    private RelativeLayout mrRel;
    private ImageView ms;
    private RelativeLayout msRel;

    /**
     * Request id passed to WebAPI.postData; getResult matches msg.what against it to pick out the
     * reply.
     */
    private static final int SEX = 1;
    /**
     * Current choice, shared by the click handlers, setImg, save and getResult. onCreate
     * overwrites this default with the intent extra, so the log line in onCreate prints the
     * default.
     */
    private String sex = "1";

    /**
     * Result code given to setResult on success; public so the launching screen can compare
     * against it.
     */
    public static final int MODIFY_SEX = 12;

    @Override
    public void getResult(Message msg) {
        switch (msg.what){
            case SEX:
                try{
                    dialog.progressDialogClose();
                    // The response body comes as a string under the "str" key of the message data;
                    // malformed JSON falls into the catch and the screen stays open.
                    JSONObject jb = new JSONObject(msg.getData().getString("str"));
                    // Only a checkHttpResult value of 1 stores the value and closes the screen;
                    // any other value leaves the activity open with the dialog already closed.
                    if(CheckCallback.checkHttpResult(ModifyGenderActivity.this,jb) == 1){
                        new LocalData(ModifyGenderActivity.this).setUserSex(sex);
                        Intent intent = new Intent();
                        intent.putExtra("sex",sex);
                        setResult(MODIFY_SEX, intent);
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
        setContentView(R.layout.user_sex_modify);
        Common.println("sex::::::::::::::::"+sex);
        // Callers must supply this extra: setImg calls equals on sex right after, so a missing
        // extra leaves it null.
        sex = getIntent().getStringExtra("sex");
        getViews();
        // getViews has to run first, because setImg uses the mr and ms views it looks up.
        setImg();
    }

    private void getViews(){
        back = (LinearLayout)findViewById(R.id.new_back);
        save = (LinearLayout)findViewById(R.id.new_share);
        // The shared title bar's right slot becomes a text Save button: its image is hidden and
        // right_text is shown instead.
        save.setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.right_img)).setVisibility(View.GONE);
        TextView right_text = (TextView)findViewById(R.id.right_text);
        right_text.setText("保存");
        right_text.setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.text)).setText("设置性别");

        mr = (ImageView)findViewById(R.id.mr);
        ms = (ImageView)findViewById(R.id.ms);

        mrRel = (RelativeLayout)findViewById(R.id.mr_rel);
        msRel = (RelativeLayout)findViewById(R.id.ms_rel);

        back.setOnClickListener(this);
        save.setOnClickListener(this);
        mrRel.setOnClickListener(this);
        msRel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SystemInfoUtil.closeBoard(this);
        if(v.getId() == R.id.new_share){
            save();
        }else if(v.getId() == R.id.new_back){
            finish();
        }else if(v.getId() == R.id.mr_rel){
            // The row's tag becomes the new value; nothing is posted until Save is tapped.
            sex = v.getTag().toString();
            setImg();
        }else if(v.getId() == R.id.ms_rel){
            sex = v.getTag().toString();
            setImg();
        }
    }

    /**
     * Any value other than "1" marks ms as selected. For example, sex "1" selects mr and clears
     * ms, and any other tag value does the reverse.
     */
    private void setImg(){
        if(sex.equals("1")){
            mr.setImageResource(R.drawable.btn_selected);
            ms.setImageResource(R.drawable.btn_unselected);
        }else{
            mr.setImageResource(R.drawable.btn_unselected);
            ms.setImageResource(R.drawable.btn_selected);
        }
    }

    private void save(){
        //处理
        dialog = new LoadingDialog();
        // dialog is assigned before the request is posted, and getResult relies on that when it
        // closes it; the dialog's cancel action dismisses it and leaves the screen.
        dialog.progressDialogShowIsCancelable(ModifyGenderActivity.this, "处理中", new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.progressDialogDismiss();
                finish();
            }
        });
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("g",sex));
        // The inherited handler carries the reply back, and the SEX id routes it to getResult.
        WebAPI.getInstance(ModifyGenderActivity.this).postData(SEX, handler, "https://api.shop-service.example/user/UpdateGender", param);
    }
}
