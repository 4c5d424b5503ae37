/*
 * Stand-in for the payment screen of the maker's UnionPay module (started by com.brinotra.unionpay.MCUnionpay.pay;
 * must be declared in the manifest). No card service is reached: it answers at once with the result XML in the
 * extra byte[] "xml", NOT PAID (respCode 9999) unless a test called MCUnionpay.setPaidForTest(true).
 */
package com.brinotra.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;

public class UnionPayActivity extends Activity {

	static final String EXTRA_ORDER_ID = "merchantOrderId";
	static final String EXTRA_ORDER_TIME = "merchantOrderTime";
	static final String EXTRA_SIGN = "sign";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra(EXTRA_ORDER_ID);
		String time = getIntent().getStringExtra(EXTRA_ORDER_TIME);
		boolean paid = MCUnionpay.isPaidForTest() && id != null && time != null;
		if (paid) {
			MCUnionpay.paidOrders.add(id + "@" + time);
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp>"
				+ "<merchantOrderId>" + esc(id) + "</merchantOrderId>"
				+ "<merchantOrderTime>" + esc(time) + "</merchantOrderTime>"
				+ "<respCode>" + (paid ? MCUnionpay.RESP_PAID : MCUnionpay.RESP_NOT_PAID) + "</respCode>"
				+ "<respDesc>" + (paid ? "支付成功" : "支付未完成") + "</respDesc></upomp>";
		Intent data = new Intent();
		try {
			data.putExtra("xml", xml.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		setResult(RESULT_OK, data);
		finish();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
