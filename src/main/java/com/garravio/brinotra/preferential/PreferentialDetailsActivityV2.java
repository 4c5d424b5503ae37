/*
 * Detail screen for one promotion, named by the "pid" intent extra. Requests go out through WebAPI
 * and come back through getResult, which dispatches on msg.what: DISCOUNT_DETAILS fills the
 * screen, JOIN_DISCOUNT handles the claim result and DOWN_IMG sets an image fetched in the
 * background. setDiscountDetails works out the join button's label and joinStatus, and onClick
 * reads joinStatus to decide whether a tap opens the claimed ticket or starts a claim. The details
 * are fetched again each time the activity restarts.
 */
package com.garravio.brinotra.preferential;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferentialDetailsActivityV2 extends SNSActivity implements  View.OnClickListener {
	/**
	 * These codes tag each request and are matched in getResult, so each must stay distinct.
	 */
	private final int DISCOUNT_DETAILS = 1;
	private final int DOWN_IMG = 2;
	private final int JOIN_DISCOUNT = 3;
	public int pid = 0;
    private LinearLayout back;
	public TextView time, discountName, discountInfo, explanationTitle,explanationInfo;
	public TextView shopName, btnJoin, number,text;
	/**
	 * -1 means the button does nothing, 0 means the promotion can be claimed, and 1 means it is
	 * already claimed and a tap opens the ticket.
	 */
	public int joinStatus = -1;
	public int tid = 0;
	public int sid = 0;
	public LoadingView mLoadingView;
	private LoadingDialog mDialog;
	public ImageView img;
	private Drawable drawable_2;
	String url;
    private LinearLayout share;
	private String sina, weixin, shareUrl;
	@Override
	public void getResult(Message msg) {
		Bundle bd = msg.getData();
		JSONObject jsonObject;
		switch (msg.what) {
		case DISCOUNT_DETAILS:
			try {
				jsonObject = new JSONObject(bd.getString("str"));
				// A result of 1 shows the details, -1 stops the loading spinner, and -2 shows the
				// server's message. Any other value leaves the loading view unchanged.
				int m = CheckCallback.checkHttpResult(this, jsonObject);
				if (m == 1) {
					mLoadingView.setVisibility(View.GONE);
					setDiscountDetails(jsonObject);
				} else if (m == -1) {
					mLoadingView.setShowLoading(false);
				} else if (m == -2) {
					mLoadingView.setMessage(CheckCallback
							.getMessage(this, jsonObject));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case DOWN_IMG:
			// drawable_2 is assigned on the worker thread before DOWN_IMG is sent.
			img.setImageDrawable(drawable_2);
			break;
		case JOIN_DISCOUNT:
			try {
				// The dialog opened by joinPromotion is closed first, so it closes even when
				// parsing fails. A missing "m" or "tid" throws and is only logged, which leaves
				// the button as joinPromotion set it.
				mDialog.progressDialogClose();
				JSONObject joinResult = new JSONObject(bd.getString("str"));
				if (joinResult.getInt("m") == 1) {
					btnJoin.setEnabled(true);
					tid = joinResult.getInt("tid");
					btnJoin.setText("已领取");
					btnJoin.setBackgroundResource(R.drawable.gray_radius);
					joinStatus = 1;
					// A successful claim goes straight to the ticket screen with the tid the
					// server returned.
					Intent intent = new Intent(this,MyPreferentialDetailsActivityV2.class);
					intent.putExtra("tid", tid);
					startActivity(intent);
				} else {
					btnJoin.setBackgroundResource(R.drawable.button_radius);
					btnJoin.setText("立即领取");
					joinStatus = 0;
					btnJoin.setEnabled(true);
					Toast.makeText(this, "领取失败", Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.promotion_detailsv2);
		// If the extra is missing, pid defaults to 0 and is sent to the server as is.
		pid = getIntent().getIntExtra("pid", 0);
		getViews();
		setOnClickListener();
		getDiscountDetails();
	}


	@Override
	protected void onRestart() {
		// The details are fetched again on every restart, so the button state is recomputed after
		// returning from other screens.
		getDiscountDetails();
		super.onRestart();
	}

	protected void getViews() {
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		shopName = (TextView) findViewById(R.id.shop_name);
		time = (TextView) findViewById(R.id.time);
		discountName = (TextView) findViewById(R.id.discount_name);
		discountInfo = (TextView) findViewById(R.id.discount_info);
		number = (TextView) findViewById(R.id.number);
		btnJoin = (TextView) findViewById(R.id.join);
		explanationInfo = (TextView) findViewById(R.id.explanation_info);
		explanationTitle = (TextView) findViewById(R.id.explanation_title);
		img = (ImageView) findViewById(R.id.img);
		back=(LinearLayout) findViewById(R.id.new_back);
        share=(LinearLayout)findViewById(R.id.new_share);
        share.setVisibility(View.VISIBLE);
        text=(TextView)findViewById(R.id.text);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDiscountDetails();
			}
		});
	}

	private void setOnClickListener() {
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		btnJoin.setOnClickListener(this);
		img.setOnClickListener(this);
	}

	public void setDiscountDetails(JSONObject jsonObject) {
		// j, rj, v, tid and sid are read from the top level, and the promotion itself is the "d"
		// object. "d" must be present, because jo is used without a null check.
		int j = jsonObject.optInt("j");
		int rj = jsonObject.optInt("rj");
		int v = jsonObject.optInt("v");
		tid = jsonObject.optInt("tid");
		JSONObject jo = jsonObject.optJSONObject("d");
		sid = jsonObject.optInt("sid");
		int ie = jo.optInt("ie");// 该优惠是否已过期
		int at = jo.optInt("at");// 是否只限会员领取
		int ra = jo.optInt("ra");// 是否可以领取
		int cl = jo.optInt("cl");// 总数量，-1表示不限
		int jc = jo.optInt("jc");// 已领取人数
		sina = jo.optString("sr");
		shareUrl = jo.optString("wu");
		weixin = jo.optString("wr");
		int he = jo.optInt("he");// 是否显示领取按钮 0:不显示 1:显示
		text.setText(jo.optString("sn"));
		shopName.setText(jo.optString("sn") + "(" + jo.optString("mn") + ")");
		discountName.setText(jo.optString("n"));
		String st = jo.optString("st");
		String et = jo.optString("et");
		time.setText("有效期:" + Common.formatDateTime(st, "yyyy/MM/dd") + "~"+ Common.formatDateTime(et, "yyyy/MM/dd"));
		if(TextUtils.isEmpty(jo.optString("c"))){
			discountInfo.setVisibility(View.GONE);
		}else {
			discountInfo.setText(jo.optString("c"));
		}
		if (jc == 0) {
			number.setVisibility(View.GONE);
		}

		// When cl is -1 only the claimed count is shown. Otherwise the remainder is clamped at
		// zero: cl 10 and jc 12 give m = 0, so the text reads 12 claimed, 0 left.
		if (cl == -1) {
			number.setText("已有" + jc + "人领取");
		} else {
			int m = cl - jc;
			if (m < 0) {
				m = 0;
			}
			number.setText("已有" + jc + "人领取" + "，还剩" + m + "张");
		}
		img.setTag(jo.optString("p"));
		
		// This is the "d" key inside the promotion object. The explanation section appears only
		// when that key holds non-empty text.
		if(TextUtils.isEmpty(jo.optString("d"))){
			explanationTitle.setVisibility(View.GONE);
			explanationInfo.setVisibility(View.GONE);
		}else{
			explanationTitle.setVisibility(View.VISIBLE);
			explanationInfo.setVisibility(View.VISIBLE);
			explanationInfo.setText(jo.optString("d"));
		}
		
		// The button is decided in layers, and later checks override earlier ones. First comes the
		// j/ra/rj or sold-out/members-only choice, then "not started yet", then the he visibility,
		// and last the expiry. For example, j 0 with cl 5 and jc 5 gives the sold-out label, but
		// if ie is also 1 the expired label replaces it.
		if(j == 1){
			if(ra == 1){
				if(rj == 1){
					btnJoin.setText("立即领取");
					joinStatus = 0;
				}else{
					btnJoin.setText("已领取");
					btnJoin.setBackgroundResource(R.drawable.gray_radius);
					joinStatus = 1;
				}
			}else{
				btnJoin.setText("已领取");
				btnJoin.setBackgroundResource(R.drawable.gray_radius);
				joinStatus = 1;
				
			}
		}else{
			if (cl == jc) {
				btnJoin.setEnabled(false);
				btnJoin.setBackgroundResource(R.drawable.gray_radius);
				btnJoin.setText("领完了");
				joinStatus = -1;
			} else if ((at == 2 || at == 3) && v == 0) {
				btnJoin.setEnabled(false);
				btnJoin.setBackgroundResource(R.drawable.gray_radius);
				btnJoin.setText("只限会员领取");
				joinStatus = -1;
			} else {
				btnJoin.setText("立即领取");
				joinStatus = 0;
			}
		}
		// A negative result from Common.checkTime on the start time locks the button with the
		// not-started label.
		if(Common.checkTime(st) < 0){
			btnJoin.setEnabled(false);
			btnJoin.setBackgroundResource(R.drawable.gray_radius);
			btnJoin.setText("优惠即将开始");
			joinStatus = -1;
		}

		if (he == 0) {
			btnJoin.setVisibility(View.GONE);
			number.setVisibility(View.GONE);
		} else {
			btnJoin.setVisibility(View.VISIBLE);
			number.setVisibility(View.VISIBLE);
		}
		// Expiry is checked last, so its label and joinStatus -1 win over every earlier branch.
		if (ie == 1) {
			btnJoin.setEnabled(false);
			btnJoin.setBackgroundResource(R.drawable.gray_radius);
			btnJoin.setText("优惠已过期");
			joinStatus = -1;
		}
		// The URL comes from the tag set above; it is "" when "p" is missing.
		downLoadImg(img.getTag().toString());
	}

	/**
	 * Builds a sized full URL, fetches the drawable on a new thread, then posts DOWN_IMG so that
	 * getResult sets it through the handler. A null imgURL does nothing.
	 */
	protected void downLoadImg(Object imgURL, int W, int H) {
		if (imgURL != null) {
			url = imgURL.toString();
			url = Common.getFullImgURL(url, W, H, 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						drawable_2 = ImageUtil.getDrawableFromUrl(url);
						Message msg = new Message();
						msg.what = DOWN_IMG;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	/**
	 * Fetch errors are ignored and leave the image empty. A bitmap narrower than the display goes
	 * to getDiaplayImg with the display width, so a 540x300 image on a 1080-wide screen is passed
	 * as 1080, 540, 300. A wider bitmap is shown unchanged.
	 */
	protected void downLoadImg(String imgURL) {
		DownImage.getInstance(this).singleDownloadImgFull(imgURL,new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						Bitmap bitmap = response.getBitmap();
						if(bitmap != null){
							int displayWidth = Common.getWidth(PreferentialDetailsActivityV2.this);
							int imgWidth = bitmap.getWidth();
							int imgHight = bitmap.getHeight();
							Common.println("imgWidth:" + bitmap.getWidth());
							Common.println("imgHight:" + bitmap.getHeight());
							if (imgWidth < displayWidth) {
								Bitmap resizeBmp = DownImage.getInstance(PreferentialDetailsActivityV2.this).getDiaplayImg(bitmap, displayWidth, imgWidth, imgHight);
								Common.println("width:" + resizeBmp.getWidth());
								Common.println("Hight:" + resizeBmp.getHeight());
								img.setImageBitmap(resizeBmp);
							} else {
								img.setImageBitmap(bitmap);
							}
						}
					}
				});
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			share(sina,weixin,shareUrl);
		} else if (v.getId() == R.id.join) {
			// joinStatus 1 opens the ticket, 0 claims only when UserUtil.isLogin returns true, and
			// -1 ignores the tap.
			if (joinStatus == 1) {
				Intent intent = new Intent(this,MyPreferentialDetailsActivityV2.class);
				intent.putExtra("tid", tid);
				startActivity(intent);
			} else if (joinStatus == 0) {
				if (UserUtil.isLogin(this)) {
					joinPromotion();
				}
			}
		} else if (v.getId() == R.id.img) {
			DownImage.getInstance(PreferentialDetailsActivityV2.this).viewPhotos(img.getTag().toString());
		}
	}

	/**
	 * Turns the loading view on, then posts pid. The response returns as DISCOUNT_DETAILS.
	 */
	private void getDiscountDetails() {
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("pid", String.valueOf(pid)));
		WebAPI.getInstance(this).postData(DISCOUNT_DETAILS, handler,
				"https://api.retail-app.example/Promotion/Details_V2", list);
	}

	public void joinPromotion() {
		// The button is greyed and disabled while the claim is in flight, which blocks repeat
		// taps. Both outcomes in getResult enable it again.
		btnJoin.setBackgroundResource(R.drawable.btn_grey);
		btnJoin.setEnabled(false);
		mDialog = new LoadingDialog();
		mDialog.progressDialogShow(PreferentialDetailsActivityV2.this, "处理中...");
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("pid", "" + pid));
		list.add(new BasicNameValuePair("c", 1 + ""));
		// sid comes from the last details response, and is 0 if none has arrived yet.
		list.add(new BasicNameValuePair("sid", "" + sid));
		WebAPI.getInstance(this).postData(JOIN_DISCOUNT, handler,
				 "https://api.retail-app.example/Promotion/JoinPromotion_V2", list);
	}
}
