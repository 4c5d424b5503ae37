/*
 * Fetches the payment methods available for a purchase and builds one row per method inside a
 * RadioGroup. A caller invokes getPayList with price, count, pay type, sid, an optional mp and a
 * listener; the request uses mActivity, which onCreateView sets. The server reply reaches
 * getResult, which passes the "d" array to intitPayType to build the rows. Clicking a row sends
 * that method's JSON object to the listener and toggles the row's icon. In single-choice mode
 * every icon is cleared first, so only one stays selected.
 */
package com.garravio.brinotra.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerFragment;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayListFragment extends HandlerFragment {

	private Activity mActivity;
	private LoadingView mLoadingView;
	private View view;
	private RadioGroup group;

	/**
	 * 获取支付方式
	 */
	public final int PAY_LIST = 0;

	/**
	 * The request parameters are kept so the loading view's retry can resend the identical
	 * request.
	 */
	private String price;
	private int number;
	private int pt;
	private String mp;
	private String sid;
	private boolean isRadio;
	private IPayTypeCallBackListener listener;

	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		case PAY_LIST:
			try {
				JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
				int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
				if (m == 1) {
					mLoadingView.setVisibility(View.GONE);
					intitPayType(jsonObject.optJSONArray("d"));
				} else if (m == -1) {
					mLoadingView.setShowLoading(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.pay_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getViews();
	}

	private void getViews() {
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// The loading state is shown as soon as the views are found, before any request has been
		// made.
		mLoadingView.setShowLoading(true);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPayList(sid, price, number, pt, isRadio, mp, listener);
			}
		});
		group = (RadioGroup) view.findViewById(R.id.radio_group);
	}

	// 传值方法
	public interface IPayTypeCallBackListener {
		void payTypeCallBack(JSONObject jsonObject);
	}

	// params :price(金额) number(数量) pt(支付方式) isRadio(是否单选)
	public void getPayList(String sid, String price, int number, int pt, boolean isRadio, String mp, IPayTypeCallBackListener listener) {
		this.price = price;
		this.number = number;
		this.pt = pt;
		this.isRadio = isRadio;
		this.mp = mp;
		this.sid = sid;
		this.listener = listener;

		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("p", price));
		list.add(new BasicNameValuePair("c", number + ""));
		list.add(new BasicNameValuePair("ptt", pt + ""));
		list.add(new BasicNameValuePair("sid", sid));
		if(!mp.equals("-1")){
			list.add(new BasicNameValuePair("mp", mp));
		}
		
		WebAPI.getInstance(mActivity).postData(PAY_LIST, handler, "https://api.shopapp.example/pay/GetPayType", list);
	}

	// 每项格式: {"pn": 名称, "p": 价格, "dec": 说明}

	private void intitPayType(final JSONArray jsonArray) {
		// Clearing first means a repeated request replaces the rows instead of adding a second
		// set.
		group.removeAllViews();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				View view = LayoutInflater.from(mActivity).inflate(R.layout.pay_list_item, null);
				ImageView radio = (ImageView) view.findViewById(R.id.radio);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView pText = (TextView) view.findViewById(R.id.price);
				LinearLayout priceLin = (LinearLayout) view.findViewById(R.id.price_lin);
				TextView service = (TextView) view.findViewById(R.id.service);
				ImageView right = (ImageView) view.findViewById(R.id.right);

				// The last row's divider line is hidden.
				if (i == jsonArray.length() - 1) {
					view.findViewById(R.id.line).setVisibility(View.GONE);
				}
				if (isRadio) {
					radio.setVisibility(View.VISIBLE);
					right.setVisibility(View.GONE);
				} else {
					radio.setVisibility(View.GONE);
					right.setVisibility(View.VISIBLE);
				}

				final JSONObject jsonObject = jsonArray.getJSONObject(i);
				pText.setText("￥" + jsonObject.getString("p"));
				// The price area shows only when "p" read as an int is above zero; for example "0"
				// hides it, while the text is still set.
				if (jsonObject.getInt("p") > 0) {
					priceLin.setVisibility(View.VISIBLE);
				} else {
					priceLin.setVisibility(View.GONE);
				}
				String dec = jsonObject.getString("dec");
				service.setText(dec);
				String pn = jsonObject.getString("pn");
				name.setText(pn);
				// The tag holds the row's index and the icon's id is set to the same index, so
				// both the click handler and selectPayType can find an icon by its position.
				view.setTag(i);
				radio.setId(i);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The clicked item is reported before the icons are updated; in
						// single-choice mode selectPayType sets every tag to "false", so the
						// toggle below always selects the clicked icon.
						JSONObject jsonObject = jsonArray.optJSONObject(Integer.parseInt(v.getTag().toString()));
						Common.println("jsonObject:" + jsonObject);
						listener.payTypeCallBack(jsonObject);
						ImageView radio = ((ImageView) v.findViewById(Integer.parseInt(v.getTag().toString())));
						selectPayType();
						if (radio.getTag().toString().equals("true")) {
							radio.setTag("false");
							radio.setImageResource(R.drawable.btn_unselected);
						} else {
							radio.setTag("true");
							radio.setImageResource(R.drawable.btn_selected);
						}
					}
				});
				group.addView(view);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Has an effect only in single-choice mode; it finds each icon by the id 0…childCount−1
	 * assigned in intitPayType and marks it unselected.
	 */
	private void selectPayType() {
		if (isRadio) {
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView r = ((ImageView) group.findViewById(i));
				r.setImageResource(R.drawable.btn_unselected);
				r.setTag("false");
			}
		}
	}
}
