/*
 * Describes one HTTP call as a URL, a method code and optional lists of text and byte parameters.
 * The static factories are the only way to build one, and the private constructors chain so that
 * each adds one field on top of the previous. The two factories that take a text parameter list
 * also log the full URL in develop mode.
 */
package com.garvotro.lib.httpBase;

import com.garvotro.lib.utils.LogMgr;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpTaskRequest {
	private static final String TAG = HttpTaskRequest.class.getSimpleName();

	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
	public static final int METHOD_UPLOAD = 2;

	
	private String mUrl;

	/**
	 * 请求参数
	 */
	private List<NameValuePair> mParams;
	/**
	 * 上传要用到的字节参数对
	 */
	private List<NameByteValuePair> mByteParams;

	
	/**
	 * 请求方式：GET or POST
	 */
	private int mMethod = 1;

	/**
	 * Starts with an empty URL and the method left at 1, POST, so newInstance gives a POST with no
	 * URL and no parameters.
	 */
	private HttpTaskRequest() {
		mUrl = "";
	}
	private HttpTaskRequest(String url, int method) {
		this();
		setUrl(url);
		setMethod(method);
	}

	private HttpTaskRequest(String url, int method, List<NameValuePair> params) {
		this(url, method);
		setParams(params);
	}

	/**
	 * Always marks the request as an upload, whatever byte pairs are passed.
	 */
	private HttpTaskRequest(String url, List<NameValuePair> params,
			List<NameByteValuePair> byteParams) {
		this(url, METHOD_UPLOAD, params);
		setByteParams(byteParams);
	}

	public static HttpTaskRequest newInstance() {
		return new HttpTaskRequest();
	}

	/**
	 * Leaves the parameter list null and logs nothing.
	 */
	public static HttpTaskRequest newGet(String url) {
		return new HttpTaskRequest(url, METHOD_GET);
	}

	public static HttpTaskRequest newGet(String url, List<NameValuePair> params) {
		printUrl(url, params);
		return new HttpTaskRequest(url, METHOD_GET, params);
	}

	public static HttpTaskRequest newPost(String url) {
		return new HttpTaskRequest(url, METHOD_POST);
	}

	public static HttpTaskRequest newPost(String url, List<NameValuePair> params) {
		printUrl(url,params);
		return new HttpTaskRequest(url, METHOD_POST, params);
	}

	public static HttpTaskRequest newUpload(String url,
			List<NameValuePair> params, List<NameByteValuePair> byteParams) {
		return new HttpTaskRequest(url, params, byteParams);
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * A null URL is stored as an empty string, so getUrl never returns null.
	 */
	public void setUrl(String url) {
		mUrl = url==null ? "" : url;
	}

	public List<NameValuePair> getParams() {
		return mParams;
	}

	public void setParams(List<NameValuePair> params) {
		this.mParams = params;
	}

	public int getMethod() {
		return mMethod;
	}

	public void setMethod(int method) {
		this.mMethod = method;
	}
	
	public boolean isGetMethod(){
		return mMethod == METHOD_GET;
	}

	public void setByteParams(List<NameByteValuePair> byteParams) {
		this.mByteParams = byteParams;
	}

	public List<NameByteValuePair> getByteParams() {
		return mByteParams;
	}

	/**
	 * Builds "base?name=value&..." for the log: any query already on the URL is cut off and the
	 * trailing ampersand is dropped, so pairs a=1 and b=2 log as "base?a=1&b=2".
	 */
	private static void printUrl(String url, List<NameValuePair> params) {
		if (LogMgr.isDevelopMode()) {
			StringBuffer sbParams = new StringBuffer();

			String fullUrl = "";
			String baseUrl = url;

			int index = url.indexOf("?");
			if (index != -1) {
				baseUrl = url.substring(0, index);
				url.substring(index + 1);
			}

			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					sbParams.append(params.get(i).getName());
					sbParams.append("=");
					sbParams.append(params.get(i).getValue());
					sbParams.append("&");
				}
			}
			String strParams = sbParams.toString();
			// With no pairs the string is empty, so lastIndexOf gives -1 and substring throws; the
			// catch keeps the empty string, and no "?" is added.
			try {
				strParams = strParams.substring(0, strParams.lastIndexOf("&"));
			} catch (Exception e) {
			}
			fullUrl = baseUrl
					+ (strParams.trim().length() == 0 ? "" : ("?" + strParams));

			LogMgr.d(TAG, "fullUrl = " + fullUrl);
		}
	}
}
