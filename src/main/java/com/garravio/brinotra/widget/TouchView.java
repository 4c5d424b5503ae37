/*
 * Shows an image that one finger drags and two fingers pinch-zoom, by changing the view's own
 * layout bounds. onTouchEvent tracks a mode of NONE, DRAG or ZOOM, and each move either shifts the
 * frame through setPosition or resizes it through setScale. On release the bounds are reset or
 * pulled back, a 500 ms TranslateAnimation slides the image from its old spot, and a tap finishes
 * the hosting Activity, so the context must be an Activity.
 */
package com.garravio.brinotra.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.garravio.brinotra.util.SystemInfoUtil;

public class TouchView extends ImageView{
  
    private static String TAG = "TouchView";
	private Bitmap bimap;
	private int screenW,screenH;
	private Context context;
	
	/**
	 * start_x is the finger's x inside the view at touch-down and start_y is raw y minus the
	 * view's top, so raw position minus these gives a left and top that keep the image under the
	 * finger.
	 */
	private int start_x;
	private int start_y;
	private int stop_x;
	private int stop_y;
	
    float[] newClick;
    float[] oldClick;
    
	// 还没有事件
	static final int NONE = 0;
	// 拖动事件
	static final int DRAG = 1;
	// 缩放事件
	static final int ZOOM = 2;
	
	static final int BIGGER  = 3;
	static final int SMALLER = 4;
 
	private TranslateAnimation trans;
	/**
	 * DRAG after the first finger, ZOOM after a second finger lands more than 10 px away, NONE
	 * once any finger lifts.
	 */
	private int mode = NONE;
	

	/**
	 * Finger spacing at the last applied zoom step; it only moves when a step is taken, so slow
	 * pinches add up.
	 */
	private float beforeLenght ;
	private float afterLenght ;
	/**
	 * Fraction of the size each zoom step adds to every side: a 1000 px wide frame becomes 1080 on
	 * BIGGER and 920 on SMALLER.
	 */
	private float scale = 0.04f;
	
	private float beginX = 0.0f;
	private float beginY = 0.0f;
	private float endX = 0.0f;
	private float endY = 0.0f;

	private static boolean drawFlag = false;

	public TouchView(Context context,int screenW,int screenH) {
		super(context);
		this.context = context;
		this.setPadding(0, 0, 0, 0);
		this.screenW = screenW;
		this.screenH = screenH;
	}
	
	public void setBitmap(Bitmap bitmap){
		bimap = bitmap;
	}
	
