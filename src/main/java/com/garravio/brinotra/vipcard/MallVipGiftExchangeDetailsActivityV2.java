/*
 * Shows the details of one gift by id and lets the member redeem it for points. onCreate reads the
 * gid extra, binds the views, and calls getData to fetch and fill in the name, points cost,
 * description, image and exchange state before attaching the click handlers. Tapping the exchange
 * button opens a confirmation dialog whose confirm choice calls DoExchange. DoExchange posts the
 * same gid and, on success, opens the gift ticket screen with the returned gcid. A share click
 * passes on the share strings and link that getData saved, and a tap on the image opens the URL
 * stored as the image view's tag.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品兑换活动详情页 改版后
 */
public class MallVipGiftExchangeDetailsActivityV2 extends SNSActivity implements View.OnClickListener{

	private ImageLoader mImageLoader;
	/**
	 * Progress dialog for the running exchange request; DoExchange assigns it and both of its
	 * handlers close it.
	 */
	private LoadingDialog dialog;
	private Header mHeader;
	private TextView name;
	private TextView score;
	private TextView info;
	private TextView exchange_note;
	private TextView exchange_now;
	private TextView exchanged_number;
	private PlusMinusBox mPlusMinusBox;
	private ImageView img;
	private LoadingView mLoadingView;
	private String gid;
	private LinearLayout new_share;
	/**
	 * shareStr, weixinStr and url come from fields sr, wr and wu of the detail response; they stay
	 * null until getData succeeds, and a share click passes them to share.
	 */
	private String shareStr;
	private String weixinStr;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_gift_exchange_details_v2);
		gid = getIntent().getStringExtra("gid");
		mImageLoader = DownImage.getInstance(this).getImageLoader();
		// getViews must run first, because getData's handlers write into the views it finds.
		getViews();
		getData();
		setOnCallbackListener();
	}
	
	private void getViews(){
		new_share = (LinearLayout)findViewById(R.id.new_share);
		new_share.setVisibility(View.VISIBLE);
		img = (ImageView)findViewById(R.id.img);
		mHeader=(Header)findViewById(R.id.header);
		mHeader.setHeaderText("兑换详情");
		mHeader.setShareVisibity();
		mPlusMinusBox = (PlusMinusBox)findViewById(R.id.plus_minus_box);
		name = (TextView)findViewById(R.id.name);
		score =(TextView)findViewById(R.id.score);
		info=(TextView)findViewById(R.id.info);
		exchange_note=(TextView)findViewById(R.id.exchange_note);
		exchange_now=(TextView)findViewById(R.id.exchange_now);
		exchanged_number=(TextView)findViewById(R.id.exchanged_number);
		mLoadingView=(LoadingView)findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The retry sends the same gid again.
				getData();
			}
		});
		
		mPlusMinusBox.count.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty box is skipped; otherwise minus is enabled only above 1, so a value of
				// 1 or less disables it.
				if(!mPlusMinusBox.getEditTextValue().equalsIgnoreCase("")){
					if(Integer.parseInt(mPlusMinusBox.getEditTextValue())>1){
						mPlusMinusBox.setMinusButtonON();
					}else{
						mPlusMinusBox.setMinusButtonOFF();
					}
				}
			}
		});
	}
	
	private void setOnCallbackListener() {
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		img.setOnClickListener(this);
		exchange_now.setOnClickListener(this);
		mPlusMinusBox.setPlusClickListener(this);
		mPlusMinusBox.setMinusClickListener(this);
	}
	
	
	/**
	 * 获取活动详情
	 */
	private void getData(){
		mLoadingView.setShowLoading(true);
		Map<String, String> param = new HashMap<String, String>();
		param.put("gid", gid);
		WebAPI.getInstance(this).requestPost("https://api.service.example/V2/Gift/Details",param, new Response.Listener<String>(){

		              @Override
		              public void onResponse(String response) {
		            	  Common.println(response);
		            	try {
		            		 // The loading page is hidden for any response, before the result is
		            		 // checked.
		            		 mLoadingView.setVisibility(View.GONE);
		            		 JSONObject jsonObject = new JSONObject(response);
		 				    int result = CheckCallback.checkHttpResult(MallVipGiftExchangeDetailsActivityV2.this, jsonObject);
		       			 	if(result == 1){
		       			 		// Parses the response again and switches to its d object; every
		       			 		// later field is read from it.
		       			 		jsonObject = new JSONObject(response).optJSONObject("d");
		       				 	
		       				 	name.setText(jsonObject.optString("n"));
		       				 	score.setText(jsonObject.optString("b")+"积分");
		       				 	info.setText(jsonObject.optString("c"));
		       				 	
		       				 	String imgURL = jsonObject.optString("p");
		       				 	
		       				 	// et 1 means the gift can be exchanged; -1 (sold out) and 2
		       				 	// (already exchanged) both disable and gray the button, and other
		       				 	// values leave the button as laid out.
		       				 	int et = jsonObject.optInt("et");
		       				 	if(et == 1){
		       				 		exchange_now.setClickable(true);
		       				 		exchange_now.setText("立即兑换");
		       				 	}else if(et == -1){
		       				 		exchange_now.setClickable(false);
		       				 		exchange_now.setText("已兑完");
		       				 		exchange_now.setBackgroundResource(R.drawable.gray_radius);
		       				 	}else if(et == 2){
		       				 		exchange_now.setClickable(false);
		       				 		exchange_now.setText("已兑换");
		       				 		exchange_now.setBackgroundResource(R.drawable.gray_radius);
		       				 	}
		       				 	
		       				 	// A zero count hides the exchanged-count line.
		       				 	if(jsonObject.optInt("ec") == 0){
		       				 		exchanged_number.setVisibility(View.GONE);
		       				 	}else{
		       				 		exchanged_number.setVisibility(View.VISIBLE);
		       				 		exchanged_number.setText("已有"+jsonObject.optString("ec")+"人兑换");
		       				 	}
		       				 	exchange_note.setText(jsonObject.optString("d"));
		       				 	shareStr = jsonObject.optString("sr");
		       					weixinStr = jsonObject.optString("wr");
		       					url = jsonObject.optString("wu");
		       					
		       					// An empty URL or the literal string null counts as no image, and
		       					// the default head image is shown.
		       					if(imgURL != null && !"".equals(imgURL) && !"null".equals(imgURL))
		       						 DownImage.getInstance(MallVipGiftExchangeDetailsActivityV2.this).singleDownloadImg(img, imgURL, 45, 45);
		       					else
		       						img.setImageResource(R.drawable.ic_brinotra_head);
		       					// The tag holds the URL, possibly empty, that viewPhotos receives
		       					// when the image is tapped.
		       					img.setTag(imgURL);
		       					
		       					// A reserved gift that can otherwise be exchanged hides the button
		       					// and reuses the count line for a green notice to book at the
		       					// service desk.
		       					if (et == 1 && jsonObject.optInt("isReserve") == 1) {
									exchange_now.setVisibility(View.GONE);
									exchanged_number.setText("此礼品需要预约，请至服务台联系工作人员。");
									exchanged_number.setTextColor(getResources().getColor(R.color.green_text));
								}
		       			 	} else if(result == -2){
		       			 		 mLoadingView.setMessage(CheckCallback.getMessage(MallVipGiftExchangeDetailsActivityV2.this, jsonObject));
		       			 	}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		              }
		          }, 
					new Response.ErrorListener() {
		            	  
		              @Override
		                  public void onErrorResponse(VolleyError error) {
		            		Common.println("error:" + error.getMessage());
		            		// A network failure only stops the loading indicator.
		            		mLoadingView.setShowLoading(false);
		                  }
		          });
	}
	
	/**
	 * 兑换
	 */
	private void DoExchange(){
		// Each call makes a new dialog, so the handlers close the one shown for this request.
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "正在兑换...");
		Map<String, String> param = new HashMap<String, String>();
		param.put("gid", gid);
		WebAPI.getInstance(this).requestPost("https://api.service.example/V2/Gift/DoExchange",param, new Response.Listener<String>(){

		              @Override
		              public void onResponse(String response) {
		            	  Common.println(response);

		            	try {
		            		// Closed before parsing, so it goes away even when the JSON cannot be
		            		// read.
		            		dialog.progressDialogClose();
		            		JSONObject jsonObject = new JSONObject(response);
		 				    int result = CheckCallback.checkHttpResult(MallVipGiftExchangeDetailsActivityV2.this, jsonObject);
		       			 	if(result == 1){
								Toast.makeText(MallVipGiftExchangeDetailsActivityV2.this, "兑换成功！", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(MallVipGiftExchangeDetailsActivityV2.this,MallVipGiftTicketDetailActivityV2.class);
								// The ticket screen receives the response's gcid as its cid extra.
								intent.putExtra("cid",jsonObject.optString("gcid"));
								startActivity(intent);
		       			 	}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		              }
		          }, 
					new Response.ErrorListener() {
		            	  
		              @Override
		                  public void onErrorResponse(VolleyError error) {
		            		Common.println("error:" + error.getMessage());
		            		dialog.progressDialogClose();
		            		// A network failure closes the dialog and asks the user to retry.
		            		Toast.makeText(MallVipGiftExchangeDetailsActivityV2.this, "网络不给力！请重试。", Toast.LENGTH_SHORT).show();
		                  }
		          });
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.new_back){
			finish();
		}else if(v.getId() == R.id.new_share){
			share(shareStr, weixinStr, url);
		}else if(v.getId() == R.id.remove){
			//减数量
			int iCount = Integer.parseInt(mPlusMinusBox.getEditTextValue());
			// Example: 3 becomes 2 with minus still on, 2 becomes 1 and minus turns off, and at 1
			// the count stays and minus is turned off.
			if(iCount>1){
				iCount--;
				if (iCount == 1) mPlusMinusBox.setMinusButtonOFF();
				mPlusMinusBox.setEditTextValue(iCount);
			} else {
				mPlusMinusBox.setMinusButtonOFF();
			}
		}else if(v.getId() == R.id.add){
			//加数量
			int iCount = Integer.parseInt(mPlusMinusBox.getEditTextValue());
			// After plus the count is at least 2, so minus always ends enabled; for example, 1
			// becomes 2.
			if(iCount == 1) mPlusMinusBox.setMinusButtonOFF();
			iCount++;
			mPlusMinusBox.setEditTextValue(iCount);
			mPlusMinusBox.setMinusButtonON();
		}else if(v.getId() == R.id.img){
			DownImage.getInstance(this).viewPhotos(v.getTag());
		}else if(v.getId() == R.id.exchange_now){
			// This local confirmation dialog is separate from the dialog field that DoExchange
			// uses.
			LoadingDialog dialog = new LoadingDialog();
			// The prompt quotes the score text, which already carries the points suffix.
			dialog.alertDialogCallback(this, "提示", "使用"+score.getText().toString()+"兑换此礼品", "确定","取消", new LoadingDialog.CallbackListener() {
				@Override
				public void callback(int type) {
					// Only callback type 1 starts the exchange.
					if(type == 1)
					{
						//兑换
						DoExchange();
					}
				}
			});
		}
	}

	@Override
	public void getResult(Message msg) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
