/*
 * Runs start-up and resume work for a host Activity, so the context must be an Activity: it is
 * cast for startActivity, setIntent and startActivityForResult. On create it may run a one-time
 * launch count and update check, locate the user for some app types, show a first-run overlay and
 * start beacons. On resume it sends a scanned or linked URI to the QR or open handlers, then turns
 * push extras into a screen to open. Some pushes wait for login through a receiver that replays
 * start(). A located mall or city can prompt a switch, and mall configuration is cached on the
 * application object.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.beacons.Beacons;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.entity.MallConfig;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.mall.MallListActivityV2;
import com.garravio.brinotra.mall.MallNotificationListActivity;
import com.garravio.brinotra.mall.MallQAActivity;
import com.garravio.brinotra.movie.MovieDetailsActivity;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.sale.SaleDetailsActivityV2;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.updateapp.UpdateAPP;
import com.garravio.brinotra.user.LoginActivity;
import com.garravio.brinotra.user.food.MyFoodQueueActivity;
import com.garravio.brinotra.user.food.MyFoodScheduledListActivity;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivity;
import com.garravio.brinotra.user.movie.MyMovieTicketsActivity;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV2;
import com.garravio.brinotra.user.sale.MySaleDetailsActivity;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.PushWebViewActivity;
import com.garravio.brinotra.widget.HomePortalDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.garvotro.lib.bean.Coordinate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainUtil {
    private Context context;
    /**
     * Default 1, replaced in init by Common.checkMall; values 1, 15 and 19 turn on location, and
     * 15 also fetches the portal coupon event.
     */
    private int appType = 1;
    /**
     * Set only by location(), and used after the user accepts a mall switch.
     */
    private IMallInfo mallInfo;
    /**
     * Holds the most recent prompt; each new city or mall prompt replaces it.
     */
    LoadingDialog dialog;

    public MainUtil(Context context) {
        this.context = context;
    }

    /**
     * Passes no overlay views, so init never shows the first-run overlay.
     */
    public void create(Intent intent, IMallInfo mallInfo) {
        init(null, null, intent, mallInfo);
    }

    public void create(final View view, View first_button, Intent intent, IMallInfo mallInfo) {
        init(view, first_button, intent, mallInfo);
    }

    /**
     * The application-wide flag is set inside checkNew, so the launch count and update check run
     * once while that flag stays set, not once per screen. Beacons start on every call, whatever
     * the app type. The intent must be non-null when both views are given, since its extra is read
     * after the view checks.
     */
    private void init(final View view, View first_button, final Intent intent, IMallInfo mallInfo) {
        appType = Common.checkMall(context);
        if (!BrinotraApplication.getInstance().getIsCheckVersion()) {
            checkNew();
        }
        if (appType == 1 || appType == 15 || appType == 19) {
            location(mallInfo);
        }
        if (view != null && first_button != null && intent.getBooleanExtra("first",
                false)) {
            firstLogin(view, first_button);
        }
        if (appType == 15) {
            HomePortalDialog homePortalDialog = new HomePortalDialog(context);
            homePortalDialog.getWfjEcouponEvent();
        }
        Beacons beacons = new Beacons(context);
        beacons.runBeacons();
    }


    /**
     * Both blocks run for a non-null intent. The data URI is handled first, then the Activity's
     * intent is swapped for an empty one so a later getIntent() does not hand the same link back.
     * The push extras are then dispatched and ActivityID is overwritten with "-1". A repeat resume
     * with this intent reaches start() with "-1", which matches no branch and opens nothing.
     */
    public void resume(Intent intent) {
        if (intent != null) {
            //二维码扫描 或从微信过来
            Common.println("二维码扫描 或从微信过来");
            // the link itself: Intent.toString() elides an http URI's path and query
            scanOrOpenDetail(intent.getDataString() == null ? "" : intent.getDataString());
            ((Activity) context).setIntent(new Intent());
        }
        if (intent != null) {
            Common.println("消息推送");
            appPush(intent.getExtras());
            Bundle bd = new Bundle();
            bd.putString("ActivityID", "-1");
            intent.putExtras(bd);
        }
    }

    /**
     * Matching is by substring, and the qr host is tested first. An empty string, which resume
     * passes when there is no data URI, matches neither branch.
     */
    private void scanOrOpenDetail(String str) {
        Common.println("scanQr:" + str);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("str", str);
        // the host of the mall's printed codes, which MultiQRUtil and OpenUtil parse
        if (str.indexOf("api.shopping-center.example/qr?") != -1) {
            new MultiQRUtil(context).checkQR(str);
        } else if (str.indexOf("api.shopping-center.example/open?") != -1) {
            new OpenUtil(context).checkResult(str);
        }
    }

    /**
     * Counts the launch, then checks for an update, then sets the flag that stops init calling
     * this again.
     */
    private void checkNew() {
        appCount();
        new UpdateAPP(context).checkIsNew();//升级
        BrinotraApplication.getInstance().setIsCheckVersion(true);
    }

    /**
     * Shows the overlay at alpha 180 of 255, so it is about 70% opaque. The button hides it, and
     * so does a gesture reported with direction 0.
     */
    private void firstLogin(final View view, View button) {
        view.setVisibility(View.VISIBLE);
        view.getBackground().setAlpha(180);//0~255透明度值 ，0为完全透明，255为不透明
        // Setting even a null click listener makes an Android view clickable. The overlay then
        // consumes touches, and because its own touch handling claims the down event, the later
        // move and up events still reach the gesture detector.
        view.setOnClickListener(null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setVisibility(View.GONE);
            }
        });
        final GestureDetector gestureDetector = new BuileGestureExt(context, new BuileGestureExt.OnGestureResult() {
            @Override
            public void onGestureResult(int direction) {
                if (direction == 0) {
                    view.setVisibility(View.GONE);
                }
            }
        }).Buile();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event to the view's own handling, so the detector
                // only observes the touch and does not consume it.
                return false;
            }
        });
    }

    // 消息推送 //////////////////////////////////////////////////////////
    private String ActivityID, mid, DetailID, DetailParamID, url;
    /**
     * Created only when a login-gated push arrives while the user is logged out.
     */
    private LoginBroadcastReceiver mBroadcastReceiver;

    /**
     * Nothing happens unless the bundle has an ActivityID. A mid in the bundle is also saved to
     * LocalData before any screen opens.
     */
    public void appPush(Bundle bd) {
        System.out.println("appPush:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::" + bd);
        if (bd != null) {
            System.out.println("ActivityID:" + bd.get("ActivityID") + ":mid:" + bd.get("mid"));
            System.out.println("bd:" + bd + ":ActivityID:" + bd.get("ActivityID"));
            if (bd.get("ActivityID") != null) {
                if (bd.get("ActivityID") != null) {
                    ActivityID = bd.get("ActivityID").toString();
                }
                if (bd.get("mid") != null) {
                    mid = bd.get("mid").toString();
                    // 保存到本地
                    new LocalData(context).setMid(mid);
                }
                if (bd.get("DetailID") != null) {
                    DetailID = bd.get("DetailID").toString();
                }
                if (bd.get("DetailParamID") != null) {
                    DetailParamID = bd.get("DetailParamID").toString();
                }
                if (bd.get("url") != null) {
                    url = bd.get("url").toString();
                }
                // These IDs open the user's own records, so they wait for login. When the user is
                // logged out, the receiver is registered before LoginActivity starts, and start()
                // runs when its broadcast arrives. Any other ID opens at once.
                if (ActivityID.equals("1") || ActivityID.equals("2") || ActivityID.equals("11") || ActivityID.equals("12") || ActivityID.equals("14") || ActivityID.equals("15") || ActivityID.equals
                        ("20")) {
                    // 登陆权限
                    if (UserUtil.isLogin(context, false)) {
                        start();
                    } else {
                        registerLoginBroadcastReceiver();
                        Intent intent = new Intent(new Intent(context, LoginActivity.class));
                        ((Activity) context).startActivity(intent);
                    }
                } else {
                    // 直接跳转
                    start();
                }
            }
        }
    }

    /**
     * Maps ActivityID to a screen. The branches that call Integer.parseInt throw
     * NumberFormatException if DetailID is missing or not numeric. An ID of "998", or any ID with
     * no branch, leaves msgIntent null and opens nothing. The receiver is unregistered after
     * either outcome.
     */
    private void start() {
        Intent msgIntent = null;
        if (ActivityID.equals("1")) {
            // 领号页
            msgIntent = new Intent(context, MyFoodQueueActivity.class);
        } else if (ActivityID.equals("2")) {
            // 开台页
            msgIntent = new Intent(context, MyFoodScheduledListActivity.class);
        } else if (ActivityID.equals("4")) {
            // 商品详情
            msgIntent = new Intent(context, PreferentialDetailsActivityV2.class);
            // A push with ID "4" must carry a numeric DetailID.
            msgIntent.putExtra("pid", Integer.parseInt(DetailID));
        } else if (ActivityID.equals("5")) {
            // 活动及优惠
            msgIntent = new Intent(context, ActivitiesDetailsActivityV3.class);
            msgIntent.putExtra("pid", Integer.parseInt(DetailID));
        } else if (ActivityID.equals("11")) {
            // 影票
            msgIntent = new Intent(context, MyMovieTicketsActivity.class);
            // Here DetailID is passed as a String, not parsed.
            msgIntent.putExtra("oid", DetailID);
        } else if (ActivityID.equals("12")) {
            // 获得优惠券
            msgIntent = new Intent(context, MyPreferentialDetailsActivityV2.class);
            msgIntent.putExtra("tid", Integer.parseInt(DetailID));
        } else if (ActivityID.equals("14")) {
            // 团购
            msgIntent = new Intent(context, MyGrouponMainActivity.class);
        } else if (ActivityID.equals("15")) {
            // 潮品订单（订单传oid）
            msgIntent = new Intent(context, MySaleDetailsActivity.class);
            msgIntent.putExtra("oid", Integer.parseInt(DetailID));
            Common.println("oid:::::::::::::::::" + DetailID);
        } else if (ActivityID.equals("16")) {
            // 团购详情
            msgIntent = new Intent(context, DetailsActivity_v2.class);
            msgIntent.putExtra("gid", Integer.parseInt(DetailID));
        } else if (ActivityID.equals("17")) {
            // 团购
            msgIntent = new Intent(context, DetailsActivity_v2.class);
            msgIntent.putExtra("gid", Integer.parseInt(DetailID));
        } else if (ActivityID.equals("18")) {
            // 潮品商品详情
            msgIntent = new Intent(context, SaleDetailsActivityV2.class);
            msgIntent.putExtra("pid", Integer.parseInt(DetailID));
        } else if (ActivityID.equals("19")) {
            // 影院
            msgIntent = new Intent(context, MovieDetailsActivity.class);
            msgIntent.putExtra("fid", Integer.parseInt(DetailID));
            // ID "19" needs both DetailID and DetailParamID to be numeric.
            msgIntent.putExtra("sid", Integer.parseInt(DetailParamID));
        } else if (ActivityID.equals("20")) {
            // 商家问答(跳转至商家问答列表)
            msgIntent = new Intent(context, MallQAActivity.class);
        } else if (ActivityID.equals("21")) {
            // 商场通知列表
            msgIntent = new Intent(context, MallNotificationListActivity.class);
        } else if (ActivityID.equals("998")) {
            // 待扩展
        } else if (ActivityID.equals("999")) {
            // 跳转到网页
            msgIntent = new Intent(context, PushWebViewActivity.class);
            msgIntent.putExtra("url", url);
        }
        if (msgIntent != null) {
            // NEW_TASK and CLEAR_TOP together reuse an existing instance of the target screen,
            // clearing the screens above it, rather than stacking a duplicate.
            msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            ((Activity) context).startActivity(msgIntent);
        }
        if (mBroadcastReceiver != null) {
            new Receiver().unRegisterBoradcastReceiver(context, mBroadcastReceiver);
        }
    }

    /**
     * Registered only while a login-gated push is waiting. Any broadcast it receives replays
     * start() with the stored push fields.
     */
    class LoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            start();
        }
    }
    // 注册登录广播接收器
    private void registerLoginBroadcastReceiver() {
        mBroadcastReceiver = new LoginBroadcastReceiver();
        new Receiver().registerBoradcastReceiver(context, mBroadcastReceiver);
    }

    // 室内定位//////////////////////////////////////////////////////////////////
    public void location(IMallInfo mallInfo) {
        this.mallInfo = mallInfo;
        indoorPositioning();
    }

    /**
     * Tries indoor positioning first. A failure falls back to Baidu outdoor location. A success
     * with an invalid coordinate does nothing, with no fallback. The building id is only logged;
     * the mall id drives the name lookup.
     */
    private void indoorPositioning() {// 室内定位
        SingleLocation.getInstance(context).requestLocation(new SingleLocation.SingleLocationListener() {

            @Override
            public void onSingleLocationLocation(boolean flag, Coordinate coord) {
                if (flag) {
                    if (coord.isValid()) {
                        String bid = coord.getBuildingId() + "";
                        String mid = coord.getMallId();
                        System.out.println("单步定位:室内定位成功:mid:" + mid + ":bid:" + bid + ":X:" + coord.getX() + ":Y:" + coord.getY() + ":f:" + coord.getFloorId());
                        getMallNameByMid(mid);
                    }
                } else {
                    System.out.println("单步定位:室内定位失败");
                    baiduLocation();// 室外定位
                }
            }
        });
    }

    //百度定位
    private void baiduLocation() {
        final BaiduLocationAPI bdLocation = BaiduLocationAPI.getInstance(context);
        bdLocation.requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stops the service after the first fix, so this listener fires once per request.
                bdLocation.stop(); // 定位后停止定位服务
                if (location != null && !TextUtils.isEmpty(location.getCity())) {
                    Common.println("室外定位成功");
                    // Strips the "市" character so a city name with that suffix and one without it
                    // compare equal.
                    String city = location.getCity().replace("市", "");
                    String lat = location.getLatitude() + "";
                    String lng = location.getLongitude() + "";
                    checkCity(city, lat, lng);//查询该用户定位城市是否在集团商场包括的城市内
                } else {
                    Common.println("室外定位失败");

                }
            }
        });
    }

    /**
     * An empty saved city, or a located city equal to the saved one, ends here with only a log
     * line. Only a different city goes on to fetch the city list and maybe prompt.
     */
    private void checkCity(final String city, final String lat, final String lng) {
        Common.println("保存的城市:" + new LocalData(context).getCity().replace("市", "") + ":室外定位城市:" + city);
        if (TextUtils.isEmpty(new LocalData(context).getCity())) {
            Common.println("首次加载");
        } else {
            if (new LocalData(context).getCity().replace("市", "").equals(city.replace
                    ("市", "")))
                Common.println("和保存城市一致");
            else {
                Common.println("和保存城市不一致");
                getCityList(city, lat, lng);
            }
        }
    }

    /**
     * The response's "d" array is read as city names. The first name that matches, ignoring case
     * and the "市" suffix, prompts once and stops the loop. Network errors are ignored.
     */
    private void getCityList(final String city, final String lat, final String lng) {
        WebAPI.getInstance(context).requestPost("https://api.shopping-app.example/mall/GetCityList_V2", new HashMap<String, String>(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    CheckCallback.checkHttpResult(context, result);
                    JSONArray arr = result.optJSONArray("d");
                    if (arr != null && arr.length() > 0 && !arr.equals("null")) {
                        // 城市列表
                        for (int i = 0; i < arr.length(); i++) {
                            if (city.replace("市", "").equalsIgnoreCase(arr
                                    .optString(i).replace("市", ""))) {
                                Common.println("在集团商场所包含的城市内");
                                alertCity(city, lat, lng);
                                break;
                            } else
                                Common.println("不在集团商场所包含的城市内");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Only a callback value of 1 opens the mall list. Any other value leaves the current city.
     */
    private void alertCity(final String city, final String lat, final String lng) {
        dialog = new LoadingDialog();
        dialog.alertDialogCallback(context, "提示", "系统定位到您在" + city + ",是否切换?", "是", "否",
                new LoadingDialog.CallbackListener() {

                    @Override
                    public void callback(int check) {
                        if (check == 1) {
                            startActivity(city, lat, lng);
                        }
                    }
                });
    }

    /**
     * An empty city falls back to the saved one. The request code MallListActivityV2.MALL_LIST
     * lets the host's onActivityResult pick up the user's choice.
     */
    private void startActivity(String city, String lat, String lng) {
        Intent toMallListActivity = new Intent(context, MallListActivityV2.class);

        if (TextUtils.isEmpty(city)) {
            city = new LocalData(context).getCity();
        }
        Common.println("startActivity:" + city);
        toMallListActivity.putExtra("city", city);
        toMallListActivity.putExtra("lng", lng);
        toMallListActivity.putExtra("lat", lat);
        ((Activity) context).startActivityForResult(toMallListActivity, MallListActivityV2.MALL_LIST);
    }

    /**
     * Looks up a mall by building id, and prompts only when the server returns m == 1 and a mid
     * that differs from the saved one.
     */
    private void getMidByBid(String bid) {
        Map<String, String> map = new HashMap<>();
        map.put("bid", bid);
        WebAPI.getInstance(context).requestPost("https://api" +
                ".shopping-app.example/mall/GetMallIDAndName", map, new Response
                .Listener<String>() {

            @Override
            public void onResponse(String msg) {
                Common.println("msg:" + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.optInt("m") == 1) {
                        final String mid = jsonObject.optString("mid");
                        if (!mid.equals(new LocalData(context).getMid())) {
                            dialog = new LoadingDialog();
                            dialog.alertDialogCallback(context, "消息", "系统定位您在"
                                            + jsonObject.optString("mn") + "，是否切换？", "确定",
                                    "取消", new LoadingDialog.CallbackListener() {

                                        @Override
                                        public void callback(int check) {
                                            if (check == 1) {
                                                new LocalData(context).setMid(mid);
                                                mallInfo.getMallInfo();
                                            }
                                        }
                                    });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * mid must be numeric, since it is parsed to int for the request. If the server replies with m
     * == 1 and mid differs from the saved one, the user is prompted. Accepting saves the new mid
     * before calling getMallInfo, so the host reloads with it.
     */
    private void getMallNameByMid(final String mid) {
        WebAPI.getInstance(context).requestPost(Integer.parseInt(mid), "https://api.shopping-app" +
                        ".example/mall/GetMallNameByID", new HashMap<String,
                        String>(), new Response
                        .Listener<String>() {

                    @Override
                    public void onResponse(String msg) {
                        Common.println("msg:" + msg);
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            if (jsonObject.optInt("m") == 1) {
                                if (!mid.equals(new LocalData(context).getMid())) {
                                    dialog = new LoadingDialog();
                                    dialog.alertDialogCallback(context, "消息", "系统定位您在"
                                                    + jsonObject.optString("mn") + "，是否切换？", "确定",
                                            "取消", new LoadingDialog.CallbackListener() {

                                                @Override
                                                public void callback(int check) {
                                                    if (check == 1) {
                                                        new LocalData(context).setMid(mid);
                                                        // Non-null on this path, because location() stores
                                                        // mallInfo before positioning starts.
                                                        mallInfo.getMallInfo();
                                                    }
                                                }
                                            });
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
    }

    /**
     * 获取商场配置
     *
     */
    private IMallConfig mallConfig;

    /**
     * Returns the application-cached config at once when present. Otherwise it fetches the config,
     * and a successful reply fills that cache for later calls. Return values from the listener are
     * ignored.
     */
    public void getMallConfig(final IMallConfig mallConfig) {
        this.mallConfig = mallConfig;
        MallConfig config = BrinotraApplication.getInstance().mallConfig;
        if (config != null) {
            mallConfig.config(config);
        } else {
            getConfig();
        }
    }

    private void getConfig() {
        //获取商场配置
        WebAPI.getInstance(context).requestPost("https://api.shopping-app.example/Mall/MallConfig", new
                HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Common.println(jsonObject.toString());
                    MallConfig config = new MallConfig(jsonObject.optJSONObject("data"));
                    BrinotraApplication.getInstance().mallConfig = config;
                    // If the body is not valid JSON, the exception is only printed, so neither
                    // config nor requestError is called.
                    mallConfig.config(config);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mallConfig.requestError();
            }
        });
    }

    /**
     * app 打开计数
     * */
    public void appCount() {
        // Sends the launch count and ignores the reply; errors are only printed.
        WebAPI.getInstance(context).requestPost("https://api" +
                ".shopping-app.example/Mall/StartApp", new
                HashMap<String,String>(), new Response
                .Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error);
            }
        });

    }

    /**
     * config receives a cached or fetched config; requestError is called on network failure. Their
     * return values are not used here.
     */
    public interface IMallConfig {
        MallConfig config(MallConfig mallConfig);
        MallConfig requestError();
    }

    /**
     * Called after the user accepts a located mall and its mid has been saved.
     */
    public interface IMallInfo {
        void getMallInfo();
    }

}
