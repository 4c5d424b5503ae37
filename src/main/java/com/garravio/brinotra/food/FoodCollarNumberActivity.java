/*
 * Screen for taking a queue number: it reads the "sid" and optional seat number from the Intent,
 * pre-fills name, phone and gender from LocalData and loads the seat-type list. The list is kept
 * as the tag of the desk view; tapping the desk opens FoodCollarNumberDeskActivity, whose result
 * sets the seat label and sitid. The take-number click checks login, a one-time prompt, seat
 * choice, name and phone. It then starts locating and submits the LineUp request only after
 * coordinates arrive. On success it opens MyFoodQueueActivity. A single LoadingDialog field is
 * reused by locating and submitting, each replacing the previous one.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.user.food.MyFoodQueueActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:排队-领号
 */
public class FoodCollarNumberActivity extends BaseActivity implements OnClickListener {

    private Header mHeader;
    private TextView desk;
    private LoadingView mLoadingView;
    private MyEditText name, phone;
    private RadioButton mr, ms;
    /**
     * -1 when the Intent carries no "sid"; it is sent as text in both requests.
     */
    private int sid = -1;
    /**
     * -1 means no seat type chosen yet, which blocks submission; it is updated from the desk
     * picker result.
     */
    private int sitid = -1;
    private LoadingDialog dialog;
    /**
     * Together with lng, 0 means no location yet; submit leaves coordinates out unless both are
     * non-zero.
     */
    double lat = 0;
    double lng = 0;
    /**
     * Passed to Common.getCoordinate; cancelling the locating dialog sets it to 6, and that value
     * stays for later attempts.
     */
    int locateMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_collar_number);
        sid = getIntent().getIntExtra("sid", -1);
        // A seat number supplied by the caller preselects the seat so the user can submit without
        // opening the picker.
        sitid = getIntent().getIntExtra("deskNumber", -1);
        getViews();
        setOnClickListener();
        // Runs after getViews because the request callbacks use mLoadingView and desk.
        getSitList();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setRightText("领号");
        desk = (TextView) findViewById(R.id.desk);
        // With a passed seat number of 4 the label reads "4人位"; otherwise it prompts the user to
        // choose.
        if (sitid != -1)
            desk.setText(sitid + "人位");
        else
            desk.setText("选择座位类型");
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // Tapping the load-fail area repeats the seat-list request.
        mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getSitList();
            }
        });
        name = (MyEditText) findViewById(R.id.name);
        phone = (MyEditText) findViewById(R.id.phone);
        mr = (RadioButton) findViewById(R.id.mr);
        ms = (RadioButton) findViewById(R.id.ms);
        name.setText(new LocalData(this).getUserName());
        phone.setText(new LocalData(this).getUserPhone());
        String sex = new LocalData(this).getUserSex();
        Common.println("sexsex:" + sex);
        // Stored gender "1" checks mr, any other non-empty value checks ms, and an empty value
        // defaults to mr.
        if (!TextUtils.isEmpty(sex)) {
            if (sex.equals("1"))
                mr.setChecked(true);
            else
                ms.setChecked(true);
        } else {
            mr.setChecked(true);
        }
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        mHeader.setRightClickListener(this);
        desk.setOnClickListener(this);
    }

    /**
     * Posts sid with t=1; on the success code the header title comes from "sn" and the seat array
     * is stored on the desk view for onClick.
     */
    private void getSitList() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<>();
        map.put("sid", sid + "");
        map.put("t", "1");
        WebAPI.getInstance(this).requestPost("https://api.shopping-center.example/V2/Food/SitInfoList", map,
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The loading view is hidden as soon as any response arrives, before the
                        // result code is checked.
                        mLoadingView.setVisibility(View.GONE);
                        Common.println(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only code 1 uses the data and -2 shows the server message; any other
                            // code leaves the screen without a seat list.
                            switch (CheckCallback.checkHttpResult(FoodCollarNumberActivity.this, json)) {
                                case 1:
                                    mHeader.setHeaderText(json.optString("sn"));
                                    // optJSONArray gives null when "d" is missing, and a null tag
                                    // makes the desk tap do nothing.
                                    desk.setTag(json.optJSONArray("d"));
                                    break;
                                case -2:
                                    mLoadingView.setMessage(CheckCallback.getMessage(
                                            FoodCollarNumberActivity.this, json));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Common.println("getSitList:" + error.getMessage());
                        if (error.networkResponse != null) {
                            Common.println("getSitList:" + error.networkResponse.statusCode);
                        }
                        // On a network error the loading view stays visible with loading switched
                        // off, so its fail click can retry.
                        mLoadingView.setShowLoading(false);
                    }
                });
    }

    private void submit() {
        // Defaults to "1" when neither radio button is checked.
        String sex = "1";
        if (mr.isChecked()) {
            sex = "1";
        } else if (ms.isChecked()) {
            sex = "2";
        }
        Map<String, String> map = new HashMap<>();
        map.put("sid", sid + "");
        map.put("sitid", sitid + "");
        map.put("n", name.getText().toString());
        map.put("b", phone.getText().toString());
        map.put("g", sex);
        // Both coordinates are sent only when both are non-zero, e.g. lat 31.2 and lng 121.4; a
        // genuine 0 on either axis drops both.
        if (lng != 0 && lat != 0) {
            map.put("lat", lat + "");
            map.put("lng", lng + "");
        }
        dialog = new LoadingDialog();
        // If the user cancels, the dialog is dismissed and pending requests under the tag equal to
        // the LineUp URL are cancelled.
        dialog.progressDialogShowIsCancelable(FoodCollarNumberActivity.this, "处理中",
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.progressDialogDismiss();
                        WebAPI.getInstance(FoodCollarNumberActivity.this).cancelAllByTag("https://api.shopping-center.example/V2/Food/LineUp");
                    }
                });
        WebAPI.getInstance(this).requestPost("https://api.shopping-center.example/V2/Food/LineUp", map,
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Common.println(response);
                        dialog.progressDialogDismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            switch (CheckCallback.checkHttpResult(FoodCollarNumberActivity.this, json)) {
                                // Only the success code opens the queue screen; this activity is
                                // not finished, so Back returns to the form.
                                case 1:
                                    Intent intent = new Intent(FoodCollarNumberActivity.this, MyFoodQueueActivity.class);
                                    startActivity(intent);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.progressDialogDismiss();
                        Common.println("submit:" + error.getMessage());
                        if (error.networkResponse != null) {
                            Common.println("submit:" + error.networkResponse.statusCode);
                        }
                    }
                });

    }
    private void locateBaidu() {
        // A one-element array lets the anonymous callbacks see the cancel; each call gets its own
        // flag, so a cancel silences only that attempt.
        final boolean[] canceled = {false};
        dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(this, "定位中...", new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.progressDialogDismiss();
                canceled[0] = true;
                locateMode = 6;
            }
        });
        Common common = new Common(this);
        common.getCoordinate(this, locateMode);
        common.setOnCallBackListener(new Common.CoCallBack() {

            @Override
            public void getCoordinate(double mLat, double mLng) {
                // After a cancel, late location results are ignored, so no submission happens.
                if (canceled[0])
                    return;
                dialog.progressDialogDismiss();
                Common.println("定位成功111");
                lat = mLat;
                lng = mLng;
                // Coordinates are stored first because submit reads the lat and lng fields.
                submit();
            }

            @Override
            public void restart() {
                if (canceled[0])
                    return;
                dialog.progressDialogDismiss();
                Common.println("定位失败");
                // A failed fix retries with a fresh dialog and flag, repeating until a fix arrives
                // or the user cancels.
                locateBaidu();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is closed before any click is handled.
        SystemInfoUtil.closeBoard(this);
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.desk) {
            // The tag is null until the seat list has loaded with the success code, so the picker
            // cannot open before then.
            if (v.getTag() != null) {
                Intent intent = new Intent(this, FoodCollarNumberDeskActivity.class);
                // The seat JSONArray goes over as its JSON text together with the current sitid.
                intent.putExtra("data", v.getTag().toString());
                intent.putExtra("sitid", sitid);
                startActivityForResult(intent, 300);
            }
        } else if (v.getId() == R.id.new_share) {
            // Nothing happens here when the user is not logged in.
            if (UserUtil.isLogin(this)) {


                // On first use the stored queue flag is empty, so this tap only shows the one-time
                // prompt and sets the flag; the next tap goes on to validation.
                if(TextUtils.isEmpty(new LocalData(FoodCollarNumberActivity.this).getQueue())){
                    LoadingDialog.fristScheduledOrNumber(FoodCollarNumberActivity.this);
                         new LocalData(FoodCollarNumberActivity.this).setQueue("false");
                }else{


                    if (sitid == -1) {
                        Toast.makeText(FoodCollarNumberActivity.this, "请选择座位类型", Toast.LENGTH_SHORT).show();
                    } else if (new CheckParams(this).isName(name.getText().toString(), name, 1, 18)
                            && new CheckParams(this).isPhone(phone.getText().toString(), phone)) {
                        locateBaidu();
                    }
                }


            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; any reply with data under request 300 updates the seat.
        if (requestCode == 300 && data != null) {
            try {
                // A result such as {"pc":4,"sitid":12} sets the label to "4人位" and sitid to 12.
                JSONObject json = new JSONObject(data.getStringExtra("data"));
                desk.setText(json.optString("pc") + "人位");
                // optInt gives 0 when "sitid" is missing, which still differs from -1 and so
                // passes the seat check.
                sitid = json.optInt("sitid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
