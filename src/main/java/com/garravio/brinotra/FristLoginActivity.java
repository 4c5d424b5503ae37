/*
 * Shows a swipeable intro: init builds a list of five or six drawables, gets one page per drawable
 * from FirstAdapter into a ViewFlipper and adds a matching dot to the prompt row. Touches on the
 * flipper go to a GestureDetector whose onFling moves one page forward or back, stopping at either
 * end, and setPromptImgRed then marks the dot at the displayed index. Flipper child i, list entry
 * i and dot i always share the same index, which the dot marking relies on.
 */
package com.garravio.brinotra;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
* 首次登陆页
*/
public class FristLoginActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	
	private ViewFlipper mFlipper;
	private FirstAdapter mAdapter;
	private List<Integer> list;
	private LinearLayout prompt;
	private GestureDetector mDetector;
	private ImageView button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frist_login);

		mFlipper = (ViewFlipper) findViewById(R.id.frist_view_flipper);
		prompt = (LinearLayout) findViewById(R.id.prompt);
		button = (ImageView) findViewById(R.id.button);

		mDetector = new GestureDetector(this, this);

		flipperScroll();
		init();
	}

	private void init() {

		list = new ArrayList<Integer>();
		list.add(R.drawable.introduction1);
		list.add(R.drawable.introduction2);
		list.add(R.drawable.introduction3);
		list.add(R.drawable.introduction4);
		list.add(R.drawable.introduction5);
		// The sixth image is added only when Common.checkMall returns something other than 4, so
		// the page count and the last index used by onFling follow this check.
		if(Common.checkMall(this) != 4){
			list.add(R.drawable.introduction6);
		}

		mAdapter = new FirstAdapter(this, list);
		mAdapter.notifyDataSetChanged();

		for (int i = 0; i < list.size(); i++) {
			// A null convertView makes the adapter inflate a new view on every call, so each
			// flipper child is its own view.
			mFlipper.addView(mAdapter.getView(i, null, null));
			// Each dot is 33 by 33 pixels with 20-pixel side margins; the first is drawn selected
			// because the flipper starts on child 0.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(33, 33);
			ImageView v = new ImageView(this);
			lp.setMargins(20, 0, 20, 0);
			v.setLayoutParams(lp);
			v.setPadding(3, 3, 3, 3);
			if (i == 0) {
				v.setImageResource(R.drawable.first_gray_radius);
			} else {
				v.setImageResource(R.drawable.home_white_radius);
			}
			prompt.addView(v);
		}
	}
	
	/**
	 * Gives the dot at index first_gray_radius and every other dot home_white_radius.
	 */
	private void setPromptImgRed(int index){ 
		for(int i = 0; i < prompt.getChildCount(); i++){
			if(index == i){
				((ImageView)prompt.getChildAt(i)).setImageResource(R.drawable.first_gray_radius);
			}else{
				((ImageView)prompt.getChildAt(i)).setImageResource(R.drawable.home_white_radius);
			}
		}
	}

	private void flipperScroll() {
		// Being long-clickable makes the flipper consume ACTION_DOWN in its own onTouchEvent, so
		// it keeps receiving the moves and ACTION_UP the detector needs to report a fling.
		mFlipper.setLongClickable(true);
		mFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mDetector.onTouchEvent(event);
				// Returning false lets the flipper's own touch handling still run after the
				// detector sees the event.
				return false;
			}
		});
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// Start x greater than end x is a leftward swipe, which shows the next page; a purely
		// vertical fling with equal x values does nothing.
		if (e1.getX() > e2.getX()) {
			// With six pages, a left swipe on index 5 is ignored, so the flipper never wraps to
			// the first page.
			if(mFlipper.getDisplayedChild() != list.size()-1){
			mFlipper.setInAnimation(this, R.anim.push_left_in);
			mFlipper.setOutAnimation(this, R.anim.push_left_out);
			mFlipper.showNext();
			setPromptImgRed(mFlipper.getDisplayedChild());	
			}
		} else if (e1.getX() < e2.getX()) {
			// A right swipe on the first page is ignored for the same reason.
			if(mFlipper.getDisplayedChild() != 0){
			mFlipper.setInAnimation(this, R.anim.push_right_in);
			mFlipper.setOutAnimation(this, R.anim.push_right_out);
			mFlipper.showPrevious();
			setPromptImgRed(mFlipper.getDisplayedChild());
			}
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
