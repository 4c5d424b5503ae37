/*
 * Shows the details of one gift coupon identified by the cid extra. It fetches the coupon, renders
 * its image, name and time along with a QR code of the value v, and adapts the layout to the
 * status st. onCreate sets up the views, starts the request and then registers click listeners.
 * For st 1 only, the reply stores the share text and link that the share button later passes to
 * share(). The failure view retries through getData, and tapping the image opens it by the URL
 * kept as its tag.
 */
package com.garravio.brinotra.user.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySignGiftDetailActivity extends SNSActivity implements View.OnClickListener{
	
	private LinearLayout receiveNoteLayout;
	private RelativeLayout goods_info;
	private TextView name, qr, qr_note, qrStatus, score, time, receive_info;
	private ImageView img, qrImg;
	private TextView receiveMethod;
	private String cid, url, weixinStr,  shareStr;
	private Header mHeader;
	private LoadingView mLoadingView;
	private LinearLayout new_share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_gift_ticket_details_v2);
		cid = getIntent().getStringExtra("cid");
		getViews();
		getData();
		setOnCallbackListener();
	}
	
	/**
	 * Left empty because this screen's request reports back through Volley listeners, not through
	 * messages.
	 */
	@Override
	public void getResult(Message msg) {
		
	}
	
	private void getViews(){
        new_share = (LinearLayout)findViewById(R.id.new_share);
        receiveNoteLayout = (LinearLayout)findViewById(R.id.receive_note_layout);
        new_share.setVisibility(View.VISIBLE);
		qrImg = (ImageView) findViewById(R.id.qr_img);
		img = (ImageView) findViewById(R.id.img);
		mHeader = (Header)findViewById(R.id.header);
		mHeader.setShareVisibity();
		name = (TextView) findViewById(R.id.name);
		qr = (TextView) findViewById(R.id.qr);
		qrStatus = (TextView) findViewById(R.id.qr_status);
		score = (TextView) findViewById(R.id.score);
		time = (TextView) findViewById(R.id.time);
		receive_info = (TextView) findViewById(R.id.receive_info);
		qr_note = (TextView) findViewById(R.id.qr_note);
		receiveMethod = (TextView)findViewById(R.id.receive_method);
		goods_info = (RelativeLayout) findViewById(R.id.goods_info);
		// Score, receive note and receive method are hidden here, and nothing below shows them
		// again.
		score.setVisibility(View.GONE);
		receiveNoteLayout.setVisibility(View.GONE);
		receiveMethod.setVisibility(View.GONE);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	getData();
            }
        });
	}
	
	private void setOnCallbackListener(){
		name.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		goods_info.setOnClickListener(this);
		img.setOnClickListener(this);
	}
	
	private void getData(){
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		// Concatenating with "" turns a missing cid into the text null rather than leaving out the
		// key.
		map.put("cid", cid+"");
		WebAPI.getInstance(MySignGiftDetailActivity.this).requestPost("https://api.shop-platform.example/ActivityGiftCoupon/GetDetails", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							// The loading view is hidden as soon as any response arrives, before
							// the result code is checked.
							mLoadingView.setVisibility(View.GONE);
							JSONObject result = new JSONObject(response);
							int resultCode = CheckCallback.checkHttpResult(MySignGiftDetailActivity.this, result);
							if (resultCode == 1) {
								// The response is parsed again, and the coupon fields are read
								// from its d object.
								result = new JSONObject(response).optJSONObject("d");
								String imgURL = result.optString("p");
								DownImage.getInstance(MySignGiftDetailActivity.this).singleDownloadImg(img, imgURL, 75, 75, 1);
								name.setText(result.optString("n"));
								mHeader.setHeaderText(result.optString("n")+"兑换券");
								// getString throws if ct is missing, and the catch then skips the
								// rest of the rendering.
								time.setText(Common.formatDateTime(result.getString("ct"),"yyyy/MM/dd HH:mm"));
								String et =  result.optString("et");
								int st = result.optInt("st");
								// An st of 1 draws the QR code and the formatted code text, shows
								// the header's right button and stores str, wr and wu for sharing.
								// An st of 2 hides the code text, shows the status label and notes
								// the use date from et. An st of -1 does the same but labels it
								// expired and hides the date note.
								if(st==1){
								    qrImg.setImageBitmap(new QRCode().create2DCode(result.optString("v"), 210, 210));
								    qr.setText(Common.resolveString(4, result.optString("v")));
								    mHeader.setRightVisibility(true);
								    shareStr = result.optString("str");
								    weixinStr = result.optString("wr");
								    url = result.optString("wu");
								}else if(st==2){
								    qrImg.setImageBitmap(new QRCode().create2DCode(result.optString("v"), 210, 210));
								    qrStatus.setVisibility(View.VISIBLE);
								    qr.setVisibility(View.GONE);
								    mHeader.setRightVisibility(false);
								    qr_note.setText("使用时间："+Common.formatDateTime(et,"yyyy/MM/dd"));
								}else if(st==-1){
								    qrImg.setImageBitmap(new QRCode().create2DCode(result.optString("v"), 210, 210));
	                                qrStatus.setVisibility(View.VISIBLE);
	                                qr.setVisibility(View.GONE);
	                                mHeader.setRightVisibility(false);
	                                qr_note.setVisibility(View.GONE);
	                                qrStatus.setText("已过期");
								}
								// The tag is set after rendering, and onClick passes it to
								// viewPhotos.
								img.setTag(imgURL);
								
							}else if(resultCode == -2){
	                            mLoadingView.setMessage(CheckCallback
	                                    .getMessage(MySignGiftDetailActivity.this, result));
	                        }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					    // On a network error only the loading state is turned off, so the view
					    // stays up for the retry click.
					    Common.println("error:"+error.getMessage());
					    mLoadingView.setShowLoading(false);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.new_back){
			finish();
		}else if(v.getId()==R.id.new_share){
			// shareStr, weixinStr and url stay null until a response with st 1 stores them.
			share(shareStr, weixinStr, url);
		}else if(v.getId()==R.id.img){
			DownImage.getInstance(MySignGiftDetailActivity.this).viewPhotos(v.getTag());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
