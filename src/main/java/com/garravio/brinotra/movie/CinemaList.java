/*
 * Fetches the cinema list once, builds one clickable row per cinema inside the inflated
 * cinema_list layout, and reports each selection to an ISelectCinemalItemListener. init must run
 * first: it stores the LoadingView and listener, wires the retry click and starts the request. The
 * reply comes back through handler, which fills cinemaArray, rebuilds itemViews and selects row 0.
 * selectItem and setArrowVisible both index into itemViews, whose order matches cinemaArray
 * because both are filled in the same loop.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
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

/**
 * 影院列表：加载影院数据，每个影院一行（名称 sn + 箭头），选中后通知 MovieListActivityV3
 */
public class CinemaList {

	/**
	 * Request code passed to WebAPI.postData and matched again in handleMessage, which ties the
	 * reply to this request.
	 */
	private final int GET_CINEMA_LIST = 0;

	private Context context;
	private LayoutInflater mInflater;
	private LinearLayout listLin;
	private LoadingView mLoadingView;
	private ISelectCinemalItemListener listener;
	private JSONArray cinemaArray;
	private List<View> itemViews = new ArrayList<View>();
	/**
	 * Index of the highlighted row: -1 until the first selection, which is how selectItem tells a
	 * first pick from a later change.
	 */
	private int selectIndex = -1;

	public interface ISelectCinemalItemListener {
		/**
		 * @param index 影院位置
		 * @param isRemove 是否重新选择（需清空原电影列表）
		 * @param jsonObject 影院数据 sn 名称, sid 影院id
		 */
		public void onSelectCinemalItem(int index, boolean isRemove, JSONObject jsonObject);
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs CinemaList. The reply JSON is read from the message bundle under the key "str".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CINEMA_LIST:
				try {
					JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
					int m = CheckCallback.checkHttpResult(context, jsonObject);
					if (m == 1) {
						cinemaArray = jsonObject.optJSONArray("d");
						// A missing or empty "d" array shows the no-data text instead of building
						// rows.
						if (cinemaArray == null || cinemaArray.length() == 0) {
							mLoadingView.setNoData("暂无影院");
						} else {
							mLoadingView.setVisibility(View.GONE);
							// Rows must exist before selectItem(0), which ignores an index outside
							// itemViews. After a retry, selectIndex is no longer -1, so this
							// default pick reports isRemove as true.
							initItems();
							// 获得影院数据后,默认选中第一个影院
							selectItem(0);
						}
					} else if (m == -1) {
						mLoadingView.setShowLoading(false);
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(context, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	public CinemaList(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public View init(LoadingView loadingView, ISelectCinemalItemListener listener) {
		this.mLoadingView = loadingView;
		this.listener = listener;
		View view = mInflater.inflate(R.layout.cinema_list, null);
		listLin = (LinearLayout) view.findViewById(R.id.list);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCinemaList();
			}
		});
		getCinemaList();
		return view;
	}

	private void getCinemaList() {
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		WebAPI.getInstance(context).postData(GET_CINEMA_LIST, handler,
				"https://api.cinema-app.example/Movie/GetCinemaList", list);
	}

	private void initItems() {
		// Clearing both the container and itemViews lets a reload rebuild the rows without
		// duplicates and keeps positions aligned with cinemaArray.
		listLin.removeAllViews();
		itemViews.clear();
		for (int i = 0; i < cinemaArray.length(); i++) {
			JSONObject cinema = cinemaArray.optJSONObject(i);
			View item = mInflater.inflate(R.layout.cinema_list_item, null);
			TextView name = (TextView) item.findViewById(R.id.name);
			name.setText(cinema.optString("sn"));
			// Every arrow starts hidden; setArrowVisible shows them one row at a time.
			item.findViewById(R.id.arrow).setVisibility(View.GONE);
			// The row's position is stored as its tag and parsed back in the click handler. For
			// example, the third row carries 2 and selects cinemaArray entry 2.
			item.setTag(i);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectItem(Integer.parseInt(v.getTag().toString()));
				}
			});
			itemViews.add(item);
			listLin.addView(item);
		}
	}

	private void selectItem(int index) {
		// Out-of-range indexes do nothing and the listener is not called. This includes 0 when
		// there are no rows.
		if (index < 0 || index >= itemViews.size()) {
			return;
		}
		// 第一次选择不需要清空数据，之后每次选择都重新加载
		boolean isRemove = selectIndex != -1;
		selectIndex = index;
		for (int i = 0; i < itemViews.size(); i++) {
			// Only the chosen row is marked selected; every other row is cleared.
			itemViews.get(i).setSelected(i == index);
		}
		Common.println("selectCinema:" + index);
		listener.onSelectCinemalItem(index, isRemove, cinemaArray.optJSONObject(index));
	}

	/**
	 * 设置影院箭头显示（有电影数据时显示）
	 */
	public void setArrowVisible(int visibility, int index) {
		// Ignores indexes with no row, such as a call made before the list has loaded.
		if (index < 0 || index >= itemViews.size()) {
			return;
		}
		ImageView arrow = (ImageView) itemViews.get(index).findViewById(R.id.arrow);
		arrow.setVisibility(visibility);
	}
}
