/*
 * Loads sharing text from GetShareAppDocs when created. The reply reaches getResult through
 * handler, and setShareAppDocs stores the strings, draws a 300x300 QR code of a URL built from
 * "sr", and only then attaches the click listeners. Until a successful reply arrives, the share
 * buttons do nothing. Each button passes its own channel and the same three stored strings to
 * shareSNS.
 */
package com.garravio.brinotra.more;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享去哪里
 *
 */
public class ShareAppAcitivity_v2 extends SNSFragmentActivity implements View.OnClickListener{
	HeaderFragment headerFragment;
	TextView shareapp_weixin_v2;
	TextView shareapp_weixinfriend_v2;
	TextView shareapp_sina_v2;
	TextView shareapp_tencent_v2;
	TextView shareapp_email_v2;
	TextView shareapp_sms_v2;
	ImageView shareapp_code_v2;
	
	
	
	/**
	 * Code passed to postData and matched in getResult to route the reply.
	 */
	final int GET_SHAREAPPDOCS = 1;//分享APP文案	
	String sina;
	String weixin;
	String shareUrl;
	String weixinfriend;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareapp_v2);
		initView();
		getShareAppDocs();
		
	}
	
	private void initView(){
		shareapp_weixin_v2 = (TextView)findViewById(R.id.shareapp_weixin_v2);
		shareapp_weixinfriend_v2 = (TextView)findViewById(R.id.shareapp_weixinfriend_v2);
		shareapp_sina_v2 = (TextView)findViewById(R.id.shareapp_sina_v2);
		shareapp_tencent_v2 =  (TextView)findViewById(R.id.shareapp_tencent_v2);
		shareapp_code_v2 = (ImageView)findViewById(R.id.shareapp_code_v2);
		shareapp_email_v2 = (TextView)findViewById(R.id.shareapp_email_v2);
		shareapp_sms_v2 = (TextView)findViewById(R.id.shareapp_sms_v2);
		
		getHeaderFragment();
	
		
	}
	
	public void getHeaderFragment(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The header fragment is created once and reused; replace swaps it into the title
		// container.
		if(headerFragment == null){
			headerFragment = HeaderFragment.newInstance("分享APP给好友");
		}
		ft.replace(R.id.shareapp_title_v2, headerFragment,"header");
		ft.commit();
	}
	
	/**
	 * Fits four square items and five margins across the screen width. For example, with an 800 px
	 * screen and a 12 dp margin of 18 px, the item width is (800 − 90) / 4 = 177 after integer
	 * division. Only the first four buttons get this size, each with a right margin.
	 */
	public void initData(){
		DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);//得到宽度和高度
        int iWidth = metric.widthPixels;								  //屏幕宽（像素，如：800px）	        
        int iMarginWidth = Common.dip2px(12, this);										//item边距   	       
        int iItemWidth = (iWidth-5*iMarginWidth)/4;							
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iItemWidth,iItemWidth);
        lp.setMargins(0, 0, iMarginWidth, 0);
        shareapp_weixin_v2.setLayoutParams(lp);
        shareapp_weixinfriend_v2.setLayoutParams(lp);
        shareapp_sina_v2.setLayoutParams(lp);
        shareapp_tencent_v2.setLayoutParams(lp);
		
	}

	/***************************GET_SHAREAPPDOCS分享APP文案******************************/
	private void getShareAppDocs(){
		List<BasicNameValuePair> mList = new ArrayList<BasicNameValuePair>();
		WebAPI.getInstance(this).postData(GET_SHAREAPPDOCS,
				handler,
				"https://api.shop.example/Mall/GetShareAppDocs",mList);
	}
	
	@Override
	public void getResult(Message msg) {
		Bundle bd = msg.getData();
		switch (msg.what) {
		case GET_SHAREAPPDOCS:
			// The reply body arrives in the bundle under "str".
			setShareAppDocs(bd.getString("str"));
			break;

		default:
			break;
		}

	}
	
	public void setShareAppDocs(String str){
		try {
			JSONObject jsonObj = new JSONObject(str);
			int iTag = CheckCallback.checkHttpResult(this, jsonObj);
			if(iTag == 1){
				// optString returns "" for a missing key, so a field absent from the reply is
				// shared as an empty string.
				sina = jsonObj.optString("sr");
				Common.println("url: " + Common.getSinaUrl(sina));
				
				// The same converted "sr" value is both logged and encoded into the QR image.
				String url = Common.getSinaUrl(sina);
				QRCode qr = new QRCode();
				shareapp_code_v2.setImageBitmap(qr.create2DCode(url, 300, 300));
				shareUrl = jsonObj.optString("wu");

				weixin = jsonObj.optString("wr");
				
				// Listeners are attached only when the result code is 1, so the share strings are
				// set before any click can use them.
				shareapp_weixin_v2.setOnClickListener(this);
				shareapp_weixinfriend_v2.setOnClickListener(this);
				shareapp_sina_v2.setOnClickListener(this);
				shareapp_tencent_v2.setOnClickListener(this);
				shareapp_email_v2.setOnClickListener(this);
				shareapp_sms_v2.setOnClickListener(this);
				
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.shareapp_weixin_v2){
			// Every channel receives the same three strings; only the channel constant differs.
			shareSNS(SNSUtil.WEIXIN,sina,weixin,shareUrl);
		}else if(v.getId()==R.id.shareapp_weixinfriend_v2){
			shareSNS(SNSFragmentActivity.WEIXIN_CIRCLE,sina,weixin,shareUrl);
		}else if(v.getId()==R.id.shareapp_sina_v2){
			shareSNS(SNSFragmentActivity.SINA,sina,weixin,shareUrl);
		}else if(v.getId()==R.id.shareapp_tencent_v2){
			shareSNS(SNSFragmentActivity.TENCENT,sina,weixin,shareUrl);
		}else if(v.getId()==R.id.shareapp_email_v2){
			shareSNS(SNSFragmentActivity.EMAIL,sina,weixin,shareUrl);
		}else if(v.getId()==R.id.shareapp_sms_v2){
			shareSNS(SNSFragmentActivity.SMS,sina,weixin,shareUrl);
		}
		
	}


	

}
