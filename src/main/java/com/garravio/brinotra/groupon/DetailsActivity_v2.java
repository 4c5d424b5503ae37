/*
 * Shows one group-buy deal, whose id arrives as the intent extra "gid". onCreate finds the views,
 * then initData posts the details request, and the answer comes back through getResult as a
 * DETAILS message that setDetails parses. setDetails fills in the price, the buy button, the sold
 * count, the text and one row per shop. It also starts a background download of the main photo,
 * which returns as a PHOTO message. The share strings from the response are kept in fields and
 * handed to the header fragment.
 */
package com.garravio.brinotra.groupon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.user.LoginActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.GrouponWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity_v2 extends SNSFragmentActivity implements OnClickListener {
	// 初始化常量
	private final int DETAILS = 1;
	/**
	 * What code sent by the photo thread; it must differ from DETAILS, the request code given to
	 * WebAPI, so that getResult can tell the two messages apart.
	 */
	private final int PHOTO = 2;

	private TextView groupon_details_titlename_v2;
	private TextView groupon_details_price_v2;
	private TextView groupon_details_marketprice_v2;
	private TextView groupon_details_content_v2;
	private TextView groupon_details_instruction_v2;
	private LinearLayout groupon_details_shop_v2;
	private LinearLayout groupon_details_shopitem_shop_v2;
	private TextView groupon_details_count_v2;
	private TextView groupon_details_footer_price_v2;
	private TextView groupon_details_footer_marketprice_v2;
	private Button groupon_details_footer_buy_v2;

	private TextView groupon_details_shopitem_name_v2;
	private TextView groupon_details_shopitem_type_v2;
	private TextView groupon_details_shopitem_floor_v2;
	private TextView groupon_details_shopitem_score_v2;

	private NetworkImageView groupon_details_shopitem_photo_v2;

	private ImageLoader loader;

	private Intent intent;

	private JSONArray arr;

	private ImageView groupon_image_v2;
	private RelativeLayout groupon_return_content_v2;

	private JSONObject jsonObj;
	private JSONObject model;

	private View view;

	private LoadingView loadingpage;

	/**
	 * Number bought, read from "bc"; a value of zero or less hides the count label.
	 */
	private int iCount;

	/**
	 * Deal id taken from the intent. It is sent as the request parameter and passed on to the pay
	 * and web content screens.
	 */
	private int gid;
	/**
	 * Overwritten for each shop row, so after the loop it holds only the last shop's id. Each
	 * row's click handler reads its own id from the view tag instead.
	 */
	private int sid;
	private String strName;
	private String strPrice;
	private String strPhotoURL;
	/**
	 * Written by the download thread and read only when getResult handles PHOTO.
	 */
	private Drawable drawablePhoto;

	/**
	 * These three share values stay null until the first successful details response fills them
	 * from "sr", "wr" and "wu".
	 */
	private String sina;
	private String shareUrl;
	private String weixin;
	private HeaderFragment headerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A single loader is shared by all shop rows for their logo downloads.
		loader = DownImage.getInstance(this).getImageLoader();

		setContentView(R.layout.groupon_details_v2);
		initView();
		initData();
		// setDetails calls headerFragment.SetShare, so the header must be set up here before any
		// details response is handled.
		getHeaderFragment();
	}

	@Override
	public void onClick(View v) {
		// The tag holds the raw photo path set in setDetails, captured before that path is
		// expanded to the full sized URL.
		if (v.getId() == R.id.groupon_image_v2) {
			DownImage.getInstance(this).viewPhotos(
					v.getTag());
		} else if(v.getId() == R.id.groupon_return_content_v2){
			// Opens the web content page for the same deal id.
			Intent intent = new Intent();
			intent.setClass(this, GrouponWebViewActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		}else if(v.getId() == R.id.new_share){
			share(sina, weixin, shareUrl);
		}
	}

	@Override
	public void getResult(Message msg) {
		// For DETAILS messages, "str" carries the response body.
		Bundle bd = msg.getData();

		switch (msg.what) {
		case DETAILS:
			setDetails(bd.getString("str"));
			break;
		case PHOTO:
			groupon_image_v2.setImageDrawable(drawablePhoto);
			break;
		}
	}

	private void initView() {
		loadingpage = (LoadingView) findViewById(R.id.loadingpage);
		// Retry reposts the request with the current gid.
		loadingpage.setOnLoadFailClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDetails();
			}
		});
		
		groupon_image_v2 = (ImageView) findViewById(R.id.groupon_image_v2);
		groupon_details_titlename_v2 = (TextView) findViewById(R.id.groupon_details_titlename_v2);
		groupon_details_price_v2 = (TextView) findViewById(R.id.groupon_details_price_v2);
		groupon_details_marketprice_v2 = (TextView) findViewById(R.id.groupon_details_marketprice_v2);
		groupon_details_content_v2 = (TextView) findViewById(R.id.groupon_details_content_v2);
		groupon_details_instruction_v2 = (TextView) findViewById(R.id.groupon_details_instruction_v2);
		groupon_details_shop_v2 = (LinearLayout) findViewById(R.id.groupon_details_shop_v2);
		groupon_details_count_v2 = (TextView) findViewById(R.id.groupon_details_count_v2);
		groupon_details_footer_price_v2 = (TextView) findViewById(R.id.groupon_details_footer_price_v2);
		groupon_details_footer_marketprice_v2 = (TextView) findViewById(R.id.groupon_details_footer_marketprice_v2);
		groupon_details_footer_buy_v2 = (Button) findViewById(R.id.groupon_details_footer_buy_v2);
		groupon_return_content_v2 = (RelativeLayout) findViewById(R.id.groupon_return_content_v2);
		groupon_return_content_v2.setOnClickListener(this);
	}

	public void getHeaderFragment() {
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// The fragment is created once, so later calls re-attach the same instance that holds the
		// share data.
		if (headerFragment == null) {
			headerFragment = HeaderFragment.newInstanceForShare(
					1, "团购详情");
		}
		ft.replace(R.id.groupon_details_title_v2, headerFragment, "header");
		ft.commit();

	}

	public void initData() {
		intent = getIntent();
		// The default is the current gid, which is 0 on a fresh create, so a missing extra
		// requests deal 0.
		gid = intent.getIntExtra("gid", gid);
		getDetails();
	}

	public void getDetails() {
		// Shows the loading view, then posts the request; the reply comes back to getResult tagged
		// DETAILS.
		loadingpage.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("gid", gid + ""));
		WebAPI.getInstance(this).postData(DETAILS, handler,
				"https://api.shop-service.example/groupon/Details", list);
	}

	/**
	 * Result 1 from checkHttpResult fills the page. Result -1 calls setShowLoading(false), and any
	 * other value shows CheckCallback's message. A JSONException, such as a missing key read with
	 * getString or getInt, is printed and stops the fill partway.
	 */
	public void setDetails(String str) {
		try {
			jsonObj = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(this, jsonObj);
			int iWidth = Common.getWidth(this);
			int iHeight = Common.getHeight(this);
			float f = (float) 215 / iWidth;
			System.out.println(f);
			if (m == 1) {
				loadingpage.setVisibility(View.GONE);
				sina = jsonObj.optString("sr");
				shareUrl = jsonObj.optString("wu");
				weixin = jsonObj.optString("wr");
				headerFragment.SetShare(sina, shareUrl, weixin);

				model = jsonObj.getJSONObject("d");
				// optInt gives 0 for a missing key, so a missing "rc" takes the sold-out branch
				// and a missing "et" counts as not expired.
				int storeCount = model.optInt("rc");
				strPhotoURL = model.getString("p");
				int isExpire = model.optInt("et");
				// The tag is set before strPhotoURL is replaced, so photo viewing gets the raw
				// path.
				groupon_image_v2.setTag(strPhotoURL);
				// The photo is skipped when the path is empty or the text "null".
				if (strPhotoURL != null && !"".equals(strPhotoURL)
						&& !"null".equals(strPhotoURL)) {
					// Asks for an image as wide as the screen and 30% of its height; for example,
					// a 1080×1920 screen gives 1080×576.
					strPhotoURL = Common.getFullImgURL(strPhotoURL, iWidth,
							(int) (0.3 * iHeight), 1);
					groupon_image_v2.setOnClickListener(this);
					// The download runs off the UI thread. The drawable goes into a field and a
					// PHOTO message is posted, so the view is only set from getResult. A failed
					// download is printed and the image stays unset.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								drawablePhoto = ImageUtil
										.getDrawableFromUrl(strPhotoURL);
								Message msg = new Message();
								msg.what = PHOTO;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				strName = model.getString("n");
				groupon_details_titlename_v2.setText(strName);
				strPrice = model.getString("gp");
				// Without a usable price, both price labels show "--" and the buy button is
				// disabled.
				if (strPrice != null && !"".equals(strPrice)
						&& !"null".equals(strPrice)) {
					groupon_details_price_v2.setText(String.format("单价: ￥%s",
							strPrice));
					groupon_details_footer_price_v2.setText(String.format("￥%s",
							strPrice));
					// Expiry is checked before stock, so an expired deal with stock left still
					// shows as ended.
					if (isExpire == 1) {
						groupon_details_footer_buy_v2.setEnabled(false);
						groupon_details_footer_buy_v2
								.setBackgroundColor(getResources().getColor(
										R.color.ultra_light_grey_text));
						groupon_details_footer_buy_v2.setText("已结束");
					} else if (storeCount <= 0) {
						groupon_details_footer_buy_v2.setEnabled(false);
						groupon_details_footer_buy_v2
								.setBackgroundColor(getResources().getColor(
										R.color.ultra_light_grey_text));
						groupon_details_footer_buy_v2.setText("卖光了");
					} else {
						groupon_details_footer_buy_v2.setEnabled(true);
						groupon_details_footer_buy_v2
								.setBackgroundResource(R.drawable.button_radius);
						groupon_details_footer_buy_v2.setText("立即抢购");
					}
					// The listener is attached in all three states; while the button is disabled,
					// Android delivers no clicks to it.
					groupon_details_footer_buy_v2
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// A user who is not logged in is sent to the login screen
									// instead of paying.
									if (!UserUtil.isLogin(
											DetailsActivity_v2.this, false)) {
										intent = new Intent(
												DetailsActivity_v2.this,
												LoginActivity.class);
										startActivity(intent);
									} else {
										intent = new Intent(
												DetailsActivity_v2.this,
												PayActivity_v2.class);
										intent.putExtra("gid", gid);
										// Stock is read again from model, the object from the
										// latest response, when the button is clicked.
										intent.putExtra("storeCount",
												model.optInt("rc"));
										intent.putExtra("type", "1");
										intent.putExtra("title", strName);
										intent.putExtra("price", strPrice);
										startActivity(intent);
									}
								}
							});
				} else {
					groupon_details_price_v2.setText("单价: --");
					groupon_details_footer_price_v2.setText("--");
					groupon_details_footer_buy_v2.setEnabled(false);
				}
				// "op" is shown struck through as the original price, both in the body and in the
				// footer.
				groupon_details_marketprice_v2.setText(model.getString("op"));
				groupon_details_marketprice_v2.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				groupon_details_footer_marketprice_v2.setText(model
						.getString("op"));
				groupon_details_footer_marketprice_v2.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				iCount = model.getInt("bc");
				if (iCount > 0) {
					// For example, a "bc" of 12 shows "12人已团".
					groupon_details_count_v2.setText(String
							.format("%s人已团", iCount));
				} else {
					groupon_details_count_v2.setVisibility(View.GONE);
				}
				groupon_details_content_v2.setText(model.getString("c"));
				groupon_details_instruction_v2.setText(model.getString("d"));

				// Old rows are removed before new ones are added, so a reload does not duplicate
				// shops.
				arr = model.getJSONArray("sl");
				groupon_details_shop_v2.removeAllViews();
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						// Each shop gets its own inflated row. The shopitem fields are reassigned
						// on each pass and end up pointing at the last row.
						view = LayoutInflater.from(this).inflate(
								R.layout.groupon_details_shopitem_v2, null);
						groupon_details_shopitem_photo_v2 = (NetworkImageView) view
								.findViewById(R.id.groupon_details_shopitem_photo_v2);
						groupon_details_shopitem_name_v2 = (TextView) view
								.findViewById(R.id.groupon_details_shopitem_name_v2);
						groupon_details_shopitem_type_v2 = (TextView) view
								.findViewById(R.id.groupon_details_shopitem_type_v2);
						groupon_details_shopitem_floor_v2 = (TextView) view
								.findViewById(R.id.groupon_details_shopitem_floor_v2);
						groupon_details_shopitem_score_v2 = (TextView) view
								.findViewById(R.id.groupon_details_shopitem_score_v2);
						groupon_details_shopitem_shop_v2 = (LinearLayout) view
								.findViewById(R.id.groupon_details_shopitem_shop_v2);

						String strLogoURL = arr.getJSONObject(i).getString("p");

						// A usable logo is loaded at 50×50 through the shared loader; otherwise
						// the default head drawable is shown.
						if (strLogoURL != null && !"".equals(strLogoURL)
								&& !"null".equals(strLogoURL)) {
							DownImage.getInstance(this).batchDownloadImg(loader,
									groupon_details_shopitem_photo_v2,
									strLogoURL, 50, 50);
						} else {
							groupon_details_shopitem_photo_v2
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.ic_brinotra_head));
						}
						// Formats "sn" followed by "mn" in parentheses, for example "A(B)".
						groupon_details_shopitem_name_v2.setText(String.format(
								"%s(%s)",
								arr.getJSONObject(i).getString("sn"),
								arr.getJSONObject(i).getString("mn")));

						groupon_details_shopitem_type_v2.setText(arr
								.getJSONObject(i).getString("sc"));
						groupon_details_shopitem_floor_v2.setText(arr
								.getJSONObject(i).getString("f"));

						groupon_details_shopitem_score_v2.setText(Common
								.getScore(arr.getJSONObject(i).getString("s"),
										Color.BLACK, 12, 10));
						// The shop id is stored as the row's tag so the click handler opens that
						// row's shop, whatever sid holds by then.
						sid = arr.getJSONObject(i).getInt("id");
						groupon_details_shopitem_shop_v2.setTag(sid);
						groupon_details_shopitem_shop_v2
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										intent = new Intent(
												DetailsActivity_v2.this,
												ShopDetailsActivity_v2.class);
										intent.putExtra("sid", Integer
												.parseInt(v.getTag()
														.toString()));
										startActivity(intent);
									}
								});
						groupon_details_shop_v2.addView(view);
					}
				}

			} else if (m == -1) {
				loadingpage.setShowLoading(false);
			} else {
				loadingpage.setMessage(CheckCallback.getMessage(DetailsActivity_v2.this, jsonObj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
