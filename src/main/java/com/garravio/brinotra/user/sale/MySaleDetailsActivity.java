/*
 * Loads one sale order by the oid extra and fills in its number, status, time, product, prices,
 * image and list of pickup tickets. getData posts the oid. On success setData fills the views,
 * records pid for the product link, shows the bottom pay bar for unpaid orders and rebuilds the
 * ticket rows. The product header opens the product page, the pay bar opens payment and a ticket
 * row opens that ticket. When those screens return certain result codes, the order is fetched
 * again.
 */
package com.garravio.brinotra.user.sale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.sale.SaleDetailsActivityV2;
import com.garravio.brinotra.sale.SalePayActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特卖订单详情：订单信息、商品、提货券；未付款的订单可继续支付
 */
public class MySaleDetailsActivity extends Activity implements View.OnClickListener {

	private int oid;
	/**
	 * Stays -1 until the details load, so a header tap before then passes -1 to the product
	 * screen.
	 */
	private int pid = -1;
	private Header mHeader;
	private LoadingView mLoadingView;
	private RelativeLayout titleRel;
	private NetworkImageView img;
	private TextView number, status, time, name, specification, price, count, totalPrice, cartPrice, cartSubmit;
	private LinearLayout lin, cartLin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sale_details);
		// Without the extra, oid is -1, and that value is still sent to the server as "-1".
		oid = getIntent().getIntExtra("oid", -1);
		getViews();
		getData();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("特卖订单详情");
		mHeader.setLeftClickListener(this);
		titleRel = (RelativeLayout) findViewById(R.id.title_rel);
		img = (NetworkImageView) findViewById(R.id.img);
		number = (TextView) findViewById(R.id.number);
		status = (TextView) findViewById(R.id.status);
		time = (TextView) findViewById(R.id.time);
		name = (TextView) findViewById(R.id.name);
		specification = (TextView) findViewById(R.id.specification);
		price = (TextView) findViewById(R.id.price);
		count = (TextView) findViewById(R.id.count);
		totalPrice = (TextView) findViewById(R.id.total_price);
		lin = (LinearLayout) findViewById(R.id.lin);
		cartLin = (LinearLayout) findViewById(R.id.cart_lin);
		cartPrice = (TextView) findViewById(R.id.cart_price);
		cartSubmit = (TextView) findViewById(R.id.cart_submit);
		titleRel.setOnClickListener(this);
		cartSubmit.setOnClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	/**
	 * 获取订单详情
	 */
	private void getData() {
		// Called again by the retry click and after returning from payment or ticket screens, so
		// every load restarts the spinner.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid + "");
		WebAPI.getInstance(this).requestPost(Constant.SALE_ORDER_DETAILS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int m = CheckCallback.checkHttpResult(MySaleDetailsActivity.this, jsonObject);
					if (m == 1) {
						mLoadingView.setVisibility(View.GONE);
						setData(jsonObject.getJSONObject("d"));
					} else if (m == -1) {
						mLoadingView.setShowLoading(false);
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(MySaleDetailsActivity.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
			}
		});
	}

	private void setData(JSONObject object) {
		// A record without pid leaves -1 rather than 0.
		pid = object.optInt("pid", -1);
		number.setText("订单号：" + object.optString("no"));
		status.setText(object.optString("otn"));
		time.setText("下单时间：" + Common.formatDateTime(object.optString("ct"), "yyyy/MM/dd HH:mm"));
		name.setText(object.optString("n"));
		String cl = object.optString("cl");
		String sz = object.optString("sz");
		if (TextUtils.isEmpty(cl)) {
			specification.setText(sz);
		} else if (TextUtils.isEmpty(sz)) {
			specification.setText(cl);
		} else {
			specification.setText(cl + "、" + sz);
		}
		price.setText("单价：" + object.optString("up") + "元");
		count.setText("数量：" + object.optString("c"));
		totalPrice.setText("总价：" + object.optString("tp") + "元");
		String imgURL = object.optString("p");
		if (!TextUtils.isEmpty(imgURL) && !"null".equals(imgURL)) {
			DownImage.getInstance(this).batchDownloadImg(DownImage.getInstance(this).getImageLoader(), img, imgURL, 121, 76);
		} else {
			img.setDefaultImageResId(R.drawable.ic_brinotra_head);
			img.setImageUrl(null, DownImage.getInstance(this).getImageLoader());
		}
		// 未付款：显示底部支付栏
		if (object.optInt("pay") == 0) {
			cartLin.setVisibility(View.VISIBLE);
			cartPrice.setText("￥" + object.optString("tp"));
		} else {
			cartLin.setVisibility(View.GONE);
		}
		setTickets(object.optJSONArray("l"));
	}

	/**
	 * 设置提货券列表
	 */
	private void setTickets(JSONArray jsonArray) {
		// Existing ticket rows are removed first so a reload replaces them instead of adding
		// duplicates; a missing l array leaves the list empty.
		lin.removeAllViews();
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject model = jsonArray.optJSONObject(i);
			View view = LayoutInflater.from(this).inflate(R.layout.my_sale_details_item, null);
			((TextView) view.findViewById(R.id.item_name)).setText(model.optString("n"));
			((TextView) view.findViewById(R.id.item_number)).setText("数量:" + model.optString("c"));
			((TextView) view.findViewById(R.id.item_price)).setText("总价:" + model.optString("tp") + "元");
			TextView itemStatus = (TextView) view.findViewById(R.id.item_status);
			TextView itemTime = (TextView) view.findViewById(R.id.item_time);
			int pt = model.optInt("pt");
			int s = model.optInt("s");
			// pt 0 is a normal ticket: its status text comes from sn, and the date shows the
			// pickup time when s is 2 and the expiry otherwise. Any other pt is a refund state
			// shown in red; pt 1 shows the application time and all other values the completion
			// time.
			if (pt == 0) {
				itemStatus.setText(model.optString("sn"));
				if (s == 2) {
					itemTime.setText("取货时间:" + Common.formatDateTime(model.optString("ut"), "yyyy年MM月dd日"));
				} else {
					itemTime.setText("过期时间:" + Common.formatDateTime(model.optString("ept"), "yyyy年MM月dd日"));
				}
			} else {
				itemStatus.setText(model.optString("pn"));
				// The red color is applied only in this branch. Rows are newly inflated on each
				// call, so normal tickets keep the layout's default color.
				itemStatus.setTextColor(getResources().getColor(R.color.red_text));
				if (pt == 1) {
					itemTime.setText("退款申请时间:" + Common.formatDateTime(model.optString("rat"), "yyyy年MM月dd日"));
				} else {
					itemTime.setText("退款成功时间:" + Common.formatDateTime(model.optString("rst"), "yyyy年MM月dd日"));
				}
			}
			// optInt is boxed to an Integer here, which the click handler casts back; a missing
			// cid becomes 0.
			view.setTag(model.optInt("cid"));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MySaleDetailsActivity.this, MySaleTicketsActivity.class);
					intent.putExtra("cid", (Integer) v.getTag());
					startActivityForResult(intent, 1000);
				}
			});
			lin.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		// The header forwards its left-button click to this activity, which closes the screen.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.title_rel) {
			Intent intent = new Intent(this, SaleDetailsActivityV2.class);
			intent.putExtra("pid", pid);
			startActivity(intent);
		} else if (v.getId() == R.id.cart_submit) {
			Intent intent = new Intent(this, SalePayActivity.class);
			intent.putExtra("oid", oid);
			// Payment is started for a result so that a successful payment or a cancelled order
			// refreshes this screen.
			startActivityForResult(intent, 2000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付、取消订单或退款之后重新加载
		if (resultCode == SalePayActivity.PAY_OK || resultCode == SalePayActivity.CALCEN_ORDER || resultCode == 1000) {
			getData();
		}
	}
}
