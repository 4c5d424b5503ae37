/*
 * Seat-booking screen for one shop. It loads the bookable times, and the shop name if sent, and
 * prefills name, phone and gender from local user data. The user picks party size, time and hall
 * or private room from dialogs. Submission runs from the R.id.new_share branch of onClick, which
 * checks login, party size, available times and name and phone before submit posts the booking. On
 * success the booking list opens and this screen closes.
 */
package com.garravio.brinotra.food;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.user.food.MyFoodScheduledListActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美食订座：extras sid、shopName（可无）。
 * V2/Food/GetBookTime（sid）读 sn 商家名、d 可订时间数组（t 时间文字）；
 * V2/Food/Book（sid, pc 人数, ot 用餐时间, sitn 大厅/包间, n, b, g）成功后打开我的订座单
 */
public class FoodScheduledActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The chosen label itself is sent as sitn, so these strings are what the booking request
	 * carries.
	 */
	private static final String[] BOX = {"大厅", "包间"};
	private int sid;
	private Header mHeader;
	private LoadingView mLoadingView;
	private TextView shopName, person, time, box;
	private MyEditText name, phone;
	private RadioButton mr, ms;
	/**
	 * Empty until the time list loads; its length is what the submit check uses to decide whether
	 * a time exists.
	 */
	private String[] times = new String[0];
	/**
	 * 0 means no party size chosen yet and blocks submit; otherwise 1 to 20 from the picker.
	 */
	private int personCount = 0;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_scheduled_v2);
		// A missing sid defaults to -1 and is sent as is.
		sid = getIntent().getIntExtra("sid", -1);
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("订座");
		mHeader.setRightText("提交");
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		shopName = (TextView) findViewById(R.id.shop_name);
		// The extra's name shows at once; a non-empty sn from GetBookTime later overrides it.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("shopName"))) {
			shopName.setText(getIntent().getStringExtra("shopName"));
		}
		person = (TextView) findViewById(R.id.person);
		time = (TextView) findViewById(R.id.time);
		box = (TextView) findViewById(R.id.box);
		box.setText(BOX[0]);
		name = (MyEditText) findViewById(R.id.name);
		phone = (MyEditText) findViewById(R.id.phone);
		mr = (RadioButton) findViewById(R.id.mr);
		ms = (RadioButton) findViewById(R.id.ms);
		LocalData ld = new LocalData(this);
		name.setText(ld.getUserName());
		phone.setText(ld.getUserPhone());
		// A stored gender of "2" checks ms and any other value, including none, checks mr; submit
		// maps it back the same way, sending 2 for ms and 1 otherwise.
		if ("2".equals(ld.getUserSex())) {
			ms.setChecked(true);
		} else {
			mr.setChecked(true);
		}
		person.setOnClickListener(this);
		time.setOnClickListener(this);
		box.setOnClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// A retry re-runs only the time request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getBookTime();
			}
		});
		getBookTime();
	}

	private void getBookTime() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid + "");
		WebAPI.getInstance(this).requestPost(Constant.GET_SCHEDULED_TIME, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject json = new JSONObject(response);
					int m = CheckCallback.checkHttpResult(FoodScheduledActivity.this, json);
					if (m == 1) {
						if (!TextUtils.isEmpty(json.optString("sn"))) {
							shopName.setText(json.optString("sn"));
						}
						JSONArray arr = json.optJSONArray("d");
						// A missing d array gives an empty times array rather than null, so later
						// length checks stay valid.
						int n = arr == null ? 0 : arr.length();
						times = new String[n];
						for (int i = 0; i < n; i++) {
							// getJSONObject throws for a non-object element, which lands in the
							// catch and shows the failure state.
							times[i] = arr.getJSONObject(i).optString("t");
						}
						// The first time is preselected so the user can submit without opening the
						// picker.
						if (n > 0) {
							time.setText(times[0]);
						} else {
							time.setText("暂无可预订时间");
						}
						mLoadingView.setVisibility(View.GONE);
					} else if (m == -1) {
						mLoadingView.setShowLoading(false);
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(FoodScheduledActivity.this, json));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mLoadingView.setShowLoading(false);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
			}
		});
	}

	private void submit() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid + "");
		map.put("pc", personCount + "");
		// ot and sitn are read from the visible text, i.e. whatever the pickers last wrote into
		// those views.
		map.put("ot", time.getText().toString());
		map.put("sitn", box.getText().toString());
		map.put("n", name.getText().toString());
		map.put("b", phone.getText().toString());
		map.put("g", ms.isChecked() ? "2" : "1");
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "处理中");
		WebAPI.getInstance(this).requestPost(Constant.SCHEDULED_v2, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dialog.progressDialogDismiss();
				try {
					JSONObject json = new JSONObject(response);
					if (CheckCallback.checkHttpResult(FoodScheduledActivity.this, json) == 1) {
						Toast.makeText(FoodScheduledActivity.this, "预订已提交", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(FoodScheduledActivity.this, MyFoodScheduledListActivity.class));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.progressDialogDismiss();
				Toast.makeText(FoodScheduledActivity.this, "网络有问题，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The keyboard is closed first so it doesn't cover the picker dialogs.
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.person) {
			// Party size offers 1 to 20; which is 0-based, so item 0 gives personCount 1.
			final String[] items = new String[20];
			for (int i = 0; i < items.length; i++) {
				items[i] = (i + 1) + "人";
			}
			new AlertDialog.Builder(this).setTitle("选择人数").setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int which) {
					personCount = which + 1;
					person.setText(items[which]);
				}
			}).show();
		} else if (v.getId() == R.id.time) {
			// With no bookable times no picker opens.
			if (times.length > 0) {
				new AlertDialog.Builder(this).setTitle("选择用餐时间").setItems(times, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d, int which) {
						time.setText(times[which]);
					}
				}).show();
			}
		} else if (v.getId() == R.id.box) {
			new AlertDialog.Builder(this).setTitle("选择座位").setItems(BOX, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int which) {
					box.setText(BOX[which]);
				}
			}).show();
		} else if (v.getId() == R.id.new_share) {
			// The checks run only when logged in and stop at the first failure; the name is
			// checked by CheckParams.isName with bounds 1 and 18, then the phone by isPhone.
			if (UserUtil.isLogin(this)) {
				if (personCount == 0) {
					Toast.makeText(this, "请选择人数", Toast.LENGTH_SHORT).show();
				} else if (times.length == 0) {
					Toast.makeText(this, "请选择用餐时间", Toast.LENGTH_SHORT).show();
				} else if (new CheckParams(this).isName(name.getText().toString(), name, 1, 18)
						&& new CheckParams(this).isPhone(phone.getText().toString(), phone)) {
					submit();
				}
			}
		}
	}
}
