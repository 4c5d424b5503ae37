/*
 * Parses a scanned or opened link whose query follows "api.shopping-center.example/open?" into
 * key/value pairs, then opens the matching screen. `checkResult` stores `t`, `id`, `sid` and `mid`
 * in fields, and `start` later reads them to pick the activity. Types 2, 3 and 11 wait for login:
 * a broadcast receiver is registered, and its `onReceive` calls `start` with the stored fields.
 * `start` then unregisters that receiver. `checkResult` must therefore run before `start`.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garravio.brinotra.MainActivityV2;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.movie.MovieDetailsActivity;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.sale.SaleDetailsActivityV2;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
import com.garravio.brinotra.user.LoginActivity;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.vipcard.MallVipGiftExchangeDetailsActivityV2;

import java.util.HashMap;

public class OpenUtil {
    private Context context;
    /**
     * These fields default to 0 and are overwritten only when the link carries the key, so a
     * reused instance keeps the previous link's `id`/`sid` for keys that are absent.
     */
    private int type;
    private int id ;
    private int sid ;
    private int mid ;
    /**
     * Non-null only after a login redirect has been set up; `start` uses it to unregister.
     */
    private LoginBroadcastReceiver mBroadcastReceiver;
    public OpenUtil(Context context){
        this.context = context;    
    }
    private void registerLoginBroadcastReceiver() {
        mBroadcastReceiver = new LoginBroadcastReceiver();
        Receiver receiver = new Receiver();
        receiver.registerBoradcastReceiver(context, mBroadcastReceiver);
    }

    /**
     * Lets navigation resume with the values already stored once the broadcast registered through
     * `Receiver` arrives.
     */
    class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            start();
        }
    }
    
    /**
     * Navigation happens only when both `t` and `mid` are present; a link without `mid` stores the
     * other fields but opens nothing. `Integer.parseInt` throws on non-numeric values. Example:
     * query t=7&id=15&sid=3&mid=2 saves mid "2", is not login-gated, and opens
     * `MovieDetailsActivity` with fid=15 and sid=3.
     */
    public void checkResult(String result){
        HashMap<String, String> hashMap = resolveResult(result);
        if(!TextUtils.isEmpty(hashMap.get("t"))){
            type = Integer.parseInt(hashMap.get("t"));
            if(!TextUtils.isEmpty(hashMap.get("id"))){
                id = Integer.parseInt(hashMap.get("id"));
            }
            if(!TextUtils.isEmpty(hashMap.get("sid"))){
                sid = Integer.parseInt(hashMap.get("sid")); 
            }
            if(!TextUtils.isEmpty(hashMap.get("mid"))){
                LocalData localData = new LocalData(context);
                // The raw `mid` text is persisted before it is parsed, so a non-numeric mid is
                // saved even though the parse below then throws.
                localData.setMid(hashMap.get("mid"));
                mid = Integer.parseInt(hashMap.get("mid"));
                // these targets need a logged-in user; otherwise log in first and continue on the login broadcast
                if(type == 2 || type == 3 || type == 11){
                    boolean flag = UserUtil.isLogin(context,false);
                    if(flag){
                        start();
                    }else{
                        registerLoginBroadcastReceiver();
                        // The cast below requires `context` to be an `Activity`; otherwise it
                        // throws `ClassCastException`.
                        Intent intent = new Intent(new Intent(context,LoginActivity.class));
                        ((Activity)context).startActivity(intent);
                    }
                }else{
                    start();
                }
            }

        }
    }
    /**
     * An unmapped type launches nothing, but a pending login receiver is still unregistered.
     */
    private void start(){ 
        Common.println("type::::::::::::::::::::::::::::::::"+type);
        Intent intent = null ;
        switch (type){
            case 1 : 
                intent = new Intent(context,MainActivityV2.class);
                break;
            case 2 :
                intent = new Intent(context, MallVipCardMainActivity.class);
                intent.putExtra("mid",mid);
                break;
            case 3 :
                intent = new Intent(context, MallVipCardMainActivity.class);
                intent.putExtra("mid",mid);
                break;
            case 4 :
                intent = new Intent(context, ShopDetailsActivity_v2.class);
                intent.putExtra("sid",id);
                break;
            case 5 :
                intent = new Intent(context, ActivitiesDetailsActivityV3.class);
                intent.putExtra("pid", id);
                break;
            case 6 :      // 活动
                intent = new Intent(context, ActivitiesDetailsActivityV3.class);
                intent.putExtra("pid", id);
                break;
            case 7 :  // 影讯
                intent = new Intent(context, MovieDetailsActivity.class);
                intent.putExtra("fid",id);
                intent.putExtra("sid",sid);
                break;
            case 8 :  // 优惠购
                intent = new Intent(context, DetailsActivity_v2.class);
                intent.putExtra("gid", id);
                break;
            case 9 :
                intent = new Intent(context,MainActivityV2.class);
                break;
            case 10 :
                intent = new Intent(context, SaleDetailsActivityV2.class);
                intent.putExtra("pid", id);
                break;
            case 11 :
                intent = new Intent(context, MallVipGiftExchangeDetailsActivityV2.class);
                intent.putExtra("gid", String.valueOf(id));
                break;
        }
        if(intent != null) {
            // `FLAG_ACTIVITY_NEW_TASK` allows launching from a non-Activity context;
            // `FLAG_ACTIVITY_CLEAR_TOP` removes activities above an existing instance of the
            // target.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
        // Unregistering after the launch keeps a later login broadcast from reopening the same
        // screen.
        if(mBroadcastReceiver!=null) {
            new Receiver().unRegisterBoradcastReceiver(context, mBroadcastReceiver);
        }
    }

    /**
     * Returns an empty map when the marker is absent, which makes `checkResult` a no-op. Pairs are
     * split on "&" and kept only if splitting on "=" gives exactly two parts, so "a=b=c" and "a="
     * are dropped. A repeated key keeps its last value, and values are not URL-decoded.
     */
    private HashMap<String,String> resolveResult(String result){
        String key;
        String value;
        HashMap<String,String> hashMap = new HashMap<>();
        if(result.indexOf("api.shopping-center.example/open?")!=-1) {
            String[] keyValue = result.split("open\\?")[1].split("&");
            for (int i = 0; i < keyValue.length; i++) {
                if (keyValue[i].split("=").length == 2) {
                    key = keyValue[i].split("=")[0];
                    value = keyValue[i].split("=")[1];
                    hashMap.put(key, value);
                }

            }
        }
        return hashMap ;

    }

   
}
