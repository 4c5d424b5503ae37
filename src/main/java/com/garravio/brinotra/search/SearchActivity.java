/*
 * Runs the search entry screen. As the user types or speaks, it posts the text to a suggest
 * endpoint picked by type and lists the answers; on submit it opens the matching results screen.
 * Type 1 fetches restaurant suggestions parsed into list, while types 2 and 3 (shops) and 5
 * (promotions) keep theirs in arrData. WebAPI replies arrive on mHandler, which rebuilds the
 * SuggestAdapter, and onItemClick later reads the tapped row back from that same structure. Voice
 * input goes through the iFlytek RecognizerDialog and writes the recognized text into the same
 * edit field.
 */
package com.garravio.brinotra.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
import com.garravio.brinotra.shop.ShopListMapActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, RecognizerDialogListener, View.OnKeyListener,
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
	/**
	 * Result code sent back to the caller when a type 3 suggestion is picked.
	 */
	public static final int SEARCH_RESULT_CODE = 1;
	public static final String ENGINE_POI = "poi";
	/**
	 * Search mode, read from the "type" extra in onCreate. Only 1, 2, 3 and 5 have behaviour: any
	 * other value fetches no suggestions and opens no results screen.
	 */
	public int type = 1;
	private ListView mListView;
	private SuggestAdapter mAdapter;
	/**
	 * Shop or promotion suggestions from the last SHOPSUGGEST reply; a row's position indexes
	 * straight into it.
	 */
	public JSONArray arrData;
	private TextView search, text;
	private ImageView voice, cancel;
	private EditText edit;
	private LinearLayout searchRight, back;
	/**
	 * Restaurant suggestions from the last SUGGEST reply, built by checkString.
	 */
	List<JSONObject> list;
	/**
	 * Message codes passed to WebAPI.postData and matched in mHandler to tell the two reply
	 * formats apart.
	 */
	public final int SUGGEST = 3, SHOPSUGGEST = 4;
	/**
	 * Each message carries the raw reply body under "str". A reply counts only when its "m" field
	 * equals 1; otherwise, or on a JSONException, the list keeps its previous adapter.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String str = data.getString("str");
			switch (msg.what) {
			case SUGGEST:
				try {
					JSONObject jsonObject = new JSONObject(str);
					boolean bm = jsonObject.getInt("m") == 1;
					if (bm) {
						// list is reset first, so an empty "l" ("" or "[]") shows an empty list
						// instead of stale rows.
						list = new ArrayList<JSONObject>();
						// "l" is read as a string, not as an array, and then split apart by
						// checkString.
						String suggestList = jsonObject.getString("l");
						if (!TextUtils.isEmpty(suggestList)
								&& !suggestList.equals("[]")) {
							list = checkString(suggestList);
							mAdapter = new SuggestAdapter(SearchActivity.this,
									list, R.layout.shopcategory_item);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter = new SuggestAdapter(SearchActivity.this,
									list, R.layout.shopcategory_item);
							mListView.setAdapter(mAdapter);
						}
					}
				} catch (JSONException e2) {

					e2.printStackTrace();
				}
				break;
			case SHOPSUGGEST:
				try {
					JSONObject jsonObject = new JSONObject(str);
					boolean bm = jsonObject.getInt("m") == 1;
					if (bm) {
						// getJSONArray throws if "d" is missing or is not an array; the catch
						// below then leaves the old rows in place.
						JSONArray arrJsonArray = jsonObject.getJSONArray("d");
						arrData = arrJsonArray;
						mAdapter = new SuggestAdapter(SearchActivity.this,
								arrData, R.layout.shopcategory_item);
						mListView.setAdapter(mAdapter);
					}
				} catch (JSONException e2) {

					e2.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * Sent as the ps parameter with every suggest request.
	 */
	private int ps = 10;
	/**
	 * Listener for the SpeechUser login; the only thing it acts on is an error, which it prints.
	 */
	private SpeechListener listener = new SpeechListener() {

		@Override
		public void onData(byte[] data) {

		}

		@Override
		public void onEnd(SpeechError error) {
			if (error != null) {
				error.printStackTrace();
			}
		}

		@Override
		public void onEvent(int eventType, Bundle params) {

		}
	};
	private RecognizerDialog iatDialog;
	private SharedPreferences mSharedPreferences;
	private String mInitParams;

	/**
	 * Builds JSONObjects from the array text by string splitting rather than JSON parsing.
	 * Brackets, quotes and "{" are stripped, "},{" becomes the "@@" object separator, pairs split
	 * on "," and each key from its value on ":". Every value is stored as a String, so callers
	 * parse numbers themselves. Each pair must contain a ":", because index 1 is read, and a comma
	 * or colon inside a value also splits it.
	 */
	private List<JSONObject> checkString(String string) {
		String temp = string.replace("[", "").replace("]", "")
				.replace("\"", "").replace("},{", "@@").replace("{", "");
		String[] split = temp.split("@@");
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < split.length; i++) {
				String[] split2 = split[i].split(",");
				JSONObject object = new JSONObject();
				for (int j = 0; j < split2.length; j++) {
					String[] split3 = split2[j].split(":");
					String string2 = split3[0];
					String string1 = split3[1];
					object.put(string2, string1);
				}
				list.add(object);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		edit = (EditText) findViewById(R.id.new_edit);
		edit.setVisibility(View.VISIBLE);
		text = (TextView) findViewById(R.id.new_text);
		text.setVisibility(View.GONE);
		cancel = (ImageView) findViewById(R.id.new_clean);
		voice = (ImageView) findViewById(R.id.new_voice);
		search = (TextView) findViewById(R.id.search_right_text);
		searchRight = (LinearLayout) findViewById(R.id.search_right);
		searchRight.setVisibility(View.VISIBLE);
		back = (LinearLayout) findViewById(R.id.new_back);
		mListView = (ListView) findViewById(R.id.search_list);
		mListView.setOnItemClickListener(this);
		mSharedPreferences = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);

		// The same init string configures both the recognizer dialog and the SpeechUser login.
		mInitParams = "appid=" + getString(R.string.app_id);
		iatDialog = new RecognizerDialog(this, mInitParams);
		iatDialog.setListener(this);

		SpeechUser.getUser().login(this, null, null, mInitParams,
				listener);
		setOnClickListener();
		// "keywords" wins when present; the shop result screens send "str" instead.
		String strKey = getIntent().hasExtra("keywords") ? getIntent().getStringExtra("keywords") : getIntent().getStringExtra("str");
		String hint = getIntent().getStringExtra("hint");
		String speak = getIntent().getStringExtra("speak");
		// The dialog opens before the text is set, so recognized speech later replaces strKey in
		// the field.
		if (!TextUtils.isEmpty(speak) && speak.equals("open")) {
			SystemInfoUtil.closeBoard(SearchActivity.this);
			showIatDialog();
		}
		// The type must be known before setText triggers a suggest request
		type = getIntent().getIntExtra("type", 1);
		edit.setText(strKey);
		edit.setHint(hint);
		if (edit.getText().length() > 0) {
			edit.setSelection(edit.getText().length());
		}
		// A request on top of the one setText already fires through onTextChanged.
		search(strKey);
		Common.println("type:::::::::::::" + type);
	}

	private void setOnClickListener() {
		cancel.setOnClickListener(this);
		voice.setOnClickListener(this);
		search.setOnClickListener(this);
		back.setOnClickListener(this);
		edit.addTextChangedListener(this);
		edit.setOnEditorActionListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Swaps the clear and voice buttons so only one shows: voice for empty text, clear
		// otherwise. Every change, including setText from code, sends a new suggest request.
		if (s.toString().length() == 0) {
			cancel.setVisibility(View.GONE);
			voice.setVisibility(View.VISIBLE);
		} else {
			cancel.setVisibility(View.VISIBLE);
			voice.setVisibility(View.GONE);
		}
		search(s.toString());
	}

	/**
	 * Type 1 posts to the restaurant endpoint as SUGGEST. Types 2 and 3 share the shop endpoint
	 * and 5 uses the promotion endpoint, and both of those are answered as SHOPSUGGEST.
	 */
	private void search(String key) {
		if (type == 1) {
			suggestFood(key);
		} else if (type == 2 || type == 3) {
			suggestShops(key);
		} else if (type == 5) {
			suggestPromtion(key);
		}
	}

	/**
	 * Each suggest call posts ps and the key as n through a new WebAPI. The reply comes back on
	 * mHandler under the given code.
	 */
	private void suggestFood(String key) {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("ps", ps + ""));
		list.add(new BasicNameValuePair("n", key));
		WebAPI webAPI = new WebAPI(this);
		webAPI.postData(SUGGEST, mHandler,
				"https://api.shopguide.example/book/GetRestaurantSuggest", list);
	}

	private void suggestPromtion(String key) {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("ps", ps + ""));
		list.add(new BasicNameValuePair("n", key));
		WebAPI webAPI = new WebAPI(this);
		webAPI.postData(SHOPSUGGEST, mHandler,
				"https://api.shopguide.example/Promotion/Suggest", list);
	}

	private void suggestShops(String key) {

		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("ps", ps + ""));
		list.add(new BasicNameValuePair("n", key));
		WebAPI webAPI = new WebAPI(this);
		webAPI.postData(SHOPSUGGEST, mHandler,
				"https://api.shopguide.example/shop/GetShopSuggest", list);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_clean) {
			// setText triggers onTextChanged, which also sends a request for the empty key.
			edit.setText("");
			cancel.setVisibility(View.GONE);
			voice.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.new_voice) {
			SystemInfoUtil.closeBoard(SearchActivity.this);
			showIatDialog();
		} else if (v.getId() == R.id.search_right_text) {
			// Calls the private no-argument overload below, not Activity.startActivity(Intent).
			startActivity();
		} else if (v.getId() == R.id.new_back) {
			SystemInfoUtil.closeBoard(SearchActivity.this);
			finish();
		}
	}

	@Override
	public void onEnd(SpeechError error) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins every recognized fragment of this callback in order; an empty result leaves the
		// field untouched.
		StringBuilder lRet = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			lRet.append(recognizerResult.text);
		}
		String string = lRet.toString();
		if (!TextUtils.isEmpty(string)) {
			// setText already fires onTextChanged and a request, and the call below sends another
			// for the same text.
			edit.setText(string);
			if (edit.getText().length() > 0) {
				edit.setSelection(edit.getText().length());
			}

			search(string);
		}
	}

	public void showIatDialog() {
		iatDialog.setEngine("sms", "asr_ptt=0", null);

		// The sample rate comes from the app's preferences with a string default. A value outside
		// the four names leaves the dialog's rate unchanged.
		String rate = mSharedPreferences.getString(
				getString(R.string.preference_key_iat_rate),
				getString(R.string.preference_default_iat_rate));
		if (rate.equals("rate8k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		} else if (rate.equals("rate11k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		} else if (rate.equals("rate16k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		} else if (rate.equals("rate22k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		}

		iatDialog.show();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Counts editor actions with text since the last resume. Only the first one opens the results screen,
	 * because a single key press can report more than one action. onResume resets it to 0.
	 */
	int searchActionCount = 0;

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// IME_NULL is what the Enter key reports, so Enter also submits.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_NULL) {
			if (searchActionCount == 0) {
				startActivity();
			}
			// Only a non-empty field raises the count. An empty press just shows the toast through
			// startActivity, and a later press with text can still search.
			if (!TextUtils.isEmpty(edit.getText().toString())) {
				searchActionCount++;
			}
		}
		// Returning true consumes every editor action, even ones that are neither search nor
		// IME_NULL.
		return true;
	}


	@Override
	protected void onResume() {
		searchActionCount = 0;
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SystemInfoUtil.closeBoard(SearchActivity.this);
		// Type 1 rows carry the id as the text view's tag, set by SuggestAdapter from the "id"
		// field; parseInt needs that tag to be a plain integer string.
		if (type == 1) {
			TextView textView = (TextView) view
					.findViewById(R.id.shopcategory_item_categoryname);
			String tag = textView.getTag().toString();
			Intent intent = new Intent(SearchActivity.this,
					ShopDetailsActivity_v2.class);
			intent.putExtra("sid", Integer.parseInt(tag));
			startActivity(intent);
		} else if (type == 2) {
			JSONObject jsonObject;
			try {
				// Other types index arrData by row position, which lines up because the adapter
				// was built from the same array.
				jsonObject = arrData.getJSONObject(position);
				Intent intent = new Intent(SearchActivity.this,
						ShopDetailsActivity_v2.class);
				intent.putExtra("sid", Integer.parseInt(jsonObject
						.getString("id")));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type == 3) {
			JSONObject jsonObject;
			try {
				jsonObject = arrData.getJSONObject(position);
				Common.println("::::" + jsonObject);
				Intent intent = new Intent(SearchActivity.this,
						ShopListMapActivity.class);
				intent.putExtra("sid", Integer.parseInt(jsonObject
						.getString("id")));
				intent.putExtra("floorname", jsonObject.getString("f"));
				intent.putExtra("floor", jsonObject.getString("fid"));
				intent.putExtra("strShopName", jsonObject.getString("n"));
				// Type 3 opens no screen; it hands the chosen shop's id, floor fields "f" and
				// "fid", and name "n" back to the caller.
				setResult(SEARCH_RESULT_CODE, intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type == 5) {
			JSONObject jsonObject;
			try {
				jsonObject = arrData.getJSONObject(position);
				Intent intent = new Intent(SearchActivity.this,
						PreferentialDetailsActivityV2.class);
				intent.putExtra("pid", Integer.parseInt(jsonObject
						.getString("id")));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empty text only shows a toast and nothing else happens. Otherwise the results screen for the
	 * type is opened, the keyboard is closed and this screen finishes; for a type with no branch,
	 * the screen still finishes without opening anything.
	 */
	private void startActivity() {
		if (!TextUtils.isEmpty(edit.getText().toString())) {
			if (type == 3) {
				Intent intent = new Intent(SearchActivity.this,
						MapSearchResultActivity.class);
				intent.putExtra("keywords", edit.getText().toString());
				startActivity(intent);
			} else if (type == 1) {
				Intent intent = new Intent(SearchActivity.this,
						FoodListSearchActivity.class);
				intent.putExtra("keywords", edit.getText().toString());
				startActivity(intent);
				finish();
			} else if (type == 2) {
				Intent intent = new Intent(SearchActivity.this,
						ShopListSearchActivity.class);
				intent.putExtra("keywords", edit.getText().toString());
				startActivity(intent);
				finish();
			} else if (type == 5) {
				Intent intent = new Intent(SearchActivity.this,
						PromotionListSearchActivity.class);
				intent.putExtra("keywords", edit.getText().toString());
				startActivity(intent);
			}
			SystemInfoUtil.closeBoard(SearchActivity.this);
			finish();
		} else {
			Toast.makeText(SearchActivity.this, "输入点什么再搜索！", 1).show();
		}
	}
}
