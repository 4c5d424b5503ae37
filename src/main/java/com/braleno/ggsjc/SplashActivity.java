/*
 * Runs at launch: starts Baidu push work, requests an API token and, while not yet recorded,
 * reports the install source. After two seconds it forwards to the introduction pages on the first
 * run and to MainActivity otherwise. Both network calls deliver their replies to mHandler2, where
 * the message's what value (GETAPITOKEN or SOURCE) decides how the JSON body in the bundle's "str"
 * entry is handled. The token is stored in shared preferences under "API_Token", and a successful
 * source report sets a local flag so it is not sent again.
 */
package com.braleno.ggsjc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.sharedpreferences.SharedPreferencesData;
import com.garravio.brinotra.util.WebAPI;
import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Request codes passed to WebAPI.postData and returned as Message.what, so the two values must
     * stay distinct.
     */
    private final int GETAPITOKEN = 1, SOURCE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        // 调用百度 Push SDK API，启动工作。
        PushManager.startWork(this, 0, getResources().getString(R.string.badu_push));

        getToken();
        // The source report is sent only while the stored statistics flag is "false" or empty. The
        // flag becomes "true" once the server answers with m equal to 1.
        if (new LocalData(this).getStatistics().equals("false")
                || TextUtils.isEmpty(new LocalData(this).getStatistics())) {
            sendSouce();
        }
        // The redirect does not wait for either request. It runs after a fixed 2000 ms whatever
        // the replies are.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;
                LocalData ld = new LocalData(SplashActivity.this);
                // An empty first-run flag means the introduction has not been shown. The flag is
                // set to "false" before leaving, so later launches go straight to MainActivity.
                if (TextUtils.isEmpty(ld.getFrist())) {
                    ld.setFrist("false");
                    intent = new Intent(SplashActivity.this, FristLoginActivity.class);

                } else {
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }, 2000);

    }

    public void getToken() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        WebAPI web = new WebAPI(this);
        web.postData(GETAPITOKEN, mHandler2,
                "https://api.shopapp.example/APIToken/GetAPIAuthorization", params);
    }

    private void sendSouce() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("ct", getSource()));
        WebAPI web = new WebAPI(this);
        web.postData(SOURCE, mHandler2, "https://api.shopapp.example/app/AddDownCount", params);
    }

    /**
     * Reads the channel name from the application's manifest meta-data. If the package lookup
     * fails, the empty string is returned and sent.
     */
    private String getSource() {
        String msg = "";
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            msg = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return msg;
    }

    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String str = b.getString("str");
            switch (msg.what) {
                case GETAPITOKEN:
                    try {
                        JSONObject json = new JSONObject(str);
                        // Any reply whose m is not 1 triggers an error report, posted from a new
                        // thread rather than from the thread this handler runs on. Malformed JSON
                        // is caught below and nothing is stored.
                        if (json.getInt("m") != 1) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                                        params.add(new BasicNameValuePair("e", "该手机没有获取到APIToken"));
                                        WebAPI web = new WebAPI(SplashActivity.this);
                                        web.postData(params, "https://api.shopapp.example/app/LogSystemError");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else if (json.getInt("m") == 1) {
                            String strToken = json.getString("at");
                            SharedPreferencesData.getInstance(SplashActivity.this).setSharedPreferences("API_Token", strToken);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SOURCE:
                    try {
                        JSONObject jo = new JSONObject(str);
                        // Only m equal to 1 sets the statistics flag. Any other value leaves the
                        // flag unchanged, so the report is sent again on the next launch.
                        boolean temp = jo.getInt("m") == 1 ? true : false;
                        if (temp)
                            new LocalData(SplashActivity.this).setStatistics("true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
