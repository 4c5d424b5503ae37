/*
 * Shows one movie's details for a cinema shop. onCreate reads sid and fid from the launching
 * intent, binds the views, then getData posts both ids to the movie-details endpoint. The reply
 * comes back through the inherited handler, and getResult switches on each message's code to fill
 * the poster, metadata, introduction, show-time list and featured review. Poster and comment-image
 * loads and like requests report through that same handler under their own codes. Clicks lead to
 * commenting, the comment list, liking, sharing, floor map navigation, poster viewing and booking.
 * The booking and comment screens are started for a result, so onActivityResult can close this
 * screen or reload it.
 */
package com.garravio.brinotra.movie;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.comment.CommentActivity;
import com.garravio.brinotra.comment.CommentListActivity;
import com.garravio.brinotra.shop.ShopListMapActivity;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.MallNavUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailsActivity extends SNSActivity implements View.OnClickListener{
	/**
	 * Codes 1 to 4 tell handler messages apart in getResult; MOVIE_DETAILS is the result code
	 * handed back to the caller after a like succeeds.
	 */
	private static final int GET_MOVIE_DETAILS = 1;
	private static final int MOIVE = 2;
	private static final int COMMENT = 3;
	private static final int ADD_LIKE_COUNT=4;
	public static final int MOVIE_DETAILS = 5;
	private boolean isBooking=false;
	/**
	 * Both ids come from the launching intent, or -1 when absent, and go with every details
	 * request; fid also keys likes, comments and booking.
	 */
	private int sid;
	private int fid;
	private LoadingView mLoadingView;
	
	private ImageView head;
	private TextView director;
	private TextView starring;
	private TextView type;
	private TextView language;
	private TextView duration;
	private TextView release;
	private TextView introduction,score,scoreImg;
	private LinearLayout back,mLin,mLin_m,commentLin;
	private TextView name;
	private TextView source;
	private TextView review,commentList;
	private TextView comment;
	private RatingBar ratingbar;
	private ImageView commentImg;
	private TextView text,textTime,textBooking;
	private TextView floor;
	private ScrollView scrollView;
	private TextView preferential;
	private FrameLayout movieReviewFra;
	/**
	 * fullIntro is the server's full text; shortIntro is its first 90 characters, or the whole
	 * text when shorter, and isOpen swaps the view between the two.
	 */
	private String fullIntro,shortIntro;
	
	Bitmap moiveBitmap;
	/**
	 * Written by the background thread in downCommentImage and read in getResult under COMMENT.
	 */
	Bitmap commentBitmap;
	/**
	 * Filled from the "ds" object of the reply and passed to the shop map screen when the floor
	 * label is tapped.
	 */
	private String floorId;
	private String fn;
	private String shopName="";
	private ImageButton like, forward;
	/**
	 * Filled from "sr", "wr" and "wu" and handed to share() by the forward button.
	 */
	String sr,wr,shareUrl;
	/**
	 * Poster size in pixels; getViews replaces these defaults from the screen width, and the same
	 * size is used when downloading the poster.
	 */
	float w=35,h=50;
	private String cinemaName;
	private String movieName;
	private String url;
	@Override
	public void getResult(Message msg) {
		Bundle b = msg.getData();
			switch (msg.what) {
			case GET_MOVIE_DETAILS:
				try {
					JSONObject jsonObject = new JSONObject(b.getString("str"));
					boolean isCommon=false;
					// "m" equal to 1 marks success; otherwise the loading view only stops showing
					// loading and no movie fields are filled.
					if(jsonObject.getInt("m")==1){
						isCommon = true;
					}else{
						isCommon = false;
					}
					if (isCommon) {
						mLoadingView.setVisibility(View.GONE);
						sr=jsonObject.optString("sr");
						wr=jsonObject.optString("wr");
						shareUrl=jsonObject.optString("wu");
						// "l" is compared as the string "true", and the like icon is set to match
						// so a later toggle starts from the server's state.
						hasLiked=jsonObject.getString("l").equals("true");
						if(hasLiked){
							like.setImageResource(R.drawable.btn_like_pressed);
						}else{
							like.setImageResource(R.drawable.btn_like_bg);
						}
						isBooking=jsonObject.optBoolean("ib");
						if(isBooking){
							textBooking.setVisibility(View.VISIBLE);
						}else{
							textBooking.setVisibility(View.GONE);
						}
						// jsonObject is reassigned to the nested shop object, so the reply is
						// parsed again further down to reach "dm", "sl" and "dc".
						jsonObject=jsonObject.getJSONObject("ds");
						cinemaName=jsonObject.getString("n");
						// The label joins the mall name, the floor name, a space and the shop
						// name.
						floor.setText(""+((BrinotraApplication)getApplication()).mallInfo.getName()+""
								+ jsonObject.getString("fn")+" "
								+ jsonObject.getString("n"));
						shopName= jsonObject.getString("n");
						fn= jsonObject.getString("fn").toString();
						floorId = jsonObject.optString("fid");
						jsonObject = new JSONObject(b.getString("str"));
						jsonObject=jsonObject.getJSONObject("dm");
						Spanned spanned=Common.getScore(jsonObject.optString("s"), getResources().getColor(R.color.white_text), 14, 10);
						scoreImg.setText(spanned);
						// The count label is only set when "c" is non-zero; otherwise it keeps the
						// text from the layout.
						if(!(jsonObject.optInt("c")==0)){
						commentList.setText("共有"+jsonObject.getString("c")
								.toString()+"条酷评");
						}
						// Kept in url so a tap on the poster can open it in the photo viewer.
						url= jsonObject.getString("p");
						downMoiveImage(url);

						movieName = jsonObject.getString("n");
						text.setText(movieName);
						director.setText("导演:"
								+ jsonObject.getString("d")
										.toString());
						starring
								.setText("主演:"
										+ jsonObject
												.getString("a")
												.toString());
						type.setText("类型:"
								+ jsonObject.getString("t")
										.toString());
						language.setText("语言:"
								+ jsonObject.getString("l")
										.toString());
						duration
								.setText("片长:"
										+ jsonObject
												.getString("mm")
												.toString());
						release
								.setText("首映:"
										+ jsonObject
												.getString("pr")
												.toString());
						fullIntro = jsonObject.getString("md");
						introduction.setLineSpacing(1.5f, 1.5f);
						// long introductions are shown truncated until tapped
						if (fullIntro.length() > 0) {
							// A 120-character intro gets its first 90 characters and keeps the
							// layout's drawable as an expand hint; a 60-character intro is shown
							// whole and the drawable is removed. An empty intro hides the view.
							if (fullIntro.length() > 90) {
								shortIntro = fullIntro.substring(0, 90);
							} else {
								shortIntro = fullIntro;
								introduction.setCompoundDrawables(null, null,
										null, null);
							}
							introduction.setVisibility(View.VISIBLE);
						} else {
							introduction.setVisibility(View.GONE);
						}
						introduction.setText(shortIntro);
						jsonObject = new JSONObject(b.getString("str"));
						JSONArray jsonArray = jsonObject.getJSONArray("sl");
						// Cleared first, so a reload after a retry or after commenting doesn't
						// stack duplicate rows.
						mLin.removeAllViews();
						if(jsonArray.length()==0){
							mLin_m.setVisibility(View.GONE);
						}else{
							mLin_m.setVisibility(View.VISIBLE);
						}
						// Each "sl" entry becomes a vertical block: a green tag showing "v" and
						// "l", then an indented text with that entry's show times.
						for (int i = 0; i < jsonArray.length(); i++) {
							LayoutParams lp2= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							LinearLayout lin = new LinearLayout(this);
							lin.setOrientation(LinearLayout.VERTICAL);
							JSONObject jo = jsonArray.getJSONObject(i);
							TextView text = new TextView(this);
							text.setLayoutParams(lp2);
							text.setTextColor(Color.WHITE);
							text.setTextSize(10);
							text.setBackgroundResource(R.drawable.tag_discountlist_item_discountinfo_green);
							text.setText(jo.getString("v") + " "
									+ jo.getString("l"));
							
							String time=jo.getString("s");
							// A "1" from Common.getDateInfo becomes today's label and a "2"
							// tomorrow's; any other value is prefixed to the label. textTime is a
							// single view, so it ends up showing the last entry's date.
							if(Common.getDateInfo(time).equals("1")){
								time = "今日排片";
							}else if(Common.getDateInfo(time).equals("2")){
								time = "明日排片";
							}else{
								time =Common.getDateInfo(time)+"排片";
							}
							
							textTime.setText(time);
							lin.addView(text);
							JSONArray ja=jo.getJSONArray("ml");
							TextView text2 = new TextView(this);
							StringBuffer sb=new StringBuffer();
							// three show times per line
							for(int j=0;j<ja.length();j++){
								JSONObject  joo=ja.getJSONObject(j);
								// Every third time ends its line: with five times, entries 0 and 1
								// are followed by spaces, entry 2 by a newline, and entries 3 and
								// 4 sit on the second line.
								if((j%3)==2){
									sb.append(joo.getString("t")+" (￥"+joo.getString("p")+")\n");
								}else{
									sb.append(joo.getString("t")+" (￥"+joo.getString("p")+")     ");
								}
							}
							text2.setText(sb.toString());
							text2.setTextColor(Color.BLACK);
							text2.setTextSize(11);
							text2.setGravity(Gravity.TOP | Gravity.LEFT);
							text2.setLineSpacing(1.5f, 1.5f);
							LinearLayout lin2 = new LinearLayout(this);
							LayoutParams lp= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							// The 20-pixel left margin indents the times under their tag.
							lp.setMargins(20, 5, 0, 5);
							lin2.setOrientation(LinearLayout.VERTICAL);
							lin2.setLayoutParams(lp);
							lin2.addView(text2);
							lin.addView(lin2);
							mLin.addView(lin);
						}
					}else {
						mLoadingView.setShowLoading(false);
					}
					// The featured review is read even when "m" was not 1. It is hidden when "dc"
					// is missing, or when it serialises as empty, "null" or "{}".
					jsonObject=new JSONObject(b.getString("str"));
					jsonObject=jsonObject.optJSONObject("dc");
					Common.println(":::::::::::::::::::::::::::::::::::jsonObject"+jsonObject);
					if(jsonObject==null|| TextUtils.isEmpty(jsonObject.toString())|| jsonObject.toString().equals("null")||jsonObject.toString().equals("{}")){
						movieReviewFra.setVisibility(View.GONE);
					}else{
						movieReviewFra.setVisibility(View.VISIBLE);
						name.setText(jsonObject.getString("nn").toString());
						// The score is halved for the rating bar, so "8" shows four stars, while
						// the score text shows the parsed float, "8.0".
						ratingbar.setRating(Float.parseFloat(jsonObject.getString("s")) / 2);
						String cs="";
						// A "cs" of 1 labels the review as posted from android; any other value
						// shows IPhone.
						if(jsonObject.getInt("cs")==1){
							cs="android";
						}else{
							cs="IPhone";
						}
						source.setText(jsonObject.getString("ct")
								.toString()+" 发表于"+cs);
						review.setText(jsonObject.getString("cc").toString());
						score.setText(Float.parseFloat(jsonObject.getString("s"))+"");
						String imgurl = jsonObject.getString("cp").toString();

						// The comment image is shown and fetched only for a non-empty "cp";
						// otherwise it is hidden.
						if(imgurl!=null&&!"".equals(imgurl)){
							commentImg.setVisibility(View.VISIBLE);
							downCommentImage(imgurl);
						}else {
							commentImg.setVisibility(View.GONE);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MOIVE:
				head.setImageBitmap(moiveBitmap);
				break;

			// Sent by the download thread even when the fetch threw, so commentBitmap may still
			// hold null or an earlier image here.
			case COMMENT:
				commentImg.setImageBitmap(commentBitmap);
				break;

			// On success the caller gets fid and the already-toggled hasLiked under MOVIE_DETAILS.
			// On failure the icon and hasLiked stay flipped anyway.
			case ADD_LIKE_COUNT:
				try {
					JSONObject jsonObject2=new JSONObject(b.getString("str"));
					boolean isSuccess=(jsonObject2.getInt("m")==1)?true:false;
					if(isSuccess){
						Intent  intent =new Intent();
						intent.putExtra("fid", fid);
						intent.putExtra("like", hasLiked);
						setResult(MOVIE_DETAILS,intent);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_details);
		sid = getIntent().getIntExtra("sid", -1);
		fid = getIntent().getIntExtra("fid", -1);
		// Views must be bound before listeners are attached and before any reply reaches
		// getResult, which writes to them.
		getViews();
		setOnClickListener();
		getData();

	}
	@SuppressLint("NewApi")
	private void getViews(){
		movieReviewFra = (FrameLayout) findViewById(R.id.movie_review_fra);
		back = (LinearLayout) findViewById(R.id.new_back);
		text = (TextView) findViewById(R.id.text);
		textBooking = (TextView) findViewById(R.id.movie_booking);
		scrollView = (ScrollView) findViewById(R.id.telecine_scrollView);
		textTime = (TextView) findViewById(R.id.move_text_time);
		director = (TextView) findViewById(R.id.movie_director);
		starring = (TextView) findViewById(R.id.movie_starring);
		type = (TextView) findViewById(R.id.movie_type);
		language = (TextView) findViewById(R.id.movie_language);
		duration = (TextView) findViewById(R.id.movie_duration);
		release = (TextView) findViewById(R.id.movie_release);
		floor = (TextView) findViewById(R.id.movie_floor);
		preferential = (TextView) findViewById(R.id.movie_preferential);
		introduction = (TextView) findViewById(R.id.movie_introduction);
		name = (TextView) findViewById(R.id.movie_name);
		source = (TextView) findViewById(R.id.movie_source);
		score= (TextView)findViewById(R.id.movie_score);
		scoreImg= (TextView)findViewById(R.id.movie_score_img);
		review = (TextView) findViewById(R.id.movie_review);
		mLin = (LinearLayout) findViewById(R.id.movie_m_lin);
		mLin_m = (LinearLayout) findViewById(R.id.movie_m);
		comment = (TextView) findViewById(R.id.movie_comment);
		commentImg = (ImageView) findViewById(R.id.movie_comment_img);
		ratingbar = (RatingBar) findViewById(R.id.movie_ratingbar);
		like = (ImageButton) findViewById(R.id.movie_like);
		forward = (ImageButton) findViewById(R.id.movie_forward);
		commonLikeText = (TextView) findViewById(R.id.common_like_text);
		commonLike = findViewById(R.id.common_like);
		commentList=(TextView) findViewById(R.id.movie_comment_list);
		commentLin=(LinearLayout) findViewById(R.id.movie_commentLin);

		mLoadingView=(LoadingView) this.findViewById(R.id.loadingpage);
		// Loading stays on until a reply arrives; the fail-click listener retries by posting the
		// same request again.
		mLoadingView.setShowLoading(true);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getData();
			}
		});


		float wdith=350f;
		float height=500f;
		// poster takes two sevenths of the screen width, 350:500 aspect
		w = (Common.getWidth(this)) / 7 * 2;
		h = w*(height/wdith);
		head = (ImageView) findViewById(R.id.movie_img_head);
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				(int) w, (int) h);
		head.setLayoutParams(layoutParams);
	}

	private void setOnClickListener(){
		introduction.setOnClickListener(this);
		comment.setOnClickListener(this);
		like.setOnClickListener(this);
		forward.setOnClickListener(this);
		commentLin.setOnClickListener(this);
		back.setOnClickListener(this);
		floor.setOnClickListener(this);
		head.setOnClickListener(this);
		textBooking.setOnClickListener(this);
	}

	/**
	 * Reused by the retry listener and by onActivityResult after a comment screen returns, so each
	 * reload fully rebuilds the page.
	 */
	private void getData(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("sid", "" + sid));
		params.add(new BasicNameValuePair("fid", "" + fid));
		WebAPI.getInstance(this).postData(GET_MOVIE_DETAILS, handler,
				"https://api.shopping-center.example/Movie/GetMovieDetailsByID_V2",
				params);
	}
	/**
	 * DownImage loads the poster straight into head at the w × h size.
	 */
	public void downMoiveImage(String url) {
				DownImage.getInstance(this).singleDownloadImg(head, url, (int)w, (int)h);
	}

	/**
	 * Fetches a 100 × 100 variant of the image on a new thread; the view is only touched later in
	 * getResult after COMMENT is sent. An empty url does nothing.
	 */
	public void downCommentImage(String url) {
		if (!TextUtils.isEmpty(url)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						commentBitmap = ImageUtil.getBitmapFromUrl(Common.getFullImgURL(url, 100, 100, 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(COMMENT);
				}
			}).start();
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("MovieDetailsActivity:resultCode:"+resultCode);
		// When booking reports CLOSE_ALL, the code passes it upward and finishes this screen; any
		// return from a comment screen reloads the details to show the new comment.
		switch (requestCode) {
		case MovieListActivity.CLOSE_ALL:
			if (resultCode == MovieListActivity.CLOSE_ALL) { this.setResult(MovieListActivity.CLOSE_ALL); finish(); }
			break;
		case CommentActivity.COMMENT:
			getData();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.movie_introduction) {
			isOpen();
		} else if (v.getId() == R.id.movie_comment) {
			// Commenting and liking act only when the user is logged in; the comment screen gets
			// the movie name and tag 2.
			if(UserUtil.isLogin(this)){
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("sid", sid);
				intent.putExtra("fid", fid);
				intent.putExtra("shopName", movieName);
				intent.putExtra("tag", 2);
				startActivityForResult(intent, CommentActivity.COMMENT);
			}
		} else if (v.getId() == R.id.movie_like) {
			if(UserUtil.isLogin(this)){
				likeMovie();	
			}
		} else if (v.getId() == R.id.new_back) {
			finish();

		} else if(v.getId()==R.id.movie_commentLin){
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("rid", fid);
			intent.putExtra("tag", 2);
			intent.putExtra("shopName", movieName);
			startActivityForResult(intent, CommentActivity.COMMENT);
		}else if(v.getId()==R.id.movie_forward){
			share(sr, wr, shareUrl);
		}else if(v.getId()==R.id.movie_floor){
			// The shop map opens only when MallNavUtil reports 1; any other value shows a toast
			// that indoor positioning isn't supported.
			new MallNavUtil().getMallNav(this, new MallNavUtil.MallNavListener() {
				
				@Override
				public void getResult(int data) {
					if (data == 1) {
						Intent intent = new Intent(MovieDetailsActivity.this,
								ShopListMapActivity.class);
						intent.putExtra("sid", sid);
						intent.putExtra("floorname", fn);
						intent.putExtra("floor", floorId);
						intent.putExtra("strShopName", shopName);
						startActivity(intent);
					} else {
						Toast.makeText(MovieDetailsActivity.this, "不支持室内定位",
								Toast.LENGTH_LONG).show();

					}
				}
			});
			
		}else if(v.getId()==R.id.movie_img_head){
			DownImage.getInstance(this).viewPhotos(url);
		}else if(v.getId()==R.id.movie_booking){
			// Started under the CLOSE_ALL request code so the booking flow can close this screen
			// on its way back.
			Intent intent=new Intent(this,MovieSubprimeList.class);
			intent.putExtra("name", text.getText().toString());
			intent.putExtra("fid", fid);
			intent.putExtra("sid", sid);
			intent.putExtra("cinemaName", cinemaName);
			startActivityForResult(intent, MovieListActivity.CLOSE_ALL);
		}
	}
	private boolean hasLiked = false;
	private View commonLike;
	private TextView commonLikeText;
	/**
	 * Plays a +1 or -1 floating animation, flips the icon and sends "t" as 1 or -1 from the old
	 * state. It then flips hasLiked before any reply arrives, so repeated taps alternate without
	 * waiting.
	 */
	private void likeMovie() {
		commonLikeText.setText(hasLiked?"-1":"+1");
		Animation animation=AnimationUtils.loadAnimation(this,R.anim.like_downtoup_alpha);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				commonLike.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				commonLike.setVisibility(View.GONE);
			}
		});
		commonLike.startAnimation(animation);
		if(!hasLiked){
			like.setImageResource(R.drawable.btn_like_pressed);
		}else{
			like.setImageResource(R.drawable.btn_like_bg);
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("fid", "" + fid));
		params.add(new BasicNameValuePair("t", hasLiked?"-1":"1"));
		WebAPI.getInstance(this).postData(ADD_LIKE_COUNT, handler,
				"https://api.shopping-center.example/Movie/AddLikeCount", params);
		hasLiked=!hasLiked;
	}

	/**
	 * 0 while collapsed, 1 while expanded; isOpen moves it between the two.
	 */
	int expanded=0;
	private void isOpen() {
		Drawable drawable ;
		// Only intros longer than 90 characters respond to taps; shorter ones are already shown
		// whole.
		if(fullIntro.length()>90){
			if(expanded==0){
				introduction.setText(fullIntro);
				drawable = getResources().getDrawable(R.drawable.top_style);
				// setCompoundDrawables draws using the drawable's own bounds, so they are set to
				// its intrinsic size first or it would not appear.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				introduction.setCompoundDrawables(null, null,null, drawable);
				expanded++;
			}else{
				introduction.setText(shortIntro);
				drawable = getResources().getDrawable(R.drawable.bottom_style);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				introduction.setCompoundDrawables(null, null,null, drawable);
				expanded--;
			}
		}
	}
}
