/*
 * Shows the detail of one gift coupon, whose id arrives as the "cid" extra of the launching
 * intent. onCreate binds the views, sends a POST request for the coupon and then wires the click
 * listeners. The response callback fills the texts, header title, image and QR code, and stores
 * the share texts and link that a later share click hands to share(). Whether the "ut" field is
 * empty picks between the unused layout and the used layout. The loading view's failure click
 * re-runs the same request.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品券详情
 */
public class MallVipGiftTicketDetailActivityV2 extends SNSActivity implements
        View.OnClickListener {

    private LinearLayout new_share;
    private ImageView qrImg, img;
    private TextView name;
    private TextView score;
    private TextView time;
    private TextView receiveTime;
    private TextView receive_info;
    private TextView qrStatus;
    private TextView qr;
    private TextView qr_note;
    /**
     * Coupon id read from the intent in onCreate and sent as the "cid" parameter; a missing extra
     * is sent as the text "null" because it is joined to an empty string.
     */
    private String cid;

    /**
     * Share text, second share text and link, taken from the response fields "sr", "wr" and "wu";
     * they stay null until a successful response arrives, so a share click before that passes
     * nulls.
     */
    private String shareStr;
    private String weixinStr;
    private String url;

    private LoadingView mLoadingView;

    private Header mHeader;
    private RelativeLayout goods_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_gift_ticket_details_v2);
        // Read before getData runs, since the request uses it.
        cid = getIntent().getStringExtra("cid");
        // Views must be bound before getData, because both the loading view call and the response
        // callback use these fields.
        getViews();
        getData();
        setOnCallbackListener();
    }

    /**
     * Does nothing with the message; this screen takes its data only from the request in getData.
     */
    @Override
    public void getResult(Message msg) {


    }

    @SuppressWarnings("deprecation")
    private void getViews() {
        // 分享按钮
        new_share = (LinearLayout) findViewById(R.id.new_share);
        new_share.setVisibility(View.VISIBLE);
        qrImg = (ImageView) findViewById(R.id.qr_img);
        img = (ImageView) findViewById(R.id.img);
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setShareVisibity();
        name = (TextView) findViewById(R.id.name);
        qr = (TextView) findViewById(R.id.qr);
        qrStatus = (TextView) findViewById(R.id.qr_status);
        score = (TextView) findViewById(R.id.score);
        time = (TextView) findViewById(R.id.time);
        receiveTime = (TextView) findViewById(R.id.receive_time);
        receive_info = (TextView) findViewById(R.id.receive_info);
        qr_note = (TextView) findViewById(R.id.qr_note);
        goods_info = (RelativeLayout) findViewById(R.id.goods_info);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // A tap on the failed-load view repeats the same request with the same cid.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void setOnCallbackListener() {
        name.setOnClickListener(this);
        mHeader.setLeftClickListener(this);
        mHeader.setRightClickListener(this);
        goods_info.setOnClickListener(this);
        img.setOnClickListener(this);
    }

    private void getData() {

        // Shows the loading state while the request is in flight; the response or error callback
        // ends it.
        mLoadingView.setShowLoading(true);

        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", "" + cid);
        String url = "https://api.brinotra.cn/V2/Gift/CouponDetails";
        // The response is handled on the listener below and the network failure on the error
        // listener; neither retries by itself.
        WebAPI.getInstance(this).requestPost(url, params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Common.println(response);
                        try {
                            // Hidden as soon as any response arrives, before the result code is
                            // checked or the JSON is parsed.
                            mLoadingView.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(response);
                            int result = CheckCallback.checkHttpResult(
                                    MallVipGiftTicketDetailActivityV2.this,
                                    jsonObject);
                            // 1 is the success path; -2 shows the server's message; any other code
                            // only leaves the loading view hidden.
                            if (result == 1) {
                                // The payload sits in the "d" object; optJSONObject gives null if
                                // it is absent.
                                JSONObject jObject = new JSONObject(response)
                                        .optJSONObject("d");

                                shareStr = jObject.optString("sr");
                                weixinStr = jObject.optString("wr");
                                // Qualified with the class name because the local variable url in
                                // getData shadows the field; without it the share link would never
                                // be stored.
                                MallVipGiftTicketDetailActivityV2.this.url = jObject.optString("wu");
                                String imgURL = jObject.optString("p");

                                // Loads the coupon picture into img at 75 by 75.
                                DownImage.getInstance(
                                        MallVipGiftTicketDetailActivityV2.this)
                                        .singleDownloadImg(img, imgURL,
                                                75, 75);

                                name.setText(jObject.optString("n"));
                                mHeader.setHeaderText(jObject.optString("n")
                                        + "兑换券");
                                score.setText(jObject.optString("b") + "积分");
                                // getString throws JSONException when "ct" is missing, which jumps
                                // to the catch block and leaves every field set after this line
                                // unfilled.
                                time.setText(Common.formatDateTime(
                                        jObject.getString("ct"),
                                        "yyyy/MM/dd HH:mm"));
                                receive_info.setText(jObject.optString("d"));

                                // optString yields an empty string for a missing field, so a
                                // coupon without "ut" is treated as unused.
                                String usTime = jObject.optString("ut");
                                String sTime = jObject.optString("st");
                                String eTime = jObject.optString("et");
                                sTime = Common.formatDateTime(sTime,
                                        "yyyy/MM/dd");
                                eTime = Common.formatDateTime(eTime,
                                        "yyyy/MM/dd");
                                // 未被使用的
                                if (usTime.equalsIgnoreCase("")) {
                                    // The QR image encodes the "v" value at 210 by 210; the same
                                    // value is also shown as text, passed through resolveString
                                    // with 4.
                                    qrImg.setImageBitmap(new QRCode()
                                            .create2DCode(
                                                    jObject.optString("v"), 210,
                                                    210));
                                    qr.setText(Common.resolveString(4,
                                            jObject.optString("v")));
                                    // The header's right button is shown only while the coupon is
                                    // unused and hidden once it has been used.
                                    mHeader.setRightVisibility(true);
                                    // 已被使用的
                                } else {
                                    // A used coupon still shows its QR image, but the status text
                                    // replaces the plain code text and the note shows the use
                                    // date.
                                    qrImg.setImageBitmap(new QRCode()
                                            .create2DCode(
                                                    jObject.optString("v"), 210,
                                                    210));
                                    qrStatus.setVisibility(View.VISIBLE);
                                    qr.setVisibility(View.GONE);
                                    mHeader.setRightVisibility(false);
                                    qr_note.setText("使用时间："
                                            + Common.formatDateTime(usTime,
                                            "yyyy/MM/dd"));
                                }
                                // 控制兑换的时间
                                if (!sTime.equalsIgnoreCase("")
                                        && !eTime.equalsIgnoreCase("")) {
                                    receiveTime.setText("请在" + sTime + "至"
                                            + eTime + "前到服务台凭此页面兑换礼品");
                                } else {
                                    receiveTime.setVisibility(View.GONE);
                                }
                                // The image URL is kept on the view so a click on img can open it
                                // in viewPhotos.
                                img.setTag(imgURL);
                            } else if (result == -2) {
                                // Puts the server's message into the loading view.
                                mLoadingView.setMessage(CheckCallback
                                        .getMessage(
                                                MallVipGiftTicketDetailActivityV2.this,
                                                jsonObject));
                            }
                        } catch (JSONException e) {
                            // A parse error is only printed, so the page may stay partly filled
                            // with whatever was set before the failure.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Common.println("error:" + error.getMessage());
                        // Ends the loading state after a network failure; the failure click
                        // listener set in getViews repeats the request.
                        mLoadingView.setShowLoading(false);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, since the header, name, goods area and image all share
        // this listener.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            // Uses the share values stored by the last successful response.
            share(shareStr, weixinStr, url);
        } else if (v.getId() == R.id.img) {
            // The tag holds the image URL set in the response callback; before that it is null.
            DownImage.getInstance(MallVipGiftTicketDetailActivityV2.this)
                    .viewPhotos(v.getTag());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
