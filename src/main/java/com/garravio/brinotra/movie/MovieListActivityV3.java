/*
 * Lists the films of a cinema chosen from a CinemaList strip, with a pull-to-refresh list and a
 * poster gallery that the header's right button switches between. CinemaList reports a selected
 * cinema through its callback. initMovieList then builds a fresh PullToRefresh list for that
 * cinema's sid. Its onDataLoaded callback replaces movieList, refreshes the gallery adapter and
 * rebuilds one indicator dot per film. Taps in either view open details with request code 5, and
 * onActivityResult applies the returned like change.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MovieGallery;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieListActivityV3 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener{
	
	private MovieListAdapterV3 smallAdapter;
	private MovieListBigAdapterV3 bigAdapter;
	private MovieGallery mGallery;
	private LoadingView mLoadingView;
	private FrameLayout bigList;
	private LinearLayout promptLin,smallList,cinemaLin;
	private Header header;
	/**
	 * Filled by PullToRefresh, replaced in onDataLoaded and emptied in place when a cinema is
	 * reselected with isRemove set.
	 */
	private ArrayList<JSONObject> movieList;
	private CinemaList cinemal;
	/**
	 * Id of the current cinema; 0 until CinemaList reports a selection.
	 */
	private int sid = 0;
	/**
	 * Index of the selected cinema in CinemaList; it is -1 until the first selection and is passed
	 * back to setArrowVisible.
	 */
	private int cinemalIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_list_v3);
		// Created before the views and callbacks that read it.
		movieList = new ArrayList<JSONObject>();
		getViews();
		initCinlemaList();
		setOnClickListener();
		setBigAdapter();
	}

	private void getViews() {
		mGallery = (MovieGallery) findViewById(R.id.gallery);
		promptLin = (LinearLayout) findViewById(R.id.movie_prompt);
		bigList = (FrameLayout) findViewById(R.id.big_fra);
		smallList = (LinearLayout) findViewById(R.id.small_lin);
		cinemaLin = (LinearLayout) findViewById(R.id.cinema_lin);
		header = (Header) findViewById(R.id.header);
		// The label starts as 海报, and setVisibility swaps it with 列表 on each toggle.
		header.setRightText("海报");
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		
	}

	private void setOnClickListener() {
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnItemClickListener(this);
	}
	
	private void setBigAdapter(){
		bigAdapter = new MovieListBigAdapterV3(movieList,this, mGallery);
		mGallery.setAdapter(bigAdapter);
	}
	
	/**
	 * CinemaList.init receives the loading view and returns a view that is added to cinemaLin. Its
	 * callback is the only path in this class that loads films.
	 */
	private void initCinlemaList(){
		cinemal = new CinemaList(this);
		cinemaLin.addView(cinemal.init(mLoadingView,
				new CinemaList.ISelectCinemalItemListener() {
					@Override
					public void onSelectCinemalItem(int index, boolean isRemove, JSONObject jsonObject) {//获得影院数据后,触发事件
						// Kept so the no-data callback can set the arrow for the same cinema.
						cinemalIndex = index;
						if (smallList != null) {
							smallList.removeAllViews();
						}
						if (isRemove) {//是否进行重新选择数据刷新操作
							// removeAll on itself empties the list in place, so objects holding
							// this reference see it empty.
							movieList.removeAll(movieList);
						}
						String sn = jsonObject.optString("sn");//影院名称
						sid = jsonObject.optInt("sid");//影院id
						header.setHeaderText(sn);//设置标题
						initMovieList(sid);//初始化列表数据
					}
				}));
	}
	
	/**
	 * Each call makes a new list adapter and a new PullToRefresh view. The caller has cleared
	 * smallList first, so it holds only the newest list. The cinema id is posted as the string
	 * parameter "sid".
	 */
	private void initMovieList(final int sid){
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);
		smallAdapter = new MovieListAdapterV3(this,movieList);
		PullToRefresh pullToRefresh = new PullToRefresh(this);
		pullToRefresh.setDataListener(new PullToRefresh.IDataListener() {
			@Override
			public void onIsNoData(boolean isData) {
				Common.println("isData:"+isData);
				if(isData){
					// The arrow beside cinemalIndex is shown when isData is true and hidden
					// otherwise.
					cinemal.setArrowVisible(View.VISIBLE, cinemalIndex);
				}else{
					cinemal.setArrowVisible(View.GONE, cinemalIndex);
				}
			}
		});
		// List-view taps use this method's sid parameter, not the field, so they send the cinema
		// this list was built for.
		smallList.addView(pullToRefresh.getView("https://api.cinema-app.example/Movie/CinemaMovieList", map, movieList, smallAdapter, new PullToRefresh.IPullToRefreshListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				JSONObject movieObject = movieList.get(arg2);
				Common.println("jsonObject:"+movieObject);
				int fid = movieObject.optInt("id");
				Intent intent = new Intent(MovieListActivityV3.this,MovieDetailsActivity.class);
				intent.putExtra("sid", sid);
				intent.putExtra("fid", fid);
				startActivityForResult(intent, 5);
			}
			
			@Override
			public void onDataLoaded(JSONObject jsonObject,ArrayList<JSONObject> mArrayList) {
				// Swaps the field to the loader's list, so later reads such as setVisibility,
				// onItemClick and onActivityResult use it.
				movieList = mArrayList;
				bigAdapter.notifyDataSetChanged();
				// Dots are rebuilt from scratch, one per loaded film, so dot i matches gallery
				// position i.
				promptLin.removeAllViews();
				for (int i = 0; i < mArrayList.size(); i++) {
					ImageView img = new ImageView(MovieListActivityV3.this);
					img.setImageResource(R.drawable.ic_cancel);
					img.setPadding(5, 0, 5, 0);
					promptLin.addView(img);
				}
			}
		}));
	}
	
	
	public void setVisibility(){
		// With no films loaded, the toggle does nothing and the current view stays.
		if(movieList.size() > 0 ){
			if(bigList.getVisibility() == View.VISIBLE){
				bigList.setVisibility(View.GONE);
				smallList.setVisibility(View.VISIBLE);
				header.setRightText("海报");
			}else{
				bigList.setVisibility(View.VISIBLE);
				smallList.setVisibility(View.GONE);
				header.setRightText("列表");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.new_back){//返回
			finish();//结束activity
		}else if(v.getId() == R.id.new_share){//列表或海报
			setVisibility();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		// Selecting position 0 of three sets dot 0 to ic_selected and dots 1 and 2 to ic_cancel.
		for (int i = 0; i < promptLin.getChildCount(); i++) {
			if(arg2 == i){
				ImageView img = (ImageView) promptLin.getChildAt(i);
				img.setImageResource(R.drawable.ic_selected);
			}else{
				ImageView img = (ImageView) promptLin.getChildAt(i);
				img.setImageResource(R.drawable.ic_cancel);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {	}
	
	public static final int CLOSE_ALL = 3333;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("MovieListActivity:resultCode:"+resultCode);
		// Only code 5 adjusts like counts; CLOSE_ALL is checked only for other request codes.
		if(requestCode == 5){//returned from the movie details screen
			if(data != null){
				try {
					// A missing "fid" extra gives 0 and skips the update.
					int fid = data.getIntExtra("fid", 0);
					boolean like = data.getBooleanExtra("like", false);
					if(fid != 0){
						for (int i = 0; i < movieList.size(); i++) {
							JSONObject object = movieList.get(i);
							if(fid == object.getInt("id")){
								int l = object.getInt("l");
								// For example, 3 with like true stores 4. 0 with like false gives
								// -1, which is not stored.
								if(like){
									l+=1;
								}else{
									l-=1;
								}
								if(l>=0){
									object.put("l", l);
									smallAdapter.notifyDataSetChanged();
									bigAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}else if(resultCode == CLOSE_ALL){
			this.finish();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Gallery taps index into movieList by position and send the sid field; list taps go
		// through the PullToRefresh callback instead.
		JSONObject movieObject = movieList.get(arg2);
		Common.println("jsonObject:"+movieObject);
		int fid = movieObject.optInt("id");
		Intent intent = new Intent(this,MovieDetailsActivity.class);
		intent.putExtra("sid", sid);
		intent.putExtra("fid", fid);
		startActivityForResult(intent, 5);
	}
}
