/*
 * Shows one shop's membership card screen. The shop id comes from the launching intent and is
 * posted to a card-details endpoint, and the JSON reply fills the card face, a title and
 * description, and a list of clickable discount rows. onCreate binds the views and then calls
 * getShopCardInfo, whose success callback passes the raw reply to getResult; mHandler can also
 * feed a reply string into getResult. The request is repeated by the loading view's retry and by
 * onActivityResult with result code 1000. The header's right button is shown only when the reply
 * has no positive card number, and it opens RegisterVipCardActivity for a logged-in user.
 */
package com.garravio.brinotra.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopVipCardActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Shop id read from the "sid" extra and sent as the only request parameter; it stays -1 when
	 * the extra is absent, and is then posted as "-1".
	 */
	private int sid = -1;
	private int mid = -1;
	
	private TextView txtCard_ShopName;
	private TextView txtCard_MallName;
	private TextView txtCard_UserName;
	private TextView txtCard_No;
	
	private TextView txtHaveNoCard;
	
	private LinearLayout discountlistCon;
	
	private TextView txtVipCard_Title;
	private TextView txtVipCard_Des;
	
	private RelativeLayout vipCardCon;
	
	private LinearLayout btngoBack;
	
	private Header mHeader;
	private LoadingView mLoadingView;
	
	private String shopName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_vipcard);
		
		Intent intent = getIntent();
		sid = intent.getIntExtra("sid", -1);
		mid = intent.getIntExtra("mid", -1);
		
		// setupViews has to run first, because the request immediately calls mLoadingView and the
		// reply writes into the bound views.
		setupViews();
		
		getShopCardInfo();
	}

	protected void setupViews() {
		
		mHeader = (Header) findViewById(R.id.header);
		vipCardCon = (RelativeLayout) findViewById(R.id.vipcard_con);
		txtCard_ShopName = (TextView) findViewById(R.id.shop_vipcard_shopname);
		txtCard_MallName = (TextView) findViewById(R.id.shop_vipcard_mallname);
		txtCard_UserName = (TextView) findViewById(R.id.shop_vipcard_username);
		txtCard_No = (TextView) findViewById(R.id.shop_vipcard_id);
		txtHaveNoCard = (TextView) findViewById(R.id.shop_vipcard_nocard);
		discountlistCon = (LinearLayout) findViewById(R.id.shop_vipcard_discountlistcon);
		txtVipCard_Title = (TextView) findViewById(R.id.shop_vipcard_title);
		txtVipCard_Des = (TextView) findViewById(R.id.shop_vipcard_description);
		btngoBack = (LinearLayout) findViewById(R.id.new_back);
		
		mHeader.setHeaderText("商户会员卡");
		mHeader.setRightText("免费领取");
		
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// A retry after a failed load repeats the same request with the current sid.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getShopCardInfo();
					}
				});
		// The activity handles both the header's right button and the back container itself;
		// onClick tells them apart by view id.
		mHeader.setRightClickListener(this);
		btngoBack.setOnClickListener(this);
	}
	
	protected void getShopCardInfo() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid+"");
		// On success the raw string goes to getResult. On failure the loading indicator is only
		// switched off and the message is logged, so the card views keep whatever they showed
		// before.
		WebAPI.getInstance(this).requestPost("https://api.app-backend.example/UsersCard/ShopCardDetails_V2", map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				getResult(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
				Common.println("error:" + error.getMessage());
			}
		});
	}
	
	protected void getResult(String result) {
		// The loading view is hidden as soon as any reply arrives, before the reply is parsed.
		mLoadingView.setVisibility(View.GONE);
		
		try {
			JSONObject jObj = new JSONObject(result);
			// 1 fills the screen from the "d" object, -1 switches the loading indicator off, and
			// -2 gives the loading view the message CheckCallback extracts from the reply; any
			// other value changes nothing more.
			int checkResult = CheckCallback.checkHttpResult(this, jObj);
			
			if(checkResult == 1) {
				
				JSONObject jVipCardModel = jObj.getJSONObject("d");
				// Inside the card model, "p" is the background image address. optString gives ""
				// when it is absent, which downCardBGImage then skips. The top-level "p" read
				// further down is a different value, the discount array.
				url = jVipCardModel.optString("p");
				txtCard_ShopName.setText(jVipCardModel.getString("sn"));
				txtCard_MallName.setText(jVipCardModel.getString("mn"));
				String iCardNo = jVipCardModel.getString("cn");
				System.out.println("iCardNo:" + iCardNo);
				// An empty or non-positive "cn" is treated as no card: a placeholder number, an
				// empty name, the no-card notice and the header's claim button. For example, "0"
				// shows NO.00000000, while "12345" shows NO.12345, the "n" name and the "bc"
				// background, and hides the claim button.
				if(!TextUtils.isEmpty(iCardNo)) {
					if(Integer.valueOf(iCardNo) <= 0) {
						txtCard_No.setText("NO.00000000");
						txtCard_UserName.setText("");
						txtHaveNoCard.setVisibility(View.VISIBLE);
						mHeader.setRightVisibility(true);
					} else {
						txtCard_No.setText("NO." + iCardNo);
						txtCard_UserName.setText("姓名：" + jVipCardModel.getString("n"));
						Common.setSelectedVipCardBg(jVipCardModel.getString("bc"), vipCardCon);
						txtHaveNoCard.setVisibility(View.GONE);
						mHeader.setRightVisibility(false);
					}
				} else {
					txtCard_No.setText("NO.00000000");
					txtCard_UserName.setText("");
					txtHaveNoCard.setVisibility(View.VISIBLE);
					mHeader.setRightVisibility(true);
				}
				
				
				// Runs in both the card and no-card states, so an image that loads replaces any
				// background set by setSelectedVipCardBg above.
				downCardBGImage(url);
				
				txtVipCard_Title.setText(jVipCardModel.getString("dc"));
				txtVipCard_Des.setText(jVipCardModel.getString("d"));
				// getJSONArray throws JSONException when "p" is missing; the catch below absorbs
				// it after the card fields have already been set.
				JSONArray jDiscountList = jObj.getJSONArray("p");
				
				if(jDiscountList != null && jDiscountList.length() > 0) {
					JSONObject discountModel;
					for (int i = 0; i < jDiscountList.length(); i++) {
						discountModel = jDiscountList.getJSONObject(i);
						// pid is copied into a final local so that each row's click listener keeps
						// its own entry's id and opens PreferentialDetailsActivityV2 with it.
						final int pid = discountModel.getInt("pid");
						TextView txtView = new TextView(ShopVipCardActivity.this);
						txtView.setText(discountModel.getString("pn"));
						txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_todetails, 0);
						txtView.setCompoundDrawablePadding(5);
						txtView.setSingleLine(true);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 15, 0, 15);
						txtView.setLayoutParams(lp);
						txtView.setGravity(Gravity.CENTER_VERTICAL);
						txtView.setTextSize(15);
						
						txtView.setTextColor(getResources().getColor(R.color.dark_grey_text));
						txtView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ShopVipCardActivity.this, PreferentialDetailsActivityV2.class);
								intent.putExtra("pid", pid);
								startActivity(intent);
							}
						});
						discountlistCon.addView(txtView);
						
						// A 1-pixel divider goes only between rows: three entries produce row,
						// line, row, line, row.
						if(i+1 < jDiscountList.length()) {
							ImageView splitline = new ImageView(ShopVipCardActivity.this);
							LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
							splitline.setLayoutParams(imgLp);
							splitline.setBackgroundColor(getResources().getColor(R.color.splitlinecolor));
							discountlistCon.addView(splitline);
						}
					}
					discountlistCon.setVisibility(View.VISIBLE);
				} else {
					discountlistCon.setVisibility(View.GONE);
				}
			} else if(checkResult == -1) {
				mLoadingView.setShowLoading(false);
			} else if(checkResult == -2) {
				mLoadingView.setMessage(CheckCallback.getMessage(this, jObj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void downCardBGImage(String uri){
		
		if(!TextUtils.isEmpty(uri)) {
			// The container's width and height at the moment of the call are passed as the
			// requested size for the download.
			int widthpx = vipCardCon.getWidth();
			int heightpx = vipCardCon.getHeight();
			DownImage.getInstance(this).singleDownloadImg(uri, widthpx, heightpx, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Failures are ignored, and only a non-null bitmap replaces the container's
					// background.
					if(response.getBitmap() != null){
						vipCardCon.setBackgroundDrawable(new BitmapDrawable(response.getBitmap()));
					}
				}
			});
		}
	}
	
	Bitmap bitmap;
	private final int GET_SHOPCARDINFO = 1;
	private final int PHOTO = 2;
	/**
	 * Messages with what == GET_SHOPCARDINFO carry the reply under the bundle key "str" and go
	 * through the same getResult parsing as the network callback.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case GET_SHOPCARDINFO:
				getResult(data.getString("str"));
				break;
			case PHOTO:
				if(bitmap != null){
				}
				break;
			}
		};
	};


	/**
	 * Assigned from the reply's card model just before downCardBGImage is called with it.
	 */
	private String url = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1000 from a started activity reloads the card with the same sid.
		if(resultCode == 1000) {
			getShopCardInfo();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The right header button is matched by the id new_share. If UserUtil.isLogin returns
		// false, nothing is started. Otherwise sid and the shop name currently shown on the card
		// are passed on.
		if(v.getId() == R.id.new_share) {
			if(!UserUtil.isLogin(this)) 
				return;
			
			Intent intent = new Intent(this, RegisterVipCardActivity.class);
			intent.putExtra("sid", sid);
			intent.putExtra("shopName", txtCard_ShopName.getText().toString());
			startActivity(intent);
		} else if(v.getId() == R.id.new_back) {
			finish();
		}
	}
	
}
