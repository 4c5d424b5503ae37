/*
 * Shows a swipeable series of introduction images in a ViewFlipper, with a row of dots underneath
 * that marks the current page. init builds the drawable list, asks FirstAdapter for one view per
 * entry and adds it to the flipper, adding one dot per page to the prompt layout. Touches on the
 * flipper go to a GestureDetector, and of its callbacks only onFling acts: it moves one page left
 * or right and recolours the dots through setPromptImgRed. The button on the last page, supplied
 * by FirstAdapter, leaves for MainActivity.
 */
package com.braleno.ggsjc;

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

public class FristLoginActivity extends BaseActivity implements
        GestureDetector.OnGestureListener {

    private GestureDetector mDetector;
    private ViewFlipper mFlipper;

    private LinearLayout prompt;
    private ImageView button;

    private List<Integer> list;
    private FirstAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frist_login);
        mFlipper = (ViewFlipper) this.findViewById(R.id.frist_view_flipper);

        prompt = (LinearLayout) findViewById(R.id.prompt);
        button = (ImageView) findViewById(R.id.button);

        // 创建手势检测器
        mDetector = new GestureDetector(this, this);

        // flipperScroll has to run after mDetector is created, because its touch listener forwards
        // every event to mDetector.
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
        // Five pages are always added. The sixth is added only when Common.checkMall does not
        // return 4, so there are five or six pages and as many dots.
        if (Common.checkMall(FristLoginActivity.this) != 4) {
            list.add(R.drawable.introduction6);
        }
        mAdapter = new FirstAdapter(this, list);
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < list.size(); i++) {

            // getView is called with a null convertView, so each call inflates a new page. A null
            // parent is accepted because the adapter inflates without a parent.
            mFlipper.addView(mAdapter.getView(i, null, null));

            // Each dot is 33 by 33 pixels with 20-pixel side margins. The first dot starts with
            // the selected drawable because page 0 is shown first.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(33,
                    33);
            ImageView image = new ImageView(this);
            params.setMargins(20, 0, 20, 0);
            image.setLayoutParams(params);
            image.setPadding(3, 3, 3, 3);
            if (i == 0)
                image.setImageResource(R.drawable.first_gray_radius);
            else
                image.setImageResource(R.drawable.home_white_radius);
            prompt.addView(image);
        }
    }

    /**
     * Gives first_gray_radius only to the dot at index j and resets every other dot. Exactly one
     * dot is marked as long as j lies between 0 and the child count minus one.
     */
    private void setPromptImgRed(int j) {
        for (int i = 0; i < prompt.getChildCount(); i++) {
            if (j == i) {
                ((ImageView) prompt.getChildAt(i))
                        .setImageResource(R.drawable.first_gray_radius);
            } else {
                ((ImageView) prompt.getChildAt(i))
                        .setImageResource(R.drawable.home_white_radius);
            }
        }
    }

    private void flipperScroll() {
        // Being long-clickable makes the flipper's own touch handling consume the down event.
        // Later move and up events therefore still reach this listener, even though it returns
        // false.
        mFlipper.setLongClickable(true);
        mFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        // Direction comes only from the x positions of the two events: velocity is ignored, and
        // equal x values do nothing. A leftward fling on the last page and a rightward fling on
        // page 0 are ignored, so the flipper never wraps around.
        if (e1.getX() > e2.getX()) { // 从右向左翻页
            if (mFlipper.getDisplayedChild() != list.size() - 1) {
                mFlipper.setInAnimation(this, R.anim.push_left_in);
                mFlipper.setOutAnimation(this, R.anim.push_left_out);
                mFlipper.showNext();
                setPromptImgRed(mFlipper.getDisplayedChild());
            }
        } else if (e1.getX() < e2.getX()) { // 从左向右翻页
            if (mFlipper.getDisplayedChild() != 0) {
                mFlipper.setInAnimation(this, R.anim.push_right_in);
                mFlipper.setOutAnimation(this, R.anim.push_right_out);
                mFlipper.showPrevious();
                setPromptImgRed(mFlipper.getDisplayedChild());
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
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
