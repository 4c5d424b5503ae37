/*
 * Lets the user pick a refund reason for the order given by the "cid" extra and submit a refund
 * request. onCreate binds the views, then getData posts cid to a load endpoint chosen by the
 * "type" extra, and setData fills in the notice, name and price and builds one selectable row per
 * entry of the "rl" array. Tapping a row stores its key in refundId through selectRefund. The
 * header's right button checks that choice, asks for confirmation in a dialog and calls refund,
 * which on a successful result sets REFUND_REASON and closes the screen.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.sale.SaleDetailsActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRefundReasonActivity extends BaseActivity implements View.OnClickListener {
	private Header mHeader;
	private LinearLayout refundListLin;
	private TextView warn, name, price, refundText;
	private LoadingView mLoadingView;
	/**
	 * refundId stays -1 until a row is tapped, which onClick uses to block submission; gid is
	 * filled from the load response; a type other than 0 or 1 leaves both request URLs empty and
	 * the name click does nothing.
	 */
	private int cid, refundId = -1, gid, type = 0;

	/**
	 * Set as the activity result only after the refund request comes back with a successful
	 * result.
	 */
	public static final int REFUND_REASON = 1000;// 退款申请成功的结果码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group_refund_reason);

		// A missing extra gives -1, which is still sent to the server as "-1".
		cid = getIntent().getIntExtra("cid", -1);
		type = getIntent().getIntExtra("type", 0);

		// Views must be bound first, because the listeners and getData both use mHeader, name and
		// mLoadingView.
		getView();
		setOnClickListener();
		getData();
	}

	/**
	 * 初始化控件
	 */
	private void getView() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setRightText("申请退款");
		mHeader.setHeaderText("提交申请");
		refundListLin = (LinearLayout) findViewById(R.id.refund_list);
		warn = (TextView) findViewById(R.id.warn);
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		refundText = (TextView) findViewById(R.id.refund_text);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Lets the user retry the load from the failure page.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		name.setOnClickListener(this);
	}

	/**
	 * Clears old rows first so a reload does not duplicate them. Each item's "k" key is stored as
	 * the tag of both the row and its image: the row tag feeds the click, and the image tag is
	 * what selectRefund compares. For example, rl = [{k:1,v:"A"},{k:9999,v:"B"}] gives two rows,
	 * and only the second has its divider hidden.
	 */
	private void setRefundList(JSONArray jsonArray) {
		refundListLin.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			View view = LayoutInflater.from(this).inflate(R.layout.my_group_refund_reason_item, null);
			TextView refundText = (TextView) view.findViewById(R.id.refund_text);
			ImageView refundImg = (ImageView) view.findViewById(R.id.refund_img);
			refundText.setText(jsonObject.optString("v"));
			refundImg.setTag(jsonObject.optInt("k"));
			view.setTag(jsonObject.optInt("k"));
			View line = view.findViewById(R.id.line);
			if (i == jsonArray.length() - 1) {
				line.setVisibility(View.GONE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectRefund(Integer.parseInt(v.getTag().toString()));
				}
			});
			refundListLin.addView(view);
		}
	}

	/**
	 * Walks every row, showing the selected image where the image tag equals the key and the
	 * unselected image elsewhere. refundId changes only when a row matches, and two rows sharing a
	 * key would both show as selected.
	 */
	private void selectRefund(int tag) {
		for (int i = 0; i < refundListLin.getChildCount(); i++) {
			ImageView refundImg = (ImageView) refundListLin.getChildAt(i).findViewById(R.id.refund_img);
			if (Integer.parseInt(refundImg.getTag().toString()) == tag) {
				refundId = tag;
				refundImg.setImageResource(R.drawable.btn_selected);
			} else {
				refundImg.setImageResource(R.drawable.btn_unselected);
			}
		}
	}

	/**
	 * 获取数据返回处理
	 */
	private void setData(String str) {
		try {
			mLoadingView.setVisibility(View.GONE);
			JSONObject jsonObject = new JSONObject(str);
			Common.println(str);
			// A value of 1 counts as success; any other value puts the server's message on the
			// loading view instead of filling the form.
			if (CheckCallback.checkHttpResult(this, jsonObject) == 1) {
				gid = jsonObject.optInt("gid");
				warn.setText(jsonObject.optString("t"));
				name.setText(jsonObject.optString("n"));
				price.setText("￥" + jsonObject.optString("gp"));
				setRefundList(jsonObject.optJSONArray("rl"));
			} else {
				mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取信息操作
	 */
	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", cid + "");
		String url = "";
		if (type == 0) {
			url = "https://api.shop.example/Groupon/GotoRefund";
		} else if (type == 1) {
			url = "https://api.shop.example/Product/GotoRefund";
		}
		// Success goes through setData, while failure only stops the loading indicator and logs
		// the error.
		WebAPI.getInstance(this).requestPost(url, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				setData(response);
				Common.println(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
				Common.println("error:" + error.getMessage());
			}
		});
	}

	private void refund() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", cid + "");
		// The typed text is sent whichever reason is chosen, and "rid" carries the selected key.
		map.put("r", refundText.getText().toString());
		map.put("rid", refundId + "");
		String url = "";
		if (type == 0) {
			url = "https://api.shop.example/Groupon/Refund";
		} else if (type == 1) {
			url = "https://api.shop.example/Product/Refund";
		}
		WebAPI.getInstance(this).requestPost(url, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (CheckCallback.checkHttpResult(MyRefundReasonActivity.this, jsonObject) == 1) {
						setResult(REFUND_REASON);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
				Common.println("error:" + error.getMessage());
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			if (refundId == -1) {
				Toast.makeText(this, "请选择一种退款原因", Toast.LENGTH_SHORT).show();
			} else {
				// Key 9999 is the only reason that also requires non-empty typed text.
				if (refundId == 9999 && TextUtils.isEmpty(refundText.getText().toString())) {
					Toast.makeText(this, "请输入退款原因", Toast.LENGTH_SHORT).show();
				} else {
					new LoadingDialog().alertDialogCallback(this, "提示", "提交退款申请后团购券将被冻结，无法使用", "继续", "不退了", new LoadingDialog.CallbackListener() {
						@Override
						public void callback(int type) {
							// Here type is the dialog callback's argument, which hides the field,
							// and only the value 1 sends the request.
							if (type == 1) {
								refund();
							}
						}
					});
				}
			}
		} else if (v.getId() == R.id.name) {
			if (type == 0) {
				Intent intent = new Intent(this, DetailsActivity_v2.class);
				intent.putExtra("gid", gid);
				startActivity(intent);
			} else if (type == 1) {
				Intent intent = new Intent(this, SaleDetailsActivityV2.class);
				// For type 1 the same gid is passed under the "pid" extra.
				intent.putExtra("pid", gid);
				startActivity(intent);
			}
		}
	}
}
