/*
 * Shows the seat map for one cinema showing, lets the user pick seats, and submits the picks to
 * lock and buy them. onCreate wires the views, reads the showing from the "info" extra and posts a
 * seat-status request. The reply reaches mHandler, which saves it to LocalData, reads the grid
 * size and seat limit, and calls initSeatUI to build a zoomable grid of seat images. Tapping a
 * seat toggles its record in buySeatList, which drives the cart grid and the total price. The
 * confirm button posts the selected seats, and a successful reply opens OrderDetailsActivity; a
 * separate toggle turns on a cinema-membership payment mode that adds card data to that request.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.VipPaymentWebViewActivity;
import com.garravio.brinotra.widget.AbsoluteLayoutZoom;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceMovieActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText;
	private TextView infoText;
	private TextView priceText;
	/* 右边按钮 */
	private TextView rightText;
	private LinearLayout confirmBuy;
	private LinearLayout back;
	private LinearLayout home;
	private GridView grid;
	private LinearLayout submit;
	/**
	 * Static, so it is reachable without an instance; initShopingCart shows it only while at least
	 * one seat is selected.
	 */
	public static View cart;

	private LoadingView mLoadingView;

	/**
	 * Message codes passed to WebAPI.postData along with mHandler; each reply comes back under the
	 * same code and is routed by the switch in handleMessage.
	 */
	private final int GET_SEAT_LIST = 0;
	private final int GET_SEAT_CHANGED_LIST = 1;
	private final int LOCK_SEAT = 2;

	public static int lie = 5; // 列
	public static int hang = 5; // 行
	/**
	 * Left and right margin applied to every seat image in getImageView.
	 */
	public static int space = 3;
	public static int box_size = 40;
	public static int max_box_size = 200;
	public static int min_box_size = 30;

	/**
	 * Set in getSeatBGLinearLayout to centre the seat block in the zoom area. For example,
	 * zoomWidth 800 and seatWidth 750 give seatX 25.
	 */
	public static int seatX;
	public static int seatY;
	public static int seatWidth;
	public static int seatHeight;

	public static int zoomWidth;
	public static int zoomHeight;
	public static int max; // 最大能选几张
	/**
	 * Stays -1 until the seat reply arrives, and optInt makes it 0 when "cid" is missing; the
	 * membership button only acts while it is above 0.
	 */
	private int cinema_id = -1;

	AbsoluteLayout myView;
	private LoadingDialog dialog;

	/**
	 * Seat records from the reply's "d" array. Each record holds x, y, s, t, id, r and c, and
	 * initSeatStatus attaches each one to a grid cell.
	 */
	private JSONArray jsonArray;
	private JSONObject jsonObjectInfo;

	private int sid = 0;
	private int pid = 0;
	private int price = 0;
	private int fid = 0;
	private String ut = "";
	/**
	 * When true, lockSeat adds the membership card name and token to the request and the price
	 * label is hidden.
	 */
	private boolean isVipPay = false;

	// 计算空白区域高度
	public static int blankAreaHeight;

	/**
	 * Each reply carries the response body under "str" in the message data, and every branch
	 * requires an integer "m" that equals 1 on success.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SEAT_LIST: // 获取座位状态
				try {
					JSONObject jsonObject = new JSONObject(msg.getData()
							.getString("str"));
					boolean success = jsonObject.getInt("m") == 1;
					mLoadingView.setVisibility(View.GONE);

					if (success) {
						new LocalData(ChoiceMovieActivity.this)
								.setMovieStatus("true");
						new LocalData(ChoiceMovieActivity.this)
								.setMovieSeat(jsonObject.toString());
						new LocalData(ChoiceMovieActivity.this)
								.setMovieSeatTime(Common.getToday());
						// "x" becomes the inner loop bound and "y" the outer loop bound of
						// initSeatUI. Both must be positive before the grid is built, which also
						// keeps intSize from dividing by zero.
						lie = jsonObject.getInt("x");
						hang = jsonObject.getInt("y");
						max = jsonObject.getInt("c"); // 最多购买数量
						cinema_id = jsonObject.optInt("cid");
						if (lie > 0 && hang > 0) {
							jsonArray = jsonObject.getJSONArray("d");
							// If the stored membership is still valid, the screen starts in
							// membership mode, the same way vipPay and onActivityResult switch it
							// on.
							if (checkMovieExpires()) {
								rightText.setText("不使用\n影城会员");
								rightText.setCompoundDrawables(null, null, null,
										null);
								isVipPay = true;
								priceText.setVisibility(View.GONE);
								vipModeCount++;
							}
							initSeatUI();
						} else {
							Toast.makeText(ChoiceMovieActivity.this,
									"影院座位信息异常", Toast.LENGTH_LONG).show();
						}
						// Whether the membership text view is visible depends only on "smc" being
						// 1.
						boolean smc = jsonObject.optInt("smc") == 1;
						Common.println("smcsmcsmcsmcsmcsmcsmc:" + smc);
						if (smc) {
							rightText.setVisibility(View.VISIBLE);
						} else {
							rightText.setVisibility(View.INVISIBLE);
						}

					} else {
						// On failure the loading view stays on screen in its non-loading state;
						// its fail-click listener calls getData again.
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setShowLoading(false);
						CheckCallback.Toast(ChoiceMovieActivity.this, jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case GET_SEAT_CHANGED_LIST: // 获取已选座的座位
				try {
					JSONObject jsonObject = new JSONObject(msg.getData()
							.getString("str"));
					boolean success = jsonObject.getInt("m") == 1;
					mLoadingView.setVisibility(View.GONE);

					// Only failure is acted on; a successful reply just hides the loading view and
					// leaves the seat grid unchanged.
					if (!success) {
						mLoadingView.setShowLoading(false);
						CheckCallback.Toast(ChoiceMovieActivity.this, jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case LOCK_SEAT:
				try {
					JSONObject jsonObject = new JSONObject(msg.getData()
							.getString("str"));
					boolean success = jsonObject.getInt("m") == 1;
					// The dialog is closed before branching, so it is dismissed on both outcomes.
					// lockSeat always creates it before this reply can arrive.
					dialog.progressDialogClose();

					if (success) {
						Intent intent = new Intent(ChoiceMovieActivity.this,
								OrderDetailsActivity.class);
						intent.putExtra("oid", jsonObject.getString("oid"));
						intent.putExtra("sid", sid);
						intent.putExtra("fid", fid);
						intent.putExtra("type", 1);
						// Request code 4 is not matched in onActivityResult, but a CLOSE_ALL
						// result from the order screen still finishes this activity.
						startActivityForResult(intent, 4);
					} else {
						CheckCallback.Toast(ChoiceMovieActivity.this, jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
	boolean bool = true;
	/**
	 * Holds the same JSONObject instances that initSeatStatus put on the cell tags, so contains
	 * and remove in the tap handler find them.
	 */
	private List<JSONObject> buySeatList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. getViews must run before setIntentInfo writes to titleText, and
		// setIntentInfo must run before getData posts sid, pid and ut.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_choice_movie);
		getViews();
		setOnClickListener();
		setIntentInfo(getIntent());
		getData();
	}

	private void setIntentInfo(Intent intent) {

		try {
			// If parsing stops partway, the remaining fields keep their defaults (0 or empty) and
			// are still sent by getData.
			jsonObjectInfo = new JSONObject(intent.getStringExtra("info"));
			sid = jsonObjectInfo.getInt("sid");
			fid = jsonObjectInfo.getInt("fid");
			pid = jsonObjectInfo.getInt("pid");
			price = jsonObjectInfo.getInt("p");
			ut = jsonObjectInfo.getString("ut");
			titleText.setText(jsonObjectInfo.getString("n"));
			infoText.setText(Common.formatDateTime(
					jsonObjectInfo.getString("st"), "yyyy-MM-dd HH:mm")
					+ "  "
					+ jsonObjectInfo.getString("h"));
			Common.println("ChoiceMovieActivity:" + jsonObjectInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getViews() {
		confirmBuy = (LinearLayout) findViewById(R.id.scheduled);
		back = (LinearLayout) findViewById(R.id.new_back);

		home = (LinearLayout) findViewById(R.id.new_share);

		home.setVisibility(View.VISIBLE);
		ImageView image = (ImageView) findViewById(R.id.right_img);

		image.setVisibility(View.GONE);
		/* 添加右边影城会员按钮 */
		rightText = (TextView) findViewById(R.id.right_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("影城会员");
		priceText = (TextView) findViewById(R.id.price);

		infoText = (TextView) findViewById(R.id.info);
		titleText = (TextView) findViewById(R.id.text);

		grid = (GridView) findViewById(R.id.movie_grid);
		grid.setNumColumns(3);
		submit = (LinearLayout) findViewById(R.id.movie_submit);
		cart = findViewById(R.id.shopping_cart);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);

		mLoadingView.setShowLoading(true);

		// Retrying after a failed load calls getData again with the same sid, pid and ut.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getData();
			}
		});
	}


	private void setOnClickListener() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		confirmBuy.setOnClickListener(this);
		home.setOnClickListener(this);
	}

	/**
	 * The first branch asks for the full seat status. The second asks for seats changed since the
	 * time the GET_SEAT_LIST handler saved.
	 */
	private void getData() {

		new LocalData(this).getMovieStatus();
		String status = "";
		if (TextUtils.isEmpty(status) || status.equals("false")) {
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			list.add(new BasicNameValuePair("sid", sid + ""));
			list.add(new BasicNameValuePair("pid", pid + ""));
			list.add(new BasicNameValuePair("ut", ut));
			new WebAPI(this).postData(GET_SEAT_LIST, mHandler,
					"https://api.cinema-service.example/Movie/GetPlaySeatStatus", list);
		} else {
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			list.add(new BasicNameValuePair("sid", sid + ""));
			list.add(new BasicNameValuePair("pid", pid + ""));
			list.add(new BasicNameValuePair("startTime", new LocalData(this)
					.getMovieSeatTime()));
			new WebAPI(this).postData(GET_SEAT_CHANGED_LIST, mHandler,
					"https://api.cinema-service.example/Movie/GetPlayChangedSeats", list);
		}
	}

	/**
	 * 初始化座位
	 */
	private void initSeatUI() {
		// Clearing the container first means a rebuild replaces the grid instead of stacking a
		// second one on top.
		myView = (AbsoluteLayout) findViewById(R.id.seatraw);
		myView.removeAllViews();
		// intSize reads the container's current width and height, so the grid is sized to its
		// measured size; if both are still 0, box_size becomes 0.
		intSize(myView);

		AbsoluteLayoutZoom zoom = getZoom();

		LinearLayout seatBG = getSeatBGLinearLayout();

		// Builds hang rows of lie cells, and each cell is matched to a seat record by (inner
		// index, outer index).
		for (int col = 1; col <= hang; col++) {
			LinearLayout colLin = getColLinearLayout();

			for (int row = 1; row <= lie; row++) {
				LinearLayout item = getItemLinearLayout();
				ImageView img = getImageView();
				item.addView(img);
				initSeatStatus(item, img, col, row);
				colLin.addView(item);
			}
			seatBG.addView(colLin);
		}

		zoom.addView(seatBG);
		zoom.setHoming();
		myView.addView(zoom);
	}

	/**
	 * 取得一列
	 */
	private LinearLayout getColLinearLayout() {

		LinearLayout lin = new LinearLayout(this);
		lin.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lp.weight = 1;
		lin.setLayoutParams(lp);

		return lin;
	}

	/**
	 * 取得每个item
	 */
	private LinearLayout getItemLinearLayout() {
		LinearLayout item = new LinearLayout(this);
		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		itemLp.weight = 1;
		item.setLayoutParams(itemLp);
		return item;
	}

	/**
	 * 取得每个座位图片
	 */
	private ImageView getImageView() {
		ImageView img = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lp.weight = 1;
		lp.setMargins(space, 0, space, 0);
		img.setLayoutParams(lp);

		return img;
	}

	/**
	 * 取得背景区域
	 */
	private LinearLayout getSeatBGLinearLayout() {

		// Half of the spare space on each axis; this is 0 whenever the seat block fills the zoom
		// area.
		seatX = (zoomWidth - seatWidth) / 2;
		seatY = (zoomHeight - seatHeight) / 2;
		LinearLayout lin = new LinearLayout(this);
		lin.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(seatWidth,
				seatHeight);

		lin.setLayoutParams(lp);
		return lin;
	}

	/**
	 * 计算座位区域尺寸
	 */
	private void intSize(View view) {
		int width = view.getWidth();
		int height = view.getHeight();

		// The larger of hang and lie fixes box_size from height or width. For a 600x900 view with
		// lie 10 and hang 12, box_size = 900/12 = 75, so zoomWidth = 750 (wider than 600) and
		// zoomHeight = 900, and the zoom area can exceed the view.
		if (hang > lie) {
			box_size = height / hang;
		} else {
			box_size = width / lie;
		}
		if ((box_size * lie) >= width) {
			zoomWidth = box_size * lie;
		} else {
			zoomWidth = width;
		}

		if ((box_size * hang) >= height) {
			zoomHeight = box_size * hang;
		} else {
			zoomHeight = height;
		}

		seatWidth = box_size * lie;
		seatHeight = box_size * hang;

		// With the numbers above, zoomHeight 900 is not below 900, so blankAreaHeight is 0. A
		// 600x1200 view would give 1200 - 900 = 300.
		if (zoomHeight >= height) {
			blankAreaHeight = 0;
		} else {
			blankAreaHeight = view.getHeight() - seatHeight;
		}

	}

	/**
	 * 放大缩小
	 */
	private AbsoluteLayoutZoom getZoom() {
		final AbsoluteLayoutZoom zoom = new AbsoluteLayoutZoom(this, zoomWidth,
				zoomHeight);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		zoom.setLayoutParams(lp);

		// The tapped view is a cell whose tag is its seat record; the image inside it is found by
		// the seat id that initSeatStatus gave it.
		zoom.setSeatClickListener(new AbsoluteLayoutZoom.SeatClickListener() {

			@Override
			public void MovieSeat(View view) {
				try {
					JSONObject jsonObject = (JSONObject) view.getTag();
					int id = jsonObject.getInt("id");
					

					// isClick returns true for sold (s 0) or hidden (t 5) seats, so those taps do
					// nothing.
					if (!isClick(jsonObject)) { // 判断是否可以点击
						ImageView img = (ImageView) view.findViewById(id);
						// The image tag string records selection: "true" means selected and
						// "false" means free.
						boolean imgTag = Boolean.parseBoolean(img.getTag()
								.toString());
						if (imgTag) {// 如果是true
							img.setTag("false");
							buySeatList.remove(jsonObject);
							if (jsonObject.getInt("t") == 2) { // 情侣
								img.setImageResource(R.drawable.seat_lovers);
							} else {
								img.setImageResource(R.drawable.seat_ok);
							}
						} else {
							if (!buySeatList.contains(jsonObject)) {
								// With max 4 and four seats already chosen, 4 + 1 > 4, so a fifth
								// tap only shows the limit toast.
								if (buySeatList.size() + 1 > max) {
									Toast.makeText(ChoiceMovieActivity.this,
											"最多订" + max + "张票", Toast.LENGTH_SHORT)
											.show();
									return;
								}

								Common.println("addBuySeatList:" + jsonObject);
								if (checkLovers(jsonObject)) {
									img.setTag("true");
									buySeatList.add(jsonObject);
									img.setImageResource(R.drawable.seat_select);
								}
							}
						}

						// Re-applies the zoom view's current width, height, left and top as
						// absolute layout params before the cart refreshes.
						zoom.setLayoutParams(new AbsoluteLayout.LayoutParams(zoom.getWidth(), zoom.getHeight(), 
								zoom.getLeft(), zoom.getTop()));
						initShopingCart();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		return zoom;
	}

	/**
	 * Returns true for an empty selection. Otherwise it takes r and c from the last lovers seat (t
	 * 2) in buySeatList and rejects a lovers seat in the same row that is not in the next column
	 * on either side.
	 */
	private boolean checkLovers(JSONObject jsonObject) {

		if (buySeatList.size() == 0) {
			return true;
		}

		int c = 0;
		int r = 0;

		for (int i = 0; i < buySeatList.size(); i++) {
			if (buySeatList.get(i).optInt("t") == 2) {
				c = buySeatList.get(i).optInt("c");
				r = buySeatList.get(i).optInt("r");
			}

		}
		// No selected lovers seat (or one with c 0) means any seat is accepted.
		if (c == 0) {
			return true;
		}
		for (int i = 0; i < buySeatList.size(); i++) {
			if (buySeatList.get(i).optInt("t") == 2) {
				for (int j = 0; j < jsonArray.length(); j++) {
					jsonArray.optJSONObject(j);

					int t = jsonObject.optInt("t");
					int selectR = jsonObject.optInt("r");
					int selectC = jsonObject.optInt("c");

					if (t == 2 && selectR == r) {
						Common.println("c:" + c + ":selectC:" + selectC + ":r:"
								+ r + ":selectR:" + selectR + ":(selectC + 1):"
								+ (selectC + 1) + ":(selectC - 1):"
								+ (selectC - 1));
						// With a chosen lovers seat at row 3, column 7, tapping a lovers seat at
						// column 8 or 6 passes, column 10 is refused, and lovers seats in other
						// rows pass.
						if (!(selectC + 1 == c || (selectC - 1) == c)) {
							Toast.makeText(ChoiceMovieActivity.this,
									"情侣座不可分开选哦亲", Toast.LENGTH_LONG).show();
							return false;

						}
					}

				}

			}
		}

		return true;
	}

	private void initShopingCart() {
		if (buySeatList.size() > 0) {
			cart.setVisibility(View.VISIBLE);
		} else {
			cart.setVisibility(View.GONE);
		}
		grid.setAdapter(new MovieTicketsAdapter(this, buySeatList));
		// price is a whole-unit integer per ticket, so 3 seats at 35 show "￥105".
		priceText.setText("￥" + price * buySeatList.size() + "");
	}

	/**
	 * Despite the name, true means the seat must ignore taps. A missing "s" or "t" logs the
	 * exception and returns false.
	 */
	private boolean isClick(JSONObject jsonObject) {

		try {
			int s = jsonObject.getInt("s");
			int t = jsonObject.getInt("t");

			if (s == 0 || t == 5) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void initSeatStatus(LinearLayout item, ImageView img, int col,
			int row) {

		try {
			// Every cell scans all records, so the cost is cells × records. A cell with no
			// matching record gets no image, id or tags.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int x = jsonObject.getInt("x");
				int y = jsonObject.getInt("y");

				if (x == row && y == col) {
					int s = jsonObject.getInt("s");
					int t = jsonObject.getInt("t");
					// 座位UI
					img.setImageResource(R.drawable.seat_ok);

					// A lovers seat (t 2) overrides the sold image, so a sold lovers seat still
					// looks like a lovers seat.
					if (s == 0) { // 已售出
						img.setImageResource(R.drawable.seat_selled);
					}

					if (t == 2) { // 情侣
						img.setImageResource(R.drawable.seat_lovers);
					} else if (t == 5) {// 不可选座位
						img.setVisibility(View.INVISIBLE);
					}

					int id = jsonObject.getInt("id");
					// The tap handler relies on this id to find the image inside the cell.
					img.setId(id);
					img.setTag("false");
					item.setTag(jsonObject);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Seats with ids 11 and 12 at row 5, columns 3 and 4 give id "11,12" and sn "5排3座,5排4座". The
	 * comma goes before every entry except the last.
	 */
	private void lockSeat() {
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(ChoiceMovieActivity.this,
				"玩命锁定座位中...");
		String id = "";
		String sn = "";
		try {
			for (int i = 0; i < buySeatList.size(); i++) {
				JSONObject jsonObject = buySeatList.get(i);
				String r = jsonObject.getString("r");
				String c = jsonObject.getString("c");
				if (i == buySeatList.size() - 1) {
					id += jsonObject.getString("id");
					sn += r + "排" + c + "座";
				} else {
					id += jsonObject.getString("id") + ",";
					sn += r + "排" + c + "座,";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("sid", sid + ""));
		list.add(new BasicNameValuePair("pid", pid + ""));
		list.add(new BasicNameValuePair("id", id));
		list.add(new BasicNameValuePair("sn", sn));
		list.add(new BasicNameValuePair("ut", ut));
		// The posted amount is the per-ticket price times the seat count, in the same units shown
		// by initShopingCart.
		list.add(new BasicNameValuePair("p", (price * buySeatList.size()) + ""));

		if (isVipPay) {
			list.add(new BasicNameValuePair("c", new LocalData(this)
					.getMovieCardName()));
			list.add(new BasicNameValuePair("t", new LocalData(this)
					.getMovieToken()));
		}

		new WebAPI(this).postData(LOCK_SEAT, mHandler,
				"https://api.cinema-service.example/Movie/BuyAndLockSeat", list);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.new_back) { // 返回键
			finish();
		} else if (v.getId() == R.id.scheduled) { // 请您选择
			// When the user is not logged in or no seat is chosen, the tap does nothing here.
			if (UserUtil.isLogin(ChoiceMovieActivity.this)) {

				if (buySeatList.size() > 0) { // 玩命锁定座位中

					lockSeat();

				}
			}
		}
		else if (v.getId() == R.id.new_share ) { // 影城会员
			// Before the seat reply arrives, and when the reply had no "cid", cinema_id is not
			// positive and the button is ignored.
			if(cinema_id > 0) {
				// vipModeCount counts how many times membership mode was switched on. At 0, a click starts
				// membership payment; otherwise the click switches membership mode off and
				// decrements vipModeCount.
				if(vipModeCount == 0) {
					vipPay();
				} else {
					rightText.setText("影城会员");
					isVipPay = false;
					priceText.setVisibility(View.VISIBLE);
					vipModeCount--;
				}
			}
		}
	}
	
	/**
	 * If the stored membership is not valid, it opens the payment page with request code 100;
	 * otherwise it turns membership mode on directly.
	 */
	private void vipPay() {
		if(!checkMovieExpires()) {
			Intent intent = new Intent(this, VipPaymentWebViewActivity.class);
			intent.putExtra("cinema_id", cinema_id);
			intent.putExtra("sid", sid);
			startActivityForResult(intent, 100);
		} else {
			rightText.setText("不使用\n影城会员");
			rightText.setCompoundDrawables(null, null, null, null);
			isVipPay = true;
			priceText.setVisibility(View.GONE);
			vipModeCount++;
		}
	}
	
	private boolean checkMovieExpires() {
		if(!TextUtils.isEmpty(new LocalData(this).getMovieExpires())) {
			int i = Common.checkTime(new LocalData(this).getMovieExpires());
			// Returns true only when Common.checkTime gives a negative result.
			if(i != 0 && i <= 0)
				return true;
		}
		return false;
	}

	private int vipModeCount = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("ChoiceMovieActivity:resultCode:" + resultCode);
		// The result code alone decides what happens, whatever the request code. LOGIN_SUCCESS
		// turns membership mode on, and CLOSE_ALL is passed back to the caller before this
		// activity finishes, so the calling screen gets the same close signal.
		if (resultCode == VipPaymentWebViewActivity.LOGIN_SUCCESS) {
			rightText.setText("不使用\n影城会员");
			rightText.setCompoundDrawables(null, null, null, null);
			isVipPay = true;
			vipModeCount++;
			priceText.setVisibility(View.GONE);
		} else if(resultCode == MovieListActivity.CLOSE_ALL) {
			setResult(MovieListActivity.CLOSE_ALL);
			finish();
		}
	}

}
