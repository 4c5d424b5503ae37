/*
 * Marks a user notice as read on the server and turns a notice's JSON payload into an Intent for
 * the screen it points to. `redMessage` posts the notice id and reports the server's `m` field to
 * an `IRedMessage` callback. `getIntent` maps the payload's `t` code to an activity, with `aid` or
 * `url` as the extra. `startActivity` launches that intent. Both paths use the one `Context` given
 * to the constructor.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesList;
import com.garravio.brinotra.game.MallGameActivity;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.DetailsListActivity_v2;
import com.garravio.brinotra.mall.MallNotificationListActivity;
import com.garravio.brinotra.mall.MallQAActivity;
import com.garravio.brinotra.preferential.PreferentialActivity;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.sale.SaleDetailsActivityV2;
import com.garravio.brinotra.sale.SaleListActivity;
import com.garravio.brinotra.webview.PushWebViewActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {
    /**
     * Used both to reach the `WebAPI` request singleton and to build and launch intents.
     */
    private Context context;
    public MessageUtil(Context context){
        this.context = context;
    }
    /**
     * Sends `id` as the `nid` form field; string concatenation turns a null id into the text
     * "null". The callback runs only when the body parses as JSON, so a malformed body or a
     * network error leaves `red` uncalled.
     */
    public void redMessage(String id, final IRedMessage red){
        Map<String, String> map = new HashMap<>();
        map.put("nid",""+id);
        WebAPI.getInstance(context).requestPost("https://api.shopping-center.example/v2/UserNotice/ReadUserNoticeByNoticeID", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Common.println(s);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(s);
                    // `optInt` yields 0 when `m` is missing or not numeric, so only an explicit 1
                    // reports success.
                    int m = obj.optInt("m");
                    if(m == 1){
                       red.redMessageComplete(true);
                    }else{
                        red.redMessageComplete(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only logs the failure; the caller's callback is not notified on this path.
                if(volleyError!=null){
                    Common.println(""+volleyError.getMessage());
                    if(volleyError.networkResponse != null) {
                        Common.println(""+ volleyError.networkResponse.statusCode);
                    }
                }
            }
        });

    }
    /**
     * Does nothing when `getIntent` finds no mapping for the type.
     */
    public void startActivity(JSONObject jsonObject){
        Intent intent = getIntent(jsonObject);
        if(intent != null) {
            context.startActivity(intent);
        }
    }
    /**
     * Returns null for any `t` outside the listed cases, including a missing `t` (read as 0); a
     * missing `aid` becomes 0. Example: {"t":5,"aid":12} gives `ActivitiesDetailsActivityV3` with
     * pid=12, and {"t":17,"aid":8} gives `DetailsActivity_v2` with gid=8.
     */
    public Intent getIntent(JSONObject jsonObject){
        Intent intent = null ;
        int type = jsonObject.optInt("t");
        int aid = jsonObject.optInt("aid");
        String url = jsonObject.optString("url");
        switch (type) {


            case 4:
                intent = new Intent(context, PreferentialDetailsActivityV2.class);
                intent.putExtra("pid", aid);
                break;
            case 5:
                intent = new Intent(context, ActivitiesDetailsActivityV3.class);
                intent.putExtra("pid", aid);
                break;
            case 16:
                intent = new Intent(context, DetailsActivity_v2.class);
                intent.putExtra("gid", aid);
                break;
            case 17:
                intent = new Intent(context, DetailsActivity_v2.class);
                intent.putExtra("gid", aid);
                break;
            case 18:
                intent = new Intent(context, SaleDetailsActivityV2.class);
                intent.putExtra("pid", aid);
                break;
            // Codes 20 through 34 open list or overview screens and carry no extras, so `aid` is
            // ignored for them.
            case 20:
                intent = new Intent(context, MallQAActivity.class);
                break;
            case 21:
                intent = new Intent(context, MallNotificationListActivity.class);
                break;
            case 30:
                intent = new Intent(context, MallGameActivity.class);
                break;
            case 31:
                intent = new Intent(context, ActivitiesList.class);
                break;
            case 32:
                intent = new Intent(context, PreferentialActivity.class);
                break;
            case 33:
                intent = new Intent(context, DetailsListActivity_v2.class);
                break;
            case 34:
                intent = new Intent(context, SaleListActivity.class);
                break;
            // The web view receives the payload's `url` string unchanged.
            case 999:
                intent = new Intent(context, PushWebViewActivity.class);
                intent.putExtra("url", url);
                break;
        }
        
        return intent ;
        
    }

    /**
     * `flag` is true only when the server answered with m == 1.
     */
    public interface IRedMessage {
        public void redMessageComplete(boolean flag);
    }
    
    
}
