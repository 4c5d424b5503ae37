/*
 * Shows the shopper's mall-card QR code. onCreate binds the views and calls getData, which posts
 * an empty parameter list to the QR endpoint with what set to VIP_CARD_QR. The reply returns
 * through the inherited handler into getResult. The loading view's fail-click runs getData again,
 * so a retry repeats the same request.
 */
package com.garravio.brinotra.vipcard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MallVipCardQRActivity extends HandlerActivity implements
        View.OnClickListener {

    private final int VIP_CARD_QR = 0;

    private LinearLayout back;
    private ImageView qr;
    private LoadingView mLoadingView;

    /**
     * The reply text arrives in the message bundle under the key str.
     */
    @Override
    public void getResult(Message msg) {
        switch (msg.what) {
        case VIP_CARD_QR:
            try {
                mLoadingView.setVisibility(View.GONE);
                JSONObject jsonObject = new JSONObject(
                        msg.getData().getString("str"));
                // m is 1 on success; -1 stops the loading indicator and -2 puts the server's
                // message on the loading view, while any other value changes nothing.
                int m = CheckCallback.checkHttpResult(this, jsonObject);
                if (m == 1) {
                    QRCode q = new QRCode();
                    // The r field is drawn as a 250 by 250 pixel code; optString yields an empty
                    // string if r is missing.
                    Bitmap bitmap = q.create2DCode(jsonObject.optString("r"),
                            250, 250);
                    qr.setImageBitmap(bitmap);
                } else if (m == -1) {
                    mLoadingView.setShowLoading(false);
                } else if (m == -2) {
                    mLoadingView.setMessage(CheckCallback.getMessage(this,
                            jsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_card_qr);
        back = (LinearLayout) findViewById(R.id.new_back);
        TextView tv = (TextView) findViewById(R.id.text);
        tv.setText("会员卡");
        qr = (ImageView) findViewById(R.id.qr);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });
        back.setOnClickListener(this);
        getData();
    }

    private void getData() {
        mLoadingView.setShowLoading(true);
        // No parameters are sent; the request carries an empty list.
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        WebAPI.getInstance(this).postData(VIP_CARD_QR, handler,
                "https://api.shop.example/MallCard/GetMallCardQrCode", list);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }
    }

}