	/**
	 * Straight-line distance between pointers 0 and 1, so the event must hold at least two
	 * pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
  
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN://第一个手指按下
			oldClick = getClickPoint(event);
			mode = DRAG;
			stop_x =(int)event.getRawX();
			stop_y =(int)event.getRawY();
			start_x = (int) event.getX();
			start_y = stop_y-this.getTop();
			
			if(event.getPointerCount() == 2){
                    beforeLenght = this.spacing(event);
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (spacing(event) > 10f) {
				mode = ZOOM;
				beforeLenght = spacing(event);//两个手指按下时的距离
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
            mode = NONE; 
		    break;
		case MotionEvent.ACTION_UP:
			
			// The tap test runs before any snapping, and the rest of this case still runs after
			// finish() is called.
			newClick = getClickPoint(event);
            if (checkClick(oldClick, newClick)) {
                ((Activity) context).finish();
            }
			
			int disX = 0;
			int disY = 0;
			
			// Smaller than the screen both ways, or wider than 15 screens, resets the frame to
			// exactly the screen.
			if(getRight()-getLeft()<screenW&&getBottom()-getTop()<screenH){
				this.layout(0, 0, screenW, screenH);
			}

			if(getRight()-getLeft()>screenW*15){
				this.layout(0, 0, screenW, screenH);//最大就是放大到15倍
			}
			
	        // When larger than the screen both ways, each edge that left a gap is moved back; with
	        // screenW 480, left -600 and right 400, the frame shifts to left -520, right 480.
	        if(getRight()-getLeft()>screenW&&getBottom()-getTop()>screenH){

				if(getLeft()<0&&getTop()<0&&getRight()>screenW&&getBottom()>screenH){//四条边都在屏幕外，说明图片覆盖整个屏幕
                    this.layout(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
				}
				if(getTop()>0&&(getBottom())>(screenH+getTop())){//上边留出空白，下边不能留出空白
					this.layout(this.getLeft(), 0, this.getRight(), this.getBottom()-this.getTop());//移动到正好把上边填充严
				}
				if(getRight()<screenW && getLeft()<getRight()-screenW && getLeft()<0){//右边有空白并且左边在屏幕内（左边的小于宽度－屏幕宽度），右边不能留出空白，左边不能在屏幕外

					this.layout(screenW-(getRight()-getLeft()), this.getTop(), screenW, this.getBottom());//移动到正好把右侧填充严
				}
				if(getBottom()<screenH&&getTop()<0&&getTop()<getBottom()-screenH){
					this.layout(getLeft(), getTop()+(screenH-getBottom()), getRight(), screenH);//跟上边情况相似
				}
				if(getLeft()>0&&getRight()>screenW&&getRight()>getLeft()+screenW){
						this.layout(0, this.getTop(), getRight()-getLeft(), this.getBottom());
				}
			}

			// A frame that fits the screen is clamped into view and the old offset kept; for
			// height 300 and top 600 on an 800 px screen, top becomes 500 and disY is 100, so the
			// animation starts at the old top.
			if(this.getHeight()<=screenH&&this.getWidth()<=screenW){
				if(this.getTop()<0){
					disY = this.getTop();
					this.layout(this.getLeft(), 0, this.getRight(), 0+this.getHeight());
					disY = disY - this.getTop();
				}else if(this.getBottom()>screenH){
					disY = this.getHeight()-screenH+this.getTop();
					this.layout(this.getLeft(), screenH-this.getHeight(), this.getRight(), screenH);
				}
			}
	        if(this.getWidth()<=screenW){
	        	if(this.getLeft()<0){
	        		disX = this.getLeft();
					this.layout(0, this.getTop(), 0+this.getWidth(), this.getBottom());
				}else if(this.getRight()>screenW){
	        		disX = this.getWidth()-screenW+this.getLeft();
					this.layout(screenW-this.getWidth(), this.getTop(), screenW, this.getBottom());
				}
	        }
	        
			trans = new TranslateAnimation(disX, 0, disY, 0);
			trans.setDuration(500);
		    this.startAnimation(trans);
			mode = NONE;

			break;

		case MotionEvent.ACTION_MOVE:

			if (mode == DRAG) { //拖动
				
				if(Math.abs(stop_x-start_x-this.getLeft())<88&&Math.abs((stop_y-start_y-this.getTop()))>=85){
				}
				// Placed with the raw point from the previous event, then updated, so the frame
				// trails the finger by one event.
				this.setPosition(stop_x - start_x, stop_y - start_y,stop_x + this.getWidth() - start_x,stop_y - start_y + this.getHeight());	
				
				stop_x =(int)event.getRawX();
				stop_y =(int)event.getRawY();
			} else if (mode == ZOOM) {//放大缩小
				if (spacing(event) > 10f) {
					afterLenght = spacing(event);
					float gapLenght = afterLenght - beforeLenght;
										
					if (gapLenght == 0) {
						break;
					} 
					// Spacing changes of 5 px or less are ignored; larger ones apply one fixed 4%
					// step whatever their size.
					if(Math.abs(gapLenght)>5){
						if (gapLenght > 0) {
							this.setScale(scale , BIGGER);
						} else {
							this.setScale(scale , SMALLER);
						}	
						beforeLenght = afterLenght;
					}
				}
			}
			break;
		}
		// Every event is consumed so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * setFrame resizes around the centre; growing is skipped once the width is above five screen
	 * widths, and shrinking has no limit here.
	 */
	private void setScale(float temp,int flag){
		if (flag == BIGGER ) {
			if(this.getRight()-this.getLeft()<=screenW*5){
	 
			this.setFrame(this.getLeft() - (int) (this.getWidth() * temp), this
					.getTop()
					- (int) (this.getHeight() * temp),

			this.getRight() + (int) (this.getWidth() * temp), this.getBottom()
					+ (int) (this.getHeight() * temp));
			}
			
		}

		if (flag == SMALLER ) {	
		 
			this.setFrame(this.getLeft() + (int) (this.getWidth() * temp), this
					.getTop()
					+ (int) (this.getHeight() * temp),

			this.getRight() - (int) (this.getWidth() * temp), this.getBottom()
					- (int) (this.getHeight() * temp));
		}
	}

	/**
	 * 设置显示
	 * @param l
	 * @param t
	 * @param r
	 * @param b
	 */
	private void setPosition(int l, int t, int r, int b) {
		this.layout(l, t, r, b);
	}
	
    private float[] getClickPoint(MotionEvent event) {
        float x = (int) event.getX();
        float y = (int) event.getY();
        return new float[] {x, y};
    }
    //检测是否为点击
    private boolean checkClick(float[] oldClick, float[] newClick) {
        float oldX = oldClick[0];
        float oldY = oldClick[1];
        float newX = newClick[0];
        float newY = newClick[1];
        
        // Points are cut to whole pixels, so the ±0.5 window counts only an unchanged point as a
        // tap; below SDK 9 the ±2.5 window allows up to 2 px of movement on each axis.
        float a = 0.5f, b = -0.5f;
        if (SystemInfoUtil.getSDKCode() < 9) {
            a = 2.5f;
            b = -2.5f;
        }
        if ((newX - oldX <= a && newX - oldX >= b)
                && (newY - oldY <= a && newY - oldY >= b)) {
            return true;
        } else {
            return false;
        }
    }
    
}
