/*
 * Handles Baidu push callbacks: a successful bind result is parsed into app, channel and user ids
 * and saved through LocalData. addConfig then reads those ids back from LocalData and posts them
 * to the server, so the saves must happen before it runs. Message callbacks show their text as a
 * long toast, and notification clicks relaunch MainActivityV2 carrying the clicked intent's
 * extras.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garravio.brinotra.MainActivityV2;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.android.common.logging.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushUtil {

    /**
     * Posts the stored user, channel and app ids as parameters u, c and a; the response body and
     * any Volley error message are only printed, and nothing else in this class reacts to the
     * result.
     */
    public void addConfig(final Context context){
        String url = "https://api.service.example/Push/AddPushConfig";
        Map<String,String> param = new HashMap<String, String>();
        param.put("u",new LocalData(context).getBaiduUserId());
        param.put("c",new LocalData(context).getBaiduChannelId());
        param.put("a",new LocalData(context).getBaiduAppId());
        new WebAPI(context).requestPost(url, param, false, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Common.println("baidu_str:"+s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Common.println("error:"+volleyError.getMessage());
            }
        });
    }

    public void actionMessage(Intent intent,Context context){
        String messageString = intent.getExtras().getString("message_string");
        Toast.makeText(context,messageString, Toast.LENGTH_LONG).show();
    }

    public void actionReceiver(Intent intent,Context context){
        String method = intent.getStringExtra("method");

        // A missing error_msg extra reads as 0, so a bind intent without it takes the success
        // branch.
        int errorCode = intent.getIntExtra("error_msg",
                0);

        if ("method_bind".equals(method)) {
            // 绑定成功后保存推送标识并上报服务器
            if (errorCode == 0) {
                String content = new String(intent.getByteArrayExtra("content"));

                String appid = "";
                String channelid = "";
                String userid = "";

                // If the content is not JSON, or lacks response_params or one of the three keys,
                // the error is logged and any id not yet read stays an empty string; those empty
                // values are still saved and posted below.
                try {
                    JSONObject jsonContent = new JSONObject(content);
                    JSONObject params = jsonContent
                            .getJSONObject("response_params");
                    appid = params.getString("appid");
                    channelid = params.getString("channel_id");
                    userid = params.getString("user_id");
                } catch (JSONException e) {
                    Log.e("123", "Parse bind json infos error: " + e);
                }

                // These writes must come before addConfig, because it takes its parameters from
                // LocalData rather than from these locals.
                new LocalData(context).setBaiduUserId(userid);
                new LocalData(context).setBaiduChannelId(channelid);
                new LocalData(context).setBaiduAppId(appid);

                addConfig(context);

            } else if (errorCode == 30607) {
                String msg = "Bind Fail, Error Code: " + errorCode;
                Log.d("Bind Fail", "update channel token-----!");
            }

        }
        String content = new String(intent.getByteArrayExtra("content"));
    }

    public void actionReceiverNotificationClick(Intent intent,Context context){
        Bundle bundle = intent.getExtras();
        Intent i = new Intent(context, MainActivityV2.class);

        // NEW_TASK allows starting the activity from a non-Activity context such as a receiver;
        // CLEAR_TOP finishes activities above an existing MainActivityV2 instead of stacking
        // another copy on top.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtras(bundle);

        context.startActivity(i);
    }

}
