/*
 * Lets the user pick a card recharge amount and pay it through a payment-list fragment. Selecting
 * an amount highlights it and reloads the fragment's list for that amount, starting with 300 on
 * creation. The chosen pay type then starts one of two recharge flows in Payment. Both flows end
 * by returning recharge_oid under result code RECHARGE and finishing: one from its callback, the
 * other from onActivityResult after MCUnionpay checks the returned data.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.PayListFragment;
import com.garravio.brinotra.handler.HandlerFragmentActivity;
import com.garravio.brinotra.pay.Payment;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.brinotra.unionpay.MCUnionpay;
import com.brinotra.unionpay.info.OrderInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VipPaymentRechargeActivity extends HandlerFragmentActivity
		implements View.OnClickListener {

	private TextView balanceText;
	private TextView rechargeText;
	private TextView oneHundredText;
	private TextView threeHundredText;
	private TextView fiveHundredText;

	private LinearLayout oneHundredLin;
	private LinearLayout threeHundredLin;
	private LinearLayout fiveHundredLin;
	private LinearLayout payListLin;

	private LinearLayout back;

	/**
	 * Used as a request code when these payment screens start one another and as the result code
	 * when they return, so every caller matches on this one value in both roles.
	 */
	public static int RECHARGE = 300;

	/**
	 * Loaded in onCreate before any click can reach setBackground.
	 */
	int GREY;// 灰色
	int RED;// 红色

	private final int RECHARGE_CARD = 0;

	private PayListFragment payListFragment;

	private String recharge_oid;

	private int sid = -1;

	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		case RECHARGE_CARD:
			try {
				JSONObject json = new JSONObject(msg.getData().getString("str"));
				boolean b = json.getInt("m") == 1;
				if (b) {
					
                    String strSign = json.getString("sn");
                    String id=json.getString("no");
                    Common.println("recharge_oid:"+recharge_oid);
                    String time=Common.formatDateTime(json.getString("ct"),"yyyyMMddHHmmss");
                    MCUnionpay mcPay=new MCUnionpay();
                    OrderInfo order =new OrderInfo ();
                    order.setMerchantOrderId(id);
                    order.setMerchantOrderTime(time);
                    mcPay.pay(VipPaymentRechargeActivity.this, order, strSign);
				} else {
					CheckCallback.Toast(VipPaymentRechargeActivity.this, json);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_vip_recharge);
		// sid must be read before getPayListFragment, whose first getPayList call sends it.
		sid = getIntent().getIntExtra("sid", -1);
		GREY = getResources().getColor(R.color.grey_66_bg);
		RED = getResources().getColor(R.color.red_bg);
		getView();
		setOnClickListener();
		getPayListFragment();
	}

	private void getView() {
		balanceText = (TextView) findViewById(R.id.balance);
		rechargeText = (TextView) findViewById(R.id.recharge);
		oneHundredText = (TextView) findViewById(R.id.one_hundred);
		threeHundredText = (TextView) findViewById(R.id.three_hundred);
		fiveHundredText = (TextView) findViewById(R.id.five_hundred);
		oneHundredLin = (LinearLayout) findViewById(R.id.one_hundred_lin);
		threeHundredLin = (LinearLayout) findViewById(R.id.three_hundred_lin);
		fiveHundredLin = (LinearLayout) findViewById(R.id.five_hundred_lin);
		payListLin = (LinearLayout) findViewById(R.id.pay_list);
		back = (LinearLayout) findViewById(R.id.new_back);
		TextView text = (TextView) findViewById(R.id.text);
		text.setText("会员卡充值");
		// The cached balance is shown as stored, without a currency sign.
		balanceText.setText(new LocalData(VipPaymentRechargeActivity.this)
				.getMovieCardBalance());
	}

	private void setOnClickListener() {
		back.setOnClickListener(this);
		oneHundredLin.setOnClickListener(this);
		threeHundredLin.setOnClickListener(this);
		fiveHundredLin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.one_hundred_lin) {
			setBackground(R.id.one_hundred_lin);
		} else if (v.getId() == R.id.three_hundred_lin) {
			setBackground(R.id.three_hundred_lin);
		} else if (v.getId() == R.id.five_hundred_lin) {
			setBackground(R.id.five_hundred_lin);
		}
	}

	/**
	 * Every option is reset to GREY and then only the chosen one is set to RED. For example,
	 * tapping three_hundred_lin highlights it, copies its label into rechargeText and requests the
	 * pay list for "300".
	 */
	private void setBackground(int type) {

		oneHundredLin.setBackgroundColor(GREY);
		oneHundredText.setTextColor(GREY);

		threeHundredLin.setBackgroundColor(GREY);
		threeHundredText.setTextColor(GREY);

		fiveHundredLin.setBackgroundColor(GREY);
		fiveHundredText.setTextColor(GREY);
		if (type == R.id.one_hundred_lin) {
			oneHundredLin.setBackgroundColor(RED);
			oneHundredText.setTextColor(RED);
			rechargeText.setText(oneHundredText.getText());
			getPayList("100");
		} else if (type == R.id.three_hundred_lin) {
			threeHundredLin.setBackgroundColor(RED);
			threeHundredText.setTextColor(RED);
			rechargeText.setText(threeHundredText.getText());
			getPayList("300");
		} else if (type == R.id.five_hundred_lin) {
			fiveHundredLin.setBackgroundColor(RED);
			fiveHundredText.setTextColor(RED);
			rechargeText.setText(fiveHundredText.getText());
			getPayList("500");
		}
	}

	public void getPayListFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment is created only once, and its list is requested for the default amount 300
		// before the transaction commits, so getPayList always has a fragment to call.
		if (null == payListFragment) {
			payListFragment = new PayListFragment();
			getPayList("300");
		}
		ft.replace(R.id.pay_list, payListFragment, "pay");
		ft.commit();
	}

	private void getPayList(final String price) {
		// Asks the fragment for pay types for this sid and amount, with the remaining arguments
		// passed as they stand. The chosen type arrives in payTypeCallBack as "pt": 5 and 2 start
		// a recharge, and any other value does nothing.
		payListFragment.getPayList(sid + "", price, 1, 2,
				false, "-1", new PayListFragment.IPayTypeCallBackListener() {

					@Override
					public void payTypeCallBack(JSONObject srcData) {

						final Payment pay = new Payment(VipPaymentRechargeActivity.this);
						int payType = srcData.optInt("pt");
						if (payType == 5) {
							// For pt 5 this only records recharge_oid; the finish and the result
							// are handled in onActivityResult once the payment data returns.
							pay.getVipUnionRecharge(VipPaymentRechargeActivity.this.sid,
									price, new Payment.UnionPayCallBackListener() {

										@Override
										public void payCallBack(int oid) {
											recharge_oid = oid + "";
											Common.println("getVipUnionRecharge:" + oid);
										}
									});
						} else if (payType == 2) {
							pay.getVipAliRecharge(VipPaymentRechargeActivity.this.sid,
									price, new Payment.AliPayCallBackListener() {

										@Override
										public void payCallBack(boolean isSuccess,int oid) {
											Common.println("getVipAliRecharge:"
													+ oid+":success:"+isSuccess);
											// A failed payment leaves the screen open so another
											// amount or pay type can be chosen.
											if(isSuccess){
												recharge_oid = oid + "";
												Intent intent = new Intent();
												intent.putExtra("recharge_oid",
														recharge_oid);
												setResult(RECHARGE, intent);
												VipPaymentRechargeActivity.this.finish();
											}

										}
									});
						}

					}
				});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any returned intent is taken as a payment result. Its "xml" bytes are decoded as UTF-8
		// and checked by payCallBackHelper, and only a true result returns recharge_oid, recorded
		// earlier by the pt 5 callback, under RECHARGE.
		if(null!=data){
	        String xml="";
	        String errMsg="";
	        byte[] xmlBytes = data.getExtras().getByteArray("xml"); 
	        try {
	        xml=new String(xmlBytes,"utf-8" );
            MCUnionpay mcPay=new MCUnionpay();
	        boolean b=mcPay.payCallBackHelper(xml,errMsg);
			if(b){
				Intent intent = new Intent();
				intent.putExtra("recharge_oid",
						recharge_oid);
				setResult(RECHARGE, intent);
				VipPaymentRechargeActivity.this.finish();
			}
	        } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
