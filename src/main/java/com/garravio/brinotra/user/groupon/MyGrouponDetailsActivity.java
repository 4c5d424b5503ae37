/*
 * Shows one group-buy order. onCreate reads the order id oid and the product id gid from the
 * Intent, binds the views and posts oid through WebAPI. getResult then fills the order fields,
 * stores the share strings and builds one row per coupon. The retry on the loading view and a
 * child screen returning result code 1000 both call getData again. setTicketInfo clears the old
 * coupon rows first, so a reload replaces them.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.GrouponStatusUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购订单详情页面；
 */
public class MyGrouponDetailsActivity extends SNSFragmentActivity implements OnClickListener{

	private RelativeLayout titleRel;
	private LoadingView mLoadingView;//加载控件
	private TextView number,quantity,title,price,time,status,text,grouponQuantity;
	private int oid,gid;
	private LinearLayout lin,back,share;
	/**
	 * Share texts and link from the top-level sr, wr and wu keys; they stay null until a load
	 * succeeds, and the share button passes them as they are.
	 */
	private String sina,shareUrl,weixin;
	private ImageLoader mImageLoader;
	/**
	 * Request code given to WebAPI and matched against msg.what in getResult.
	 */
	private final int GET_GROUPON_MY_ORDER = 1;
	
	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		case GET_GROUPON_MY_ORDER:// 团购订单详情
			try {
				// The response body arrives under the "str" key; a body that is not JSON goes to
				// the catch and leaves the loading view unchanged.
				JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
				int m = CheckCallback.checkHttpResult(this, jsonObject);
				if (m == 1) {
					sina = jsonObject.optString("sr");
					shareUrl = jsonObject.optString("wu");
					weixin = jsonObject.optString("wr");
					mLoadingView.setVisibility(View.GONE);
					// The order sits under "d" while the share keys sit at the top level, so those
					// are read before this reassignment.
					jsonObject = jsonObject.optJSONObject("d");
					number.setText(jsonObject.optString("no"));
					quantity.setText(jsonObject.optString("c"));
					title.setText(jsonObject.optString("gn"));
					price.setText("￥" + jsonObject.optString("p"));
					time.setText(jsonObject.optString("pt"));
					status.setText(jsonObject.optString("otn"));
					// cl holds the order's coupons; when it is empty, the coupon block and its
					// count label stay hidden. Three coupons give the label 团购券(3张).
					JSONArray jsonArray = jsonObject.optJSONArray("cl");
					if (jsonArray.length() > 0) {
						lin.setVisibility(View.VISIBLE);
						grouponQuantity.setVisibility(View.VISIBLE);
						grouponQuantity.setText("团购券(" + jsonArray.length() + "张)");
						setTicketInfo(jsonArray);
					}
				} else if (m == -1) {
					mLoadingView.setShowLoading(false);
				} else {
					mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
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
		setContentView(R.layout.my_groupon_details);
		// Both ids default to 0 when the extra is missing; oid is the only request parameter, and
		// gid is used only to open the product page.
		oid =  getIntent().getIntExtra("oid", 0);
		gid =  getIntent().getIntExtra("gid", 0);
		getViews();
		setOnClickListener();
		getData();
		// setTicketInfo reads mImageLoader, so it must be set before a response is handled; it is
		// assigned here, after getData has posted.
		mImageLoader = DownImage.getInstance(this).getImageLoader();
	}
	
	private void getViews(){
		lin = (LinearLayout) findViewById(R.id.lin);
		back = (LinearLayout) findViewById(R.id.new_back);
		share = (LinearLayout) findViewById(R.id.new_share);
		share.setVisibility(View.VISIBLE);
		text = (TextView) findViewById(R.id.text);
		text.setText("团购订单详情");
		number = (TextView) findViewById(R.id.number);
		title = (TextView) findViewById(R.id.title);
		quantity = (TextView) findViewById(R.id.quantity);
		price = (TextView) findViewById(R.id.price);
		time = (TextView) findViewById(R.id.time);
		status = (TextView) findViewById(R.id.status);
		grouponQuantity = (TextView) findViewById(R.id.groupon_quantity);
		titleRel = (RelativeLayout) findViewById(R.id.title_rel);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}
	
	private void setOnClickListener(){
		titleRel.setOnClickListener(this);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
	}
	
	/**
	 * 设置团购券信息
	 * @param jsonArray
	 */
	private void setTicketInfo(JSONArray jsonArray){
		// Removes rows from an earlier load so a reload does not add duplicates.
		lin.removeAllViews();
		for(int i = 0;i < jsonArray.length();i++){
			View view = LayoutInflater.from(this).inflate(R.layout.my_groupon_details_item, null);
			NetworkImageView img = (NetworkImageView) view.findViewById(R.id.img);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView status = (TextView) view.findViewById(R.id.status);
			try {
				// The row's tag carries its coupon JSON, which the row click handler reads back.
				view.setId(i);
				JSONObject model = jsonArray.optJSONObject(i);
				view.setTag(model);
				// getString throws when t or p is missing, which skips the rest of this row's
				// setup; the row is still added after the catch.
				name.setText(model.getString("t"));
				int pt = model.optInt("pt");
				int s = model.optInt("s");
				String pn = model.optString("pn");
				String sn = model.optString("sn");
				String et = model.optString("et");// 有效期至
				String ut = model.optString("ut");// 使用日期
				GrouponStatusUtil gsu = new GrouponStatusUtil(this);
				// GrouponStatusUtil writes the status first, and for pt 0 it is overwritten with a
				// date in yyyy/MM/dd form: s 2 shows the usage date ut, and any other s shows the
				// expiry date et.
				gsu.setTextInfo(status, pt, s, pn, sn);
				if (pt == 0){
					if (s == 2) {
						status.setTextColor(getResources().getColor(R.color.ultra_light_grey_text));
						status.setText("使用日期:" + Common.formatDateTime(ut, "yyyy/MM/dd"));
					} else {
						status.setTextColor(getResources().getColor(R.color.ultra_light_grey_text));
						status.setText("有效期至:" + Common.formatDateTime(et, "yyyy/MM/dd"));
					}
				}
				String imgURL = model.getString("p");
				// The URL is kept as the tag so the click handler below can open it in the photo
				// viewer.
				img.setTag(imgURL);
				// An empty URL or the literal text null falls back to the default drawable;
				// otherwise the image loads at 40 by 40.
				if (imgURL != null && !"".equals(imgURL) && !"null".equals(imgURL)) {
					DownImage.getInstance(this).batchDownloadImg(mImageLoader, img, imgURL, 40, 40);
				} else {
					img.setImageResource(R.drawable.ic_brinotra_head);
				}
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DownImage.getInstance(MyGrouponDetailsActivity.this).viewPhotos(v.getTag().toString());
					}
				});
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject jsonObject = (JSONObject) v.getTag();
						int gt = jsonObject.optInt("gt");
						int cid = jsonObject.optInt("cid");
						Intent intent;
						// gt 1 opens the combination coupon screen and any other value opens the
						// plain coupon screen. Both get cid and are started for a result.
						if(gt == 1){// 团购组合券
							intent = new Intent(MyGrouponDetailsActivity.this,MyGroupCombinationActivity.class);
						}else{// 普通券
							intent = new Intent(MyGrouponDetailsActivity.this,MyGrouponTicketsActivity.class);
						}
						intent.putExtra("cid", cid);
						startActivityForResult(intent, 1000);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			lin.addView(view);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_rel){
			Intent intent = new Intent(this,DetailsActivity_v2.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		}else if(v.getId() == R.id.new_back){
			finish();
		}else if(v.getId() == R.id.new_share){
			share(sina, weixin, shareUrl);
		}
	}
	
	/**
	 * 获取订单详情
	 */
	private void getData(){
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("oid",oid + ""));
		WebAPI.getInstance(this).postData(GET_GROUPON_MY_ORDER, handler,"https://api.brinotra.cn/groupon/OrderDetails",list);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any child returning 1000 reloads the order whatever
		// request code started it.
		if(resultCode == 1000){
			getData();
		}
	}
}
