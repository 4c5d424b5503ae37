/*
 * Shows one movie order fetched by its oid, counts down the time left to pay, and lets the user
 * pay for it or cancel it. onCreate reads the intent extras, then getOrderDetails posts a request
 * whose reply comes back through getResult under GET_ORDER_INFO. On success the views are filled,
 * the countdown runnable is started and getPayList builds the payment choices. A chosen choice
 * reaches submit, which checks login, the phone field and the expired flag set by the countdown
 * before choosing a payment route. Cancelling posts CENCEL_MOVIE_ORDER and, on success, returns
 * UNLOCK_SEAT with the oid to the caller.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.handler.HandlerFragmentActivity;
import com.garravio.brinotra.movie.util.MoviePayListUtil;
import com.garravio.brinotra.pay.Payment;
import com.garravio.brinotra.user.movie.MyMovieOrderListActivity;
import com.garravio.brinotra.user.movie.MyMovieTicketsActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.CleanEditText;
import com.garravio.brinotra.widget.LoadingView;
import com.brinotra.unionpay.MCUnionpay;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电影订单详情页
 * 
 */
public class OrderDetailsActivity extends HandlerFragmentActivity implements
		View.OnClickListener {
	/**
	 * Request codes passed to WebAPI.postData and matched against msg.what in getResult to tell
	 * the two replies apart.
	 */
	private final int GET_ORDER_INFO = 0;
	private final int CENCEL_MOVIE_ORDER = 1;

	/**
	 * Result code set after a successful cancel, so the calling activity receives it together with
	 * the oid.
	 */
	public static final int UNLOCK_SEAT = 500;

	public static final int PAY_TYPE = 4;
	private String oid;
	private String wt;
	private int cinema_id;
	private String actualPrice;
	private String vipPrice;
	private LinearLayout back;
	private LinearLayout home;
	/**
	 * Ticket count read from key c of the reply; it stays -1 until the details arrive.
	 */
	private int number = -1;
	private TextView movieName;
	private TextView movieTime;
	private TextView movieAddress;
	private TextView ticketDetails;
	private LinearLayout mLayout;
	private TextView overTime;
	/**
	 * Decides back-key handling in onKeyDown: 1 asks to cancel the order, 2 just finishes, any
	 * other value leaves the default behaviour.
	 */
	private int type = -1;// 跳转标识
	private int sid = -1;
	private int fid = -1;
	/**
	 * startDate is the order time ct, currentDate the server time dt, and endDate is derived from
	 * startDate and wt by Common.getendDate; the countdown adds seconds to currentDate, so it does
	 * not read the device clock.
	 */
	private Date startDate;
	private Date endDate;
	private Date currentDate;
	private LoadingView mLoadingView;
	private CleanEditText etMobilePhone;// 手机号码
	private LoadingDialog cencelDialog;
	/**
	 * Payment options from key pay of the reply, later handed to MoviePayListUtil.
	 */
	private JSONArray mArray;
	private TextView text;
	private TextView rightText;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_order_details);
		oid = getIntent().getStringExtra("oid");
		sid = getIntent().getIntExtra("sid", -1);
		fid=getIntent().getIntExtra("fid", -1);
		Common.println("OrderDetailsActivity:sid:"+sid+":fid:"+fid);
		type = getIntent().getIntExtra("type", -1);
		setupViews();
		setOnClickListener();
		getOrderDetails();
	}

	private void setupViews() {
		etMobilePhone = (CleanEditText) findViewById(R.id.ordersumbit_phone);
		back = (LinearLayout) findViewById(R.id.new_back);
		ImageView leftImg = (ImageView) findViewById(R.id.left_img);
		leftImg.setImageResource(R.drawable.ic_movie_title);
		home = (LinearLayout) findViewById(R.id.new_share);
		home.setVisibility(View.VISIBLE);
		ImageView rightImg = (ImageView) findViewById(R.id.right_img);
		rightImg.setVisibility(View.GONE);
		rightText = (TextView) findViewById(R.id.right_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("取消");
		overTime = (TextView) findViewById(R.id.order_paytimetips);
		movieName = (TextView) findViewById(R.id.order_moviename);
		movieAddress = (TextView) findViewById(R.id.order_movieaddress);
		movieTime = (TextView) findViewById(R.id.order_movietime);
		ticketDetails = (TextView) findViewById(R.id.order_movietickets);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLayout = (LinearLayout) findViewById(R.id.pay_type);
		text = (TextView) findViewById(R.id.text);
		text.setText("订单详情");
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getOrderDetails();
			}
		});
	}

	private void setOnClickListener() {
		back.setOnClickListener(this);
		home.setOnClickListener(this);
	}

	/**
	 * Shows the loading view and posts the oid; the reply arrives in getResult as GET_ORDER_INFO.
	 * The loading view's fail click also calls this to retry.
	 */
	private void getOrderDetails() {
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("oid", oid));
		WebAPI.getInstance(this).postData(GET_ORDER_INFO, handler,
				"https://api.cinemaorders.example/Movie/GetOrderDetails", list);
	}

	private void cencelOrder() {
		// Kept in a field so getResult can close it when the CENCEL_MOVIE_ORDER reply arrives.
		cencelDialog = new LoadingDialog();
		cencelDialog.progressDialogShowIsCancelable(this, "释放座位中...");
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("oid", oid));
		WebAPI.getInstance(this).postData(CENCEL_MOVIE_ORDER, handler,
				"https://api.cinemaorders.example/Movie/CencelOrder", list);
	}

	/**
	 * Seconds added to currentDate on each countdown tick; it starts at 1 and grows by one after
	 * each run. expired is set by the countdown and makes submit refuse payment.
	 */
	private int elapsedSeconds = 1;
	private boolean expired = false;
	
	private void vipPay(String price) {
		// The phone is passed as typed; submit has already checked it before this route is taken.
		Intent intent=new Intent(this,VipPaymentActivity.class);
		intent.putExtra("oid", oid);
		intent.putExtra("sid", sid);
		intent.putExtra("price", price);
		intent.putExtra("mb", etMobilePhone.getText().toString());
		intent.putExtra("cinema_id", cinema_id);
		startActivity(intent);
	}
	
	/**
	 * 获取支付方式
	 */
	private void getPayList(){
		// Builds the payment option views into mLayout from mArray; picking one calls back with
		// that option's price p and type pt, which go straight to submit.
		MoviePayListUtil payUtil=new MoviePayListUtil(this, mLayout);
		payUtil.getPayList(mArray,new MoviePayListUtil.PayTypeCallBackListener() {
			
			@Override
			public void payTypeCallBack(JSONObject jsonObject) {
				String price=jsonObject.optString("p");
				int pt=jsonObject.optInt("pt");
				Common.println("price:"+price+":pt:"+pt);
				submit(price,pt);
			}
		});
	}
	
	
	private void submit(final String price,int pt) {
		// Nothing happens unless the user is logged in. The phone must be non-empty and pass
		// isPhoneNumber, and the order must not be expired. Then pt picks the route: 5
		// movieUnionPay, 6 the VIP payment screen, 2 movieAliPay, 99 points after a confirm
		// dialog; any other pt does nothing.
		if(UserUtil.isLogin(this)){
			if (TextUtils.isEmpty(etMobilePhone.getText())) {
				new LoadingDialog()
						.alertDialog(this, "提示", "请输入正确的手机号码,取票信息将通过该号码发送给您。", "我知道了");
			} else if (!new CheckParams(this).isPhoneNumber(etMobilePhone
							.getText())) {
				new LoadingDialog()
						.alertDialog(this, "提示", "请输入正确的手机号码,取票信息将通过该号码发送给您。", "我知道了");
			} else if (!expired) {
				// Final so the points branch can use it inside the confirm dialog's callback.
				final Payment pay=new Payment(this);
				if(pt==5){
					// No callback is given here; onActivityResult is where an xml extra in
					// returned data is checked with MCUnionpay.
					pay.movieUnionPay(Integer.parseInt(oid), price, etMobilePhone
							.getText(),null);
				}else if(pt==6){
					vipPay(price);
				}else if(pt==2){
					pay.movieAliPay(Integer.parseInt(oid), price,etMobilePhone.getText(), new Payment.AliPayCallBackListener() {
						
						@Override
						public void payCallBack(boolean payStatus, int out_trade_no) {
							// On success the ticket screen is opened with request code CLOSE_ALL,
							// so onActivityResult can close this page when that screen reports the
							// same code.
							if(payStatus){
								Intent intent=new Intent(OrderDetailsActivity.this,MyMovieTicketsActivity.class);
								intent.putExtra("oid",oid);
								intent.putExtra("sid", sid);
								intent.putExtra("fid", fid);
								startActivityForResult(intent, MovieListActivity.CLOSE_ALL);
							}
						}
					});
				}else if(pt==99){
					// The dialog callback proceeds only when it reports type 1.
					new LoadingDialog().alertDialogCallback(this, "提示", "使用"+price+"积分兑换,确认该订单么？", "确认", "取消", new LoadingDialog.CallbackListener() {
						
						@Override
						public void callback(int type) {
							if(type==1){
								pointPay(pay,price);
							}
							
						}
					});
				}
				
			} else {
				Toast.makeText(this, "订单已过期", Toast.LENGTH_SHORT).show();
			}
		}
        
	}

	/**
	 * 积分支付
	 */
	private void pointPay(Payment pay,String price){
		// Same success path as the other routes: the ticket screen opens with CLOSE_ALL; a failed
		// payment leaves the page as it is.
		pay.moviePointPay(Integer.parseInt(oid), price, etMobilePhone.getText(), new Payment.PointPayCallBackListener() {
			
			@Override
			public void payCallBack(boolean payStatus) {
				if(payStatus){
					Intent intent = new Intent();
					intent.setClass(OrderDetailsActivity.this, MyMovieTicketsActivity.class);
					intent.putExtra("oid",oid);
					intent.putExtra("sid", sid);
					intent.putExtra("fid", fid);
					startActivityForResult(intent, MovieListActivity.CLOSE_ALL);
				}
			}
		});
	}

	Handler mHandler = new Handler();
	/**
	 * Each tick takes server time as currentDate plus elapsedSeconds, so with currentDate 12:00:00
	 * the fifth tick uses 12:00:05, and asks Common.countdown for the time left to endDate. An
	 * empty result or reaching endDate stops the chain, sets expired and shows 00:00:00; otherwise
	 * the remaining time is shown and the tick posts itself again.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Calendar cal = Calendar.getInstance();
			cal.setTime(currentDate);
			cal.add(Calendar.SECOND, elapsedSeconds);
			String countDawn = null;
			Date temp = cal.getTime();
			countDawn = Common.countdown(temp, endDate);
			// wt is HTML-escaped because it is embedded in markup rendered by Html.fromHtml.
			String waitMinutes = TextUtils.htmlEncode(wt == null ? "" : wt);
			String str = null;
			if (!TextUtils.isEmpty(countDawn)) {
				// Checked even when the countdown text is non-empty, so reaching or passing
				// endDate still ends the countdown.
				if (endDate.getTime() <= temp.getTime()) {
					handler.removeCallbacks(runnable);
					expired = true;
					str = "1、我们将保留订单<font color=\"#FF0000\">" + waitMinutes
							+ "</font>分钟，您还有<font color=\"#FF0000\">00:00:00</font>完成支付。";
				} else {
					str = "1、我们将保留订单<font color=\"#FF0000\">"
							+ waitMinutes
							+ "</font>分钟，您还有<font color=\"#FF0000\">"
							+ countDawn + "</font>完成支付。";
					handler.postDelayed(this, 1000);
				}

			} else {
				handler.removeCallbacks(runnable);
				expired = true;
				str = "1、我们将保留订单<font color=\"#FF0000\">"
						+ waitMinutes
						+ "</font>分钟，您还有<font color=\"#FF0000\">00:00:00</font>完成支付。";
			}

			overTime.setText(Html.fromHtml(str));
			// Incremented after display so the next tick lands one second further on.
			elapsedSeconds++;
		}
	};

	@Override
	public void getResult(Message msg) {
		boolean status = false;
		switch (msg.what) {
		case GET_ORDER_INFO:
			try {
				JSONObject jj = new JSONObject(msg.getData().getString("str"));
				if (jj.getInt("m") == 1) {
					status = true;
				}
				mLoadingView.setVisibility(View.GONE);
				if (status) {
					jj = jj.getJSONObject("d");
					mArray=jj.optJSONArray("pay");
					Common.println("mArray:::"+mArray);
					etMobilePhone.setText(jj.optString("mb"));
					movieAddress.setText(jj.getString("mn") + " "
							+ jj.getString("sn") + " " + jj.getString("hn"));
					number = jj.optInt("c");
					actualPrice = jj.optString("bp");
					vipPrice = jj.optString("cp");
					movieTime.setText(jj.getString("st"));
					ticketDetails.setText(number + "张(" + jj.getString("t")
							+ ")");
					String ct = jj.getString("ct");
					movieName.setText(jj.getString("n"));
					wt = jj.getString("wt");
					cinema_id=jj.getInt("cid");
					// The countdown starts only when a hold time wt is present, and wt must then
					// be an integer string for parseInt.
					if (!TextUtils.isEmpty(wt)) {
						startDate = Common.getDate(ct);
						String dt = jj.getString("dt");
						currentDate = Common.getDate(dt);
						endDate = Common.getendDate(startDate,
								Integer.parseInt(wt));
						// Starts the countdown; every later tick is scheduled by the runnable
						// itself.
						mHandler.postAtTime(runnable, 1000);
					}
					// Called after mArray is set, since the payment list is built from it.
					getPayList();
				} else {
					// Made visible again so its fail click can retry getOrderDetails.
					mLoadingView.setVisibility(View.VISIBLE);
					CheckCallback.Toast(this, jj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case CENCEL_MOVIE_ORDER:
			try {
				JSONObject jj = new JSONObject(msg.getData().getString("str"));
				if (jj.getInt("m") == 1) {
					status = true;
				}
				// Closed before m is checked, so the progress dialog goes away on failure too.
				cencelDialog.progressDialogClose();
				if (status) {
					Intent intent = new Intent();
					intent.putExtra("oid", oid);
					// The oid goes back with UNLOCK_SEAT so the caller learns which order was
					// cancelled.
					setResult(UNLOCK_SEAT, intent);
					finish();
					Toast.makeText(this, "取消订单成功", Toast.LENGTH_SHORT).show();
				} else {
					CheckCallback.Toast(this, jj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		}
	}

	@Override
	public void onClick(View v) {

		// new_share is the header button whose text was set to cancel; it asks for confirmation
		// first. new_back opens the order list with CLEAR_TOP, tag -1 and the sid and fid extras.
		if (v.getId() == R.id.new_share) {
			new LoadingDialog().alertDialogCallback(this, "提示",
					"订单取消座位将被释放,确认删除该订单么？", "确认", "取消",
					new LoadingDialog.CallbackListener() {
						@Override
						public void callback(int type) {
							if (type == 1) {
								cencelOrder();
							}
						}
					});
		} else if (v.getId() == R.id.new_back) {
			Intent intent = new Intent(this, MyMovieOrderListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tag", -1);
			intent.putExtra("sid", sid);
			intent.putExtra("fid", fid);
			startActivityForResult(intent, MovieListActivity.CLOSE_ALL);
		}
	}

	/**
	 * For type 1 the back key only prompts to cancel and the method returns true, consuming it.
	 * For type 2 the page finishes and super still receives the key; other types go straight to
	 * super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (type == 1) {
				new LoadingDialog().alertDialogCallback(this, "提示",
						"订单取消后将无法恢复,确认删除该订单么？", "确认", "取消",
						new LoadingDialog.CallbackListener() {
							@Override
							public void callback(int type) {
								if (type == 1) {
									cencelOrder();
								}
							}
						});
			} else if (type == 2) {
				finish();
			}
		}
		return (keyCode == KeyEvent.KEYCODE_BACK && type == 1) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A CLOSE_ALL result from a child is passed up and this page finishes, so a chain of pages
		// closes back together.
		if(resultCode==MovieListActivity.CLOSE_ALL){	
			setResult(MovieListActivity.CLOSE_ALL);
			OrderDetailsActivity.this.finish();
		}
		// Returned data is read for an xml byte array, decoded as UTF-8 and checked with
		// payCallBackHelper; success opens the ticket screen with CLOSE_ALL.
		if(data!=null){
			String errMsg="";
			byte[] xml=data.getExtras().getByteArray("xml");
			String Sxml;
			
			try {
				Sxml = new String(xml,"utf-8");
				MCUnionpay unionPay=new MCUnionpay();
				boolean payStatus =unionPay.payCallBackHelper(Sxml, errMsg);
				if(payStatus){
						Intent intent = new Intent();
						intent.setClass(this, MyMovieTicketsActivity.class);
						intent.putExtra("oid",oid);
						intent.putExtra("sid", sid);
						intent.putExtra("fid", fid);
						startActivityForResult(intent, MovieListActivity.CLOSE_ALL);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

}
