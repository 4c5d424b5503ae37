/*
 * Callback through which SMSService hands a found verification-code string to whoever bound it.
 */
package com.garravio.brinotra.service;

/**
 * 服务结果回调（主线程）
 */
public interface OnServiceResultListener {
	void onResult(String data);
}
