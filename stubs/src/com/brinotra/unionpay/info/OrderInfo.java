/*
 * Stand-in for the maker's UnionPay module class com.brinotra.unionpay.info.OrderInfo (not published anywhere):
 * the order handed to MCUnionpay.pay.
 */
package com.brinotra.unionpay.info;

public class OrderInfo {

	private String merchantOrderId;
	private String merchantOrderTime;

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	/** Order time as yyyyMMddHHmmss. */
	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}
}
