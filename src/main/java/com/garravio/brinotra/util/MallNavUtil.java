/*
 * Asks the server whether the mall supports navigation and reports an int to a listener.
 * getMallNav stores the listener and posts with request code 3 to mHandler1. The handler reads the
 * reply text from the "str" key of the message bundle and passes r to the listener, or 0 when m is
 * not 1 or parsing fails.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询商场是否支持导航
 */
public class MallNavUtil {

    /**
     * Request code passed to postData and matched in handleMessage.
     */
    private final int GET_MALLNAV = 3;
    MallNavListener mMallNavListener;

    public void getMallNav(Context mContext, MallNavListener mMallNavListener) {
        this.mMallNavListener = mMallNavListener;
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        new WebAPI(mContext).postData(GET_MALLNAV, mHandler1, "https://api.shopping-app.example/Mall/SupportNav", data);
    }

    /**
     * Created without an explicit Looper, so it binds to the constructing thread, which must have
     * one.
     */
    public Handler mHandler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bd = msg.getData();
            JSONObject jobj;
            switch (msg.what) {
                case GET_MALLNAV:
                    int r = 0;
                    String strResult = bd.getString("str");
                    try {
                        jobj = new JSONObject(strResult);
                        // getInt throws if a key is missing. The catch then leaves r at 0, so a
                        // missing "m" or "r" reads as 0.
                        if (jobj.getInt("m") == 1) {
                            r = jobj.getInt("r");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mMallNavListener != null)
                        mMallNavListener.getResult(r);
                    break;
            }
        }

    };

    public interface MallNavListener {
        public void getResult(int r);
    }
}
