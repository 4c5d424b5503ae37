/*
 * Shows one sale ticket, identified by the intent's "cid", by posting that id to the
 * coupon-details endpoint and filling the views from the reply. onCreate reads cid, binds the
 * views, starts the request and then attaches click handlers, which are in place before the
 * asynchronous reply arrives. The ticket's "pt" and "s" codes decide which value is drawn as a QR
 * code, which note is shown and whether the header's right button is visible. Clicks open product
 * details, the dispute page, a photo viewer or the refund-reason screen; a 1000 result from that
 * screen is passed back and the ticket reloaded.
 */
package com.garravio.brinotra.user.sale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sale.SaleDetailsActivityV2;
import com.garravio.brinotra.user.groupon.MyRefundReasonActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.SaleWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySaleTicketsActivity extends Activity implements View.OnClickListener{
	/**
	 * Sent as the request's "cid"; it is -1 when the intent has no such extra.
	 */
	private int cid;
	/**
	 * Product id from the reply; until a reply succeeds, ticket_info and refund clicks pass -1.
	 */
	private int pid = -1;
	
	private ImageView img,qrImg;
	private TextView name,format,price,number,note,qr_note;
	private TextView qr,qrStatus,color_2;
	private RelativeLayout refund,ticket_info;
	private Header mHeader;
	private LoadingView mLoadingView;
	private LinearLayout new_share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sale_tickets);
        // Read before getData, which sends it in the request.
        cid = getIntent().getIntExtra("cid", -1);
		getViews();
		getData();
		setOnCallbackListener();
	}

	private void getViews(){
		new_share = (LinearLayout) findViewById(R.id.new_share);
		new_share.setVisibility(View.VISIBLE);
		
		qrImg = (ImageView) findViewById(R.id.qr_img);
		//图片
		img = (ImageView)findViewById(R.id.img);
		mHeader = (Header)findViewById(R.id.header);
		mHeader.setHeaderText("提货券");
		mHeader.setRightText("申请退款");
		name = (TextView)findViewById(R.id.name);
		
		qr = (TextView)findViewById(R.id.qr);
		
		qrStatus = (TextView)findViewById(R.id.qr_status);
		//规格
		format = (TextView)findViewById(R.id.format);
		price = (TextView)findViewById(R.id.price);
		color_2 = (TextView)findViewById(R.id.color);
		number = (TextView)findViewById(R.id.number);
		note = (TextView)findViewById(R.id.note);
		qr_note = (TextView)findViewById(R.id.qr_note);
		refund = (RelativeLayout)findViewById(R.id.refund);
		ticket_info = (RelativeLayout)findViewById(R.id.ticket_info);
		
		mLoadingView = (LoadingView)findViewById(R.id.loadingpage);
		//点击重新刷新
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
				getData();
			}
		});
	}
	
	private void setOnCallbackListener(){
		name.setOnClickListener(this);
		refund.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		ticket_info.setOnClickListener(this);
		img.setOnClickListener(this);
	}
	
	/**
	 * 从后台获取数据
	 */
	private void getData(){
		mLoadingView.setShowLoading(true);

		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", cid + "");
		WebAPI.getInstance(this).requestPost( "https://api.shop.example/Product/CouponDetails", map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							// Hidden before parsing, so it is gone whatever the parse below does.
							mLoadingView.setVisibility(View.GONE);
							JSONObject jsonObject = new JSONObject(response);
							int m=CheckCallback.checkHttpResult(MySaleTicketsActivity.this, jsonObject);
							// 1 means success; any other result shows the server's message in the
							// loading view.
							if(m==1){
								// The payload sits under the top-level "d" key; inside it, "d"
								// again holds the detail text set on note below.
								jsonObject = new JSONObject(response).optJSONObject("d");
								pid = jsonObject.optInt("pid");
								String imgURL=jsonObject.optString("p");
								
								DownImage.getInstance(MySaleTicketsActivity.this).
										singleDownloadImg(img, imgURL,75,75, 1);
							
								//名称
								name.setText(jsonObject.optString("n"));
								//规格
								if(TextUtils.isEmpty(jsonObject.optString("sz"))){
									format.setVisibility(View.GONE);
								}else{
									format.setText("规格： "+jsonObject.optString("sz"));
								}
								
								// optString returns "" for a missing key, so a missing or empty
								// colour hides its row, as the size check above does.
								if(TextUtils.isEmpty(jsonObject.optString("cl"))){
									color_2.setVisibility(View.GONE);
								}else{
									color_2.setText("颜色："+jsonObject.optString("cl"));
								}
								
								//价格
								price.setText("总价："+jsonObject.optString("tp")+"元");
								//数量
								number.setText("数量："+jsonObject.optString("c"));
								//详情
								note.setText(jsonObject.optString("d"));
								
								
								//根据pt 判断券的类型 1 已申请退款 2已同意退款
								int pt=jsonObject.optInt("pt");
								int s=jsonObject.optInt("s");
								// getString throws for a missing key, unlike the opt calls; "pn"
								// is read for every pt, so if it is missing control jumps to the
								// catch, leaving the QR area and the image tag unset.
								String pn=jsonObject.getString("pn");//券号
								// For pt 0, s 1 draws "v" and is the only case that shows the
								// header's right button; s 2 draws "sn" with the "ut" time; s -1
								// draws "v" and shows sn in brackets with the "ept" date. Other s
								// values set none of these views.
								if (pt==0){
									String sn=jsonObject.getString("sn");
									if (s==1){//显示提领码二维码
										qrImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("v"),210,210));
										qr.setText(Common.resolveString(4, jsonObject.optString("v")));
										
										mHeader.setRightVisibility(true);
									} else if (s==2){
										qrImg.setImageBitmap(new QRCode().create2DCode(sn,210,210));
										qr.setText(sn);
										mHeader.setRightVisibility(false);
										qr_note.setText("使用时间："+Common.formatDateTime(jsonObject.getString("ut"),"yyyy/MM/dd HH:mm"));
									} else if(s==-1){
										qrImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("v"),210,210));
										qr.setText(Common.resolveString(4, jsonObject.optString("v")));
										qrStatus.setText("("+sn+")");
										
										qrStatus.setVisibility(View.VISIBLE);
										mHeader.setRightVisibility(false);
										qr_note.setText("有效期至："+Common.formatDateTime(jsonObject.getString("ept"),"yyyy/MM/dd"));
									}
								} else if (pt==1){
									// pt 1 and pt 2 both draw "pn"; they differ in text colour, in
									// whether pn goes through Common.resolveString, and in which
									// timestamp the note shows. Any other pt leaves the QR area
									// untouched.
									qrImg.setImageBitmap(new QRCode().create2DCode(pn,210,210));
									qr.setText(Common.resolveString(4, pn));
									qr.setTextColor(Color.parseColor("#DF380F"));
									mHeader.setRightVisibility(false);
									qr_note.setText("退款申请时间："+Common.formatDateTime(jsonObject.getString("rat"),"yyyy/MM/dd HH:mm"));
								}else if (pt==2){
									qrImg.setImageBitmap(new QRCode().create2DCode(pn,210,210));
									qr.setText(pn);
									qr.setTextColor(getResources().getColor(R.color.red_text));
									mHeader.setRightVisibility(false);
									qr_note.setText("退款时间："+Common.formatDateTime(jsonObject.getString("rst"),"yyyy/MM/dd HH:mm"));
								}
								
								// The tag is set last and is later handed to viewPhotos when the
								// image is tapped.
								img.setTag(imgURL);
							} else {
								mLoadingView.setMessage(CheckCallback.getMessage(MySaleTicketsActivity.this, jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Leaves the loading view in place; its tap handler from getViews reruns
						// getData.
						Common.println("error:"+error.getMessage());
						mLoadingView.setShowLoading(false);
				}

				});
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.new_back){
			finish();
			
		}else if(v.getId()== R.id.new_share){
			//申请退款
			Intent intent = new Intent(MySaleTicketsActivity.this,MyRefundReasonActivity.class);
	        // Started with request code 1000; onActivityResult reloads when this screen answers
	        // with result code 1000.
	        intent.putExtra("type", 1);
	        intent.putExtra("cid", cid);
	        startActivityForResult(intent, 1000);
			
		}else if(v.getId() == R.id.ticket_info){//获取商品详情
			Intent intent = new Intent(this,SaleDetailsActivityV2.class);
			intent.putExtra("pid", pid);
			startActivity(intent);
		}else if(v.getId()==R.id.refund){//申请退款纠纷
			Intent intent = new Intent(this,SaleWebViewActivity.class);
			intent.putExtra("pid", pid);
			startActivity(intent);
		}else if(v.getId()==R.id.img){
			DownImage.getInstance(this).viewPhotos(v.getTag());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks only the result code, not requestCode; the 1000 is forwarded to this screen's
		// caller before the ticket is reloaded.
		if(resultCode == 1000){
			setResult(1000);
			getData();
		}
	}
	
}
