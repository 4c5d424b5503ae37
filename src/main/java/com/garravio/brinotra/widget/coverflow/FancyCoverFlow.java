package com.garravio.brinotra.widget.coverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.garravio.brinotra.R;

/**
 * 封面流（3D画廊）
 * 
 * A Gallery whose cards turn, shrink, fade and lose colour the further they are from the centre:
 * at the action distance (by default half the width) a card is turned by maxRotation degrees,
 * scaled to unselectedScale (about a point scaleDownGravity down its height), drawn at
 * unselectedAlpha and at unselectedSaturation; the centred card is drawn as it is. With
 * reflection on, each card has a mirror image below it, reflectionRatio of its height, after a
 * gap of reflectionGap pixels, fading out downwards. Items come from a FancyCoverFlowAdapter.
 */
public class FancyCoverFlow extends Gallery {
	public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

	private float unselectedAlpha = 0.3f;
	private float unselectedSaturation = 0.0f;
	private float unselectedScale = 0.75f;
	private int maxRotation = 75;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = ACTION_DISTANCE_AUTO;

	private boolean reflectionEnabled = false;
	private float reflectionRatio = 0.4f;
	private int reflectionGap = 20;

	private Camera camera = new Camera();

	public FancyCoverFlow(Context context) {
		super(context);
		init(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
		unselectedAlpha = a.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, unselectedAlpha);
		unselectedSaturation = a.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, unselectedSaturation);
		unselectedScale = a.getFloat(R.styleable.FancyCoverFlow_unselectedScale, unselectedScale);
		maxRotation = a.getInteger(R.styleable.FancyCoverFlow_maxRotation, maxRotation);
		scaleDownGravity = a.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, scaleDownGravity);
		actionDistance = a.getInteger(R.styleable.FancyCoverFlow_actionDistance, actionDistance);
		a.recycle();
		setStaticTransformationsEnabled(true);
	}

	public void setReflectionEnabled(boolean reflectionEnabled) {
		if (this.reflectionEnabled != reflectionEnabled) {
			this.reflectionEnabled = reflectionEnabled;
			relayoutItems();
		}
	}

	public void setReflectionRatio(float reflectionRatio) {
		if (reflectionRatio <= 0 || reflectionRatio > 0.5f) {
			throw new IllegalArgumentException("reflectionRatio must be >0 and <=0.5");
		}
		this.reflectionRatio = reflectionRatio;
		relayoutItems();
	}

	public void setReflectionGap(int reflectionGap) {
		this.reflectionGap = reflectionGap;
		relayoutItems();
	}

	private void relayoutItems() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ItemWrapper) {
				ItemWrapper wrapper = (ItemWrapper) child;
				if (wrapper.getChildCount() > 0) {
					wrapper.setup(this, wrapper.getChildAt(0).getLayoutParams());
				}
			}
		}
		requestLayout();
		invalidate();
	}

	private int getActionDistance() {
		if (actionDistance == ACTION_DISTANCE_AUTO) {
			return Math.max(1, getWidth() / 2);
		}
		return Math.max(1, actionDistance);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int center = getWidth() / 2;
		float effect = Math.min(1.0f, Math.max(-1.0f, (float) (center - childCenter) / getActionDistance()));
		float amount = Math.abs(effect);

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);

		if (unselectedAlpha != 1) {
			t.setAlpha(1 - amount * (1 - unselectedAlpha));
		}
		if (unselectedSaturation != 1 && child instanceof ItemWrapper) {
			((ItemWrapper) child).setSaturation(1 - amount * (1 - unselectedSaturation));
		}

		Matrix matrix = t.getMatrix();
		if (maxRotation != 0) {
			float rotation = -effect * maxRotation;
			camera.save();
			camera.rotateY(rotation);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
			matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		}
		if (unselectedScale != 1) {
			float scale = 1 - amount * (1 - unselectedScale);
			float pivotY = child.getHeight() * scaleDownGravity;
			matrix.postScale(scale, scale, child.getWidth() / 2f, pivotY);
		}
		return true;
	}

	/**
	 * 封面流的卡片尺寸
	 */
	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}

	/**
	 * 卡片外框：绘制倒影和饱和度
	 */
	static class ItemWrapper extends ViewGroup {
		private boolean reflectionEnabled;
		private float reflectionRatio;
		private int reflectionGap;
		private float saturation = 1f;
		private final Paint saturationPaint = new Paint();
		private final ColorMatrix colorMatrix = new ColorMatrix();
		private final Paint fadePaint = new Paint();

		ItemWrapper(Context context) {
			super(context);
			setWillNotDraw(false);
			fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		}

		/**
		 * 按封面流的倒影设置和卡片尺寸设置外框
		 */
		void setup(FancyCoverFlow coverFlow, ViewGroup.LayoutParams itemParams) {
			reflectionEnabled = coverFlow.reflectionEnabled;
			reflectionRatio = coverFlow.reflectionRatio;
			reflectionGap = coverFlow.reflectionGap;
			int w = itemParams != null ? itemParams.width : ViewGroup.LayoutParams.WRAP_CONTENT;
			int h = itemParams != null ? itemParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
			if (h > 0 && reflectionEnabled) {
				h += (int) (h * reflectionRatio) + reflectionGap;
			}
			setLayoutParams(new FancyCoverFlow.LayoutParams(w, h));
			requestLayout();
			invalidate();
		}

		void setSaturation(float saturation) {
			if (saturation != this.saturation) {
				this.saturation = saturation;
				colorMatrix.setSaturation(saturation);
				saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
				invalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (getChildCount() == 0) {
				setMeasuredDimension(0, 0);
				return;
			}
			View child = getChildAt(0);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			if (reflectionEnabled && heightMode != MeasureSpec.UNSPECIFIED) {
				heightSize = Math.max(0, (int) ((heightSize - reflectionGap) / (1 + reflectionRatio)));
			}
			child.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(heightSize, heightMode), 0, lp.height));
			int height = child.getMeasuredHeight();
			if (reflectionEnabled) {
				height += (int) (height * reflectionRatio) + reflectionGap;
			}
			setMeasuredDimension(child.getMeasuredWidth(), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			if (getChildCount() == 0) {
				return;
			}
			View child = getChildAt(0);
			int w = child.getWidth();
			int h = child.getHeight();
			boolean desaturate = saturation != 1f;
			int layer = desaturate ? canvas.saveLayer(0, 0, getWidth(), getHeight(), saturationPaint) : -1;

			drawChild(canvas, child, getDrawingTime());

			if (reflectionEnabled) {
				int top = h + reflectionGap;
				int reflectionHeight = (int) (h * reflectionRatio);
				int fadeLayer = canvas.saveLayer(0, top, w, top + reflectionHeight, null);
				canvas.save();
				// 以卡片底边翻转，画出卡片下部的镜像
				canvas.translate(0, top + h);
				canvas.scale(1, -1);
				drawChild(canvas, child, getDrawingTime());
				canvas.restore();
				fadePaint.setShader(new LinearGradient(0, top, 0, top + reflectionHeight,
						0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
				canvas.drawRect(0, top, w, top + reflectionHeight, fadePaint);
				canvas.restoreToCount(fadeLayer);
			}

			if (desaturate) {
				canvas.restoreToCount(layer);
			}
		}
	}
}
