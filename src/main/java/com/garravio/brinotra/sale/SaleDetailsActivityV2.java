/*
 * Drives the sale product detail screen. getData loads the product into setData and setPrice.
 * Choosing a size and colour triggers updateSpec, which reloads price and stock for that pair
 * through setPrice. The quantity count stays within storeCount: the plus and minus buttons only
 * write the number box, and afterTextChanged checks the text and assigns count. buyAndLock posts
 * the choice and opens SalePayActivity with the returned order id. Coming back after paying or
 * cancelling reloads the product.
 */
package com.garravio.brinotra.sale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.LoginActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.PlusMinusBox;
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
 * 特卖商品详情：选择规格（尺寸、颜色）和数量，立即购买并锁定库存，然后去支付
 */
public class SaleDetailsActivityV2 extends Activity implements View.OnClickListener, TextWatcher {

	/**
	 * Product id from extra "pid". It is -1 when the extra is missing and is sent to the server as
	 * is.
	 */
	private int pid;
	private Header mHeader;
	private LoadingView mLoadingView;
	private LoadingDialog dialog;
	private NetworkImageView img;
	private TextView name, price, oldPrice, stock, explanation, cartPrice, cartSubmit;
	private LinearLayout specificationLin, colorLin;
	private GridView specificationGrid, colorGrid;
	private SpecAdapter sizeAdapter, colorAdapter;
	private PlusMinusBox numberBox;
	private String imgURL;
	private double unitPrice = 0;
	private int storeCount = 0;     // 当前规格的库存
	private int count = 1;          // 购买数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_details);
		pid = getIntent().getIntExtra("pid", -1);
		dialog = new LoadingDialog();
		getViews();
		getData();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("商品详情");
		mHeader.setLeftClickListener(this);
		img = (NetworkImageView) findViewById(R.id.img);
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		oldPrice = (TextView) findViewById(R.id.old_price);
		stock = (TextView) findViewById(R.id.stock);
		explanation = (TextView) findViewById(R.id.explanation);
		specificationLin = (LinearLayout) findViewById(R.id.specification_lin);
		specificationGrid = (GridView) findViewById(R.id.specification_grid);
		colorLin = (LinearLayout) findViewById(R.id.color_lin);
		colorGrid = (GridView) findViewById(R.id.color_grid);
		numberBox = (PlusMinusBox) findViewById(R.id.sale_number_box);
		cartPrice = (TextView) findViewById(R.id.cart_price);
		cartSubmit = (TextView) findViewById(R.id.cart_submit);

