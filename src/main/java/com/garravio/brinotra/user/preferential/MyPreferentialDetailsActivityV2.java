/*
 * Loads one coupon's details by tid and fills the detail screen: shop and coupon names,
 * description, expiry, code text and QR image, status badge and picture. getMyCouponsInfo sends a
 * GET_DETAILS request, and getResult parses the reply and keeps three share strings for the share
 * button. The picture is downloaded on a background thread and handed back to the handler as a
 * DOWN_IMG message. The optional link row calls wfjAuth, which posts the user's stored pass and
 * opens the returned url in a web view screen.
 */
package com.garravio.brinotra.user.preferential;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.OpenUrlWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/***************************************************************************
 * 优惠券详情页面
 ***************************************************************************/
public class MyPreferentialDetailsActivityV2 extends SNSActivity implements View.OnClickListener {
    /*** Info **/
    private TextView shopName, couponsName, couponsInfo, time, explanationInfo, explanationUrl, qrText, txtTitle;
    /**
     * right shows the status badge, qr the code image, and img the coupon picture, whose tag holds
     * its path for the full-size viewer.
     */
    private ImageView right, qr, img;

    /**
     * Request codes that getResult switches on; DOWN_IMG is sent by the download thread, not by
     * WebAPI.
     */
    private final int GET_DETAILS = 1, DOWN_IMG = 2;

    /**
     * Coupon id read from the intent; it is -1 when the caller passed none, and that value is
     * still sent to the server.
     */
    private int tid = 0;
    private LoadingView mLoadingView;

    private LinearLayout back, share;

    /**
     * Written by the download thread and read on the handler after DOWN_IMG, so it always holds
     * the latest downloaded image.
     */
    private Drawable drawable_2;
    String downUrl;

    LoadingDialog dialog;
    /**
     * Filled from the details reply and passed to share(). Until that reply arrives they are null.
     */
    private String sina, weixin, shareUrl;

