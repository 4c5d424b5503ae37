/*
 * Stand-in for the maker's UnionPay module class com.brinotra.unionpay.MCUnionpay (not published anywhere).
 * pay() starts the payment screen (UnionPayActivity, for result REQUEST_CODE); it answers the calling activity's
 * onActivityResult with the extra byte[] "xml" (UTF-8):
 *   <upomp><merchantOrderId>..</merchantOrderId><merchantOrderTime>..</merchantOrderTime>
 *   <respCode>..</respCode><respDesc>..</respDesc></upomp>
 * BILLING: no payment service is reached, so the answer is NOT PAID (respCode 9999) and payCallBackHelper
 * returns false. Only a test's own call to setPaidForTest(true) makes the screen pay (respCode 0000); and
 * payCallBackHelper accepts respCode 0000 only for an order that screen paid. Nothing in the app or in any
 * setting turns it on.
 */
package com.brinotra.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.brinotra.unionpay.info.OrderInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MCUnionpay {

	public static final int REQUEST_CODE = 4567;
	static final String RESP_PAID = "0000";
	static final String RESP_NOT_PAID = "9999";

	private static volatile boolean paidForTest;
	/** Orders (merchantOrderId + "@" + merchantOrderTime) the payment screen paid. */
	static final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());

	/** For tests only: makes the payment screen pay (true) or not pay (false, the default). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	static boolean isPaidForTest() {
		return paidForTest;
	}

	public void pay(Activity activity, OrderInfo order, String sign) {
		Intent intent = new Intent(activity, UnionPayActivity.class);
		intent.putExtra(UnionPayActivity.EXTRA_ORDER_ID, order.getMerchantOrderId());
		intent.putExtra(UnionPayActivity.EXTRA_ORDER_TIME, order.getMerchantOrderTime());
		intent.putExtra(UnionPayActivity.EXTRA_SIGN, sign);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Reads the payment screen's answer: true only when it says paid (respCode 0000) for an order the screen
	 * really paid. errMsg is the caller's message holder (a String cannot be written back).
	 */
	public boolean payCallBackHelper(String xml, String errMsg) {
		if (xml == null) {
			return false;
		}
		String code = tag(xml, "respCode");
		String key = tag(xml, "merchantOrderId") + "@" + tag(xml, "merchantOrderTime");
		return RESP_PAID.equals(code) && paidOrders.remove(key);
	}

	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}
}