		sizeAdapter = new SpecAdapter(this);
		colorAdapter = new SpecAdapter(this);
		specificationGrid.setAdapter(sizeAdapter);
		colorGrid.setAdapter(colorAdapter);
		// One listener serves both grids, and parent tells which adapter was tapped. Tapping the
		// cell that is already selected does nothing, so no repeat spec request is sent.
		AdapterView.OnItemClickListener specClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpecAdapter adapter = parent == specificationGrid ? sizeAdapter : colorAdapter;
				if (adapter.selected != position) {
					adapter.selected = position;
					adapter.notifyDataSetChanged();
					updateSpec();
				}
			}
		};
		specificationGrid.setOnItemClickListener(specClick);
		colorGrid.setOnItemClickListener(specClick);

		numberBox.setPlusClickListener(this);
		numberBox.setMinusClickListener(this);
		// The box starts at 1 with minus disabled, matching the lower bound that afterTextChanged
		// keeps.
		numberBox.setEditTextValue(count);
		numberBox.setMinusButtonOFF();
		numberBox.addEditChangedListener(this);
		img.setOnClickListener(this);
		cartSubmit.setOnClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Retrying from the failed panel reloads the whole product.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	/**
	 * 获取商品详情
	 */
	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid + "");
		WebAPI.getInstance(this).requestPost(Constant.GET_SALE_DETAILS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A result of 1 hides the loading view and fills the page. A result of -1 only
					// turns the loading spinner off. Any other value shows the server's message on
					// the loading view.
					int m = CheckCallback.checkHttpResult(SaleDetailsActivityV2.this, jsonObject);
					if (m == 1) {
						mLoadingView.setVisibility(View.GONE);
						// The top-level "d" is the product object, while "d" inside that object is
						// the description text.
						setData(jsonObject.getJSONObject("d"));
					} else if (m == -1) {
						mLoadingView.setShowLoading(false);
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(SaleDetailsActivityV2.this, jsonObject));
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
		name.setText(object.optString("n"));
		explanation.setText(object.optString("d"));
		imgURL = object.optString("p");
		// The URL is kept as the view's tag so that a tap in onClick can pass it to the photo
		// viewer.
		img.setTag(imgURL);
		// optString gives an empty string for a missing key and the text null for a JSON null.
		// Both cases fall back to the default head image.
		if (!TextUtils.isEmpty(imgURL) && !"null".equals(imgURL)) {
			DownImage.getInstance(this).batchDownloadImg(DownImage.getInstance(this).getImageLoader(), img, imgURL,
					Common.getWidth(this), (int) (0.3 * Common.getHeight(this)));
		} else {
			img.setDefaultImageResId(R.drawable.ic_brinotra_head);
			img.setImageUrl(null, DownImage.getInstance(this).getImageLoader());
		}
		// 规格列表：尺寸 szl、颜色 cll，每项 {k: 编号, v: 名称}；只有一项时默认选中
		sizeAdapter.setData(object.optJSONArray("szl"));
		colorAdapter.setData(object.optJSONArray("cll"));
		// A grid with no options hides its row. isChosen treats an empty grid as chosen, so buying
		// does not wait on it.
		specificationLin.setVisibility(sizeAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		colorLin.setVisibility(colorAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		setPrice(object);
	}

	/**
	 * 显示单价、原价、库存，按库存限制数量
	 */
	private void setPrice(JSONObject object) {
		// unitPrice is parsed apart from the displayed text. An unparsable price counts as 0 in
		// the total while the raw text is still shown.
		String up = object.optString("up");
		try {
			unitPrice = Double.parseDouble(up);
		} catch (NumberFormatException e) {
			unitPrice = 0;
		}
		price.setText("￥" + Common.subZeroAndDot(up));
		String op = object.optString("op");
		if (TextUtils.isEmpty(op) || "null".equals(op)) {
			oldPrice.setVisibility(View.GONE);
		} else {
			oldPrice.setVisibility(View.VISIBLE);
			oldPrice.setText("￥" + op);
			oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		// A missing stock value reads as 0, which marks the item sold out and disables the button.
		storeCount = object.optInt("st");
		stock.setText("库存：" + storeCount + "件");
		if (storeCount <= 0) {
			cartSubmit.setEnabled(false);
			cartSubmit.setText("卖光了");
			cartSubmit.setBackgroundResource(R.drawable.dark_gray_radius);
		} else {
			cartSubmit.setEnabled(true);
			cartSubmit.setText("立即购买");
			cartSubmit.setBackgroundResource(R.drawable.button_radius);
			// Keeps the chosen quantity within the new stock: count 5 with stock 3 drops to 3, and
			// the box shows 3.
			if (count > storeCount) {
				count = storeCount;
				numberBox.setEditTextValue(count);
			}
		}
		setTotal();
	}

	private void setTotal() {
		// count × unitPrice is passed as a string to Common.decimalPlace with 2 places, so 3 at
		// 12.5 passes 37.5.
		cartPrice.setText("￥" + Common.decimalPlace(count * unitPrice + "", 2));
	}

	/**
	 * 切换规格，返回价格和库存
	 */
	private void updateSpec() {
		// Queries only once each grid has a selection or has no options at all. A grid without
		// options sends an empty key.
		if (!sizeAdapter.isChosen() || !colorAdapter.isChosen()) {
			return;
		}
		dialog.progressDialogShow(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid + "");
		map.put("sz", sizeAdapter.getSelectedKey());
		map.put("cl", colorAdapter.getSelectedKey());
		WebAPI.getInstance(this).requestPost(Constant.GET_SALE_DETAILS_SPEC, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.progressDialogClose();
				Common.println(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (CheckCallback.checkHttpResult(SaleDetailsActivityV2.this, jsonObject) == 1) {
						// On success the new stock and price replace the old ones through
						// setPrice, which may also lower count. On error the dialog closes and the
						// old values stay.
						setPrice(jsonObject.getJSONObject("d"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.progressDialogClose();
			}
		});
	}

	/**
	 * 立即购买并锁定库存，成功后去支付
	 */
	private void buyAndLock() {
		// A user who is not logged in is sent to the login screen, and purchase must be tapped
		// again afterwards.
		if (!UserUtil.isLogin(this, false)) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		if (!sizeAdapter.isChosen()) {
			Toast.makeText(this, "请选择规格", Toast.LENGTH_LONG).show();
			return;
		}
		if (!colorAdapter.isChosen()) {
			Toast.makeText(this, "请选择颜色", Toast.LENGTH_LONG).show();
			return;
		}
		// count becomes 0 when the box text is empty or not a number, as set in afterTextChanged.
		if (count <= 0) {
			Toast.makeText(this, "请选择数量", Toast.LENGTH_LONG).show();
			return;
		}
		dialog.progressDialogShow(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid + "");
		map.put("sz", sizeAdapter.getSelectedKey());
		map.put("cl", colorAdapter.getSelectedKey());
		map.put("c", count + "");
		WebAPI.getInstance(this).requestPost(Constant.GET_SALE_DETAILS_LOCK, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.progressDialogClose();
				Common.println(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (CheckCallback.checkHttpResult(SaleDetailsActivityV2.this, jsonObject) == 1) {
						// The order id goes to SalePayActivity with PAY_OK as the request code.
						// Its result code decides in onActivityResult whether the product reloads.
						int oid = jsonObject.getJSONObject("d").optInt("oid");
						Intent intent = new Intent(SaleDetailsActivityV2.this, SalePayActivity.class);
						intent.putExtra("oid", oid);
						startActivityForResult(intent, SalePayActivity.PAY_OK);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.progressDialogClose();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.img) {
			// The tag holds the image URL stored in setData.
			DownImage.getInstance(this).viewPhotos(v.getTag());
		} else if (v.getId() == R.id.add) {// 加
			// count is not changed here, because afterTextChanged assigns it from the box text.
			// With count 3 and stock 3, plus shows a toast instead of writing 4.
			if (count + 1 > storeCount) {
				Toast.makeText(this, "最多选择" + storeCount + "个", Toast.LENGTH_LONG).show();
			} else {
				numberBox.setEditTextValue(count + 1);
			}
		} else if (v.getId() == R.id.remove) {// 减
			// Minus never writes a value below 1.
			if (count > 1) {
				numberBox.setEditTextValue(count - 1);
			}
		} else if (v.getId() == R.id.cart_submit) {
			buyAndLock();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 手动输入的数量也限制在 1 到库存之间
		int value;
		try {
			// Empty or non-numeric text is treated as 0.
			value = Integer.parseInt(s.toString());
		} catch (NumberFormatException e) {
			value = 0;
		}
		// With stock 3 and 8 typed, the user gets a toast, the box is reset to 3, and count is
		// left alone on this pass. When storeCount is 0 no upper limit is checked.
		if (storeCount > 0 && value > storeCount) {
			Toast.makeText(this, "最多选择" + storeCount + "个", Toast.LENGTH_LONG).show();
			numberBox.setEditTextValue(storeCount);
			return;
		}
		count = value;
		// Minus is disabled at 1 or below and enabled above 1.
		if (count <= 1) {
			numberBox.setMinusButtonOFF();
		} else {
			numberBox.setMinusButtonON();
		}
		setTotal();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付完成或取消订单后库存已变化，重新加载
		if (resultCode == SalePayActivity.PAY_OK || resultCode == SalePayActivity.CALCEN_ORDER) {
			getData();
		}
	}

	/**
	 * 规格选项适配器，selected 为选中项（-1 未选）
	 */
	static class SpecAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Starts as an empty array so getCount, isChosen and getSelectedKey work before setData
		 * runs.
		 */
		private JSONArray data = new JSONArray();
		int selected = -1;

		SpecAdapter(Context context) {
			this.context = context;
		}

		void setData(JSONArray array) {
			data = array == null ? new JSONArray() : array;
			// A single option is preselected at index 0, so with only one size the user need only
			// pick a colour. With two or more options none is selected.
			selected = data.length() == 1 ? 0 : -1;
			notifyDataSetChanged();
		}

		/** 没有此类规格时视为已选 */
		boolean isChosen() {
			return data.length() == 0 || selected >= 0;
		}

		String getSelectedKey() {
			// Returns an empty key while nothing is selected.
			return selected >= 0 ? data.optJSONObject(selected).optString("k") : "";
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			return data.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.sale_details_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.name);
			text.setText(data.optJSONObject(position).optString("v"));
			// The selected cell gets the button_radius background and the others get
			// dark_gray_radius.
			if (position == selected) {
				text.setBackgroundResource(R.drawable.button_radius);
				text.setTextColor(context.getResources().getColor(R.color.white_text));
			} else {
				text.setBackgroundResource(R.drawable.dark_gray_radius);
				text.setTextColor(context.getResources().getColor(R.color.white_text));
			}
			return convertView;
		}
	}
}
