/*
 * Runs a check-in request and shows its result. `indoorAndSign` first tries a one-shot location
 * fix to decide the indoor flag, then calls `sign`. `sign` posts the flag as `im` behind a
 * cancelable progress dialog. When the server returns m == 1 and a non-empty title, `showDialog`
 * opens a full-screen dialog with the returned texts, an optional image and the caller's two
 * listeners. Otherwise, when the host is not the main screen, the host activity is finished. The
 * static `isIndoor` is shared by every instance, and `isMainActivity` is set per call through
 * `indoorAndSign`.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.location.SingleLocation;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garvotro.lib.bean.Coordinate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowSignDialog {
    /**
     * Holds the result dialog so `dialogDismiss` can close it; the progress dialog inside `sign`
     * is a separate local that shadows this name.
     */
    private Dialog dialog;
    /**
     * Set to true after a valid indoor fix and never reset to false here, so every later check-in
     * in the same process sends im=1.
     */
    public static boolean isIndoor = false;
    /**
     * When false, an unsuccessful or failed check-in finishes `context`, which must then be an
     * `Activity`.
     */
    public boolean isMainActivity = true;
    public void dialogDismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }
    /**
     * `im` carries 1 for indoor and 0 otherwise, taken from the static flag at call time.
     */
    public void sign(final Context context, View.OnClickListener close, View.OnClickListener showLog){
        Map<String, String> map = new HashMap<String, String>();
        if(isIndoor){
            map.put("im","1");
        }else{
            map.put("im","0");
        }
       final LoadingDialog dialog = new LoadingDialog() ;
        // Tapping to cancel only closes the progress UI; the request still completes and its
        // response is still handled.
        dialog.progressDialogShowIsCancelable(context, "签到中...", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.progressDialogClose();
            }
        });
        // The request is issued through the application context, while the `context` parameter is
        // used only for dialogs and `finish`.
        WebAPI.getInstance(BrinotraApplication.getInstance().getApplicationContext()).requestPost(
                "https://api.shopping-center.example/v2/user/PartnerCheckin", map,false,new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                     
                        dialog.progressDialogClose();
                        Common.println("签到:" + s);
                        JSONObject jObj = null;
                        try {
                            jObj = new JSONObject(s);
                            int m = CheckCallback.checkHttpResult(context, jObj);                            
                            String title = jObj.optString("title");
                            // Both conditions are needed: a successful result with an empty title
                            // shows no dialog and falls through to the finish branch.
                            if (m == 1 && !title.equalsIgnoreCase("")) {
                                if(context != null) {
                                    showDialog(context, jObj, close, showLog);
                                }
                            }else{
                                if(!isMainActivity){
                                    ((Activity)context).finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error never shows a dialog; it only logs the status and may
                        // close a non-main host.
                        if(volleyError.networkResponse != null) {
                            Common.println("::sign::" + volleyError.networkResponse.statusCode);
                        }
                        if(!isMainActivity){
                            ((Activity)context).finish();
                        }
                    }
                }
        );
    }
    /**
     * Each call replaces the `dialog` field. The texts come from `msg`, `notice` and `title`, and
     * a missing key shows as empty text.
     */
    public void showDialog(Context context, JSONObject jObj, View.OnClickListener close, View.OnClickListener showLog){
        dialog = new Dialog(context,R.style.FullScreenDialog);
        dialog.setContentView(R.layout.sign_checkin_dialog);
        ImageView checkImg = (ImageView)dialog.findViewById(R.id.checkin_img);
        TextView checkTitle = (TextView)dialog.findViewById(R.id.checkin_title);
        TextView checkInfo = (TextView)dialog.findViewById(R.id.checkin_info);
        TextView checkNotice = (TextView)dialog.findViewById(R.id.checkin_notice);
        TextView checkCancel = (TextView)dialog.findViewById(R.id.checkin_cancel_btn);
        TextView checkShowLog = (TextView)dialog.findViewById(R.id.checkin_show_log);
        String photo = jObj.optString("photo");
        String msg = jObj.optString("msg");
        String notice = jObj.optString("notice");
        String title = jObj.optString("title");
        checkInfo.setText(msg);
        checkNotice.setText(notice);
        checkTitle.setText(title);
        if(!TextUtils.isEmpty(photo)) {
            // The image loads asynchronously; on an error or a null bitmap the layout's default
            // image stays.
            DownImage.getInstance(context).singleDownloadImgFull(photo, 100, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    Bitmap bitmap = imageContainer.getBitmap();
                    if(bitmap != null) {
                        checkImg.setImageBitmap(bitmap);
                    }
                }
            });
        }
         // The dialog does not dismiss itself on these clicks, so the supplied listeners are
         // expected to call `dialogDismiss`.
         checkCancel.setOnClickListener(close);
         checkShowLog.setText(Html.fromHtml("<u>查看我的签到记录</u>"));
         checkShowLog.setOnClickListener(showLog);
         dialog.show();
    }
    /**
     * If location is available, exactly one fix decides the outcome. An indoor fix with a valid
     * coordinate sets `isIndoor` and signs, an indoor fix with an invalid coordinate signs
     * nothing, and an outdoor fix signs with `isIndoor` unchanged. Without location, it signs
     * immediately.
     */
    public void indoorAndSign(final Context context,View.OnClickListener close, View.OnClickListener showLog,boolean isMainActivity){
        this.isMainActivity = isMainActivity ;
        boolean canLocate =  Common.isLocation(context);
        if(canLocate){
            SingleLocation.getInstance(context).requestLocation(new SingleLocation.SingleLocationListener() {
                @Override
                public void onSingleLocationLocation(boolean isIndoorLocation, Coordinate coordinate) {
                    // Stopping right away keeps further location updates from triggering repeated
                    // check-ins.
                    SingleLocation.getInstance(context).stopLocation();
                    Common.println("loc:::::::::" + coordinate +
                            ":isIndoorLocation:" + isIndoorLocation + ":coordinate.isValid():" + coordinate.isValid());
                    if (isIndoorLocation) {    
                        if(coordinate.isValid()) {
                            isIndoor = true;
                            sign(context,close,showLog);
                        }
                    } else {
                       sign(context,close,showLog);
                    }
                }
            });
        }else{
           
            sign(context,close,showLog);
        }
        
    }
    
}
