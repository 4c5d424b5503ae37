/*
 * Runs the checkout screen for a group-buy order. It shows the item name, unit price, a quantity
 * box and two payment channels, keeps both totals in step with the quantity, and passes the order
 * to Payment for the chosen channel. The "type" extra picks the mode: type 1 reads title and price
 * from the intent, while type 2 posts the order id to the confirm endpoint and fills the screen in
 * setConfirmpay. Quantity, unit price, order id and payment type are fields shared by the click
 * handlers, the text watcher and the network and payment callbacks. Network replies come back
 * through getResult, keyed by the request code given to WebAPI (1 for confirm, 3 for cancel).
 */
package com.garravio.brinotra.groupon;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.fragment.IChangeHeadRightButton;
import com.garravio.brinotra.handler.HandlerFragmentActivity;
import com.garravio.brinotra.pay.Payment;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.brinotra.unionpay.MCUnionpay;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity_v2 extends HandlerFragmentActivity implements View.OnClickListener, TextWatcher, IChangeHeadRightButton {

	/**
	 * Result code set when the cancel request succeeds, so the starting activity can tell the
	 * order was cancelled.
	 */
	public static int CENCELORDER = 400;
	
	private Intent intent ;
	private JSONObject jsonObj ;
	private HeaderFragment headerFragment;//头文件Fragment
	private TextView groupon_pay_name_v2 ,
			groupon_pay_price_v2,
			groupon_pay_unionpay_v2,
			groupon_pay_pal_v2,
			groupon_pay_footer_price_v2 ,
			groupon_pay_totleprice_v2;

	private PlusMinusBox grouponPayBox;
	
	private Drawable selectedDrawable ;
	private Drawable unselectedDrawable ;
	
	private EditText groupon_pay_mobile_v2;
	private Button groupon_pay_footer_buy_v2;
	
	/**
	 * iCount is the current quantity and starts at 1; iType holds the launch mode read from the
	 * "type" extra.
	 */
	private int iCount = 1 , iType = 1;
	
	/**
	 * Unit price. Each total shown is iCount * dbPrice rounded by Common.decimalPlace to two
	 * places.
	 */
	private double dbPrice = 0.00;
	private String strTitle , strPrice , strMobile , strCount;
	
	/**
	 * iPayType is -1 until a channel is chosen and 2 or 5 afterwards, as set by
	 * setCompoundDrawables or the confirm response; maxNumber caps the quantity and comes from
	 * "storeCount" or the response's "rc".
	 */
	private int gid ,oid , iPayType = -1 , maxNumber = -1;
	/**
	 * Same values as the literal request codes 1 and 3 used in getConfirmpay, cancelOrder and
	 * getResult.
	 */
	private final int CONFIRMPAY = 1;
	private final int CANCEL = 3;
	AlertDialog alertDialog;
	LoadingDialog dialog;
	private LoadingView loadingpage;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_pay_v2);
		
		// initView must run first, because initDate writes into the views it looks up.
		initView();
		initDate();
	}

	@Override
	public void onClick(View v) {

		// Both buttons first re-read the box text, since the user may have typed a new value into
		// it.
		if(v.getId() == R.id.remove){//减
			System.out.println("-----");
						strCount = grouponPayBox.getEditTextValue();
					if(strCount != null && !"".equals(strCount) && !"null".equals(strCount))
						iCount = Integer.parseInt(strCount);
					
					// Minus never goes below 1. With price 12.5 and count 3, one press gives 2 and
					// both totals show 25.00元; from 2 it reaches 1 and disables the minus button.
					if(iCount > 1){
						iCount = iCount - 1;
						if(iCount == 1){
							grouponPayBox.setMinusButtonOFF();
						}
						grouponPayBox.setEditTextValue(iCount);
						
						groupon_pay_totleprice_v2.setText(Common.decimalPlace(iCount * dbPrice + "" , 2) +"元");
						groupon_pay_footer_price_v2.setText(Common.decimalPlace(iCount * dbPrice + "" , 2) +"元");
					}
		}else if(v.getId() == R.id.add ){//加
			System.out.println("++++");
						strCount = grouponPayBox.getEditTextValue();
					if(strCount != null && !"".equals(strCount) && !"null".equals(strCount))
						iCount = Integer.parseInt(strCount);
						
					// Plus is clamped to maxNumber with a toast. With maxNumber 5 and count 5, the
					// count becomes 6, is set back to 5, and the toast says at most 5.
					iCount = iCount + 1;
					if(iCount > maxNumber){
						iCount = maxNumber;
						Toast.makeText(this, "最多选择"+ iCount +"个", Toast.LENGTH_LONG).show();
					}
					grouponPayBox.setEditTextValue(iCount);
					grouponPayBox.setMinusButtonON();
					
					groupon_pay_totleprice_v2.setText(Common.decimalPlace(iCount * dbPrice + "" , 2) +"元");
					groupon_pay_footer_price_v2.setText(Common.decimalPlace(iCount * dbPrice + ""  , 2) +"元");
		}else if(v.getId() == R.id.groupon_pay_unionpay_v2){//银联
			// Each payment row's tag ("5" or "2") names the channel it selects.
			setCompoundDrawables(v.getTag().toString());
		}else if(v.getId() == R.id.groupon_pay_pal_v2){//支付宝
			setCompoundDrawables(v.getTag().toString());
		}else if(v.getId() == R.id.groupon_pay_footer_buy_v2){//确认并支付
			strMobile = groupon_pay_mobile_v2.getText().toString();
			// An empty number puts an error on the field instead of starting payment.
			if(strMobile == null || "".equals(strMobile)  || "null".equals(strMobile) ){
				groupon_pay_mobile_v2.setError( "请输入手机号码" );
			}else{
				pay();
			}
		}
	}
	
	/**
	 * Gives the tapped row the selected image on its right and the other row the unselected one,
	 * then records the channel in iPayType; any other tag changes nothing. Bounds are set because
	 * setCompoundDrawables draws a drawable only within its bounds.
	 */
	private void setCompoundDrawables(String tag){
		if(tag.equals("5")){
			unselectedDrawable = getResources().getDrawable(R.drawable.btn_unselected);
			unselectedDrawable.setBounds(0, 0, unselectedDrawable.getIntrinsicWidth(), unselectedDrawable.getIntrinsicHeight());
			selectedDrawable = getResources().getDrawable(R.drawable.btn_selected);
			selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(), selectedDrawable.getIntrinsicHeight());
			
			groupon_pay_pal_v2.setCompoundDrawables(null, null, unselectedDrawable, null);
			groupon_pay_unionpay_v2.setCompoundDrawables(null, null, selectedDrawable, null);
			iPayType = 5;
		}else if(tag.equals("2")){
			unselectedDrawable = getResources().getDrawable(R.drawable.btn_unselected);
			unselectedDrawable.setBounds(0, 0, unselectedDrawable.getIntrinsicWidth(), unselectedDrawable.getIntrinsicHeight());
			selectedDrawable = getResources().getDrawable(R.drawable.btn_selected);
			selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(), selectedDrawable.getIntrinsicHeight());
			
			groupon_pay_pal_v2.setCompoundDrawables(null, null, selectedDrawable, null);
			groupon_pay_unionpay_v2.setCompoundDrawables(null, null, unselectedDrawable, null);
			iPayType = 2;
		}
		
	}
	
	private void initView() {
		groupon_pay_name_v2 = (TextView) findViewById(R.id.groupon_pay_name_v2);
		groupon_pay_price_v2 = (TextView) findViewById(R.id.groupon_pay_price_v2);
		grouponPayBox = (PlusMinusBox) findViewById(R.id.groupon_pay_box);

		groupon_pay_mobile_v2 = (EditText) findViewById(R.id.groupon_pay_mobile_v2);
		groupon_pay_unionpay_v2 = (TextView) findViewById(R.id.groupon_pay_unionpay_v2);
		groupon_pay_pal_v2 = (TextView) findViewById(R.id.groupon_pay_pal_v2);
		groupon_pay_footer_price_v2 = (TextView) findViewById(R.id.groupon_pay_footer_price_v2);
		groupon_pay_totleprice_v2 = (TextView) findViewById(R.id.groupon_pay_totleprice_v2);
		groupon_pay_footer_buy_v2 = (Button) findViewById(R.id.groupon_pay_footer_buy_v2);
		loadingpage = (LoadingView) findViewById(R.id.loadingpage);
		loadingDialog = new LoadingDialog();
		// The activity is the plus, minus and text listener for the box, so every quantity change
		// goes through onClick or onTextChanged.
		grouponPayBox.setPlusClickListener(this);
		grouponPayBox.setMinusClickListener(this);
		grouponPayBox.addEditChangedListener(this);
		

		groupon_pay_unionpay_v2.setOnClickListener(this);
		groupon_pay_pal_v2.setOnClickListener(this);
		groupon_pay_footer_buy_v2.setOnClickListener(this);
	
	}
	/**
	 * 初始化Fragment
	 */
	public void getHeaderFragment(int iChange){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// An existing header fragment is reused, and only the container content is replaced.
		if (headerFragment == null) {
			headerFragment=HeaderFragment.newInstanceForChange(iChange, "确认支付");
		}
		ft.replace(R.id.groupon_pay_title_v2, headerFragment, "header");
		ft.commit();
	}
	
	/**
	 * Reads the launch extras. Type 1 needs "price" to be a numeric string, since
	 * Double.parseDouble throws on anything else.
	 */
	public void initDate(){
		intent = getIntent();
		gid = intent.getIntExtra("gid", 0);
		iType = intent.getIntExtra("type", 1);//1立即购买；2确认支付
		maxNumber = intent.getIntExtra("storeCount", -1);
		if(iType == 1 ){//我要团
			oid = 0;
			strTitle = intent.getStringExtra("title");
			strPrice = intent.getStringExtra("price");
			dbPrice = Double.parseDouble(strPrice);
			getHeaderFragment(0);
			groupon_pay_name_v2.setText(strTitle);
			grouponPayBox.count.setSelection(1);
			groupon_pay_price_v2.setText(String.format("%s元", Common.subZeroAndDot(dbPrice +"")));
			groupon_pay_totleprice_v2.setText(Common.decimalPlace(iCount * dbPrice + "" , 2) +"元");
			groupon_pay_footer_price_v2.setText(Common.decimalPlace(iCount * dbPrice + ""  , 2) +"元");
		}else if(iType == 2){//我的团购单
			// Type 2 leaves quantity, price and channel to the confirm response, which arrives
			// after this method returns.
			oid = intent.getIntExtra("oid", 0);
			getHeaderFragment(1);
			getConfirmpay();
		}
		// Pre-fills the saved mobile number; in type 2 setConfirmpay later replaces it with "mb"
		// from the response.
		groupon_pay_mobile_v2.setText(UserUtil.getMobile(this));
	}
	public void getConfirmpay(){//请求确认支付
		// The loading page stays up until setConfirmpay handles the reply delivered to getResult
		// with code 1.
		loadingpage.setShowLoading(true);
		List<BasicNameValuePair>list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("oid", oid+""));
		WebAPI.getInstance(this).postData( 1 , handler , "https://api.shop.example/groupon/ConfirmPay" , list );
	}

	/**
	 * Starts payment only once a channel is chosen and the quantity is not 0. It sends the box
	 * text as the count, iCount * dbPrice as the total, plus the mobile and gid; oid is 0 for a
	 * new purchase.
	 */
	public void pay() {
		
		final Payment pay = new Payment(PayActivity_v2.this);
		Common.println("iPayType:"+iPayType);
		if (iPayType == -1)
			Toast.makeText(this, "请选择一种支付方式", Toast.LENGTH_LONG).show();
		else if (iCount == 0)
			Toast.makeText(this, "请选择数量", Toast.LENGTH_LONG).show();
		else {
			if (iPayType == 2) {
				pay.getGrouponPayInfoByAliPay(iPayType, oid,
						grouponPayBox.getEditTextValue(), iCount * dbPrice + "",
						groupon_pay_mobile_v2.getText().toString(), gid + "",new Payment.AliPayCallBackListener() {				
							@Override
							public void payCallBack(boolean success, int orderId) {
								// The returned order id is stored even when success is false, so a
								// later cancel or refresh uses it.
								oid = orderId;
								if (success) {
									Common.println("orderId:"+orderId);
									// After an Alipay success, the order status is refreshed. The
									// order list then opens with that status, and this screen
									// closes.
									pay.grouponRefreshStatus( oid ,
											new Payment.refreshCallBackListener(){
												@Override
												public void refreshCallBack(boolean status) {
													Intent intent = new Intent();
													intent.setClass(PayActivity_v2.this, MyGrouponMainActivity.class);
													intent.putExtra("status", status);
													startActivity(intent);
													PayActivity_v2.this.finish();
												}
										});
								}
							}
				});
			} else if (iPayType == 5) {
				pay.getGrouponPayInfoByUnionPay(iPayType, oid,
						grouponPayBox.getEditTextValue(), iCount * dbPrice + "",
						groupon_pay_mobile_v2.getText().toString(), gid + "",new Payment.UnionPayCallBackListener() {									
							@Override
							public void payCallBack( int orderId) {						
								Common.println("orderId:"+orderId);
								oid = orderId;
							}
				});		
			} 
		}
	}

	public void cancelOrder(){
		// The progress dialog opened here is closed in cancelResult.
		loadingDialog.progressDialogShow(this, "处理中...");
		List<BasicNameValuePair>list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("oid", oid+""));
		WebAPI.getInstance(this).postData( 3 , handler , "https://api.shop.example/groupon/Cancel" , list );
	}
	@Override
	public void getResult( Message msg) {		
		Bundle bd = msg.getData();
		// Codes other than 1 and 3 are ignored.
		switch (msg.what) {
		case 1:		
			setConfirmpay(bd.getString("str"));
			break;
		case 3:
			cancelResult(bd.getString("str"));
			break;
		}
	}
	/**
	 * CheckCallback's result selects the branch: 1 fills the screen from object "d", -1 stops the
	 * loading page, and any other value shows the server's message. Keys read are rc (max count),
	 * bc (count), gc (unit price), oid, pt (channel), gn (name) and mb (mobile).
	 */
	public void setConfirmpay(String str){
		try {
			JSONObject jsonObject = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(this, jsonObject);
			jsonObj = jsonObject.optJSONObject("d");
			if(m == 1){
				loadingpage.setVisibility(View.GONE);
				maxNumber = jsonObj.getInt("rc");
				iCount = jsonObj.getInt("bc");
				Common.println("iCount:"+iCount);
				dbPrice = jsonObj.getDouble("gc");
				oid = jsonObj.getInt("oid");
				iPayType = jsonObj.getInt("pt");
				
				groupon_pay_name_v2.setText(jsonObj.getString("gn"));
				
				grouponPayBox.setEditTextValue(iCount);
				
				groupon_pay_price_v2.setText(String.format("%s元", Common.subZeroAndDot(dbPrice +"")));
				groupon_pay_totleprice_v2.setText(Common.decimalPlace(iCount * dbPrice + "" , 2) +"元");
				groupon_pay_footer_price_v2.setText(Common.decimalPlace(iCount * dbPrice + ""  , 2) +"元");
				groupon_pay_mobile_v2.setText(jsonObj.getString("mb"));
				
				// Restores the channel already saved on the order, so a retry can pay without
				// choosing again.
				if(iPayType == 5){
					setCompoundDrawables("5");
				}else if(iPayType == 2){
					setCompoundDrawables("2");
				}
				
			}else if(m == -1){
				loadingpage.setShowLoading(false);
			}else{
				loadingpage.setMessage(CheckCallback.getMessage(this, jsonObject));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void cancelResult(String str){
		try {
			// The dialog is closed before parsing, so it goes away even if the reply is not valid
			// JSON.
			loadingDialog.progressDialogClose();
			jsonObj = new JSONObject(str);
			if (CheckCallback.checkHttpResult(this, jsonObj) == 1) {
				// A successful cancel returns CENCELORDER to the caller and closes the screen.
				setResult(CENCELORDER);
				finish();
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}




	@Override
	public void SetButton(LinearLayout new_share) {
		TextView textView  = (TextView) new_share.findViewById(R.id.right_text);
		ImageView imageView =(ImageView)new_share.findViewById(R.id.right_img);
		imageView.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		textView.setText("取消订单");
		dialog = new LoadingDialog();
		new_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.alertDialogCallback(PayActivity_v2.this, "提示", "确认取消该订单么？","确认","取消", new LoadingDialog.CallbackListener() {
					@Override
					public void callback(int type) {
						if(type == 1 ){
							cancelOrder();
						}
					}
				});
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			String errMsg = "";
			byte[] xml = data.getExtras().getByteArray("xml");
			try {
				String Sxml = new String(xml, "utf-8");
				MCUnionpay unionPay = new MCUnionpay();
				boolean success = unionPay.payCallBackHelper(Sxml, errMsg);
				 if(success){
					 	final Payment pay = new Payment(PayActivity_v2.this);
					 	// Same refresh-and-navigate step as the Alipay path, using the oid stored
					 	// by the UnionPay callback.
					 	pay.grouponRefreshStatus( oid ,
								new Payment.refreshCallBackListener(){
									@Override
									public void refreshCallBack(boolean status) {
										Intent intent = new Intent();
										intent.setClass(PayActivity_v2.this, MyGrouponMainActivity.class);
										intent.putExtra("status", status);
										startActivity(intent);
										PayActivity_v2.this.finish();
									}
							});					 
				 }
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Keeps iCount, the minus button and the totals in step with typed text. For example, with
	 * maxNumber 10, typing 15 rewrites the box to 10, shows a toast, and sets the totals to 10 *
	 * dbPrice.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(grouponPayBox.getEditTextValue().equalsIgnoreCase("")){
				// Empty text becomes 0, which makes pay refuse with its quantity toast until a
				// number is entered.
				iCount = 0;
				grouponPayBox.setEditTextValue(0);
			}
			else{	
				int mCount = Integer.parseInt(grouponPayBox.getEditTextValue());
				if(mCount > maxNumber){
						grouponPayBox.setEditTextValue(maxNumber);
						Toast.makeText(this, "最多选择"+ maxNumber +"个", Toast.LENGTH_LONG).show();
					}
				// The check uses the typed value, not the clamped one; it enables minus only above
				// 1.
				if(mCount > 1){
					grouponPayBox.setMinusButtonON();
				}else{
					grouponPayBox.setMinusButtonOFF();
				}
		
				// iCount is re-read after any clamp, and the cursor is moved to the end of the
				// text.
				iCount = Integer.parseInt(grouponPayBox.getEditTextValue());
				grouponPayBox.count.setSelection(grouponPayBox.getEditTextValue().length());
				groupon_pay_totleprice_v2.setText(Common.decimalPlace(iCount * dbPrice + "" , 2) +"元");
				groupon_pay_footer_price_v2.setText(Common.decimalPlace(iCount * dbPrice + ""  , 2) +"元");
			}		
	}
	


}
