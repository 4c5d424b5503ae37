/*
 * Sends a JSON body as a blocking HTTP POST and reports the outcome to an HttpTaskCallback on the
 * calling thread. A 200 reply is parsed into a RequestLocationResponse for onHttpTaskSuccess; any
 * other status reaches onHttpTaskFailed with that code, and any exception reaches it with the
 * network-failure code.
 */
package com.garvotro.lib.location.wifiScan;

import android.content.Context;

import com.garvotro.lib.http.response.RequestLocationResponse;
import com.garvotro.lib.httpBase.HttpTaskCallback;
import com.garvotro.lib.httpBase.HttpTaskExecuter;
import com.garvotro.lib.httpBase.HttpTaskRequest;
import com.garvotro.lib.utils.LogMgr;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ScanHttpClient {

    public static final String TAG = ScanHttpClient.class.getSimpleName();
    /**
     * One client is reused across requests, so both 3-second timeouts apply to every call: the
     * first to connecting, the second to waiting for data.
     */
    private HttpClient mHttpClient;
    private final static int REQUEST_TIMEOUT = 3 * 1000;//3s
    private final static int SO_TIMEOUT = 3 * 1000;

    public ScanHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        mHttpClient = new DefaultHttpClient(httpParams);

    }

    /**
     * Blocks until the reply or a timeout, so callers run it off the main thread, as
     * WifiScanThread does.
     */
    public void request(int what, Context context, HttpTaskRequest request, HttpTaskCallback callback) {

        try {
            HttpPost httpPost = new HttpPost();
            httpPost.setURI(URI.create(request.getUrl()));
            httpPost.setHeader("Charset", "UTF-8");
            httpPost.setHeader("Content-Type", "application/json");

            if (request.getParams() != null) {
                List<NameValuePair> params = request.getParams();
                // Only the first parameter's value is sent, as the raw body; an empty list throws
                // and ends in the network-failure callback.
                StringEntity entity = new StringEntity(params.get(0).getValue(), "UTF-8");
                httpPost.setEntity(entity);
            }

            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                RequestLocationResponse resp = new RequestLocationResponse();
                // Whether the service itself reported success is left to the callback.
                resp.setDataFromJson(strResult);
                callback.onHttpTaskSuccess(what, resp);
            } else
                callback.onHttpTaskFailed(what, statusCode);
        } catch (Exception e) {
            // An exception, such as a timeout or a bad URL, ends the request as failed with no answer.
            LogMgr.e(TAG, e);
            callback.onHttpTaskFailed(what, HttpTaskExecuter.KFailedNetwork);
        }
    }


}
