/*
 * Lets a signed-in user record where they parked: a free-text location description, an optional
 * camera photo and, when launched with park data, the car park's name, address, mall and
 * coordinates. The screen reads its parking model from the "parkInfo" extra, and the header's save
 * button calls postParkInfo. That method uploads the photo and posts the log entry on a background
 * thread, and getResult handles the server reply under code 1. The photo path is shared through
 * strImageFullName, which is set only after the camera returns successfully, so a post made before
 * any photo is taken sends an empty Photo value.
 */
package com.garravio.brinotra.park;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.fragment.IChangeHeadRightButton;
import com.garravio.brinotra.handler.HandlerFragmentActivity;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.user.park.MyParkingListActivityV2;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkActivityV2 extends HandlerFragmentActivity implements
        OnClickListener, IChangeHeadRightButton {
    EditText park_txtdesc_v2;
    ImageButton park_takephoto_v2;
    /**
     * Record type sent as "Type"; it is 1 unless the launching intent supplies "type", which the
     * car park details screen sets to 2.
     */
    int type = 1;
    float x, y;
    String mallName, mallID, floorID;
    String strParkModel;
    /**
     * Parsed from the "parkInfo" extra, which uses the short keys a, n, mid, mn, pid, lat and lng.
     * It stays null when the extra is missing, empty or not valid JSON, and postParkInfo then
     * substitutes an empty object so every field falls back to its default.
     */
    JSONObject parkModel;
    String strImageName = "parkImg.jpg";//拍照图片文件名
    /**
     * Absolute path of the captured photo; it stays empty until onActivityResult receives
     * RESULT_OK for TAKEPHOTO.
     */
    String strImageFullName;

    AlertDialog choosePic;
    AlertDialog.Builder builder;//构造器

    HeaderFragment headerFragment;//头部标题Fragment

    LoadingDialog dialog;

    Intent intent;
    final int POST_PARKINFO =1;
    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    final int TAKEPHOTO = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_park_v2);
        initView();

    }

    private void initView() {
        park_txtdesc_v2 = (EditText) findViewById(R.id.park_txtdesc_v2);

        park_takephoto_v2 = (ImageButton) findViewById(R.id.park_takephoto_v2);

        builder=new AlertDialog.Builder(this);
        choosePic=builder.create();

        dialog = new LoadingDialog();

        park_takephoto_v2.setOnClickListener(this);

        getHeaderFragment(1);

        intent = getIntent();
        type = intent.getIntExtra("type", 1);
        strParkModel = intent.getStringExtra("parkInfo");
        Common.println("strParkModel"+strParkModel+":type:"+type);
        // A parsing error is only logged, leaving parkModel null.
        if(strParkModel!=null && !"".equals(strParkModel)){
            try {
                parkModel = new JSONObject(strParkModel);
            } catch (JSONException e) {
               e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {

        // Saving only proceeds for a logged-in user, as decided by UserUtil.isLogin.
        if (v.getId() == R.id.new_share){
            if(UserUtil.isLogin(this))
                postParkInfo();
        }else if (v.getId() == R.id.park_takephoto_v2) {
            // An empty path means external storage is not mounted, so the camera is not started.
            String path = createSavePath();
            if ("".equals(path)) {
                Toast.makeText(this, "请插入存储卡", Toast.LENGTH_LONG).show();
                choosePic.cancel();
            } else {
                File f = new File(path, strImageName);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image into this file instead of returning a
                // thumbnail, so onActivityResult rebuilds the same path to read it.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                startActivityForResult(intent, TAKEPHOTO);
            }
        }

    }

    /**
     * 创建头部Fragment
     *
     * @param iChange 需要显示的按钮类型
     */
    public void getHeaderFragment(int iChange) {
        // An existing headerFragment is reused, so iChange and the title only take effect on the
        // first call.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (headerFragment == null) {
            headerFragment = HeaderFragment.newInstanceForChange(iChange, "记住我的车位");
        }
        ft.replace(R.id.park_park_title_v2, headerFragment, "header");
        ft.commit();
    }

    public void postParkInfo(){
        final String strDes = park_txtdesc_v2.getText().toString();
        // A blank description shows an inline error and nothing is sent.
        if (TextUtils.isEmpty(strDes)) {
            park_txtdesc_v2.setError("请输入位置信息");
        } else {
            dialog.progressDialogShow(this, "正在提交记录信息...");

            final LocalData ld = new LocalData(this);
            if (parkModel == null) {
                parkModel = new JSONObject();
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strImg = "";
                        // The upload runs here, off the UI thread, and its returned string becomes
                        // the Photo field; with no photo, Photo is an empty string.
                        if (!TextUtils.isEmpty(strImageFullName)){
                            strImg = WebAPI.getInstance(ParkActivityV2.this)
                                    .uploadFile(strImageFullName, "mc");
                        }

                        JSONObject jobj = new JSONObject();
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        JSONObject locItem = new JSONObject();
                        // Missing coordinates and a missing pid are sent as 0, and missing string
                        // keys become empty strings through optString.
                        locItem.put("longitude", parkModel.optDouble("lng", 0));
                        locItem.put("latitude",parkModel.optDouble("lat", 0));

                        jobj.put("Address", parkModel.optString("a"));
                        jobj.put("ParkName", parkModel.optString("n"));
                        jobj.put("MallID", parkModel.optString("mid"));
                        jobj.put("MallName", parkModel.optString("mn"));
                        jobj.put("ParkID", parkModel.optInt("pid", 0));

                        jobj.put("Location", locItem);

                        jobj.put("UID",ld.getUserUID());
                        jobj.put("Type",type);
                        jobj.put("Desc", strDes);
                        jobj.put("Photo", strImg);
                        // ParkTime is the device's local time when the request is built, formatted
                        // as year-month-day followed by 24-hour time with seconds.
                        jobj.put("ParkTime", df.format(new Date()));
                        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                        // The whole record travels as one JSON string in the form field "d".
                        list.add(new BasicNameValuePair("d", jobj.toString()));
                        // Request code 1 matches case 1 in getResult, where the server's reply is
                        // handled.
                        WebAPI.getInstance(ParkActivityV2.this)
                                .postData(1, handler,"https://api.parking-service.example/ParkLog/Add",list);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    @Override
    public void getResult(Message msg) {
        Bundle bd;
        switch (msg.what) {
            case 1:
                bd = msg.getData();
                // The progress dialog is closed before parsing, so it disappears even when the
                // reply is not valid JSON.
                dialog.progressDialogClose();
                String str = bd.getString("str");
                try {
                    JSONObject json = new JSONObject(str);
                    // Success means "m" equals 1; any other value shows a retry toast and keeps
                    // the form filled for another attempt.
                    boolean success = json.getInt("m")==1;
                    if (success){
                        // REFRESH is set as this screen's result so the caller can reload its
                        // list; then the user's parking list opens and this screen closes.
                        setResult(ParkListActivityV2.REFRESH);
                        Intent intent = new Intent(this, MyParkingListActivityV2.class);
                        startActivityForResult(intent, ParkListActivityV2.REFRESH);
                        finish();
                    }else{
                        Toast.makeText(this, "记录失败,请重试！", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void SetButton(LinearLayout new_share) {
        TextView txt = (TextView) new_share.findViewById(R.id.right_text);
        new_share.findViewById(R.id.right_img).setVisibility(View.GONE);
        txt.setVisibility(View.VISIBLE);
        txt.setText("保存");
        new_share.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A REFRESH result from any screen launched from here is passed on to this screen's own
        // caller.
        if (resultCode == ParkListActivityV2.REFRESH) {
            setResult(ParkListActivityV2.REFRESH);
        }
        switch (requestCode) {
            case TAKEPHOTO:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Rebuilds the path given to the camera in onClick; it must match
                        // strImageName and the directory returned by createSavePath.
                        strImageFullName = createSavePath() + "/" + strImageName;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 2 halves each dimension, so a 4000x3000 photo is decoded as
                        // 2000x1500, a quarter of the pixels; the file itself keeps its full size
                        // for upload.
                        options.inSampleSize = 2;//宽高各为原图的1/2
                        Bitmap b =BitmapFactory.decodeFile(strImageFullName,options);

                        park_takephoto_v2.setImageBitmap(b);
                        break;
                }
                break;
        }
    }

    /**
     * Returns the Brinotra/img folder under external storage, creating it if absent, or an empty
     * string when storage is not mounted; callers treat the empty string as no storage.
     */
    public String createSavePath() {
        String s;
        boolean sdCanUse = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断是否插入SD卡
        if (sdCanUse) {//判断是否插入SD卡
            File mFile = Environment.getExternalStorageDirectory();//得到SD卡的路径
            //创建文件夹:Brinotra/img
            s = mFile.getPath() + "/Brinotra/img";
            File file = new File(s);
            if (!file.exists()) {
                //判断文件夹是否存在，不存在则创建文件夹
                file.mkdirs();
            }
        } else {
            s = "";
        }

        return s;
    }
}