    @Override
    public void getResult(Message msg) {
        switch (msg.what) {
        case GET_DETAILS:
            try {

                mLoadingView.setVisibility(View.GONE);
                Bundle bundle = msg.getData();
                JSONObject jsonObject = new JSONObject(bundle.getString("str"));
                int m = CheckCallback.checkHttpResult(this, jsonObject);
                if (m == 1) {
                    // The share fields come from the reply's top level and must be read before
                    // jsonObject is replaced by its inner "d" object.
                    sina = jsonObject.optString("sr");
                    shareUrl = jsonObject.optString("wu");
                    weixin = jsonObject.optString("wr");
                    jsonObject = jsonObject.optJSONObject("d");

                    shopName.setText(jsonObject.optString("sn") + "(" + jsonObject.optString("mn") + ")");
                    couponsName.setText(jsonObject.optString("n"));
                    // An empty description hides the view, but its text is still set.
                    if (TextUtils.isEmpty(jsonObject.optString("c"))) {
                        couponsInfo.setVisibility(View.GONE);
                    }
                    couponsInfo.setText(jsonObject.optString("c"));
                    explanationInfo.setText(jsonObject.optString("d"));
                    // The link row is shown only when "surl" is present and non-empty. The
                    // underlined text shows surl, but a tap goes through wfjAuth instead.
                    if (!jsonObject.isNull("surl")) {

                        String surl = jsonObject.optString("surl");
                        String url = jsonObject.optString("url");
                        if (!TextUtils.isEmpty(surl)) {
                            Common.println("surl:::::::::::::::::::" + surl);
                            explanationUrl.setText(Html.fromHtml("马上用券  <font color=\"#2626FF\"> <u>" + surl + "</u> </font>"));
                            explanationUrl.setVisibility(View.VISIBLE);
                            explanationUrl.setMovementMethod(LinkMovementMethod.getInstance());
                            explanationUrl.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    wfjAuth();

                                }
                            });
                        }
                    }

                    // getString throws JSONException when "v" is missing, which skips every later
                    // field. The catch below only logs it.
                    qrText.setText("验证码:" + Common.resolveString(4, jsonObject.getString("v")));
                    boolean sv;
                    // Only sv equal to 1 keeps the QR image visible. The 200 by 200 code is still
                    // generated from "v" either way.
                    if (jsonObject.optInt("sv") == 1) {
                        sv = true;
                    } else {
                        sv = false;
                    }

                    if (!sv) {
                        qr.setVisibility(View.GONE);
                    }

                    qr.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("v"), 200, 200));

                    // Like "v", "et" is required; formatDateTime receives it with the output
                    // pattern.
                    String et = Common.formatDateTime(jsonObject.getString("et"), "yyyy/MM/dd HH:mm:ss");
                    time.setText("有效期至:" + et);
                    int st = jsonObject.optInt("st");
                    // st -1 shows the ic_use badge and 0 shows ic_exp. Any other value leaves the
                    // badge as the layout defines it.
                    if (st == -1) {
                        right.setImageResource(R.drawable.ic_use);
                        right.setVisibility(View.VISIBLE);

                    } else if (st == 0) {
                        right.setImageResource(R.drawable.ic_exp);
                        right.setVisibility(View.VISIBLE);
                    }

                    String p = jsonObject.optString("p");

                    if (!TextUtils.isEmpty(p)) {
                        // The path is kept on the view so onClick can pass it to viewPhotos. A 60
                        // by 60 size is requested for the thumbnail.
                        img.setTag(p);
                        downLoadImg(p, 60, 60);
                    }

                } else if (m == -1) {
                    // A -1 check result takes the loading view out of its loading state, while the
                    // other fields stay empty.
                    mLoadingView.setShowLoading(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case DOWN_IMG:
            // Runs on the handler, so the ImageView is only touched there and never from the
            // download thread.
            img.setImageDrawable(drawable_2);
            break;
        }
    }

    /**
     * Shows a progress dialog that is closed on both the success and error paths. The web view
     * opens only when the reply's "m" is 1; any other reply, or unparseable text, just closes the
     * dialog.
     */
    public void wfjAuth() {
        dialog = new LoadingDialog();
        dialog.progressDialogShow(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("p", UserUtil.getPass(this));
        WebAPI.getInstance(this).requestPost("https://api.shop.example/v2/user/Wfj_MobileAuth", map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println(response);
                dialog.progressDialogClose();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("m") == 1) {
                        Intent intent = new Intent(MyPreferentialDetailsActivityV2.this, OpenUrlWebViewActivity.class);
                        intent.putExtra("title", "示例百货网上商城");
                        intent.putExtra("url", jsonObject.optString("url"));
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.progressDialogClose();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_mycouponsdetails_v2);
        // -1 is used when the intent has no tid.
        tid = getIntent().getIntExtra("tid", -1);
        Common.println("tid::::::::::::::::" + tid);
        getViews();
        setOnClickListener();
        // The request is sent after getViews, because it shows mLoadingView and the reply writes
        // into the views.
        getMyCouponsInfo();

    }

    private void getViews() {
        back = (LinearLayout) findViewById(R.id.new_back);

        share = (LinearLayout) findViewById(R.id.new_share);
        share.setVisibility(View.VISIBLE);
        shopName = (TextView) findViewById(R.id.shop_name);
        couponsName = (TextView) findViewById(R.id.coupons_name);
        couponsInfo = (TextView) findViewById(R.id.info);
        time = (TextView) findViewById(R.id.time);
        explanationInfo = (TextView) findViewById(R.id.explanation_info);
        explanationUrl = (TextView) findViewById(R.id.explanation_url);
        qrText = (TextView) findViewById(R.id.qr_text);
        txtTitle = (TextView) findViewById(R.id.text);
        txtTitle.setText("优惠券详情");

        img = (ImageView) findViewById(R.id.img);
        right = (ImageView) findViewById(R.id.right);
        qr = (ImageView) findViewById(R.id.qr);

        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMyCouponsInfo();
            }
        });
    }

    private void setOnClickListener() {
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            share(sina, weixin, shareUrl);
        } else if (v.getId() == R.id.img) {
            // The tag is null unless the details reply had a non-empty "p".
            DownImage.getInstance(this).viewPhotos(v.getTag());
        }
    }

    protected void getMyCouponsInfo() {
        mLoadingView.setShowLoading(true);
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        // tid is sent as text, -1 included.
        list.add(new BasicNameValuePair("tid", "" + tid));
        WebAPI.getInstance(this).postData(GET_DETAILS, handler, "https://api.shop.example/Promotion/TicketDetails_V2", list);
    }

    protected void downLoadImg(Object imgURL, int width, int height) {
        // A null path starts no download. The width, height and 1 are passed to getFullImgURL to
        // build the address.
        if (imgURL != null) {
            downUrl = imgURL.toString();
            downUrl = Common.getFullImgURL(downUrl, width, height, 1);
            // The network fetch runs on a plain thread. On any exception it only logs and sends no
            // message, so img keeps its current drawable.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        drawable_2 = ImageUtil.getDrawableFromUrl(downUrl);
                        Message msg = new Message();
                        msg.what = DOWN_IMG;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
