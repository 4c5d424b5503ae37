/*
 * Shows the same on-screen film listing as the gallery version, but the poster view is a
 * FancyCoverFlow drawn with reflections, and its adapter gets no view reference. onCreate binds
 * the views and posts a request. getResult then fills the shared list, adds one indicator dot per
 * film and notifies both adapters. A film tap opens details with request code 5, and
 * onActivityResult adjusts that film's like count "l". This activity has no CLOSE_ALL branch, and
 * it calls super only after its own handling.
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
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.coverflow.FancyCoverFlow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieListActivityV2 extends HandlerActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener,View.OnClickListener{
	
	private MovieListAdapter smallAdapter;
	private MovieListBigAdapterV2 bigAdapter;
	
	private FancyCoverFlow fancyCoverFlow;
	private ListView mListView;
	private LoadingView mLoadingView;
	
	private TextView text;
	private LinearLayout back,home,promptLin;
	private ImageView rightImg;
	private FrameLayout fra;
	
	/**
	 * The list adapter and the cover-flow adapter are both built on this instance, so it is only
	 * appended to or edited in place.
	 */
	private List<JSONObject> list;
	private static final int GET_MOVIE_LIST = 1;
	
	/**
	 * Cinema id from the last successful response, sent with each opened film.
	 */
	private int sid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_list_v2);
		getViews();
		getData();
		list = new ArrayList<JSONObject>();
		setSmallAdapter();
		setBigAdapter();
		setOnClickListener();
	}
	
	/**
	 * Shows one view and hides the other, swapping the right icon to follow the current mode.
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
		
		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
		// Reflections are turned on with ratio 0.3 and gap 5 before the adapter is attached.
		fancyCoverFlow.setReflectionEnabled(true);
		fancyCoverFlow.setReflectionRatio(0.3f);
		fancyCoverFlow.setReflectionGap(5);
		promptLin = (LinearLayout) findViewById(R.id.movie_prompt);
		mListView = (ListView) findViewById(R.id.list);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setShowLoading(true);
		// Retrying from the failure view posts the same request again.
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
		fancyCoverFlow.setOnItemSelectedListener(this);
		fancyCoverFlow.setOnItemClickListener(this);
	}
	
	private void setSmallAdapter(){
		smallAdapter = new MovieListAdapter(this,list,mListView);
		mListView.setAdapter(smallAdapter);
	}
	
	private void setBigAdapter(){
		bigAdapter = new MovieListBigAdapterV2(list,this);
		fancyCoverFlow.setAdapter(bigAdapter);
	}
	
	private void getData(){
		// The request carries no parameters; this local shadows the film list field.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		WebAPI.getInstance(this).postData(GET_MOVIE_LIST, handler, "https://api.cinema-app.example/Movie/GetMovieListOnScreen", list);
	}

	private int fid;

	@Override
	public void getResult(Message msg) {
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case GET_MOVIE_LIST:
			try {
				// The body comes under "str". JSONException is only logged and leaves the loading
				// view untouched.
				JSONObject object = new JSONObject(bundle.getString("str"));
				mLoadingView.setVisibility(View.GONE);
				// A result of 1 fills the data, -2 shows the server message and -1 clears the
				// loading flag. Other codes change nothing.
				int result = CheckCallback.checkHttpResult(this, object);
				if(result == 1){//request succeeded
					text.setText(object.getString("n"));
					sid = object.getInt("sid");
					// An empty "d" array shows the no-data state and keeps the current entries.
					if(object.getJSONArray("d").length() > 0){
						promptLin.removeAllViews();
						// One entry and one dot per film, keeping dot i aligned with cover
						// position i.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 5 updates like counts; any other result goes straight to super.
		if(requestCode == 5){//returned from the movie details screen
			if(data != null){
				try {
					// A missing "fid" extra gives 0 and skips the loop.
					int fid = data.getIntExtra("fid", 0);
					boolean like = data.getBooleanExtra("like", false);
					if(fid != 0){
						for (int i = 0; i < list.size(); i++) {
							JSONObject object = list.get(i);
							// Every entry with a matching "id" is updated.
							if(fid == object.getInt("id")){
								int l = object.getInt("l");
								// For example, 7 with like true becomes 8. 0 with like false
								// becomes -1 and is not stored, so counts stay at zero or above.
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
			
		}
		// super runs after the counts are updated, not before.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The id is taken from the shared list by click position, so list order must match the
		// adapter's positions; a missing "id" yields 0 through optInt.
		fid = list.get(arg2).optInt("id");
		Intent intent = new Intent(this,MovieDetailsActivity.class);
		intent.putExtra("sid", sid);
		intent.putExtra("fid", fid);
		startActivityForResult(intent, 5);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Highlights the dot at the selected position and resets the rest. For position 2 of four,
		// only dot 2 gets ic_selected.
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
		// new_share switches the view mode and new_back closes the screen.
		if(v.getId() == R.id.new_share){
			setVisibility();
		}else if(v.getId() == R.id.new_back){
			finish();
		}
	}

}
