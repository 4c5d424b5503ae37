/*
 * Shows one prize: its code as a QR image and as text, its name, a description and a status stamp.
 * onCreate reads the "aid" extra, binds views in getViews, then calls getData, which posts aid to
 * the server. mHandler parses the reply and passes it to setView on success, or shows the loading
 * view and a toast on failure. getViews must run before getData, because getData uses
 * mLoadingView.
 */
package com.garravio.brinotra.game;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGamePrizeDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The prize id from the "aid" int extra, 0 when the extra is absent, sent as the string
	 * parameter "aid".
	 */
	private int aid;
	private TextView number,type,exchangeText;
	private ImageView qrCode, exchange, expired;
	private LinearLayout back;
	private LoadingView mLoadingView;
	/**
	 * mHandler acts only on messages whose what equals this value.
	 */
	public final int PRIZE_DETAILS = 1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.mall_game_prize_details);
	    aid = getIntent().getIntExtra("aid", 0);
	    getViews();
	    getData();
	}
	
	private void getViews(){
		number = (TextView) findViewById(R.id.prize_number);
		back = (LinearLayout) findViewById(R.id.new_back);
		type = (TextView) findViewById(R.id.prize_type);
		exchangeText = (TextView) findViewById(R.id.prize_exchange);
		qrCode = (ImageView) findViewById(R.id.prize_qr);
		exchange = (ImageView) findViewById(R.id.exchange);
		expired = (ImageView) findViewById(R.id.expired);
	    TextView tv = (TextView) this.findViewById(R.id.text);
		tv.setText("奖品兑换"); 
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getData();
			}
			
		});
		back.setOnClickListener(this);
	}
	
	private void setView(JSONObject jb){
		try {
			// The "v" string is drawn as a 100 by 100 QR bitmap and also shown as text below.
			Bitmap qrc = new QRCode().create2DCode(jb.getString("v"), 100, 100);
			qrCode.setImageBitmap(qrc);
			number.setText(Common.resolveString(4, jb.getString("v")));
			String typeString = jb.getString("n");
			type.setText(typeString);
			exchangeText.setText(jb.getString("d"));
			// An "s" of -1 shows the expired stamp and 1 shows the exchange stamp; any other value
			// changes neither view.
			int s = jb.getInt("s");
			if(s == -1){
				expired.setVisibility(View.VISIBLE);
			}else if(s == 1){
				exchange.setVisibility(View.VISIBLE);
			}
			
		} catch (JSONException e) {
			// A missing key leaves the views that were set before it filled and the rest as they
			// were.
			e.printStackTrace();
		}
	}
	
	private void getData(){
		// The spinner is switched on for every request, including a retry from the failed state.
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs.add(new BasicNameValuePair("aid",String.valueOf(aid)));
		WebAPI webapi = new WebAPI(MallGamePrizeDetailsActivity.this);
		String url = "https://api.shop-app.example/mall/GameAwardsDetails";
		webapi.postData(PRIZE_DETAILS, mHandler,
				url ,
				basicNameValuePairs);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean success;
			try {
				switch (msg.what) {
				case PRIZE_DETAILS:
					JSONObject job = new JSONObject(msg.getData().getString("str"));
					if (job.getInt("m") == 1) {
						success = true;
					} else {
						success = false;
					}
					// The loading view is hidden first and restored with its spinner off only when
					// "m" is not 1.
					mLoadingView.setVisibility(View.GONE);
					if (success) {
						setView(job);
					} else {
						CheckCallback.Toast(MallGamePrizeDetailsActivity.this, job);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setShowLoading(false);
					}
					break;
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
	
}
