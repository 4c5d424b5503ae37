/*
 * Stand-in for the Alipay mobile SDK class com.alipay.android.app.sdk.AliPay (no registry serves it).
 * BILLING: no payment service is reached, so every pay() answers NOT PAID:
 *   resultStatus={4000};memo={支付未完成};result={}
 * (callers treat any resultStatus other than 9000, or a result without success="true", as not paid).
 * Only a test's own call to setPaidForTest(true) makes pay() answer paid
 *   resultStatus={9000};memo={};result={<orderInfo>&success="true"}
 * Nothing in the app or in any setting turns it on.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static volatile boolean paidForTest;
	/** Order info given to the last pay() call (null before any call). */
	public static volatile String lastOrderInfo;

	private final Activity activity;
	private final Handler handler;

	public AliPay(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** For tests only: makes the following pay() calls answer paid (true) or not paid (false, the default). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Pays the signed order; blocks until the answer, so call it off the main thread. */
	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		// Returns at once without showing any payment screen, unlike the Alipay SDK, whose pay()
		// waits while the user completes or leaves its payment flow.
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={4000};memo={支付未完成};result={}";
	}
}
