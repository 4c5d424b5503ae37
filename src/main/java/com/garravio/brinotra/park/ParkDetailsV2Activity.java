/*
 * Shows one car park's details, fetched from the server by the "pid" extra, and offers three
 * actions: save a parking record, pick up the car, or navigate to the address. onCreate binds the
 * views, then getParkDetails posts the request. The reply comes back through getResult under
 * PARK_DETAILS, and getParkDetailsResult fills the screen and stores the coordinates and plid that
 * the click handlers later pass to other screens. The LoadingView covers the content until a
 * successful parse hides it, and its failure button repeats the request.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.entity.park.Park;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkDetailsV2Activity extends HandlerActivity implements OnClickListener{

	private final int PARK_DETAILS = 1;
	
	private TextView txtTitle,txtParkName,txtParkAddress,txtParkTips,txtParkPrice,txtParkTotalCount;
	private LinearLayout btnBack;
	private LoadingView mLoadingView;
	private Button parkdetails_btn_save,parkdetails_btn_pick;
	private Park parkModel;
	private Intent intent;
	private View vParkTipsCon;
	private RelativeLayout parkdetails_address_layout;
	
	/**
	 * parkId comes from the "pid" extra and is 0 when absent; plid is read from the response and
	 * decides whether pickup is enabled.
	 */
	private int parkId,plid;
	private double parkLat,parkLng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_detailsv2);
		
		intent = getIntent();
		parkId = intent.getIntExtra("pid", 0);
		
		setupViews();		
		getParkDetails();
	}
	
	private void setupViews(){
		btnBack = (LinearLayout) findViewById(R.id.new_back);
		txtTitle = (TextView) findViewById(R.id.text);
		txtTitle.setText("停车场详情");
		
		txtParkName = (TextView) findViewById(R.id.parkdetails_name);
		txtParkPrice = (TextView) findViewById(R.id.parkdetails_price);
		txtParkTotalCount = (TextView) findViewById(R.id.parkdetails_parkcount);
		txtParkAddress = (TextView) findViewById(R.id.parkdetails_address);
		txtParkTips = (TextView) findViewById(R.id.parkdetails_tips);
		vParkTipsCon = findViewById(R.id.parkdetails_tipscon);
		
		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		parkdetails_btn_save = (Button) findViewById(R.id.parkdetails_btn_save);
		
		parkdetails_btn_pick = (Button) findViewById(R.id.parkdetails_btn_pick);
		
		parkdetails_address_layout = (RelativeLayout) findViewById(R.id.parkdetails_address_layout);
		
		parkdetails_btn_save.setOnClickListener(this);
		parkdetails_btn_pick.setOnClickListener(this);
		parkdetails_address_layout.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		// Retrying clears the previous model before requesting the details again.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				parkModel = null;
				getParkDetails();
			}
		});
	}
	
	private void getParkDetails(){
		
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("id", String.valueOf(parkId)));
        WebAPI api = WebAPI.getInstance(this);
        api.postData(PARK_DETAILS, handler, "https://api.parking-service.example/Park/Details_V2",list);
	}
	
	private void getParkDetailsResult(String strResult){
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			// A value of 1 fills the screen, -1 switches the loading view to its failed state, and
			// -2 shows the message from CheckCallback.getMessage; other values leave the view
			// unchanged.
			int success = CheckCallback.checkHttpResult(this, jsonObj);
			if(success == 1){
				// The park itself is parsed from the "d" field; a null result also leaves the
				// loading view in its failed state.
				parkModel = Park.constructPark(jsonObj.optString("d"));
				if(parkModel != null){
					txtParkName.setText(parkModel.getParkName());
					if(TextUtils.isEmpty(parkModel.getPrice()))
						txtParkPrice.setText("--");
					else
						txtParkPrice.setText(parkModel.getPrice());
					
					// A count of 0 or less shows "--"; a count of 120 shows "120个车位".
					txtParkTotalCount.setText(parkModel.getTotalParkCount()<=0?"--":String.format("%d个车位", parkModel.getTotalParkCount()));
					txtParkAddress.setText(parkModel.getAddress());
					// The tips block is hidden when there is no tips text.
					if(parkModel.getTips() != null && !"".equals(parkModel.getTips())){
						txtParkTips.setText( parkModel.getTips());
						vParkTipsCon.setVisibility(View.VISIBLE);
					}else{
						vParkTipsCon.setVisibility(View.GONE);
					}
					parkLat = parkModel.getLat();
					parkLng = parkModel.getLng();
					
					// plid sits at the top level of the response, beside "d". A value above 0
					// enables pickup; otherwise the button is disabled and its text is greyed with
					// light_blue_text.
					plid = jsonObj.optInt("plid");
					if(plid > 0){
						parkdetails_btn_pick.setEnabled(true);
					}else{
						parkdetails_btn_pick.setEnabled(false);
						parkdetails_btn_pick.setTextColor(getResources().getColor(R.color.light_blue_text));
					}
					
					mLoadingView.setVisibility(View.GONE);
				}else{
					mLoadingView.setShowLoading(false);
				}
			}else if (success == -1) {
				mLoadingView.setShowLoading(false);
			}
			else if (success == -2) {
				mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mLoadingView.setShowLoading(false);
		}
	}
	
	@Override
	public void getResult(Message msg) {
		Bundle bd = msg.getData();
        switch (msg.what) {
            case PARK_DETAILS:
                getParkDetailsResult(bd.getString("str"));
                break;
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			this.finish();
			break;
		case R.id.parkdetails_btn_save:
			if(UserUtil.isLogin(this)){
				intent = new Intent(this, ParkActivityV2.class);
				JSONObject obj = new JSONObject();
				try {
					// Builds the parkInfo JSON with the short keys that ParkActivityV2 reads; the
					// mall id and name come from the application's current mall, not from the
					// park.
					obj.put("mid", BrinotraApplication.getInstance().mallInfo.getMid());
					obj.put("mn", BrinotraApplication.getInstance().mallInfo.getName());
					obj.put("pid", parkModel.getParkId());
					obj.put("lat", parkModel.getLat());
					obj.put("lng", parkModel.getLng());
					obj.put("n", parkModel.getParkName());
					obj.put("a", parkModel.getAddress());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("parkInfo", obj.toString());
				// Type 2 is sent as the record's Type; ParkActivityV2 uses 1 when no type is
				// given.
				intent.putExtra("type", 2);
				startActivity(intent);
			}
			
			break;
		case R.id.parkdetails_btn_pick:
			if(UserUtil.isLogin(this)){
				intent = new Intent(this, ParkPickActivityV2.class);
				// The pickup screen receives the plid from the last details response.
				intent.putExtra("plid", plid);
				startActivity(intent);
			}
			break;
		case R.id.parkdetails_address_layout:
			intent = new Intent(this,ParkNavActivity.class);
			// These are the coordinates stored by the last successful details reply; before that
			// they are 0.0.
			intent.putExtra("lat", parkLat);
			intent.putExtra("lng", parkLng);
			startActivity(intent);
			break;
		}
	}
	
}
