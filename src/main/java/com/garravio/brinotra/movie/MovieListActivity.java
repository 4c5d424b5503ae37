/*
 * Shows the films on screen at one cinema in two views that the user can switch between: a row
 * list and a swipeable poster gallery. Both views read from one shared list of JSON objects.
 * onCreate binds the views and posts a request, and the reply comes back through getResult.
 * getResult fills the shared list, adds one indicator dot per film and refreshes both adapters.
 * Tapping a film opens the details screen with request code 5, and onActivityResult applies the
 * returned like change to that film's "l" count.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MovieGallery;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieListActivity extends HandlerActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener,View.OnClickListener{
	
	private MovieListAdapter smallAdapter;
	private MovieListBigAdapter bigAdapter;
	
	private MovieGallery mGallery;
	private ListView mListView;
	private LoadingView mLoadingView;
	
	private TextView text;
	private LinearLayout back,home,promptLin;
	private ImageView rightImg;
	private FrameLayout fra;
	
	/**
	 * Both adapters are given this same instance, so entries are only added or edited in place and
	 * then both adapters are notified.
	 */
	private List<JSONObject> list;
	private static final int GET_MOVIE_LIST = 1;
	
	/**
	 * Cinema id from the last successful response, passed to the details screen with every film
	 * opened.
	 */
	private int sid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_list);
		getViews();
		getData();
		list = new ArrayList<JSONObject>();
		setSmallAdapter();
		setBigAdapter();
		setOnClickListener();
	}
	
	/**
	 * Shows one view and hides the other, swapping the right icon between two drawables so it
	 * follows the current mode.
	 */
	public void setVisibility(){
		if(fra.getVisibility() == View.VISIBLE){
			fra.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			rightImg.setImageResource(R.drawable.ic_move_big);
		}else{
			fra.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			rightImg.setImageResource(R.drawable.ic_movie_list);
		}
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		
		home = (LinearLayout) findViewById(R.id.new_share);
		home.setVisibility(View.VISIBLE);
		
		rightImg = (ImageView) findViewById(R.id.right_img);
		rightImg.setImageResource(R.drawable.ic_move_big);
		
		text = (TextView) findViewById(R.id.text);
		
		fra = (FrameLayout) findViewById(R.id.movie_fra);
		
		mGallery = (MovieGallery) findViewById(R.id.gallery);
		promptLin = (LinearLayout) findViewById(R.id.movie_prompt);
		mListView = (ListView) findViewById(R.id.list);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// The failure view's click handler reissues the same request, which lets the user retry
		// after a failed load.
		mLoadingView.setShowLoading(true);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}
	
	private void setOnClickListener(){
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnItemClickListener(this);
	}
	
	private void setSmallAdapter(){
		smallAdapter = new MovieListAdapter(this,list,mListView);
		mListView.setAdapter(smallAdapter);
	}
	
	private void setBigAdapter(){
		bigAdapter = new MovieListBigAdapter(list,this,mGallery);
		mGallery.setAdapter(bigAdapter);
	}
	
	private void getData(){
		// The request carries no parameters; this local list shadows the film list field.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		WebAPI.getInstance(this).postData(GET_MOVIE_LIST, handler, "https://api.cinema-app.example/Movie/GetMovieListOnScreen", list);
	}

	/**
	 * Written by onItemClick with the id of the film last opened.
	 */
	private int fid;

	@Override
	public void getResult(Message msg) {
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case GET_MOVIE_LIST:
			try {
				// The raw body arrives in the message bundle under "str". A malformed body throws
				// JSONException, which is only logged, so the loading view stays as it was.
				JSONObject object = new JSONObject(bundle.getString("str"));
				mLoadingView.setVisibility(View.GONE);
				// A result of 1 fills the lists, -2 shows the server's message and -1 turns the
				// loading view's loading flag off. Any other code leaves the screen unchanged.
				int result = CheckCallback.checkHttpResult(this, object);
				if(result == 1){//request succeeded
					text.setText(object.getString("n"));
					sid = object.getInt("sid");
					// An empty "d" array shows the no-data state and keeps the existing entries
					// and dots.
					if(object.getJSONArray("d").length() > 0){
						promptLin.removeAllViews();
						// Each film adds one list entry and one dot to promptLin, so dot i belongs
						// to gallery position i.
						for (int i = 0; i < object.getJSONArray("d").length(); i++) {
							list.add(object.getJSONArray("d").getJSONObject(i));
							ImageView img = new ImageView(this);
							img.setImageResource(R.drawable.ic_cancel);
							img.setPadding(5, 0, 5, 0);
							promptLin.addView(img);
						}
						smallAdapter.notifyDataSetChanged();
						bigAdapter.notifyDataSetChanged();
					}else{
						mLoadingView.setNoData();
					}
				}else if(result == -2){//server returned an error message
					mLoadingView.setMessage(CheckCallback.getMessage(this, object));
				}else if(result == -1){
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

	
	public static final int CLOSE_ALL = 3333;
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("MovieListActivity:resultCode:"+resultCode);
		// Only results from the details screen (code 5) change like counts; CLOSE_ALL is checked
		// only for other request codes.
		if(requestCode == 5){//returned from the movie details screen
			if(data != null){
				try {
					// A missing "fid" extra yields 0, which skips the update.
					int fid = data.getIntExtra("fid", 0);
					boolean like = data.getBooleanExtra("like", false);
					if(fid != 0){
						// Every entry whose "id" equals fid is updated, not just the first one.
						for (int i = 0; i < list.size(); i++) {
							JSONObject object = list.get(i);
							if(fid == object.getInt("id")){
								int l = object.getInt("l");
								// For example, l = 4 with like true stores 5. l = 0 with like
								// false gives -1, which fails the check below, so a stored count
								// never goes negative.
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
		// The film id is read from the tag on the row's R.id.item child, so the adapters must tag
		// it with an integer string or parseInt throws.
		fid = Integer.parseInt(arg1.findViewById(R.id.item).getTag().toString());
		Intent intent = new Intent(this,MovieDetailsActivity.class);
		intent.putExtra("sid", sid);
		intent.putExtra("fid", fid);
		startActivityForResult(intent, 5);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		// Marks the dot at the selected position and resets the others. With three dots and
		// position 1, dot 1 gets ic_selected and dots 0 and 2 get ic_cancel.
		for (int i = 0; i < promptLin.getChildCount(); i++) {
			if(arg2 == i){
				ImageView promptImg = (ImageView) promptLin.getChildAt(i);
				promptImg.setImageResource(R.drawable.ic_selected);
			}else{
				ImageView promptImg = (ImageView) promptLin.getChildAt(i);
				promptImg.setImageResource(R.drawable.ic_cancel);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	@Override
	public void onClick(View v) {
		// new_share toggles the view mode and new_back closes the screen.
		if(v.getId() == R.id.new_share){
			setVisibility();
		}else if(v.getId() == R.id.new_back){
			finish();
		}
	}

}
