/*
 * Tells the user that the cached card balance is below the payment and offers a recharge. It opens
 * VipPaymentRechargeActivity with request code RECHARGE. When that activity returns the same
 * result code, this screen hands the result intent back to its own caller unchanged and closes,
 * which is how VipPaymentActivity receives the recharge order id.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.sharedpreferences.LocalData;

public class VipPaymentInadequateActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView balanceText;
	private TextView paymentText;
	private LinearLayout back;
	private TextView recharge;
	private TextView text;

	private String payment;

	private int sid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_vip_payment_inadequate);
		// payment is shown as passed; sid defaults to -1 and is only forwarded to the recharge
		// screen.
		payment = getIntent().getStringExtra("payment");
		sid = getIntent().getIntExtra("sid", -1);
		getViews();
		setOnClickListener();
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		text = (TextView) findViewById(R.id.text);
		balanceText = (TextView) findViewById(R.id.balance);
		paymentText = (TextView) findViewById(R.id.payment);
		recharge = (TextView) findViewById(R.id.recharge);
		text.setText("会员卡支付 ");
		// The balance comes from LocalData, as cached by the calling screen, rather than from an
		// intent extra.
		balanceText.setText("￥"
				+ new LocalData(VipPaymentInadequateActivity.this)
						.getMovieCardBalance());
		paymentText.setText("￥" + payment);
	}

	private void setOnClickListener() {
		back.setOnClickListener(this);
		recharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.recharge) {
			Intent intent = new Intent(VipPaymentInadequateActivity.this,
					VipPaymentRechargeActivity.class);
			intent.putExtra("sid", sid);
			startActivityForResult(intent,
					VipPaymentRechargeActivity.RECHARGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled recharge, leaves this screen open so the user
		// can try again or go back.
		if (resultCode == VipPaymentRechargeActivity.RECHARGE) {
			setResult(VipPaymentRechargeActivity.RECHARGE, data);
			finish();
		}
	}
}
