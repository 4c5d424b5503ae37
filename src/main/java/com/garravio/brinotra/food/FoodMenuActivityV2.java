/*
 * Dish-ordering screen for one shop: categories on the left, the selected category's dishes on the
 * right, and a cart keyed by dish id whose total is shown at the bottom and then posted. Loading
 * runs as a chain. If meid > 0, start first fills the cart from the existing order; then
 * getCategories runs, then getDishes for the first category. Every request goes through post,
 * which calls the given OnData only on a successful result. The plus and minus buttons in each
 * dish row carry their dish as the view tag and reach changeCount through onClick, which rebuilds
 * the cart entry, recomputes the price and redraws the lists.
 */
package com.garravio.brinotra.food;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 餐饮菜单（点菜）：extras sid、meid（修改已有点菜单时 >0）、shopName、json（点菜单行）。
 * 左侧菜品分类（V2/Food/GetMenuCategoryList：d[cid, n]），右侧菜品（V2/Food/GetMenuList：d[id, n, p 价格, img]），
 * 修改时先读 V2/Food/GetMyMenuDetails（meid：d[id, n, p, c 份数]）；提交 V2/Food/PostUserMenu（sid, meid, d=[{id, c}]）
 */
public class FoodMenuActivityV2 extends BaseActivity implements View.OnClickListener {
	/**
	 * sid identifies the shop in every request; meid is 0 for a new order and greater than 0 when
	 * editing, which is what makes start load the saved lines first.
	 */
	private int sid, meid;
	private LoadingView mLoadingView;
	private ListView leftList, rightList;
	private TextView cartPrice;
	private List<JSONObject> categories = new ArrayList<JSONObject>();
	private List<JSONObject> dishes = new ArrayList<JSONObject>();
	/** 已点菜品：菜品id -> 菜品（含份数 c） */
	private LinkedHashMap<Integer, JSONObject> cart = new LinkedHashMap<Integer, JSONObject>();
	/**
	 * Index into categories of the highlighted left row, compared against each position in
	 * CategoryAdapter.getView.
	 */
	private int selectedCategory = 0;
	private CategoryAdapter categoryAdapter;
	private DishAdapter dishAdapter;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_menu_v2);
		// Missing extras default to 0, so without meid the screen starts a new order.
		sid = getIntent().getIntExtra("sid", 0);
		meid = getIntent().getIntExtra("meid", 0);
		String shopName = getIntent().getStringExtra("shopName");
		// Falls back to the sn field of the json extra when no shopName is given; a parse failure
		// only leaves the title at its default.
		if (TextUtils.isEmpty(shopName) && getIntent().getStringExtra("json") != null) {
			try {
				shopName = new JSONObject(getIntent().getStringExtra("json")).optString("sn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText(TextUtils.isEmpty(shopName) ? "点菜" : shopName);
		header.setLeftClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// A retry restarts the whole chain from start, which skips the detail request once the
		// cart holds items.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				start();
			}
		});
		leftList = (ListView) findViewById(R.id.dishes_left_list);
		rightList = (ListView) findViewById(R.id.dishes_right_list);
		cartPrice = (TextView) findViewById(R.id.cart_price);
		findViewById(R.id.cart_submit).setOnClickListener(this);
		categoryAdapter = new CategoryAdapter();
		leftList.setAdapter(categoryAdapter);
		dishAdapter = new DishAdapter();
		rightList.setAdapter(dishAdapter);
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The highlight moves at once, while the right list keeps the previous category's
				// dishes until the new response arrives.
				selectedCategory = position;
				categoryAdapter.notifyDataSetChanged();
				getDishes(categories.get(position).optString("cid"));
			}
		});
		// Shows the zero total before any data arrives.
		setCartPrice();
		start();
	}

	/** 修改点菜单时先读已点的菜品，再读分类 */
	private void start() {
		mLoadingView.setShowLoading(true);
		// The detail request runs only when editing and the cart is still empty, e.g. not on a
		// retry after the details loaded but the categories failed.
		if (meid > 0 && cart.isEmpty()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("meid", meid + "");
			post(Constant.GET_MY_MENU_DETAILS, map, new OnData() {

				@Override
				public void onData(JSONObject json) {
					JSONArray arr = json.optJSONArray("d");
					for (int i = 0; arr != null && i < arr.length(); i++) {
						JSONObject dish = arr.optJSONObject(i);
						// Each saved line keeps its own n, p and c, so the total reflects the
						// saved order even before those dishes appear in the right list.
						cart.put(dish.optInt("id"), dish);
					}
					setCartPrice();
					// Categories are requested only after the cart is filled, so the first dish
					// list is drawn with the saved counts already in place.
					getCategories();
				}
			});
		} else {
			getCategories();
		}
	}

	private void getCategories() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid + "");
		post(Constant.GET_FOOD_MENU_CATEGORY_LIST, map, new OnData() {

			@Override
			public void onData(JSONObject json) {
				categories.clear();
				JSONArray arr = json.optJSONArray("d");
				for (int i = 0; arr != null && i < arr.length(); i++) {
					categories.add(arr.optJSONObject(i));
				}
				categoryAdapter.notifyDataSetChanged();
				// With no categories the loading view shows a no-data message and no dish request
				// is made.
				if (categories.isEmpty()) {
					mLoadingView.setNoData("暂无菜单");
				} else {
					// Resetting to 0 keeps the highlight in range when the reloaded category list
					// is shorter than the old one.
					selectedCategory = 0;
					getDishes(categories.get(0).optString("cid"));
				}
			}
		});
	}

	private void getDishes(String cid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid + "");
		map.put("cid", cid);
		post(Constant.GET_FOOD_MENU_LIST, map, new OnData() {

			@Override
			public void onData(JSONObject json) {
				dishes.clear();
				JSONArray arr = json.optJSONArray("d");
				for (int i = 0; arr != null && i < arr.length(); i++) {
					dishes.add(arr.optJSONObject(i));
				}
				dishAdapter.notifyDataSetChanged();
				// The loading overlay is hidden only once a dish list arrives, so a failure at any
				// earlier step leaves the overlay in its failed state with the retry click.
				mLoadingView.setVisibility(View.GONE);
			}
		});
	}

	private interface OnData {
		void onData(JSONObject json);
	}

	/**
	 * Parses the response and lets CheckCallback.checkHttpResult classify it: 1 hands the JSON to
	 * onData, -1 and parse or network errors show the retryable failure state, and any other
	 * result shows the server's message in the loading view.
	 */
	private void post(String url, Map<String, String> map, final OnData onData) {
		WebAPI.getInstance(this).requestPost(url, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject json = new JSONObject(response);
					int m = CheckCallback.checkHttpResult(FoodMenuActivityV2.this, json);
					if (m == 1) {
						onData.onData(json);
					} else if (m == -1) {
						mLoadingView.setShowLoading(false);
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(FoodMenuActivityV2.this, json));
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

	/**
	 * Count of a dish in the cart, 0 when absent; shared by the dish rows and changeCount.
	 */
	private int getCount(int dishId) {
		JSONObject dish = cart.get(dishId);
		return dish == null ? 0 : dish.optInt("c");
	}

	/** 份数加减（c 为 0 时从已点中移除） */
	private void changeCount(JSONObject dish, int delta) {
		int id = dish.optInt("id");
		// Example: a dish with count 1 and delta -1 gives c = 0, so the entry is removed rather
		// than stored with a zero count.
		int c = getCount(id) + delta;
		try {
			if (c <= 0) {
				cart.remove(id);
			} else {
				// A fresh object built from the list row replaces any object loaded from the saved
				// order, keeping only id, name, price and count.
				JSONObject item = new JSONObject();
				item.put("id", id);
				item.put("n", dish.optString("n"));
				item.put("p", dish.optString("p"));
				item.put("c", c);
				cart.put(id, item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setCartPrice();
		dishAdapter.notifyDataSetChanged();
		categoryAdapter.notifyDataSetChanged();
	}

	private void setCartPrice() {
		BigDecimal total = BigDecimal.ZERO;
		int count = 0;
		for (JSONObject item : cart.values()) {
			try {
				// Prices are strings multiplied as BigDecimal, so p "12.5" with c 2 adds exactly
				// 25.0; an unparsable price skips that item's amount, but its count still goes
				// into the portion total.
				total = total.add(new BigDecimal(item.optString("p", "0")).multiply(new BigDecimal(item.optInt("c"))));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			count += item.optInt("c");
		}
		// stripTrailingZeros with toPlainString prints 25.0 as 25 and 100.00 as 100 rather than
		// 1E+2.
		cartPrice.setText(String.format("共%d份 ￥%s", count, total.stripTrailingZeros().toPlainString()));
	}

	private void submit() {
		// An empty cart is never posted; only a toast is shown.
		if (cart.isEmpty()) {
			Toast.makeText(this, "请先点菜", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONArray arr = new JSONArray();
		try {
			for (JSONObject item : cart.values()) {
				JSONObject o = new JSONObject();
				o.put("id", item.optInt("id"));
				o.put("c", item.optInt("c"));
				arr.put(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid + "");
		// Sent as 0 for a new order and as the edited order's id otherwise.
		map.put("meid", meid + "");
		map.put("d", arr.toString());
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "处理中");
		WebAPI.getInstance(this).requestPost(Constant.POST_FOOD_MENU, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dialog.progressDialogDismiss();
				try {
					JSONObject json = new JSONObject(response);
					if (CheckCallback.checkHttpResult(FoodMenuActivityV2.this, json) == 1) {
						Toast.makeText(FoodMenuActivityV2.this, "点菜单已保存", Toast.LENGTH_SHORT).show();
						// RESULT_OK tells the caller the order was saved; on any other result the
						// screen stays open with the cart intact.
						setResult(RESULT_OK);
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
				Toast.makeText(FoodMenuActivityV2.this, "网络有问题，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// All rows' plus and minus buttons share this listener; the clicked row's dish comes from
		// the tag set in DishAdapter.getView.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.cart_submit) {
			submit();
		} else if (v.getId() == R.id.plus) {
			changeCount((JSONObject) v.getTag(), 1);
		} else if (v.getId() == R.id.minus) {
			changeCount((JSONObject) v.getTag(), -1);
		}
	}

	private class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(FoodMenuActivityV2.this).inflate(R.layout.food_menu_left_item, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.food_type_name);
			name.setText(categories.get(position).optString("n"));
			// The row's selected state is what draws the current-category highlight.
			convertView.setSelected(position == selectedCategory);
			return convertView;
		}
	}

	private class DishAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dishes.size();
		}

		@Override
		public Object getItem(int position) {
			return dishes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(FoodMenuActivityV2.this).inflate(R.layout.food_menu_right_item, parent, false);
			}
			JSONObject dish = dishes.get(position);
			((TextView) convertView.findViewById(R.id.dish_name)).setText(dish.optString("n"));
			((TextView) convertView.findViewById(R.id.dishes_price)).setText("￥" + dish.optString("p"));
			// Qualified because the adapter's own no-argument getCount() would otherwise hide the
			// activity's getCount(int).
			int c = FoodMenuActivityV2.this.getCount(dish.optInt("id"));
			((TextView) convertView.findViewById(R.id.dishes_number)).setText(String.valueOf(c));
			View minus = convertView.findViewById(R.id.minus);
			View plus = convertView.findViewById(R.id.plus);
			// INVISIBLE rather than GONE keeps the row's layout unchanged when the count drops to
			// zero.
			minus.setVisibility(c > 0 ? View.VISIBLE : View.INVISIBLE);
			// Tags and listeners are set on every bind because a recycled convertView may have
			// shown another dish.
			minus.setTag(dish);
			plus.setTag(dish);
			minus.setOnClickListener(FoodMenuActivityV2.this);
			plus.setOnClickListener(FoodMenuActivityV2.this);
			ImageView img = (ImageView) convertView.findViewById(R.id.dish_img);
			// Cleared first so a recycled row doesn't keep the previous dish's picture while
			// downloading or when this dish has no image.
			img.setImageDrawable(null);
			if (!TextUtils.isEmpty(dish.optString("img"))) {
				DownImage.getInstance(FoodMenuActivityV2.this).singleDownloadImg(img, dish.optString("img"), 160, 120);
			}
			return convertView;
		}
	}
}
