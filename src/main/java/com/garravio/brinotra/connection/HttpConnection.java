/*
 * Sends a form-encoded POST through HttpURLConnection and returns the reply body decoded as UTF-8,
 * or a JSON object holding only m, built by error. It checks connectivity first, then encodes the
 * parameters and writes them with a fixed length. It reads the reply only on HTTP 200; any other
 * status, a socket timeout or any other exception becomes a CheckCallback code.
 */
package com.garravio.brinotra.connection;

import android.content.Context;

import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 同步表单 POST（在工作线程调用），返回服务端内容；
 * 无网络/异常/超时时返回 {"m":-1|-2|-3}（见 CheckCallback）
 */
public class HttpConnection {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private Context context;

	public HttpConnection(Context context) {
		this.context = context;
	}

	public String httpPostData(String url, List<BasicNameValuePair> params) {
		if (!Common.isConnect(context)) {
			return error(CheckCallback.NO_NETWORK);
		}
		HttpURLConnection con = null;
		try {
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				// Each pair becomes name=value, both parts URL-encoded and pairs joined by &, with
				// a null value sent as empty; pid=12 and n=a b give pid=12&n=a+b.
				for (BasicNameValuePair p : params) {
					if (sb.length() > 0)
						sb.append('&');
					sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
			}
			// The body is encoded to bytes first so setFixedLengthStreamingMode gets the exact
			// byte count rather than the character count.
			byte[] body = sb.toString().getBytes("UTF-8");
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			con.setFixedLengthStreamingMode(body.length);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
			int code = con.getResponseCode();
			// Replies that are not 200 are not read and are reported with the EXCEPTION code.
			if (code != HttpURLConnection.HTTP_OK) {
				Common.println("httpPostData:" + url + " HTTP " + code);
				return error(CheckCallback.EXCEPTION);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (SocketTimeoutException e) {
			Common.println("httpPostData:" + url + " " + e);
			return error(CheckCallback.TIMEOUT);
		} catch (Exception e) {
			Common.println("httpPostData:" + url + " " + e);
			return error(CheckCallback.EXCEPTION);
		} finally {
			// Runs on every exit path, including the error returns that happen after the
			// connection was opened.
			if (con != null)
				con.disconnect();
		}
	}

	private static String error(int m) {
		// The result has the shape of a reply holding only m, so it parses as a JSON object just
		// like a real response.
		return "{\"m\":" + m + "}";
	}
}
