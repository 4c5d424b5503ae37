/*
 * Sends the app's signed POST requests and image uploads. Form posts go either through a Volley
 * queue, where system fields are merged into the caller's map only when Volley asks for the body,
 * or through a new thread that calls HttpConnection and hands the reply to a Handler as a Message.
 * Both paths append device, user, location and version fields, then add "_sg" from Common.md5shot
 * over the query string, the stored API_Token and the lower-cased url. Uploads write raw bytes
 * over HttpURLConnection and block the calling thread. One shared instance and its queue come from
 * getInstance.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.garravio.brinotra.connection.HttpConnection;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.sharedpreferences.SharedPreferencesData;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 访问逻辑类
 */
public class WebAPI {
    /**
     * Lazily filled by getInstance; holds the instance whose context and queue are shared.
     */
    private static WebAPI api = null;
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Message what code that routes a getUserInfo reply to the USER_INFO case in handler.
     */
    private final int USER_INFO = 1001;

    /**
     * Public, so callers can also build separate instances, each with its own Volley queue.
     */
    public WebAPI(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * The first caller's context is kept; later calls get the same instance whatever context they
     * pass.
     */
    public static WebAPI getInstance(Context context) {
        if (api == null) {
            api = new WebAPI(context);
        }
        return api;
    }

    /**
     * Sends data as the single caller field "b"; system fields are appended after it, and the
     * reply reaches _handler with what set to _what.
     */
    public void getPhoneKey(int _what, Handler _handler, String mUrl, String data) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("b", data));
        postData(_what, _handler, mUrl, params);
    }

    /**
     * The requestPost overloads fill defaults before calling request: mid -1 makes Common.getMid
     * supply "mid", isSize defaults to true, and isParams defaults to true so system fields and
     * the signature are added.
     */
    public void requestPost(final int mid, final String url, final Map<String, String> params, boolean isSize,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(mid, url, isSize, params, listener, errorListener, true);
    }

    public void requestPost(final String url, final Map<String, String> params, boolean isSize,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(-1, url, isSize, params, listener, errorListener, true);
    }

    public void requestPost(final int mid, final String url, final Map<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(mid, url, true, params, listener, errorListener, true);
    }

    public void requestPost(final String url, final Map<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Common.println("requestPost");
        request(-1, url, true, params, listener, errorListener, true);
    }

    public void requestPost(final String url, final Map<String, String> params, boolean isSize,
                            Response.Listener<String> listener, Response.ErrorListener errorListener, boolean isParams) {
        request(-1, url, isSize, params, listener, errorListener, isParams);
    }

    /**
     * Posts with no body fields, no system fields and no signature, but with the same timeout,
     * retry and url tag as request.
     */
    public void requestPost(final String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
        };
        // 30 s timeout, one retry, backoff multiplier 0.1.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 0.1F));
        postRequest.setTag(url);
        requestQueue.add(postRequest);
        requestQueue.start();
    }

    /**
     * Volley cancels requests whose tag equals the given object; requests built here are tagged
     * with their url.
     */
    public void cancelAll(Context context) {
        requestQueue.cancelAll(context);
    }

    /**
     * A null tag is ignored rather than passed to the queue.
     */
    public void cancelAllByTag(Object tag) {
        if (null != tag) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * Shared by the map-based requestPost overloads; the caller's map is the one sent and is
     * changed in place.
     */
    private void request(final int mid, final String url, final boolean isSize, final Map<String, String> params,
                         Response.Listener<String> listener, Response.ErrorListener errorListener, final boolean isParams) {
        log(url, params);
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, after the request is queued, so
                // system fields and the signature reflect state at send time. The old "_sg" is
                // removed first so a repeated call doesn't feed the previous signature into the
                // new one.
                if (isParams) {
                    params.remove("_sg");
                    setSystemParams(mid, context, url, params, isSize);
                }
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 0.1F));
        // Tagging with the url lets cancelAllByTag(url) drop every pending request to that
        // address.
        request.setTag(url);
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * Prints the caller's fields as a query string before system fields are merged. Entries with a
     * null key or value are left out and named on their own line; e.g. {a=1, b=null} prints
     * "url?a=1" plus a line for b.
     */
    private void log(final String url, final Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> mapEntry = params.entrySet();
        for (Iterator<Map.Entry<String, String>> it = mapEntry.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (null != entry.getKey() && null != entry.getValue()) {
                String keyStr = entry.getKey().toString();
                String valueStr = entry.getValue().toString();
                sb.append(keyStr + "=" + valueStr + "&");
            } else {
                Common.println("空值:" + entry.getKey());
            }
        }
        // Drops the trailing "&"; an empty map prints "url?".
        if (sb.length() > 0) {
            sb = sb.delete(sb.length() - 1, sb.length());
        }
        Common.println("传入参数:" + url + "?" + sb.toString());
    }

    public void postData(int _what, Handler _handler, String mUrl,
                         List<BasicNameValuePair> param) {
        post(-1, _what, _handler, mUrl, param, true);
    }

    public void postData(int mid, int _what, Handler _handler, String mUrl,
                         List<BasicNameValuePair> param) {
        post(mid, _what, _handler, mUrl, param, true);
    }

    public void postData(int _what, Handler _handler, String mUrl,
                         List<BasicNameValuePair> param, boolean isSize) {
        post(-1, _what, _handler, mUrl, param, isSize);
    }

    /**
     * Synchronous form: appends system fields to param, then blocks the calling thread until
     * HttpConnection returns the reply string.
     */
    public String postData(List<BasicNameValuePair> param, String mUrl) {
        setSystemParamsInfo(-1, context, mUrl, param, true);
        HttpConnection mConnection = new HttpConnection(context);
        return mConnection.httpPostData(mUrl, param);
    }

    /**
     * System fields are appended on the caller's thread before the worker starts, so the list must
     * not be changed meanwhile. The worker posts, logs, and hands the reply to _handler, which
     * runs it on that Handler's thread.
     */
    private void post(int mid, final int _what, final Handler _handler, final String uri,
                      final List<BasicNameValuePair> params, final boolean isSize) {
        setSystemParamsInfo(mid, context, uri, params, isSize);
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                HttpConnection mConnection = new HttpConnection(context);
                String data = mConnection.httpPostData(uri, params);
                String tmp = "";
                // Each pair is followed by "&", leaving one at the end.
                for (int i = 0; i < params.size(); i++) {
                    tmp += params.get(i) + "&";
                }
                // keep the user token out of the log
                tmp = tmp.replaceAll("(^|&)t2=[^&]*", "$1t2=***");
                // The printed string has t2's value masked whether it starts the string or follows
                // "&"; e.g. "b=x&t2=abc&_s=1&" becomes "b=x&t2=***&_s=1&".
                Common.println("请求参数:" + uri + "?" + tmp + "\n返回参数:" + data);
                // The reply travels in the Bundle under the key "str", which handlers read with
                // getString("str").
                Message msg = new Message();
                msg.what = _what;
                Bundle bundle = new Bundle();
                bundle.putString("str", data);
                msg.setData(bundle);
                _handler.sendMessage(msg);
                // Quitting before loop makes loop return at once, so the worker thread ends after
                // sending.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that
     * constructed this WebAPI.
     */
    Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            String str = msg.getData().getString("str");
            try {
                JSONObject jsonObject = null;
                switch (msg.what) {
                    // A reply is used only when its "m" is 1; then name "n", phone "mb" and sex
                    // "g" are stored through LocalData, optString giving "" for missing keys. A
                    // missing "m" or malformed JSON throws JSONException, which is printed and
                    // dropped.
                    case USER_INFO:
                        jsonObject = new JSONObject(str);
                        boolean m = jsonObject.getInt("m") == 1 ? true : false;
                        if (m) {
                            new LocalData(context).setUserName(jsonObject.optString("n"));
                            new LocalData(context).setUserPhone(jsonObject.optString("mb"));
                            new LocalData(context).setUserSex(jsonObject.optString("g"));
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posts no caller fields, only system fields, and routes the reply to handler under USER_INFO.
     */
    public void getUserInfo() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        WebAPI.getInstance(context).postData(USER_INFO, handler, "https://api.shopping-app.example/User/GetUserInfoFromCache", params);
    }

    /**
     * Appends, in fixed order, token, user id, mid, location, app version, device id and model,
     * screen size when isSize, more device fields, and finally the signature "_sg". The list is
     * only appended to, so sending the same list through twice gives duplicate names and signs the
     * first "_sg".
     */
    private void setSystemParamsInfo(int mid, Context context, String url,
                                     List<BasicNameValuePair> params, boolean isSize) {
        BaiduLocationAPI mBaidu = BaiduLocationAPI.getInstance(context.getApplicationContext());
        LocalData ld = new LocalData(this.context);
        String id = ld.getUserUID();
        String token = ld.getUserToken();
        params.add(new BasicNameValuePair("t2", token));
        params.add(new BasicNameValuePair("_s", "1"));
        params.add(new BasicNameValuePair("m", id));
        // mid -1 is the "not given" marker that switches to Common.getMid.
        if (mid == -1)
            params.add(new BasicNameValuePair("mid", Common.getMid(context)));
        else
            params.add(new BasicNameValuePair("mid", mid + ""));
        // Location fields are filled only when a fix with a city exists; otherwise city and
        // address are empty and both coordinates are "0".
        if (null != mBaidu.mBDLocation && null != mBaidu.mBDLocation.getCity()) {
            params.add(new BasicNameValuePair("_c", mBaidu.mBDLocation
                    .getCity()));
            params.add(new BasicNameValuePair("_lo", mBaidu.mBDLocation
                    .getLongitude() + ""));
            params.add(new BasicNameValuePair("_la", mBaidu.mBDLocation
                    .getLatitude() + ""));
            params.add(new BasicNameValuePair("_addr", mBaidu.mBDLocation
                    .getAddrStr() + ""));
        } else {
            params.add(new BasicNameValuePair("_c", ""));
            params.add(new BasicNameValuePair("_lo", "0"));
            params.add(new BasicNameValuePair("_la", "0"));
            params.add(new BasicNameValuePair("_addr", ""));
        }
        params.add(new BasicNameValuePair("_av", SystemInfoUtil
                .getVersionCode(context)));
        params.add(new BasicNameValuePair("_avn", SystemInfoUtil
                .getVersionName(context)));
        params.add(new BasicNameValuePair("_i", SystemInfoUtil
                .getUniqueID(context)));
        params
                .add(new BasicNameValuePair("_pm", SystemInfoUtil.getMODEL()));
        params.add(new BasicNameValuePair("_pv", SystemInfoUtil.getRELEASE()));
        // Screen width and height join the request, and so the signature, only when isSize is
        // true.
        if (isSize) {
            params.add(new BasicNameValuePair("_sw", String.valueOf(Common
                    .getWidth(context))));
            params.add(new BasicNameValuePair("_sh", String.valueOf(Common
                    .getHeight(context))));
        }
        params.add(new BasicNameValuePair("_ma", "1"));
        params.add(new BasicNameValuePair("_ml", "1"));
        params.add(new BasicNameValuePair("_x", ""));
        params.add(new BasicNameValuePair("_y", ""));
        params.add(new BasicNameValuePair("_mc", SystemInfoUtil
                .getMacAddress(context)));
        String at = String.valueOf(Common.checkMall(context));
        params.add(new BasicNameValuePair("_at", at));
        // signature: md5 of the query string, the API token and the lower-cased url
        StringBuilder sb = new StringBuilder();
        // Signs every pair in list order, caller fields first; a null value is written as "name=".
        // E.g. [b=x, t2=k, ...] gives "b=x&t2=k&...", and d is that string followed by API_Token
        // and the lower-cased url, so "A/Get" contributes "a/get".
        for (final Iterator<BasicNameValuePair> i = params.iterator(); i
                .hasNext(); ) {
            final BasicNameValuePair nvp = i.next();
            String value = "";
            if (null != nvp.getValue())
                value = nvp.getValue();
            sb.append(String.format("%s=%s&", nvp.getName(), value));
        }
        if (sb.length() > 0)
            sb = sb.delete(sb.length() - 1, sb.length());
        String API_Token = SharedPreferencesData.getInstance(context)
                .getSharedPreferences("API_Token");
        String d = String.format("%s%s%s", sb.toString(), API_Token,
                url.toLowerCase());
        // Added after the string is built, so "_sg" is not part of its own input.
        params.add(new BasicNameValuePair("_sg", Common
                .md5shot(d)));
    }

    /**
     * Map counterpart of setSystemParamsInfo used by request: put replaces any caller value under
     * the same names instead of adding a duplicate.
     */
    private void setSystemParams(int mid, Context context, String url, Map<String, String> params,
                                 boolean isSize) {
        BaiduLocationAPI mBaidu = BaiduLocationAPI.getInstance(context.getApplicationContext());
        params.put("t2", new LocalData(this.context).getUserToken());
        params.put("_s", "1");
        params.put("m", new LocalData(this.context).getUserUID());
        if (mid == -1)
            params.put("mid", Common.getMid(context));
        else
            params.put("mid", mid + "");
        if (null != mBaidu.mBDLocation && null != mBaidu.mBDLocation.getCity()) {
            params.put("_c", mBaidu.mBDLocation
                    .getCity());
            params.put("_lo", mBaidu.mBDLocation
                    .getLongitude() + "");
            params.put("_la", mBaidu.mBDLocation
                    .getLatitude() + "");
            params.put("_addr", mBaidu.mBDLocation
                    .getAddrStr() + "");
        } else {
            params.put("_c", "");
            params.put("_lo", "0");
            params.put("_la", "0");
            params.put("_addr", "");
        }
        params.put("_av", SystemInfoUtil
                .getVersionCode(context));
        params.put("_avn", SystemInfoUtil
                .getVersionName(context));
        params.put("_i", SystemInfoUtil
                .getUniqueID(context));
        params
                .put("_pm", SystemInfoUtil.getMODEL());
        params.put("_pv", SystemInfoUtil.getRELEASE());
        if (isSize) {
            params.put("_sw", String.valueOf(Common
                    .getWidth(context)));
            params.put("_sh", String.valueOf(Common
                    .getHeight(context)));
        }
        params.put("_ma", "1");
        params.put("_ml", "1");
        params.put("_x", "");
        params.put("_y", "");
        params.put("_mc", SystemInfoUtil
                .getMacAddress(context));
        String at = String.valueOf(Common.checkMall(context));
        params.put("_at", at);
        // signature: md5 of the query string, the API token and the lower-cased url
        StringBuilder sb = new StringBuilder();
        // The signed string follows the map's own iteration order, so field order depends on the
        // Map implementation passed to requestPost. Entries with a null value are left out of the
        // string here, while the list version writes "name=".
        Set<Map.Entry<String, String>> mapEntry = params.entrySet();
        for (Iterator<Map.Entry<String, String>> it = mapEntry.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (null != entry.getKey() && null != entry.getValue()) {
                String keyStr = entry.getKey().toString();
                String valueStr = entry.getValue().toString();
                sb.append(keyStr + "=" + valueStr + "&");
            } else {
                Common.println("空值:" + entry.getKey());
            }
        }
        if (sb.length() > 0) {
            sb = sb.delete(sb.length() - 1, sb.length());
        }
        String API_Token = SharedPreferencesData.getInstance(context)
                .getSharedPreferences("API_Token");
        String d = String.format("%s%s%s", sb.toString(), API_Token, url.toLowerCase());
        // Stored after the string is built, and request removes it before the next call, so the
        // signature does not cover an older "_sg".
        params.put("_sg", Common.md5shot(d));
        // keep the user token out of the log
        Common.println("请求参数:" + url + "?" + sb.toString().replaceAll("(^|&)t2=[^&]*", "$1t2=***"));
    }

    /**
     * Blocks on the network, so callers run it off the main thread, where Android throws
     * NetworkOnMainThreadException. Returns "mc/" plus the response body, or "" on any exception.
     */
    public String uploadFile(String uploadFile, String fileFolder) {
        int bufferSize = 0;
        // The name is the text after the last "/", with spaces removed; e.g. "/pics/my cat.jpg"
        // sends filename "mycat.jpg". fileFolder and the name go into the query as given, without
        // encoding.
        String title = uploadFile.substring(uploadFile.lastIndexOf("/") + 1);
        String uploadAPIURL = "http://upload.shopping-app.example/uploadstream/uploadimages?fileFolder="
                + fileFolder + "&filename=" + title.replace(" ", "");
        String code = "";
        try {
            URL url = new URL(uploadAPIURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "binary/octet-stream");
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());

            File file = new File(uploadFile);
            FileInputStream fStream = new FileInputStream(file);
            bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int length = -1;
            // Streams the file 1 KB at a time; read returns -1 at end of file.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            fStream.close();
            ds.flush();
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            // Each response byte is appended as one char.
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            ds.close();
            code = "mc/" + b.toString();
        } catch (Exception e) {
            code = "";
            Log.e("123", e.toString());
        }
        return code;
    }

    /**
     * Same request and return rules as uploadFile, but the body is bitmap compressed in memory to
     * JPEG at quality (0 to 100 for Bitmap.compress); uploadFile only supplies the name.
     */
    public String uploadBitmap(String uploadFile, String fileFolder, Bitmap bitmap, int quality) {
        String title = uploadFile.substring(uploadFile.lastIndexOf("/") + 1);
        String uploadAPIURL = "http://upload.shopping-app.example/uploadstream/uploadimages?fileFolder="
                + fileFolder + "&filename=" + title.replace(" ", "");
        String code = "";
        try {
            URL url = new URL(uploadAPIURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "binary/octet-stream");
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] fileByte = baos.toByteArray();
            ds.write(fileByte);
            ds.flush();
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            ds.close();
            code = "mc/" + b.toString();
        } catch (Exception e) {
            code = "";
            Log.e("123", e.toString());
        }
        return code;
    }
}
