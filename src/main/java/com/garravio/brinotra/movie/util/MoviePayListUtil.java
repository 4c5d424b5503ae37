/*
 * Rebuilds a container of payment-option rows from a JSONArray. getPayList clears the LinearLayout
 * and inflates one row per object entry, filling in name, description and price. A tap on a row
 * passes that row's object to the listener. Calling it again replaces every row, and a null array
 * leaves the container empty.
 */
package com.garravio.brinotra.movie.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电影订单支付方式列表：把订单详情返回的 pay 数组逐行放入容器，点击一行回调该支付方式
 * 每项格式: {"pt": 支付类型, "p": 金额, "pn": 名称, "dec": 说明}
 */
public class MoviePayListUtil {

	private Context context;
	private LinearLayout mLayout;

	public interface PayTypeCallBackListener {
		void payTypeCallBack(JSONObject jsonObject);
	}

	public MoviePayListUtil(Context context, LinearLayout mLayout) {
		this.context = context;
		this.mLayout = mLayout;
	}

	public void getPayList(final JSONArray jsonArray, final PayTypeCallBackListener listener) {
		mLayout.removeAllViews();
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			// final so that the click listener captures this row's own object.
			final JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject == null) {
				continue;
			}
			View view = LayoutInflater.from(context).inflate(R.layout.pay_list_item, null);
			ImageView radio = (ImageView) view.findViewById(R.id.radio);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView pText = (TextView) view.findViewById(R.id.price);
			LinearLayout priceLin = (LinearLayout) view.findViewById(R.id.price_lin);
			TextView service = (TextView) view.findViewById(R.id.service);
			ImageView right = (ImageView) view.findViewById(R.id.right);
			// Hides the divider on the row for the last array index.
			if (i == jsonArray.length() - 1) {
				view.findViewById(R.id.line).setVisibility(View.GONE);
			}
			// 点击即支付，不需要单选框
			radio.setVisibility(View.GONE);
			right.setVisibility(View.VISIBLE);
			name.setText(jsonObject.optString("pn"));
			service.setText(jsonObject.optString("dec"));
			String p = jsonObject.optString("p");
			// A pt of 99 shows the amount as points, e.g. p 200 gives 200积分; any other type shows
			// ￥200.
			if (jsonObject.optInt("pt") == 99) {
				pText.setText(p + "积分");
			} else {
				pText.setText("￥" + p);
			}
			// The price block is hidden when p is zero, missing or not numeric, because optDouble
			// then returns the fallback 0.
			if (jsonObject.optDouble("p", 0) > 0) {
				priceLin.setVisibility(View.VISIBLE);
			} else {
				priceLin.setVisibility(View.GONE);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Common.println("payType:" + jsonObject);
					listener.payTypeCallBack(jsonObject);
				}
			});
			mLayout.addView(view);
		}
	}
}
