/*
 * Shows one parking record and lets the user end it. onCreate reads plid, installs the header
 * fragment, hides the content and requests the details while a progress dialog shows. getResult
 * dispatches by request code; setDetails fills in the name, the description with parking time, the
 * photo and the navigation button, and only then reveals the content. Tapping the find area posts
 * a leave request for the same plid; when m is 1, the activity sets result
 * ParkListActivityV2.REFRESH and finishes. The navigation area passes the stored coordinates to
 * ParkNavActivity, and the photo opens in the viewer.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.handler.HandlerFragmentActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取车：显示停车记录（照片、名称、位置描述），可导航到停车场，取车后结束记录
 */
public class ParkPickActivityV2 extends HandlerFragmentActivity implements View.OnClickListener {
    /**
     * Request codes echoed back as msg.what, which select the branch in getResult.
     */
    private final int PARKLOG_DETAILS = 1, PARKLOG_LEAVE = 2;
    /**
     * 0 when the extra is missing; both requests send it unchanged.
     */
    private int plid;
    /**
     * Filled by setDetails and read by the navigation click; they stay 0 until the details load.
     */
    private double dLat, dLng;
    /**
     * Starts empty, so a photo click before the details arrive opens nothing.
     */
    private String strPhoto = "";

    private ImageView imgPhoto;
    private TextView txtName, txtDesc;
    private View vContent, vFind, vNav;
    private LoadingDialog dialog;

    @Override
    public void getResult(Message msg) {
        String str = msg.getData().getString("str");
        switch (msg.what) {
            case PARKLOG_DETAILS:
                // The dialog is dismissed before parsing, so it closes on success and on failure
                // alike.
                dialog.progressDialogDismiss();
                setDetails(str);
                break;
            case PARKLOG_LEAVE:
                dialog.progressDialogDismiss();
                try {
                    JSONObject obj = new JSONObject(str);
                    // Reads m directly instead of calling checkHttpResult. Any value other than 1,
                    // or text that cannot be parsed, shows the retry toast and keeps the screen
                    // open.
                    if (obj.optInt("m") == 1) {
                        Toast.makeText(this, "取车成功", Toast.LENGTH_SHORT).show();
                        setResult(ParkListActivityV2.REFRESH);
                        finish();
                    } else {
                        Toast.makeText(this, "取车失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "取车失败，请重试！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_pick_v2);
        plid = getIntent().getIntExtra("plid", 0);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.park_pick_title_v2, HeaderFragment.newInstance("取车"), "header");
        ft.commit();

        imgPhoto = (ImageView) findViewById(R.id.park_pick_img_v2);
        txtName = (TextView) findViewById(R.id.park_pick_name_v2);
        txtDesc = (TextView) findViewById(R.id.park_pick_text_v2);
        vContent = findViewById(R.id.park_pick_layout_v2);
        vFind = findViewById(R.id.park_pick_find_layout_v2);
        vNav = findViewById(R.id.park_pick_nav_layout_v2);
        // INVISIBLE keeps the layout's space while hidden; setDetails shows it only after a reply
        // with status 1.
        vContent.setVisibility(View.INVISIBLE);
        imgPhoto.setOnClickListener(this);
        vFind.setOnClickListener(this);
        vNav.setOnClickListener(this);

        dialog = new LoadingDialog();
        getDetails();
    }

    private void getDetails() {
        dialog.progressDialogShow(this, "加载中...");
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("plid", String.valueOf(plid)));
        WebAPI.getInstance(this).postData(PARKLOG_DETAILS, handler, Constant.PARKLOG_MYPARKLOGDETAILS, list);
    }

    /**
     * d: n 停车场名称, a 地址, d 位置描述, p 照片, pt 停车时间, lat/lng 停车场坐标
     */
    private void setDetails(String str) {
        try {
            JSONObject obj = new JSONObject(str);
            if (CheckCallback.checkHttpResult(this, obj) == 1) {
                // getJSONObject throws when d is missing, and the catch then leaves the content
                // hidden.
                JSONObject d = obj.getJSONObject("d");
                txtName.setText(d.optString("n"));
                String desc = d.optString("d");
                if (!TextUtils.isEmpty(d.optString("pt"))) {
                    // A non-empty pt adds a second line with the time formatted as MM-dd HH:mm.
                    desc = desc + "\n停车时间：" + Common.formatDateTime(d.optString("pt"), "MM-dd HH:mm");
                }
                txtDesc.setText(desc);
                dLat = d.optDouble("lat", 0);
                dLng = d.optDouble("lng", 0);
                // Navigation is offered only when both coordinates are positive; missing values
                // read as 0 and hide it.
                vNav.setVisibility(dLat > 0 && dLng > 0 ? View.VISIBLE : View.GONE);
                strPhoto = d.optString("p");
                if (!TextUtils.isEmpty(strPhoto)) {
                    imgPhoto.setVisibility(View.VISIBLE);
                    int w = Common.getWidth(this);
                    // The photo is requested at screen width by three quarters of that, e.g. 1080
                    // px gives 1080x810.
                    DownImage.getInstance(this).singleDownloadImg(imgPhoto, strPhoto, w, w * 3 / 4);
                } else {
                    imgPhoto.setVisibility(View.GONE);
                }
                vContent.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void leavePark() {
        dialog.progressDialogShow(this, "正在取车...");
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("plid", String.valueOf(plid)));
        WebAPI.getInstance(this).postData(PARKLOG_LEAVE, handler, Constant.PARKLOG_LEAVE, list);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.park_pick_find_layout_v2) {
            // Each tap sends a new leave request, with the progress dialog shown while it runs.
            leavePark();
        } else if (v.getId() == R.id.park_pick_nav_layout_v2) {
            Intent intent = new Intent(this, ParkNavActivity.class);
            intent.putExtra("lat", dLat);
            intent.putExtra("lng", dLng);
            startActivity(intent);
        } else if (v.getId() == R.id.park_pick_img_v2) {
            if (!TextUtils.isEmpty(strPhoto)) {
                DownImage.getInstance(this).viewPhotos(strPhoto);
            }
        }
    }
}
