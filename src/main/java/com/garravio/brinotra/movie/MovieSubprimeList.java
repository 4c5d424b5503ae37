/*
 * Shows a cinema's screenings of one film for today, tomorrow and the day after, with three tabs
 * sharing one ListView and one loading view. Selecting a tab through setAdapter either rebinds
 * that day's cached list or calls getData. getData posts the film and cinema ids with the day's
 * date and tags the request with MOVIE_SUBPRIME plus the day number. mHandler turns that code back
 * into the day, appends the returned records to the day's list and marks it loaded, so later taps
 * reuse it. Tapping a saleable screening as a logged-in user opens seat choice, and a CLOSE_ALL
 * result from there closes this screen too.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieSubprimeList extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private LinearLayout back;
	private TextView text;
	private TextView today,tomorrow,acquired;
	private ListView mList;
	private String name,cinemaName;
	private View listview_footer;
	private View listview_header;
	private int fid,sid;
	/**
	 * Colours are read once in onCreate, before getViews, because setTextBackground uses them.
	 */
	private int WHITE_BG , GREY_BG , BLACK_TEXT , WHITE_TEXT;
	
	/**
	 * Base of the message codes: days 1, 2 and 3 are sent as 2, 3 and 4.
	 */
	private final int MOVIE_SUBPRIME = 1;
	
	/**
	 * Replies are filed under the day carried in the message code, which is the day that made
	 * the request.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Example: a tomorrow request is sent with code 3, so date is 2.
			int date = msg.what - MOVIE_SUBPRIME;
			switch(msg.what){
			case MOVIE_SUBPRIME + 1:
			case MOVIE_SUBPRIME + 2:
			case MOVIE_SUBPRIME + 3:
				try {
					JSONObject json = new JSONObject(msg.getData().getString("str"));
					// Only "m" equal to 1 counts as success; any other value goes to the error
					// branch.
					boolean isSuccess = json.getInt("m")==1?true:false;
					if(isSuccess){
						mLoadingView.setVisibility(View.GONE);
						// Records are appended to the day's list, not swapped in. An empty "d"
						// shows the no-data state, but the day is still marked loaded below.
						if (json.getJSONArray("d").length() > 0) {
							for (int i = 0; i < json.getJSONArray("d").length(); i++) {
								if(date == 1){
									mTodayList.add(json.getJSONArray("d").getJSONObject(i));
								}else if(date == 2){
									mTomorrowList.add(json.getJSONArray("d").getJSONObject(i));
								}else if(date == 3){
									mAcquiredList.add(json.getJSONArray("d").getJSONObject(i));
								}
							}
						} else {
							mLoadingView.setVisibility(View.VISIBLE);
							mLoadingView.setNoData();
						}
						// Marking the day loaded makes setAdapter reuse this list instead of
						// fetching again.
						if(date == 1){
							isToday = true;
							mTodayAdapter.notifyDataSetChanged();
						}else if(date == 2){
							isTomorrow = true;
							mTomorrowAdapter.notifyDataSetChanged();
						}else if(date == 3){
							isAcquired = true;
							mAcquiredAdapter.notifyDataSetChanged();
						}
					}else{
						//显示错误信息页面
						if (date == 1) {
							// On failure the day stays unloaded, so the next selection of its tab
							// sends a new request.
							mLoadingView.setShowLoading(false);
						} else if (date == 2) {
							mLoadingView.setShowLoading(false);
						} else if (date == 3) {
							mLoadingView.setShowLoading(false);
						}
						CheckCallback.Toast(MovieSubprimeList.this, json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_subprime);

		name = getIntent().getStringExtra("name");
		cinemaName = getIntent().getStringExtra("cinemaName");
		
		// A missing id defaults to -1 and is still sent as "-1" in every request.
		fid = getIntent().getIntExtra("fid", -1);
		sid = getIntent().getIntExtra("sid", -1);
		
		BLACK_TEXT = getResources().getColor(R.color.black_text);
		WHITE_TEXT = getResources().getColor(R.color.white_text);
		WHITE_BG = getResources().getColor(R.color.white_bg);
		GREY_BG = getResources().getColor(R.color.grey_66_bg);
		
		// getViews must run before setAdapter, which uses mList and mLoadingView.
		getViews();
		setOnClickListener();
		setAdapter(1);
	}
	
	private LoadingView mLoadingView;
	private void getViews(){
		listview_header = LayoutInflater.from(this).inflate(R.layout.listview_header, null);
		listview_footer = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		listview_footer.findViewById(R.id.listview_img).setVisibility(View.GONE);
		
		text = (TextView)findViewById(R.id.text);
		text.setText(name);
		back = (LinearLayout)findViewById(R.id.new_back);
		
		today = (TextView)findViewById(R.id.today);
		tomorrow = (TextView)findViewById(R.id.tomorrow);
		acquired = (TextView)findViewById(R.id.acquired);
		mList = (ListView)findViewById(R.id.movie_list);
		// Header and footer are added as non-selectable views, which shifts ListView positions by
		// one. onItemClick therefore reads the row's tag instead of using the position.
		mList.addFooterView(listview_footer,null,false);
		mList.addHeaderView(listview_header,null,false);
		
		mLoadingView = (LoadingView)findViewById(R.id.loadingpage);
		mLoadingView.setShowLoading(true);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Retries whichever day was requested last, as held in date.
				getData(date);
			}
			
		});
		setTextBackground(R.id.today);
		today.setText(Common.formatDateTime(Common.getToday(), "MM月dd日")+" 今天");
		tomorrow.setText(Common.formatDateTime(Common.getTomorrow(), "MM月dd日")+" 明天");
		acquired.setText(Common.formatDateTime(Common.getAcquired(), "MM月dd日")+" 后天");
	}
	
	private void setOnClickListener(){
		back.setOnClickListener(this);
		today.setOnClickListener(this);
		tomorrow.setOnClickListener(this);
		acquired.setOnClickListener(this);
	}
	
	private MovieSubprimeAdapter mTodayAdapter,mTomorrowAdapter,mAcquiredAdapter;
	/**
	 * type is the day number, 1 to 3. Each call builds a new adapter over the same cached list, so
	 * switching tabs loses no data. Any other value attaches no adapter and only sets the click
	 * listener.
	 */
	private void setAdapter(int type){
		if(type == 1){
			mTodayAdapter = new MovieSubprimeAdapter(this,mTodayList);
			mList.setAdapter(mTodayAdapter);
			// A loaded day is shown at once, with the no-data state when its list is empty.
			// Otherwise a request is sent and mHandler fills the list later.
			if(isToday){
				mTodayAdapter.notifyDataSetChanged();
				if(mTodayList.size()==0){
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setNoData();
				}else{
					mLoadingView.setVisibility(View.GONE);
				}
			}else{
				getData(type);
			}
		}else if(type == 2){
			mTomorrowAdapter = new MovieSubprimeAdapter(this,mTomorrowList);
			mList.setAdapter(mTomorrowAdapter);
			if(isTomorrow){
				mTomorrowAdapter.notifyDataSetChanged();
				if(mTomorrowList.size()==0){
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setNoData();
				}else{
					mLoadingView.setVisibility(View.GONE);
				}
			}else{
				getData(type);
			}
		}else if(type == 3){
			mAcquiredAdapter = new MovieSubprimeAdapter(this,mAcquiredList);
			mList.setAdapter(mAcquiredAdapter);
			if(isAcquired){
				mAcquiredAdapter.notifyDataSetChanged();
				if(mAcquiredList.size()==0){
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setNoData();
				}else{
					mLoadingView.setVisibility(View.GONE);
				}
			}else{
				getData(type);
			}
		}
		mList.setOnItemClickListener(this);
	}
	
    /**
     * Day of the most recent request, used only by the retry listener. Replies are routed by
     * message code instead, so a late reply still lands in its own day's list after a tab switch.
     */
    private int date;
	private void getData(int i){
		date = i;
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("fid", fid+""));
		list.add(new BasicNameValuePair("sid", sid+""));
		// dt stays empty for a day number outside 1 to 3.
		String dt = "";
		if(i == 1){
			dt = Common.getToday();
		}else if(i == 2){
			dt = Common.getTomorrow();
		}else if(i == 3){
			dt = Common.getAcquired();
		}
		list.add(new BasicNameValuePair("dt", dt));
		WebAPI api = new WebAPI(this);
		// Adding i to MOVIE_SUBPRIME encodes the day in the reply code; mHandler subtracts it
		// again.
		api.postData(MOVIE_SUBPRIME + i, mHandler, "https://api.cinema-service.example/Movie/GetMovieListOnScreenInDay", list);
	}
	
	private List<JSONObject> mTodayList = new ArrayList<JSONObject>();
	private List<JSONObject> mTomorrowList = new ArrayList<JSONObject>();
	private List<JSONObject> mAcquiredList = new ArrayList<JSONObject>();
	
	/**
	 * Set by mHandler after a successful reply and never cleared here.
	 */
	private boolean isToday = false,isTomorrow = false,isAcquired = false;
	/**
	 * Highlights the tab whose view id is given and resets the other two. An unknown id changes
	 * nothing.
	 */
	private void setTextBackground(int id){
		if(id==R.id.today){
			today.setTextColor(WHITE_TEXT);
			today.setBackgroundColor(GREY_BG);
			tomorrow.setTextColor(BLACK_TEXT);
			tomorrow.setBackgroundColor(WHITE_BG);
			acquired.setTextColor(BLACK_TEXT);
			acquired.setBackgroundColor(WHITE_BG);
		}else if(id==R.id.tomorrow){
			today.setTextColor(BLACK_TEXT);
			today.setBackgroundColor(WHITE_BG);
			tomorrow.setTextColor(WHITE_TEXT);
			tomorrow.setBackgroundColor(GREY_BG);
			acquired.setTextColor(BLACK_TEXT);
			acquired.setBackgroundColor(WHITE_BG);
		}else if(id==R.id.acquired){
			today.setTextColor(BLACK_TEXT);
			today.setBackgroundColor(WHITE_BG);
			tomorrow.setTextColor(BLACK_TEXT);
			tomorrow.setBackgroundColor(WHITE_BG);
			acquired.setTextColor(0xFFFFFFFF);
			acquired.setBackgroundColor(GREY_BG);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab click restyles the tabs before switching the list, so the highlight moves even
		// while that day is still loading.
		if(v.getId() == R.id.new_back){
			finish();
		}else if(v.getId() == R.id.today){
			setTextBackground(v.getId());
			setAdapter(1);
		}else if(v.getId() == R.id.tomorrow){
			setTextBackground(v.getId());
			setAdapter(2);
		}else if(v.getId() == R.id.acquired){
			setTextBackground(v.getId());
			setAdapter(3);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Nothing happens for a user who is not logged in.
		if(UserUtil.isLogin(this)){
			LinearLayout item = (LinearLayout)view.findViewById(R.id.item);
			int s = 0,b = 0;
			JSONObject json = null;
			try {
				// The tag is the same JSONObject held in the day list, so these extra keys stay on
				// the cached record and travel on to seat choice.
				json = (JSONObject)item.getTag();
				json.put("n", name);
				json.put("c", cinemaName);
				json.put("sid", sid);
				json.put("fid", fid);
				s = json.getInt("s");
				b = json.getInt("b");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Seat choice opens only when seats remain and b is 1. A sold-out screening with b
			// equal to 1 does nothing, and b equal to 0 shows a toast. If a JSON read above fails,
			// s and b stay 0 and the toast branch runs.
			if(s>0 && b==1){		
			   Intent intent = new Intent(this,ChoiceMovieActivity.class);
			   intent.putExtra("info", json.toString());
			   startActivityForResult(intent, MovieListActivity.CLOSE_ALL);
			}else if(b == 0){
				Toast.makeText(MovieSubprimeList.this, "该场次不支持售票!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("MovieSubprimeList:resultCode:"+resultCode);
		// Forwards CLOSE_ALL as this screen's own result before finishing, so its caller receives
		// it too.
		if(resultCode == MovieListActivity.CLOSE_ALL){
			setResult(MovieListActivity.CLOSE_ALL);
			finish();
		}
	}
	
}
