/*
 * Shows the details page for one shop and keeps it in step with the server. On creation it reads
 * the shop id from the launching intent, posts four requests (basic info, new-product images, seat
 * queues, cards and promotions) and embeds a comment fragment for the same shop. Each reply comes
 * back through getResult, which routes on the message code to a setter that parses the JSON and
 * fills or builds views. Footer taps for like and favourite change the icons first, then post to
 * the server, and the confirmed replies set the result this activity returns. The fields jsonObj,
 * model, arr and intent are shared scratch state that each handler or click overwrites.
 */
package com.garravio.brinotra.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.comment.CommentActivity;
import com.garravio.brinotra.comment.CommentListActivity;
import com.garravio.brinotra.food.FoodCollarNumberActivity;
import com.garravio.brinotra.food.FoodMenuActivityV2;
import com.garravio.brinotra.food.FoodScheduledActivity;
import com.garravio.brinotra.fragment.CommentFragment;
import com.garravio.brinotra.fragment.IFragmentCallBack;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.EllipsizingTextView;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailsActivity_v2 extends SNSFragmentActivity  implements OnClickListener, IFragmentCallBack {

	/**
	 * Result code set after the server confirms a like, sent with extras "sid" and "like" so the
	 * caller can update its own row for this shop.
	 */
	public final static int SHOP_DETAILS = 5;

	/**
	 * Result code set when leaving by the back button or back key after a favourite change was
	 * confirmed. A later setResult replaces an earlier one, so this replaces any SHOP_DETAILS
	 * result left by a like.
	 */
	public static int RESET_FOLLOW = 100;
	
	/**
	 * Last parsed reply. Every setter overwrites it, so it only holds meaning inside the handler
	 * that just assigned it.
	 */
	private JSONObject jsonObj;
	/**
	 * Shared by initData (the launching intent) and every click that starts another activity. Each
	 * use assigns a new object before reading it.
	 */
	private Intent intent;
	/**
	 * Current JSON object being read. It holds the "d" object in setShopBaseInfo and then each
	 * array element in the seat and discount loops.
	 */
	private JSONObject model;
	/**
	 * Comes from the "sid" extra, or 1 when the extra is missing. It is sent as a decimal string
	 * in every request.
	 */
	private int shopID;
	/**
	 * Stays null until basic info arrives. Click listeners read it when tapped, not when they are
	 * created, so they see the loaded name.
	 */
	private String strShopName;
	private String sina; //新浪微博
	private String shareUrl;//分享地址
	private String weixin;//微信
	private boolean canGetNo = false; //是否可以取号
	private boolean canBook = false; //是否可以预约
	private boolean canMenu = false; //是否可以预览菜单
	private int iShow; //为 0 时不显示预约取号区域
	
	private LoadingView loadingpage;
	
	private TextView shopdetails_name_v2,shopdetails_category_v2,shopdetails_avgprice_v2,shopdetails_score_v2,shopdetails_telephone_v2,shopdetails_address_v2;
	private LinearLayout shopdetails_btngetno_v2;
	private LinearLayout shopdetails_btnbook_v2;
	private LinearLayout shopdetails_ordering_v2;
	private LinearLayout shopdetails_bookcon_v2, shopdetails_shopimg_cursor_v2;
	private LinearLayout shopdetails_shopimg_layout_v2, shopdetails_address_lin_v2;
	private HorizontalScrollView shopdetails_ticketinfo_v2;
	private LinearLayout shopdetails_ticketlist_v2,shopdetails_btnback;
	private LinearLayout shopdetails_discountlist_v2,shopdetails_discountlist_layout_v2,shopdetails_description_layout_v2;
	private EllipsizingTextView shopdetails_description_v2;
	private ViewPager shopdetails_shopimg_viewpager_v2;
	private ShopDetailsPhotoAdapter_v2 photoAdapter;
	private ArrayList<String> arrPhoto;
	private JSONArray arr;
	private ImageView common_footer_details_fav_image_v2,shopdetails_shopicon_v2;
	private TextView common_footer_details_comment_v2,common_footer_details_like_v2;
	private View common_like;
	private TextView common_like_text;
	private LinearLayout common_footer_details_comment_layout_v2;
	private LinearLayout common_footer_details_like_layout_v2;
	private LinearLayout common_footer_details_fav_v2;
	/** 分享按钮 */
	private LinearLayout common_footer_details_forward_v2;

	/**
	 * True while the description is collapsed to five lines with an ellipsis. Each tap on the
	 * description flips it.
	 */
	private boolean descriptionFlag = true;
	/**
	 * Holds the state after the user's last tap. likeShop flips it after posting, so setLikeShop
	 * reports the new state.
	 */
	private boolean hasLiked = false;
	private boolean hasFaved = false;
	private int iLikeCount;
	private double dbAvgprice,dbScore;
	
	/**
	 * Request codes passed to postData and matched again as msg.what in getResult. SHOPLOGO is
	 * never posted to the server; only the logo download thread sends it.
	 */
	private final int BASICINFO = 1,NEWPRODUCTS = 2,SEATSINFO = 3,CARDANDPROMOTIONS = 4,SHOPLOGO = 6,LIKESHOP = 7,FAVSHOP = 8;
	
	private CommentFragment commentFragment;
	
	private String strShopLogoURL,strDescription;
	/**
	 * Written by the logo download thread and read on the handler when the SHOPLOGO message
	 * arrives.
	 */
	public Drawable drawableShopLogo;
	
	/**
	 * Set only when the server confirms a favourite change. It decides whether leaving returns
	 * RESET_FOLLOW.
	 */
	private boolean isReset =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_shopdetails_v2);
		// Views must be bound first, because initData calls getShopBaseInfo, which uses
		// loadingpage.
		initView();
		initData();
		// Runs after initData so shopID is already set. strShopName is still null at this point
		// because it is only filled when the basic-info reply is handled.
		getCommentFragment();
	}
	
	/**
	 * Routes every registered click by view id. Listeners that depend on loaded data are attached
	 * later in the setters instead.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.common_footer_details_comment_layout_v2) {
			intent = new Intent(this, CommentActivity.class);
			intent.putExtra("shopName", strShopName);
			intent.putExtra("sid", shopID);
			intent.putExtra("tag", 1);
			// When CommentActivity returns with result code COMMENT, onActivityResult refreshes
			// the embedded comment list.
			startActivityForResult(intent, CommentActivity.COMMENT);
		} else if (v.getId() == R.id.common_footer_details_like_layout_v2) {
			// Like and favourite act only for a logged-in user; this method does nothing for
			// anyone else.
			if (UserUtil.isLogin(this)) {
				likeShop();
			}
		} else if (v.getId() == R.id.common_footer_details_fav_v2) {
			if (UserUtil.isLogin(this)) {
				favShop();
			}
		} else if (v.getId() == R.id.common_footer_details_forward_v2) {
			// The three share values stay null until basic info has loaded. After that, a missing
			// key gives an empty string through optString.
			share(sina, weixin, shareUrl);
		} else if (v.getId() == R.id.shopdetails_description_v2) {
			// To expand, the code removes the ellipsis and the line limit and swaps the bottom
			// arrow drawable. To collapse, it restores the end ellipsis, a five-line cap and the
			// other arrow.
			if (descriptionFlag) {
				descriptionFlag = false;
				shopdetails_description_v2.setEllipsize(null);
				shopdetails_description_v2.setSingleLine(false);
				shopdetails_description_v2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.top_style);
			} else {
				descriptionFlag = true;
				shopdetails_description_v2.setEllipsize(TruncateAt.END);
				shopdetails_description_v2.setSingleLine(false);
				shopdetails_description_v2.setMaxLines(5);
				shopdetails_description_v2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bottom_style);
			}
		} else if (v.getId() == R.id.shopdetails_btnback) {
			// setResult must come before finish so the caller receives RESET_FOLLOW with an empty
			// intent.
			if(isReset){
				intent = new Intent();
				setResult(RESET_FOLLOW, intent);
			}
			finish();
		}
	}
	
	/**回退按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit path as the on-screen back button. Other keys return false and are not
		// consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isReset){
				Intent intent = new Intent();
				setResult(RESET_FOLLOW, intent);
			}
			finish();
			return true;
		}
		return false;
	}

	private void initView() {
		shopdetails_name_v2 = (TextView) findViewById(R.id.shopdetails_name_v2);
		shopdetails_category_v2 = (TextView) findViewById(R.id.shopdetails_category_v2);
		shopdetails_avgprice_v2 = (TextView) findViewById(R.id.shopdetails_avgprice_v2);
		shopdetails_score_v2 = (TextView) findViewById(R.id.shopdetails_score_v2);
		shopdetails_shopicon_v2 = (ImageView) findViewById(R.id.shopdetails_shopicon_v2);
		shopdetails_telephone_v2 = (TextView) findViewById(R.id.shopdetails_telephone_v2);
		shopdetails_address_v2 = (TextView) findViewById(R.id.shopdetails_address_v2);
		shopdetails_address_lin_v2 = (LinearLayout) findViewById(R.id.shopdetails_address_lin_v2);
		shopdetails_btngetno_v2 = (LinearLayout) findViewById(R.id.shopdetails_btngetno_v2);
		shopdetails_btnbook_v2 = (LinearLayout) findViewById(R.id.shopdetails_btnbook_v2);
		shopdetails_ordering_v2 = (LinearLayout) findViewById(R.id.shopdetails_ordering_v2);
		shopdetails_bookcon_v2 = (LinearLayout) findViewById(R.id.shopdetails_bookcon_v2);
		shopdetails_ticketinfo_v2 = (HorizontalScrollView) findViewById(R.id.shopdetails_ticketinfo_v2);
		shopdetails_ticketlist_v2 = (LinearLayout) findViewById(R.id.shopdetails_ticketlist_v2);
		shopdetails_discountlist_v2 = (LinearLayout) findViewById(R.id.shopdetails_discountlist_v2);
		shopdetails_discountlist_layout_v2 = (LinearLayout) findViewById(R.id.shopdetails_discountlist_layout_v2);
		shopdetails_description_layout_v2 = (LinearLayout) findViewById(R.id.shopdetails_description_layout_v2);
		shopdetails_shopimg_layout_v2 = (LinearLayout) findViewById(R.id.shopdetails_shopimg_layout_v2);
		shopdetails_description_v2 = (EllipsizingTextView) findViewById(R.id.shopdetails_description_v2);
		common_footer_details_comment_layout_v2 = (LinearLayout) findViewById(R.id.common_footer_details_comment_layout_v2);
		common_footer_details_like_layout_v2 = (LinearLayout) findViewById(R.id.common_footer_details_like_layout_v2);
		common_footer_details_comment_v2 = (TextView) findViewById(R.id.common_footer_details_comment_v2);
		common_footer_details_like_v2 = (TextView) findViewById(R.id.common_footer_details_like_v2);
		common_footer_details_fav_v2 = (LinearLayout) findViewById(R.id.common_footer_details_fav_v2);
		common_footer_details_forward_v2 = (LinearLayout) findViewById(R.id.common_footer_details_forward_v2);
		common_like = findViewById(R.id.common_like);
		common_like_text = (TextView) findViewById(R.id.common_like_text);
		common_footer_details_fav_image_v2 = (ImageView) findViewById(R.id.common_footer_details_fav_image_v2);
		shopdetails_shopimg_cursor_v2 = (LinearLayout) findViewById(R.id.shopdetails_shopimg_cursor_v2);
		shopdetails_shopimg_viewpager_v2 = (ViewPager) findViewById(R.id.shopdetails_shopimg_viewpager_v2);
		shopdetails_btnback = (LinearLayout) findViewById(R.id.shopdetails_btnback);

		loadingpage = (LoadingView) findViewById(R.id.loadingpage);
		// The failure view's retry reruns initData, which sends all four requests again. The
		// setters clear and rebuild their lists, so the rows do not pile up.
		loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initData();
			}
		});
		
		shopdetails_btnback.setOnClickListener(this);
		shopdetails_description_v2.setOnClickListener(this);
		common_footer_details_comment_layout_v2.setOnClickListener(this);
		common_footer_details_like_layout_v2.setOnClickListener(this);
		common_footer_details_fav_v2.setOnClickListener(this);
		common_footer_details_forward_v2.setOnClickListener(this);
	}
	
	/**数据初始化 */
	public void initData() {
		intent = getIntent();
		shopID = intent.getIntExtra("sid", 1);
		// The four requests are independent, and each reply is handled on its own in getResult, so
		// no setter relies on another having run. Only the basic-info request shows the loading
		// view.
		getShopBaseInfo();
		getNewProducts();
		getSeatsInfo();
		getCardAndPromotions();
	}
	
	/**获取门店基础信息 */
	public void getShopBaseInfo() {
		// The loading view is hidden again only when the basic-info reply succeeds in
		// setShopBaseInfo.
		loadingpage.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("sid", "" + shopID));
		WebAPI.getInstance(this).postData(BASICINFO, handler, "https://api.shopguide.example/shop/BasicInfo", list);
	}
	
	/**获取新品图片，用于显示在轮播图上 */
	public void getNewProducts() {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("sid", "" + shopID));
		WebAPI.getInstance(this).postData(NEWPRODUCTS, handler, "https://api.shopguide.example/shop/NewProducts", list);
	}
	
	/**获取座位数信息 */
	public void getSeatsInfo() {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("sid", "" + shopID));
		WebAPI.getInstance(this).postData(SEATSINFO, handler, "https://api.shopguide.example/shop/SeatsInfo", list);
	}
	
	/**获取卡卷信息*/
	public void getCardAndPromotions() {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("sid", "" + shopID));
		WebAPI.getInstance(this).postData(CARDANDPROMOTIONS, handler, "https://api.shopguide.example/shop/CardAndPromotions", list);
	}
	
	/**喜欢 */
	public void likeShop() {
		// The floating label shows the change this tap makes, judged from the state before the
		// toggle: "+1" when liking and "-1" when unliking.
		common_like_text.setText(hasLiked ? "-1" : "+1");
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.like_downtoup_alpha);
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				common_like.setVisibility(View.VISIBLE);
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				common_like.setVisibility(View.GONE);
			}
		});
		common_like.startAnimation(animation);
		
		// The count is read back from the displayed text so repeated taps stack correctly. Blank
		// text stands for zero likes.
		String strCount = common_footer_details_like_v2.getText().toString();
		if (TextUtils.isEmpty(strCount)) {
			iLikeCount = 0;
		} else {
			iLikeCount = Integer.parseInt(strCount);
		}
		
		if (!hasLiked) {
			common_footer_details_like_v2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_red_v2, 0, 0, 0);
			common_footer_details_like_v2.setText("" + (iLikeCount + 1));
		} else {
			common_footer_details_like_v2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_v2, 0, 0, 0);
			// Zero is shown as blank, the same as in setShopBaseInfo. For example, unliking when
			// the text reads "1" leaves "", not "0".
			if (iLikeCount > 1) {
				common_footer_details_like_v2.setText("" + (iLikeCount - 1));
			} else {
				common_footer_details_like_v2.setText("");
			}
		}
		
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("sid", "" + shopID));
		// "t" is 1 to add a like and -1 to remove one, chosen from the state before the flip
		// below.
		list.add(new BasicNameValuePair("t", hasLiked ? "-1" : "1"));

		WebAPI.getInstance(this).postData(LIKESHOP, handler, "https://api.shopguide.example/shop/addlikecount", list);
		// The flip comes after the request is built, so "t" still reflects the old state while
		// setLikeShop later reports the new one.
		hasLiked = !hasLiked;
	}
	
	/** 收藏 */
	public void favShop() {
		// The icon already shows the state after this tap: a shop that was favourited gets the
		// plain icon, and one that wasn't gets the orange one.
		if (hasFaved) {
			common_footer_details_fav_image_v2.setImageResource(R.drawable.ic_fav_v2);
		} else {
			common_footer_details_fav_image_v2.setImageResource(R.drawable.ic_fav_orange_v2);
		}
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("sid", "" + shopID));
		// Same "t" convention as likeShop: 1 to add, -1 to remove, taken from the state before
		// hasFaved flips.
		list.add(new BasicNameValuePair("t", hasFaved ? "-1" : "1"));
		WebAPI.getInstance(this).postData(FAVSHOP, handler, "https://api.shopguide.example/favorite/addshop", list);
		hasFaved = !hasFaved;
	}
	
	/**
	 * 获取评论页面
	 */
	public void getCommentFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Reuses an existing fragment instead of building a new one. The shop name passed on first
		// creation may still be null and is pushed later through setShopName.
		if (commentFragment == null) {
			commentFragment = CommentFragment.newInstanceForShop(shopID, strShopName);
		}
		ft.replace(R.id.shopdetails_comment_v2, commentFragment, "comment");
		ft.commit();
	}
	
	@Override
	public void CallBack(int iCount) {
		if (iCount > 0) {
			common_footer_details_comment_v2.setText("" + iCount);
		} else {
			common_footer_details_comment_v2.setText("");
		}
	}
	
	@Override
	public void getResult(Message msg) {
		// Every server reply carries its body as a string under "str". Only SHOPLOGO carries no
		// body.
		Bundle bd = msg.getData();
		switch (msg.what) {
		case BASICINFO:
			setShopBaseInfo(bd.getString("str"));
			break;
		case NEWPRODUCTS:
			setNewProducts(bd.getString("str"));
			break;
		case SEATSINFO:
			setSeatsInfo(bd.getString("str"));
			break;
		case CARDANDPROMOTIONS:
			setCardAndPromotions(bd.getString("str"));
			break;
		case SHOPLOGO:
			// The download thread may leave the field null, so the icon from the layout stays in
			// that case.
			if(drawableShopLogo != null) {
				shopdetails_shopicon_v2.setImageDrawable(drawableShopLogo);
			}
			break;
		case LIKESHOP:
			setLikeShop(bd.getString("str"));
			break;
		case FAVSHOP:
			setFavShop(bd.getString("str"));
			break;
		}
	}
	
	/**加载门店基础信息 */
	public void setShopBaseInfo(String str) {
		try {
			jsonObj = new JSONObject(str);
			// A CheckCallback result of 1 means success. For -1 the loading view stops showing its
			// loading state, and any other value shows the server's message in the loading view.
			int m = CheckCallback.checkHttpResult(ShopDetailsActivity_v2.this, jsonObj);
			if (m == 1) {
				loadingpage.setVisibility(View.GONE);
				int l = jsonObj.getInt("l");
				// "l" and "f" equal to 1 mean the user has already liked or favourited this shop.
				// They set the starting state for the footer toggles.
				hasLiked = l == 1;
				if (hasLiked) {
					common_footer_details_like_v2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_red_v2, 0, 0, 0);
				} else {
					common_footer_details_like_v2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_v2, 0, 0, 0);
				}
				
				int f = jsonObj.getInt("f");
				hasFaved = f == 1;
				if (hasFaved) {
					common_footer_details_fav_image_v2.setImageResource(R.drawable.ic_fav_orange_v2);
				} else {
					common_footer_details_fav_image_v2.setImageResource(R.drawable.ic_fav_v2);
				}
				
				// "lc" is the like count. A count of zero leaves the label blank, which likeShop
				// reads back as 0.
				iLikeCount = jsonObj.getInt("lc");
				if (iLikeCount > 0) {
					common_footer_details_like_v2.setText("" + iLikeCount);
				} else {
					common_footer_details_like_v2.setText("");
				}
				
				model = jsonObj.getJSONObject("d");
				
				// optString returns an empty string for a missing key, while the getString and
				// getDouble calls below throw JSONException. That exception ends the rest of this
				// fill.
				sina = model.optString("sr");
				shareUrl = model.optString("wu");
				weixin = model.optString("wr");
				
				dbAvgprice = model.getDouble("pct");
				dbScore = model.getDouble("score");
				
				strShopName = model.getString("n");
				// The fragment was created in onCreate before the name was known, so the name is
				// handed to it now.
				if (commentFragment != null) {
					commentFragment.setShopName(model.getString("n"));
				}
				
				final String strFloorID = model.getString("fid");
				final String strFloorName = model.getString("f");
				
				shopdetails_name_v2.setText(strShopName);
				shopdetails_category_v2.setText(model.getString("cn"));
				if (dbAvgprice > 0) {
					shopdetails_avgprice_v2.setText("人均:￥" + dbAvgprice);
				} else {
					shopdetails_avgprice_v2.setText("人均:￥--");
				}
				
				if (dbScore > 0) {
					// A positive score is formatted by Common.getScore in the red text colour,
					// with 14 and 12 as its size arguments. A score of zero or less shows "--".
					shopdetails_score_v2.setText(Common.getScore(model.getString("score"), getResources().getColor(R.color.red_text), 14, 12));
				} else {
					shopdetails_score_v2.setText("--");
				}
				
				String strTelphoto = model.getString("tel");
				// Null, empty and the literal text "null" all count as missing here. org.json
				// returns a JSON null as the text "null".
				if (strTelphoto != null && !"".equals(strTelphoto) && !"null".equals(strTelphoto)) {
					shopdetails_telephone_v2.setText(strTelphoto);
					shopdetails_telephone_v2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dials whatever text the phone view shows at tap time.
							new Common().tel(shopdetails_telephone_v2.getText().toString(), ShopDetailsActivity_v2.this);
						}
					});
				} else {
					shopdetails_telephone_v2.setText("暂无");
				}
				
				// The address joins floor and "dn" as "floor/dn", for example "F2" and "A12" give
				// "F2/A12". A floor alone shows just the floor, and only when a floor name exists
				// does the row open the map.
				if (!TextUtils.isEmpty(strFloorName)) {
					if (!TextUtils.isEmpty(model.getString("dn"))) {
						shopdetails_address_v2.setText(String.format("%s/%s", strFloorName, model.getString("dn")));
					} else {
						shopdetails_address_v2.setText(String.format("%s", strFloorName));
					}
					model.getString("dn");
					shopdetails_address_lin_v2.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
							intent = new Intent(ShopDetailsActivity_v2.this, ShopListMapActivity.class);
							// The map activity starts in a new task, with any copy already on top
							// of the stack cleared.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							intent.putExtra("sid", shopID);
							intent.putExtra("floor", strFloorID);
							intent.putExtra("strShopName", strShopName);
							intent.putExtra("floorname", strFloorName);
							startActivity(intent);
							
						}
					});
					
				} else if(!TextUtils.isEmpty(model.getString("dn"))){
					shopdetails_address_v2.setText(String.format("%s", model.getString("dn")));
				} 
				
				strDescription = model.getString("desc");
				if (strDescription != null && !"".equals(strDescription) && !"null".equals(strDescription)) {
					shopdetails_description_layout_v2.setVisibility(View.VISIBLE);
					shopdetails_description_v2.setText(strDescription);
					// The line count is only valid after layout, so the check is posted. Text of
					// five lines or fewer loses its arrow and its click, since there is nothing to
					// expand.
					shopdetails_description_v2.post(new Runnable() {
						public void run() {
							if (shopdetails_description_v2.getLineCount() <= 5) {
								shopdetails_description_v2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								shopdetails_description_v2.setClickable(false);
							}
						}
					});
				} else {
					shopdetails_description_layout_v2.setVisibility(View.GONE);
				}
				
				strShopLogoURL = model.getString("logo");
				if (strShopLogoURL != null && !"".equals(strShopLogoURL) && !"null".equals(strShopLogoURL)) {
					// The logo path becomes a full URL for a 50 by 50 image through
					// Common.getFullImgURL.
					strShopLogoURL = Common.getFullImgURL(strShopLogoURL, 50, 50, 0);
					// The download runs off the main thread. The result goes back through
					// drawableShopLogo plus a SHOPLOGO message so the view is set on the handler.
					// A failure is only logged and leaves the layout's icon.
					new Thread(new Runnable() {
						public void run() {
							try {
								drawableShopLogo = ImageUtil.getDrawableFromUrl(strShopLogoURL);
								Message msg = new Message();
								msg.what = SHOPLOGO;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					shopdetails_shopicon_v2.setImageDrawable(getResources().getDrawable(R.drawable.ic_brinotra_head));
				}
				
				// "lu", "bk" and "hm" equal to 1 enable queue numbers, booking and the menu. "s"
				// equal to 0 hides the whole booking area.
				iShow = model.getInt("s");
				canGetNo = model.getInt("lu") == 1;
				canBook = model.getInt("bk") == 1;
				canMenu = model.getInt("hm") == 1;
				
				if (iShow == 0) {
					shopdetails_bookcon_v2.setVisibility(View.GONE);
					if (iShow == 2) {
						shopdetails_ordering_v2.setVisibility(View.GONE);
					}
				} else {
					// Each of the three buttons is set the same way: red and clickable with its
					// launcher when allowed, grey and disabled otherwise.
					if (canBook) {
						shopdetails_btnbook_v2.setBackgroundResource(R.drawable.btn_radius_red_style);
						shopdetails_btnbook_v2.setEnabled(true);
						shopdetails_btnbook_v2.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								intent = new Intent(ShopDetailsActivity_v2.this, FoodScheduledActivity.class);
								intent.putExtra("sid", shopID);
								intent.putExtra("shopName", strShopName);
								startActivity(intent);
							}
						});
					} else {
						shopdetails_btnbook_v2.setBackgroundResource(R.drawable.btn_grey_pressed);
						shopdetails_btnbook_v2.setEnabled(false);
					}
					// The flag is stored as the view tag next to the enabled state.
					shopdetails_btnbook_v2.setTag(canBook);
					
					if (canGetNo) {
						shopdetails_btngetno_v2.setBackgroundResource(R.drawable.btn_radius_red_style);
						shopdetails_btngetno_v2.setEnabled(true);
						shopdetails_btngetno_v2.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								intent = new Intent(ShopDetailsActivity_v2.this, FoodCollarNumberActivity.class);
								intent.putExtra("sid", shopID);
								intent.putExtra("shopName", strShopName);
								startActivity(intent);
							}
						});
					} else {
						shopdetails_btngetno_v2.setBackgroundResource(R.drawable.btn_grey_pressed);
						shopdetails_btngetno_v2.setEnabled(false);
					}
					shopdetails_btngetno_v2.setTag(canGetNo);
					
					if (canMenu) {
						shopdetails_ordering_v2.setBackgroundResource(R.drawable.btn_radius_red_style);
						shopdetails_ordering_v2.setEnabled(true);
						shopdetails_ordering_v2.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								intent = new Intent(ShopDetailsActivity_v2.this, FoodMenuActivityV2.class);
								intent.putExtra("sid", shopID);
								intent.putExtra("shopName", strShopName);
								startActivity(intent);
							}
						});
					} else {
						shopdetails_ordering_v2.setBackgroundResource(R.drawable.btn_grey_pressed);
						shopdetails_ordering_v2.setEnabled(false);
					}
					
					// The area is made visible only after all three buttons are configured.
					shopdetails_bookcon_v2.setVisibility(View.VISIBLE);
				}
			} else if (m == -1) {
				loadingpage.setShowLoading(false);
			} else {
				loadingpage.setMessage(CheckCallback.getMessage(ShopDetailsActivity_v2.this, jsonObj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**新品展示轮播图 */
	public void setNewProducts(String str) {
		try {
			jsonObj = new JSONObject(str);
			// The list is rebuilt on every reply. "d" is read as an array of image strings, one
			// per carousel page.
			arrPhoto = new ArrayList<String>();
			arr = jsonObj.getJSONArray("d");
			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					arrPhoto.add(arr.getString(i));
				}
				shopdetails_shopimg_layout_v2.setVisibility(View.VISIBLE);
			} else {
				shopdetails_shopimg_layout_v2.setVisibility(View.GONE);
			}
			
			// The adapter is set even for an empty list, so the pager always has an adapter after
			// a reply.
			photoAdapter = new ShopDetailsPhotoAdapter_v2(getSupportFragmentManager(), arrPhoto, this);
			// The page count is captured once for the listener below, which uses it to walk the
			// cursor dots.
			final int iCount = photoAdapter.getCount();
			
			shopdetails_shopimg_viewpager_v2.setAdapter(photoAdapter);
			shopdetails_shopimg_viewpager_v2.setOnPageChangeListener(new OnPageChangeListener() {
	
				@Override
				public void onPageSelected(int arg0) {
					// Each dot is found by its Integer tag equal to its page index, set when the
					// dots are built. Only the selected page's dot gets the selected image.
					for (int i = 0; i < iCount; i++) {
						ImageView imageView = (ImageView) shopdetails_shopimg_cursor_v2.findViewWithTag(i);
						if (imageView != null) {
							if (i == arg0) {
								imageView.setImageResource(R.drawable.ic_imagecursor_selected);
							} else {
								imageView.setImageResource(R.drawable.ic_imagecursor_unselect);
							}
						}
					}
				}
	
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
	
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
				
			});
			
			// Dots appear only for two or more pages. Old dots are removed first so a retry does
			// not duplicate them, and dot 0 starts selected to match the first page.
			if (iCount > 1) {
				shopdetails_shopimg_cursor_v2.removeAllViews();
				shopdetails_shopimg_cursor_v2.setVisibility(View.VISIBLE);
				for (int i = 0; i < iCount; i++) {
					ImageView imageView = new ImageView(this);
					LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 5, 0);
					imageView.setTag(i);
					if (i == 0) {
						imageView.setImageResource(R.drawable.ic_imagecursor_selected);
					} else {
						imageView.setImageResource(R.drawable.ic_imagecursor_unselect);
					}
					shopdetails_shopimg_cursor_v2.addView(imageView, lp);
				}
			} else {
				shopdetails_shopimg_cursor_v2.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**加载座位信息 */
	public void setSeatsInfo(String str) {
		try {
			jsonObj = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(ShopDetailsActivity_v2.this, jsonObj);
			// The screen width, used to share space among the seat cards.
			final int width =  Common.getWidth(ShopDetailsActivity_v2.this);
			int itemWith = 0;
			if (m == 1) {
				arr = jsonObj.getJSONArray("d");
				if (arr != null && arr.length() > 0) {
					shopdetails_ticketinfo_v2.setVisibility(View.VISIBLE);
					shopdetails_ticketlist_v2.removeAllViews();
					
					// Fewer than five seat types share the width equally. For example, a width of
					// 1080 with 3 types gives 360 per card: a 355 px card plus a 5 px right
					// margin.
					if(arr.length() < 5) {
						itemWith = width/arr.length();
					}
					
					for (int i = 0; i < arr.length(); i++) {
						model = arr.getJSONObject(i);
						// Captured per row so each row's take-number tap passes that row's seat
						// capacity as "deskNumber".
						final int deskNumber = model.getInt("pc");
						View view = LinearLayout.inflate(ShopDetailsActivity_v2.this, R.layout.shop_shopdetails_ticketitem_v2, null);
						LayoutParams lp_View = new LayoutParams(itemWith-5, LayoutParams.WRAP_CONTENT);
						lp_View.setMargins(0, 0, 5, 0);
						TextView shopdetails_sittype_v2 = (TextView) view.findViewById(R.id.shopdetails_sittype_v2);
						TextView shopdetails_percapacity_v2 = (TextView) view.findViewById(R.id.shopdetails_percapacity_v2);
						TextView shopdetails_currentnumber_v2 = (TextView) view.findViewById(R.id.shopdetails_currentnumber_v2);
						TextView shopdetails_waitnumber_v2 = (TextView) view.findViewById(R.id.shopdetails_waitnumber_v2);
						TextView shopdetails_waittime_v2 = (TextView) view.findViewById(R.id.shopdetails_waittime_v2);
						TextView shopdetails_getno_v2 = (TextView) view.findViewById(R.id.shopdetails_getno_v2);
						shopdetails_sittype_v2.setText(model.getString("st"));
						shopdetails_percapacity_v2.setText(String.format("(%s人位)", deskNumber));
						String strCurrentnumber = model.getString("cn");
						// A missing, empty or "null" current number shows "--".
						if (strCurrentnumber != null && !"".equals(strCurrentnumber) && !"null".equals(strCurrentnumber)) {
							shopdetails_currentnumber_v2.setText(strCurrentnumber);
						} else {
							shopdetails_currentnumber_v2.setText("--");
						}
						// optInt defaults to 0, so a missing "wc" shows the no-one-waiting text. A
						// positive count shows the number of tables waiting.
						if (model.optInt("wc", 0) > 0) {
							shopdetails_waitnumber_v2.setText(String.format("(%s桌在等待)", model.getInt("wc")));
						} else {
							shopdetails_waitnumber_v2.setText("无人等待");
						}
						
						// The wait-time view is hidden in every row.
						shopdetails_waittime_v2.setVisibility(View.GONE);
						shopdetails_getno_v2.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								intent = new Intent(ShopDetailsActivity_v2.this, FoodCollarNumberActivity.class);
								intent.putExtra("sid", shopID);
								intent.putExtra("deskNumber", deskNumber);
								intent.putExtra("shopName", strShopName);
								startActivity(intent);
							}
						});
						
						shopdetails_ticketlist_v2.addView(view, lp_View);
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**加载卡券信息 */
	public void setCardAndPromotions(String str) {
		try {
			jsonObj = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(ShopDetailsActivity_v2.this, jsonObj);
			// Stays true until any row is added, and only then is the discount section made
			// visible.
			boolean isNull = true;
			// Cleared before the status check so a retry never duplicates rows.
			shopdetails_discountlist_v2.removeAllViews();
			if (m == 1) {
				// All four keys are read up front with getString or getJSONArray, so a missing key
				// throws before any row is added.
				String strCard = jsonObj.getString("v");
				JSONArray arrGroup = jsonObj.getJSONArray("g");
				JSONArray arrPromotions = jsonObj.getJSONArray("p");
				String strPark = jsonObj.getString("pt");
				// A card text in "v" adds one row that opens the VIP card page for this shop.
				if (strCard != null && !"".equals(strCard) && !"null".equals(strCard)) {
					isNull = false;
					View cardView = LinearLayout.inflate(ShopDetailsActivity_v2.this, R.layout.shop_shopdetails_discountitem_v2, null);
					ImageView shopdetails_discounticon_v2 = (ImageView) cardView.findViewById(R.id.shopdetails_discounticon_v2);
					shopdetails_discounticon_v2.setBackgroundResource(R.drawable.ic_card);
					TextView shopdetails_discountcontent_v2 = (TextView) cardView.findViewById(R.id.shopdetails_discountcontent_v2);
					shopdetails_discountcontent_v2.setText("" + strCard);
					cardView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							intent = new Intent(ShopDetailsActivity_v2.this, ShopVipCardActivity.class);
							intent.putExtra("sid", shopID);
							startActivity(intent);
						}
					});
					LayoutParams lp_View = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					shopdetails_discountlist_v2.addView(cardView, lp_View);
				}
				
				if (arrGroup != null && arrGroup.length() > 0) {
					isNull = false;
					for (int i = 0; i < arrGroup.length(); i++) {
						model = arrGroup.getJSONObject(i);
						String strGroup = model.getString("n");
						
						View cardView = LinearLayout.inflate(ShopDetailsActivity_v2.this, R.layout.shop_shopdetails_discountitem_v2, null);
						ImageView shopdetails_discounticon_v2 = (ImageView) cardView.findViewById(R.id.shopdetails_discounticon_v2);
						shopdetails_discounticon_v2.setBackgroundResource(R.drawable.ic_grouppurchase);
						TextView shopdetails_discountcontent_v2 = (TextView) cardView.findViewById(R.id.shopdetails_discountcontent_v2);
						shopdetails_discountcontent_v2.setText(strGroup);
						// The group-purchase id is stored as the row's tag and read back when
						// tapped. This avoids a captured variable in the loop, which reuses the
						// model field.
						cardView.setTag(model.getInt("id"));
						cardView.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								intent = new Intent(ShopDetailsActivity_v2.this, DetailsActivity_v2.class);
								intent.putExtra("gid", Integer.parseInt(v.getTag().toString()));
								startActivity(intent);
							}
						});
						LayoutParams lp_View = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						shopdetails_discountlist_v2.addView(cardView, lp_View);
					}
				}
				
				if (arrPromotions != null && arrPromotions.length() > 0) {
					isNull = false;
					for (int i = 0; i < arrPromotions.length(); i++) {
						model = arrPromotions.getJSONObject(i);
						String strPromotions = model.getString("n");
						
						View cardView = LinearLayout.inflate(ShopDetailsActivity_v2.this, R.layout.shop_shopdetails_discountitem_v2, null);
						ImageView shopdetails_discounticon_v2 = (ImageView) cardView.findViewById(R.id.shopdetails_discounticon_v2);
						TextView shopdetails_discountcontent_v2 = (TextView) cardView.findViewById(R.id.shopdetails_discountcontent_v2);
						shopdetails_discountcontent_v2.setText(strPromotions);
						shopdetails_discounticon_v2.setBackgroundResource(R.drawable.ic_promotion);
						// Same tag scheme as the group rows, carrying the promotion id into "pid".
						cardView.setTag(model.getInt("id"));
						cardView.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								intent = new Intent(ShopDetailsActivity_v2.this, PreferentialDetailsActivityV2.class);
								intent.putExtra("pid", Integer.parseInt(v.getTag().toString()));
								startActivity(intent);
							}
						});
						LayoutParams lp_View = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						shopdetails_discountlist_v2.addView(cardView, lp_View);
					}
				}
				
				// A non-empty "pt" text adds one final row. Tapping it opens CommentListActivity
				// for this shop with request code COMMENT.
				if (strPark != null && !"".equals(strPark) && !"null".equals(strPark)) {
					isNull = false;
					View cardView = LinearLayout.inflate(ShopDetailsActivity_v2.this, R.layout.shop_shopdetails_discountitem_v2, null);
					ImageView shopdetails_discounticon_v2 = (ImageView) cardView.findViewById(R.id.shopdetails_discounticon_v2);
					TextView shopdetails_discountcontent_v2 = (TextView) cardView.findViewById(R.id.shopdetails_discountcontent_v2);
					shopdetails_discountcontent_v2.setText(strPark);
					shopdetails_discounticon_v2.setBackgroundResource(R.drawable.ic_park_v2);
					cardView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							intent = new Intent(ShopDetailsActivity_v2.this, CommentListActivity.class);
							intent.putExtra("rid", shopID);
							intent.putExtra("tag", 1);
							intent.putExtra("shopName", strShopName);
							startActivityForResult(intent, CommentActivity.COMMENT);
						}
					});
					LayoutParams lp_View = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					shopdetails_discountlist_v2.addView(cardView, lp_View);
				}
				
				// The section is only ever shown here and is never hidden, so with no rows it
				// keeps its layout visibility.
				if (!isNull) {
					shopdetails_discountlist_layout_v2.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**获取喜欢后反馈 */
	public void setLikeShop(String str) {
		try {
			jsonObj = new JSONObject(str);
			// Reads "m" directly instead of going through CheckCallback, so no error message is
			// shown for a failed like.
			int m = jsonObj.getInt("m");
			if (m == 1) {
				Intent intent = new Intent();
				intent.putExtra("sid", shopID);
				// hasLiked was already flipped in likeShop, so this extra carries the state after
				// the tap.
				intent.putExtra("like", hasLiked);
				setResult(SHOP_DETAILS, intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**获取收藏之后反馈 */
	public void setFavShop(String str) {
		try {
			jsonObj = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(ShopDetailsActivity_v2.this, jsonObj);
			if (m == 1) {
				// Only a confirmed favourite change makes leaving return RESET_FOLLOW.
				isReset = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tests the result code, not the request code. Both comment launches use COMMENT as their
		// request code, and the fragment exists from onCreate onward.
		if ((CommentActivity.COMMENT == resultCode)) {
			commentFragment.refresh();
		}
	}
}
