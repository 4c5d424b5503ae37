/*
 * Lists the user's prizes with their exchange status and opens the details screen for the tapped
 * one. onCreate binds views and calls getData, which posts an empty request. mHandler stores the
 * "d" array in jsonArray and calls setGameView, which rebuilds prizeLin from it. onRestart redraws
 * from the stored jsonArray without fetching again, so the statuses shown come from the last
 * successful load. Tapping a row passes its "id" as the int extra "aid" to
 * MallGamePrizeDetailsActivity.
 */
package com.garravio.brinotra.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGamePrizeListActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back, prizeLin;
	private final int PRIZE_LIST = 1;
	/**
	 * Set only by a successful reply with a non-empty "d"; it stays null until then, and an empty
	 * reply keeps the previous value.
	 */
	private JSONArray jsonArray;
	private LoadingView mLoadingView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.mall_game_prize_list);
	    back = (LinearLayout) findViewById(R.id.new_back);
	    prizeLin = (LinearLayout) findViewById(R.id.prize_list_lin);
	    TextView tv = (TextView) this.findViewById(R.id.text);
		tv.setText("奖品");
	    back.setOnClickListener(this);
	    mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
	    mLoadingView.setOnLoadFailClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getData();
			}
	    	
	    });
	    getData();
	}
	
	private void getData(){
		// The spinner is switched on for every request, including a retry from the failed state.
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		WebAPI webapi = new WebAPI(MallGamePrizeListActivity.this);
		String url = "https://api.shop-app.example/mall/GameAwardsList";
		webapi.postData(PRIZE_LIST, mHandler,
				url ,
				basicNameValuePairs);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean success;
			try {
				switch (msg.what) {
				case PRIZE_LIST:
					JSONObject job = new JSONObject(msg.getData().getString("str"));
					if (job.getInt("m") == 1) {
						success = true;
					} else {
						success = false;
					}
					mLoadingView.setVisibility(View.GONE);
					if (success) {
						// An empty array shows the no-data state and leaves jsonArray and the rows
						// unchanged.
						if(job.getJSONArray("d").length() > 0){
							jsonArray = job.getJSONArray("d");
							setGameView();
						}else{
							mLoadingView.setNoData();
						}
					} else {
						// For any failure code except 14108 the spinner is turned off; for 14108
						// the spinner state is left as it was.
						if(job.getInt("m") != 14108){
							mLoadingView.setShowLoading(false);
						}
						mLoadingView.setVisibility(View.VISIBLE);
						CheckCallback.Toast(MallGamePrizeListActivity.this, job);
					}
					break;
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private void setGameView(){
		prizeLin.removeAllViews();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				View view = getLayoutInflater().inflate(R.layout.mall_game_itme,
						null);
				final TextView gameName = (TextView) view.findViewById(R.id.game_name);
				final TextView gameCount = (TextView) view.findViewById(R.id.game_count);
				final View line = view.findViewById(R.id.line);
				// Hides the separator only under the last row; with three entries, only the row at
				// index 2 loses its line.
				if(i == (jsonArray.length() - 1)){
					line.setVisibility(View.GONE);
				}
				String id = obj.getString("id");
				String name = obj.getString("n");
				String awardsName = obj.getString("an");
				// The value is unused, but "t" must still be present, or the JSONException ends
				// the loop.
				obj.getString("t");
				int s = obj.getInt("s");
				
				gameName.setText(name+"-"+awardsName);
				// An "s" of 1 is labelled exchanged with a gray background, 0 is labelled not
				// exchanged with the button background, and -1 is labelled expired with a gray
				// background; any other value keeps the layout's text.
				if(s == 1){
					gameCount.setText("已兑换");
					gameCount.setBackgroundResource(R.drawable.gray_radius);
				}else if(s == 0){
					gameCount.setText("未兑换");
					gameCount.setBackgroundResource(R.drawable.button_radius);
				}else if(s == -1){
					gameCount.setText("已过期");
					gameCount.setBackgroundResource(R.drawable.gray_radius);
				}
				// The tag keeps the prize id as text; it must parse as an int when the row is
				// tapped.
				view.setTag(id);
				prizeLin.addView(view);
				view.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                    	String id = v.getTag().toString();
        				Intent intent = new Intent(MallGamePrizeListActivity.this, MallGamePrizeDetailsActivity.class);
        				intent.putExtra("aid", Integer.parseInt(id));
        				startActivity(intent);
                    }
                    
                });
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onRestart() {
		// the list is only available after a successful load
		if (jsonArray != null) {
			// Redraws from the cached array only, so a status changed on the details screen
			// appears only after the next fetch.
			setGameView();
		}
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; it closes the screen.
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
	
}
