/*
 * Shows the detail of one movie ticket order. The order id comes from the launching intent, along
 * with sid and fid. It drives a POST whose JSON reply reaches mHandler, and getTicketInfoResult
 * renders that reply. While the order status is 1, a self-reposting runnable re-requests the
 * detail every three seconds. The runnable is removed when another status arrives, on destroy, or
 * when the screen closes. Scanning a QR code sends the scanned text plus the order id through
 * MovieQRUtil, whose callback reloads the detail. Back navigation reopens the order list with
 * CLEAR_TOP and finishes this screen when that list answers with CLOSE_ALL.
 */
package com.garravio.brinotra.user.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.movie.MovieListActivity;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MovieQRUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的电影票
 */

public class MyMovieTicketsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Order id from the intent extra "oid". It is sent as the only request parameter and is also
	 * appended to scanned QR text.
	 */
	private String oid;

	private TextView txtTitle;

	private TextView mt_movieName;

	private TextView mt_movieAddress;

	private TextView mt_moviePlayTime;

	private TextView mt_movieTickInfo;

	private TextView mt_movieVCodeInfo;

	private TextView txtWhereMachine;

	private LinearLayout btnBack;

	/**
	 * Taken from the reply's optional "u" field, so it is an empty string when absent. The
	 * where-machine label opens it with DownImage.viewPhotos.
	 */
	private String url;

	private Button mt_btnQRCode;

	private ImageView ticket;

	private ImageView expired;

	public final static int MY_TICKETS = 600;

	/**
	 * Read from the launching intent and only passed on to the order list on back navigation. It
	 * is -1 when the extra is missing.
	 */
	private int sid = -1;
	private int fid = -1;

	private LoadingView mLoadingView;

	/**
	 * The detail request is posted with this code and mHandler switches on it, so both must use
	 * the same value.
	 */
	public final int GET_TICKETDETAILS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_myticketdetails);
		oid = getIntent().getStringExtra("oid");
		sid = getIntent().getIntExtra("sid", -1);
		fid = getIntent().getIntExtra("fid", -1);
		Common.println("MyMovieTicketsActivity:" + sid+":fid:"+fid);
		setupViews();
		// The request is sent only after setupViews has bound every view that the reply handler
		// writes to.
		getMyTicketInfo();
		setOnClickListener();
	}

	protected void setupViews() {
		txtTitle = (TextView) findViewById(R.id.text);
		txtTitle.setText("我的电影票");
		btnBack = (LinearLayout) findViewById(R.id.new_back);

		ImageView imgView = (ImageView) findViewById(R.id.left_img); // 标题栏的图标
		imgView.setImageResource(R.drawable.ic_movie_title);

		mt_movieName = (TextView) findViewById(R.id.myticket_moviename);
		mt_movieAddress = (TextView) findViewById(R.id.myticket_movieaddress);
		mt_moviePlayTime = (TextView) findViewById(R.id.myticket_movietime);
		mt_movieTickInfo = (TextView) findViewById(R.id.myticket_movietickets);
		mt_movieVCodeInfo = (TextView) findViewById(R.id.myticket_vcodedesc);
		mt_btnQRCode = (Button) findViewById(R.id.myticket_btnqrcode);
		txtWhereMachine = (TextView) findViewById(R.id.myticket_wheremachine);

		ticket = (ImageView) findViewById(R.id.ticket);
		expired = (ImageView) findViewById(R.id.expired);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Starts in the loading state. A failed load makes it a retry target that re-sends the
		// same request.
		mLoadingView.setShowLoading(true);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMyTicketInfo();
			}
		});
	}

	private void setOnClickListener() {
		btnBack.setOnClickListener(this);
		txtWhereMachine.setOnClickListener(this);
		mt_btnQRCode.setOnClickListener(this);
	}

	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The response body travels in the message bundle under the key "str".
			Bundle bd = msg.getData();
			switch (msg.what) {
			case GET_TICKETDETAILS:
				getTicketInfoResult(bd.getString("str"));
				break;
			}
		}
	};

	/**
	 * 获取我的电影票详情
	 */
	protected void getMyTicketInfo() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("oid", oid));
		WebAPI api = new WebAPI(this);
		api.postData(GET_TICKETDETAILS, mHandler,
				"https://api.mall.example/movie/GetPayResult", params);
	}

	/**
	 * 获取票信息的结果
	 * 
	 * @param result
	 */
	protected void getTicketInfoResult(String result) {

		try {
			// getString and getJSONObject throw on a missing key. Any absent required field
			// therefore jumps to the catch before the loading view is hidden, so it stays visible.
			JSONObject jObj = new JSONObject(result);
			int success = jObj.getInt("m");
			if (success == 1) {
				JSONObject ticketObj = jObj.getJSONObject("d");

				mt_movieName.setText(ticketObj.getString("n"));
				mt_movieAddress.setText(ticketObj.getString("mn") + " "
						+ ticketObj.getString("sn") + " "
						+ ticketObj.getString("hn"));

				mt_moviePlayTime.setText(Common.formatDateTime(
						ticketObj.getString("st"), "yyyy年MM月dd日 HH:mm"));

				// Ticket count plus seat text, for example c "2" and t "A5,A6" give "2张（A5,A6）".
				mt_movieTickInfo.setText(ticketObj.getString("c") + "张（"
						+ ticketObj.getString("t") + "）");
				
				mt_movieVCodeInfo
						.setText(Html
								.fromHtml("凭取票序列号<font color=\"#b95f42\">"
										+ ticketObj.getString("tf")
										+ "</font>验证码<font color=\"#b95f42\">"
										+ ticketObj.getString("tfc")
										+ "</font>至影院售票处旁<font color=\"#b95f42\">示例取票机取票</font>，或扫描取票机上的二维码取票"));
				
				url = ticketObj.optString("u");
				
				// optInt yields 0 for a missing status. That shows neither overlay and stops
				// polling.
				int ticketStatus = ticketObj.optInt("s");
				
				// Each overlay is set both ways, so a reload with a new status clears an overlay
				// shown earlier.
				if(ticketStatus == 3){//退票成功
					ticket.setVisibility(View.VISIBLE);
				}else{
					ticket.setVisibility(View.GONE);
				}
				
				if(ticketStatus == -1){//订单过期
					expired.setVisibility(View.VISIBLE);
				}else{
					expired.setVisibility(View.GONE);
				}
				
				// Status 1 replaces the pickup instructions with a waiting notice.
				if(ticketStatus == 1){
					mt_movieVCodeInfo
					.setText(Html
							.fromHtml("<font color=\"#b95f42\">待出票</font>，请您稍等..."));
					
					// 待出票时每3秒轮询一次
					if(!isRun){
						// The runnable sets isRun on its first run and then reposts itself, so
						// replies that arrive while it is polling do not schedule another loop.
						mHandler.postDelayed(runnable, 3000);
					}
				}else{
					
					// Any other status ends polling. Removing a runnable that is not posted has no
					// effect.
					mHandler.removeCallbacks(runnable);
				}

				mLoadingView.setVisibility(View.GONE);
			} else {
				// When m is anything other than 1, the loading view switches to its failure/retry
				// state and the reply is shown as a toast.
				mLoadingView.setShowLoading(false);
				CheckCallback.Toast(this, jObj);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, pending posts would keep sending requests after the activity is destroyed.
		mHandler.removeCallbacks(runnable);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			Intent intent = new Intent(MyMovieTicketsActivity.this,
					MyMovieOrderListActivity.class);
			intent.putExtra("tag", -1);
			intent.putExtra("sid", sid);
			intent.putExtra("fid", fid);
			// CLEAR_TOP reuses an order list already on the stack. The CLOSE_ALL request code lets
			// that list's CLOSE_ALL result finish this screen in onActivityResult.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, MovieListActivity.CLOSE_ALL);

		} else if (v.getId() == R.id.myticket_wheremachine) {
			DownImage.getInstance(this).viewPhotos(url);
		} else if (v.getId() == R.id.myticket_btnqrcode) { // 扫描票的二维码

			Intent intent = new Intent(this, CaptureActivity.class);
			// The scan comes back in onActivityResult, where it is matched by resultCode 1234 and
			// carries its text under "str".
			startActivityForResult(intent, 1234);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same route as the title-bar back button, then falls
		// through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(MyMovieTicketsActivity.this,
					MyMovieOrderListActivity.class);
			intent.putExtra("tag", -1);
			intent.putExtra("sid", sid);
			intent.putExtra("fid", fid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, MovieListActivity.CLOSE_ALL);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("MyMovieTicketsActivity:resultCode:"+resultCode);
		if (resultCode == 1234) {
			String str = data.getStringExtra("str");

			// For example, scanned text "k=abc" with oid "88" becomes "k=abc&oid=88".
			String resultString = str + "&oid=" + oid;

			MovieQRUtil mUtil = new MovieQRUtil(this);
			mUtil.setOnCallBackListener(mCallBack);
			mUtil.getTicketInfo(resultString);

		} else if (resultCode == MovieListActivity.CLOSE_ALL) {
			// Polling stops and the CLOSE_ALL result is forwarded to this screen's own caller.
			mHandler.removeCallbacks(runnable);
			setResult(MovieListActivity.CLOSE_ALL);
			finish();

		}

	}

	/**
	 * Set on the poll runnable's first run and checked before scheduling a poll.
	 */
	private boolean isRun = false;

	/**
	 * Reposts itself before requesting, so a request goes out every 3000 ms until removeCallbacks
	 * is called.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			isRun = true;
			mHandler.postDelayed(this, 3000);
			getMyTicketInfo();
		}
	};

	/**
	 * Once MovieQRUtil has handled the scanned ticket, the detail is reloaded to pick up the new
	 * status.
	 */
	MovieQRUtil.MovieQRCallBack mCallBack = new MovieQRUtil.MovieQRCallBack() {

		@Override
		public void MoviewCallBack() {
			getMyTicketInfo();
		}

	};
}
