/*
 * Shows a list of games fetched from the server and lets the user launch, download or play them.
 * onCreate and onRestart call getGameData, which posts a request through WebAPI with code
 * GAME_LIST and mHandler. mHandler parses the reply, updates mLoadingView and hands the "d" array
 * to setGameView. setGameView builds one row per entry: an entry whose "t" is 8 becomes a launch
 * or download row, depending on whether haveGameApp finds the companion app installed; any other
 * entry becomes a counted row that opens MallGameWebViewActivity. The title bar's back button
 * closes the screen, and its right-hand button opens MallGamePrizeListActivity.
 */
package com.garravio.brinotra.game;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.MallGameWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the back and prize title-bar buttons share one onClick, which
 * dispatches on the view id.
 */
public class MallGameActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout gameLin, back, prize;
	/**
	 * Refilled by every haveGameApp call, which clears it first; the launch row reads only element
	 * 0, which exists whenever haveGameApp has just returned true.
	 */
	private ArrayList<AppInfo> appList;
	/**
	 * mHandler's switch acts only on messages whose what equals this value, the code handed to
	 * postData.
	 */
	private final int GAME_LIST = 1;
	private LoadingView mLoadingView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.mall_game);
	    gameLin = (LinearLayout) findViewById(R.id.game_lin);
	    
	    TextView tv = (TextView) this.findViewById(R.id.text);
		tv.setText("游戏/活动");
	    back = (LinearLayout) findViewById(R.id.new_back);
	    prize = (LinearLayout) findViewById(R.id.new_share);
	    prize.setVisibility(View.VISIBLE);
	    appList = new ArrayList<AppInfo>();
	    ((ImageView) this.findViewById(R.id.right_img)).setVisibility(View.INVISIBLE);
	    
	    TextView r = (TextView) this.findViewById(R.id.right_text);
	    r.setVisibility(View.VISIBLE);
	    r.setText("奖品");
	    
	    back.setOnClickListener(this);
	    prize.setOnClickListener(this);
	    mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
	    // The spinner stays on until mHandler gets a reply.
	    mLoadingView.setShowLoading(true);
	    // A tap on the failed-load state posts the same request again.
	    mLoadingView.setOnLoadFailClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getGameData();
			}
	    	
	    });
	    getGameData();
    }
	
	private void setGameView(JSONArray jsonArray){
		// getGameData runs again on onRestart and on retry, so old rows are cleared first;
		// otherwise each reload would append a second copy of the list.
		gameLin.removeAllViews();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				// "t" is read here as an int and below as a string; a type-8 entry needs only "n",
				// "t" and "id", while other entries also need "c" and "u".
				if(obj.getInt("t") == 8){
					
					final String name = obj.getString("n");
					final String type = obj.getString("t");
					final String gameId = obj.getString("id");
					
					View view = getLayoutInflater().inflate(R.layout.game_app_item, null);
					ImageView appImg = (ImageView) view.findViewById(R.id.app_img);
					TextView appName = (TextView) view.findViewById(R.id.app_name);
					Button appBt = (Button) view.findViewById(R.id.app_bt);
					
					// Queries the package manager again for every type-8 entry; when it returns
					// true, appList.get(0) is the first matching launcher activity in label order.
					if(haveGameApp()){
						appImg.setVisibility(View.VISIBLE);
						appImg.setImageDrawable(appList.get(0).appicon);
						appName.setText(name);
						appBt.setText("启动");
						
						appBt.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// 包名，主Activity名称
								ComponentName componentName = new ComponentName(appList.get(0).packagename, appList.get(0).activityname);
								Bundle bundle = new Bundle();
								// For example, an entry with id "12" and name "Run" gives
								// "gameTypeId=8&gameId=12&gameName=Run&userToken=…", with the
								// values joined exactly as read.
								bundle.putString("gameData", "gameTypeId="+type+"&gameId="+gameId+"&gameName="+name+"&userToken="+new LocalData(MallGameActivity.this).getUserToken());
								intent.putExtras(bundle);
								intent.setComponent(componentName);
								startActivity(intent);
							}
							
						});
						
					}else{
						
						appName.setText(name);
						appBt.setText("下载");
						appBt.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Common.openUrl(MallGameActivity.this, "http://update.shop-app.example/android/game.apk");
							}
							
						});
						
					}
					// The download row leaves appImg untouched, so it shows only whatever the
					// layout gives it.
					gameLin.addView(view);
				}else{
					
					View view = getLayoutInflater().inflate(R.layout.mall_game_itme,
							null);
					
					final TextView gameName = (TextView) view.findViewById(R.id.game_name);
					final TextView gameCount = (TextView) view.findViewById(R.id.game_count);
					
					String count = obj.getString("c");
					String name = obj.getString("n");
					String type = obj.getString("t");
					String url = obj.getString("u");
					String gameId = obj.getString("id");
					
					gameName.setText(name);
					gameCount.setText("x " + count);
					// "c" must parse as an int; a NumberFormatException here is not caught by the
					// JSONException handler below.
					if (Integer.parseInt(count) > 0) {
						gameCount.setBackgroundResource(R.drawable.button_radius);
					}else{
						gameCount.setBackgroundResource(R.drawable.gray_radius);
					}
					// Packs four fields into one tag, which the listener splits back by index. For
					// example, type "3", url "u", count "2" and id "7" give "3@@u@@2@@7", so no
					// field may itself contain "@@".
					view.setTag(type+"@@"+url+"@@"+count+"@@"+gameId);
					gameLin.addView(view);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String type = v.getTag().toString().split("@@")[0];
							String count = v.getTag().toString().split("@@")[2];
							String gameId = v.getTag().toString().split("@@")[3];
							// A row with a count of 0 or less ignores taps, and only types "1" to
							// "7" start an activity.
							if (Integer.parseInt(count) > 0) {
								if (type.equals("1") || type.equals("2")
										|| type.equals("3") || type.equals("4")
										|| type.equals("5") || type.equals("6")
										|| type.equals("7")) {
									
									String url = v.getTag().toString().split("@@")[1];
									Intent intent = new Intent(MallGameActivity.this,
											MallGameWebViewActivity.class);
									// The web view gets the url and the game id under the keys
									// "url" and "gid".
									intent.putExtra("url", url);
									intent.putExtra("gid", gameId);
									startActivity(intent);
									
								} else if (type.equals("8")) {
									
								}
							}
						}
			        });
					
				}
				
			}
		} catch (JSONException e) {
			// A missing key or a bad type stops the loop, and the rows already added stay on
			// screen.
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists every launcher activity (ACTION_MAIN with CATEGORY_LAUNCHER), sorts them by label and
	 * keeps in appList those whose package equals one fixed name, ignoring case. It returns true
	 * if at least one matched; if appList is null it returns false without scanning.
	 */
	private boolean haveGameApp() {
		
		boolean res = false;
		
		PackageManager packageManager = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolves = packageManager.queryIntentActivities(
				mainIntent, 0);
		// Sorting fixes which match becomes element 0 when the package has several launcher
		// activities.
		Collections.sort(resolves, new ResolveInfo.DisplayNameComparator(
				packageManager));

		if (appList != null) {
			appList.clear();
			for (int i = 0; i < resolves.size(); i++) {
				
				if(resolves.get(i).activityInfo.packageName.equalsIgnoreCase("com.sixdynasties.xiaogeniao")){
					
					res = true;
					
					String activityName = resolves.get(i).activityInfo.name;
					String pkgName = resolves.get(i).activityInfo.packageName;
					String appLabel = (String) resolves.get(i).activityInfo
							.loadLabel(packageManager);
					Drawable icon = resolves.get(i).activityInfo
							.loadIcon(packageManager);

					AppInfo mAppinfo = new AppInfo();
					mAppinfo.appname = appLabel;
					mAppinfo.packagename = pkgName;
					mAppinfo.appicon = icon;
					mAppinfo.activityname = activityName;
					appList.add(mAppinfo);
					
				}
				
			}
		}
		
		return res;
	
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage may touch views. The reply text arrives under the bundle key "str".
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean success;
			try {
				switch (msg.what) {
				case GAME_LIST:
					JSONObject job = new JSONObject(msg.getData().getString("str"));
					// Only an "m" of 1 counts as success; every other value takes the failure
					// path.
					if (job.getInt("m") == 1) {
						success = true;
					} else {
						success = false;
					}
					
					// The loading view is hidden first and shown again only on the failure path.
					mLoadingView.setVisibility(View.GONE);
					if (success) {
						// An empty "d" array shows the no-data state instead of rows.
						if(job.getJSONArray("d").length() > 0){
							setGameView(job.getJSONArray("d"));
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
						// CheckCallback.Toast receives the whole reply object.
						CheckCallback.Toast(MallGameActivity.this, job);
					}
					break;
			}
			} catch (JSONException e) {
				// Malformed JSON, or a missing "m" or "d", shows the loading view with its spinner
				// off.
				e.printStackTrace();
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setShowLoading(false);
			}
		}
	};
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches the list again every time the activity returns from being stopped; setGameView
		// then replaces the old rows.
		getGameData();
	}
	
	private void getGameData(){
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		WebAPI webapi = new WebAPI(MallGameActivity.this);
		// The request carries an empty parameter list.
		String url = "https://api.shop-app.example/mall/GameList";
		webapi.postData(GAME_LIST, mHandler,
				url ,
				basicNameValuePairs);
	}
	
	/**
	 * 应用程序信息
	 */
	public class AppInfo {
		public int versionCode = 0;
		public String appname = "";
		public String activityname = "";
		public String packagename = "";
		public String versionName = "";
		public Drawable appicon = null;
	}

	/**
	 * Dispatches on view id: back finishes the activity, and the right-hand title button opens the
	 * prize list.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}else if (v.getId() == R.id.new_share) {
			Intent intent = new Intent(this, MallGamePrizeListActivity.class);
			startActivity(intent);
		}
	}
	
}
