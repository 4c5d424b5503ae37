/*
 * Shows a mall's introduction page, filled from one server request. onCreate binds the views,
 * sizes the two images from a third of the width, wires click handling and posts the request.
 * mHandler, created on the main thread, reads the reply as a JSON string under key str. It fills
 * the text fields, hides link rows that have no value, and keeps the link targets, phone number
 * and coordinates for later clicks. It also starts background downloads of the photo and logo;
 * each download thread stores its bitmap in a field and sends a message so the handler sets it on
 * the view.
 */
package com.garravio.brinotra.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MallIntroductionActivity extends BaseActivity implements View.OnClickListener{
    private ImageView logo,img;
    private TextView time,info,address,bus,subway,driving,website,sina,tencent,weixin,tel,title;
    /**
     * Link targets and image paths stay null until a successful reply sets them; the click
     * handlers skip empty values.
     */
    private String websiteUrl,sinaUrl,tencentUrl,logoUri,imgUri,phoneNumber,strMallName;
    private View websiteLine,sinaLine,tencentLine;
	/**
	 * A third of Common.getWidth(this), set before the request so that image URLs and layout sizes
	 * agree.
	 */
	int itemWidth;
    Bitmap imgBitmap,logoBitmap;
	/** 以下为获取网络数据变量*/
	private static final int GET_MALL_INTRODUCTION=1;
	private static final int IMG=2;
	private static final int LOGO=3;
    /**
     * These stay 0.0 until a successful reply and are passed as they are to the map screen.
     */
    private double dLat,dLng;
	private LinearLayout back;
	private LoadingView mLoadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_introduction);
		getViews();
		setOnClickListener();
		// Comes after getViews so that the views and itemWidth exist when the reply is handled.
		getData();
	}
	private void getViews(){
		mLoadingView=(LoadingView)findViewById(R.id.scheduled_loading);
		logo=(ImageView)findViewById(R.id.logo);
		img=(ImageView)findViewById(R.id.img);
		time=(TextView)findViewById(R.id.time);
		info=(TextView)findViewById(R.id.info);
		address=(TextView)findViewById(R.id.address);
		bus=(TextView)findViewById(R.id.bus);
		subway=(TextView)findViewById(R.id.subway);
		driving=(TextView)findViewById(R.id.driving);
		website=(TextView)findViewById(R.id.website);
		sina=(TextView)findViewById(R.id.sina);
		tencent=(TextView)findViewById(R.id.tencent);
		weixin=(TextView)findViewById(R.id.weixin);
		tel=(TextView)findViewById(R.id.tel);
		title=(TextView)findViewById(R.id.text);
		websiteLine=findViewById(R.id.website_line);
		sinaLine=findViewById(R.id.sina_line);
		tencentLine=findViewById(R.id.tencent_line);
		back=(LinearLayout)findViewById(R.id.new_back);
		setWidth();
	}
	private void setWidth(){
		// For example, 1080 gives itemWidth 360, a 540 by 360 photo and a 360 by 360 logo.
		itemWidth=Common.getWidth(this)/3;
		ViewTreeObserver vtoImg = img.getViewTreeObserver();  
		ViewTreeObserver vtoLogp = logo.getViewTreeObserver();
		vtoImg.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
		    @Override  
		    public void onGlobalLayout() { 
				// Removes itself on the first layout pass so the size is applied once. The cast
				// needs the image's parent to be a LinearLayout.
				img.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
				LinearLayout.LayoutParams  imgLp= (LinearLayout.LayoutParams) img.getLayoutParams();
				imgLp.width=itemWidth+itemWidth/2;
				imgLp.height=itemWidth;
				img.setLayoutParams(imgLp); 
		    }  
		});
		vtoLogp.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
		    @Override  
		    public void onGlobalLayout() { 
				logo.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
				LinearLayout.LayoutParams  logoLp= (LinearLayout.LayoutParams) logo.getLayoutParams();
				logoLp.width=itemWidth;
				logoLp.height=itemWidth;
				logo.setLayoutParams(logoLp); 
		    }  
		});
	}
	private void setOnClickListener(){
		address.setOnClickListener(this);
		website.setOnClickListener(this);
		sina.setOnClickListener(this);
		tencent.setOnClickListener(this);
		back.setOnClickListener(this);
		logo.setOnClickListener(this);
		img.setOnClickListener(this);
		tel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The map screen receives the stored coordinates and mall name, even if the reply has not
		// set them yet.
		if(v.getId()==R.id.address){
			Intent intent=new Intent(MallIntroductionActivity.this,MallAddressMapActivity.class);
			intent.putExtra("dLat", dLat);
			intent.putExtra("dLng", dLng);
			intent.putExtra("title", strMallName);
			startActivity(intent);
		}else if(v.getId()==R.id.website){
			if(!TextUtils.isEmpty(websiteUrl)){
				Uri uri = Uri.parse(websiteUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			
		}else if(v.getId()==R.id.sina){
			if(!TextUtils.isEmpty(sinaUrl)){
				Uri uri = Uri.parse(sinaUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			
		}else if(v.getId()==R.id.tencent){
			if(!TextUtils.isEmpty(tencentUrl)){
				Uri uri = Uri.parse(tencentUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			
		}else if(v.getId()==R.id.new_back){
			finish();
		}else if(v.getId()==R.id.logo){
			if(!TextUtils.isEmpty(logoUri)){
				DownImage.getInstance(MallIntroductionActivity.this).viewPhotos(logoUri);
			}
		}else if(v.getId()==R.id.img){
			if(!TextUtils.isEmpty(imgUri)){
				DownImage.getInstance(MallIntroductionActivity.this).viewPhotos(imgUri);
			}
			
		}else if(v.getId()==R.id.tel){
			// phoneNumber is null until a successful reply arrives.
			new Common().tel(phoneNumber, MallIntroductionActivity.this);
		}
	}
	/** 以下为获取网络数据代码*/
	private void getData(){
		List<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
		// An empty parameter list is sent; the reply is matched on the GET_MALL_INTRODUCTION
		// message code.
		new WebAPI(MallIntroductionActivity.this).postData(GET_MALL_INTRODUCTION, mHandler, "https://api.shop-portal.example/Mall/GetMallDesc", list);
	}
	Handler mHandler=new Handler(){
		// Kept on the handler and reassigned on every introduction reply.
		boolean isSuccees;
		public void handleMessage(android.os.Message msg) {
			String gettest=msg.getData().getString("str");
			switch (msg.what) {
			case GET_MALL_INTRODUCTION:
				try {
					// The loading view is hidden before parsing, so it also disappears when
					// parsing fails.
					mLoadingView.setVisibility(View.GONE);
					JSONObject jb=new JSONObject(gettest);
					int m=jb.getInt("m");
					if(m==1){
						isSuccees=true;
					}else{
						isSuccees=false;
					}
					// Read before the success check, so a reply without d goes to the catch block
					// whatever m is.
					JSONObject json=jb.getJSONObject("d");
					if(isSuccees){
						// getString throws on any missing key, which skips every later field,
						// including the images and coordinates.
						strMallName=json.getString("n");
						title.setText(strMallName+"简介");
						time.setText("营业时间:"+json.getString("bh"));
						phoneNumber=json.getString("tl");
						tel.setText("电话:"+phoneNumber);
						info.setText(json.getString("d"));
						address.setText(json.getString("a"));
						bus.setText("公交路线:"+json.getString("bs"));
						subway.setText("地铁路线:"+json.getString("mt"));
						driving.setText("行车路线:"+json.getString("dr"));
						if(!TextUtils.isEmpty(json.getString("wb"))){
							website.setText(json.getString("wb"));
							websiteUrl=json.getString("wb");
						}else{
							website.setVisibility(View.GONE);
							websiteLine.setVisibility(View.GONE);
						}
						if(!TextUtils.isEmpty(json.getString("sw"))){
							sina.setText("新浪微博:"+json.getString("sw"));
							// The profile link is a fixed base plus the trimmed handle, while the
							// label keeps the untrimmed value.
							sinaUrl="http://weibo.com/n/"+json.getString("sw").trim();
						}else{
							sina.setVisibility(View.GONE);
							sinaLine.setVisibility(View.GONE);
						}
						if(!TextUtils.isEmpty(json.getString("tw"))){
							tencent.setText("腾讯微博:"+json.getString("tw"));
							tencentUrl="http://t.qq.com/"+json.getString("tw").trim();
						}else{
							tencent.setVisibility(View.GONE);
							tencentLine.setVisibility(View.GONE);
						}
						if(!TextUtils.isEmpty(json.getString("wc"))){
							weixin.setText("微信:"+json.getString("wc"));
						}else{
							weixin.setVisibility(View.GONE);
						}
						if(!TextUtils.isEmpty(json.getString("p"))){
							imgUri=json.getString("p");
							// Asks for a copy sized to the view, 540 by 360 when itemWidth is 360.
							String uri=Common.getFullImgURL(imgUri, (itemWidth+itemWidth/2), itemWidth, 1);
							downImage(uri);
						}
						if(!TextUtils.isEmpty(json.getString("l"))){
							logoUri=json.getString("l");
							String uri=Common.getFullImgURL(logoUri, itemWidth, itemWidth, 1);
							downLogo(uri);
						}
						dLat=json.getDouble("lat");
						dLng=json.getDouble("lng");
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case IMG:
				// imgBitmap stays null if the download failed, which leaves the view without an
				// image.
				img.setImageBitmap(imgBitmap);
				break;
			case LOGO:
				logo.setImageBitmap(logoBitmap);
				break;
			}
		};
	};
	public void downImage(final String uri) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread; the bitmap is shown only by the handler, after the
					// IMG message.
					imgBitmap=ImageUtil.getBitmapFromUrl(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after a failure, so the handler always gets one message per download.
				mHandler.sendEmptyMessage(IMG);
			}
		}).start();
	}
	private void downLogo(final String uri) {
		new Thread(new Runnable() {
             
			@Override
			public void run() {
				try {
					logoBitmap=ImageUtil.getBitmapFromUrl(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Follows the same pattern as downImage, with the LOGO message.
				mHandler.sendEmptyMessage(LOGO);
			}
		}).start();
	}
}
