/*
 * Title bar built from an inflated layout: a centre title, a left area with text or an image, a
 * right area with text or an image, and an optional second left text. The left and right
 * containers take the click listeners, enabled state and visibility, while setters swap which
 * child inside them is shown.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class Header extends LinearLayout {

	private LinearLayout right_lin;
	private LinearLayout left_lin;
	private TextView text;
	private TextView leftText;
	private ImageView leftImg;
	private TextView rightText;
	private TextView leftText2;
	private ImageView rightImg;
	private View view;

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflated without a parent and then added as this view's only child; every lookup below
		// searches that inflated tree.
		view = LayoutInflater.from(context).inflate(R.layout.new_title, null);
		text = (TextView) view.findViewById(R.id.text);
		leftText = (TextView) view.findViewById(R.id.left_text);
		rightText = (TextView) view.findViewById(R.id.right_text);
		leftText2 = (TextView) view.findViewById(R.id.left_text_2);
		leftImg = (ImageView) view.findViewById(R.id.left_img);
		rightImg = (ImageView) view.findViewById(R.id.right_img);
		// These are the clickable containers around the right and left items; listeners, enabled
		// state and visibility go to them, not to the text or image inside.
		right_lin = (LinearLayout) view.findViewById(R.id.new_share);
		left_lin = (LinearLayout) view.findViewById(R.id.new_back);
		addView(view);
	}

	/**
	 * 设置标题内容
	 * 
	 * @param headerString
	 */
	public void setHeaderText(String headerString) {
		text.setText(headerString);
	}

	/**
	 * 设置二级标题
	 * 
	 * @param leftString
	 */
	public void setLeftText2(String leftString) {
		leftText2.setVisibility(View.VISIBLE);
		leftText2.setText(leftString);
	}
	
	//为leftText2添加小箭头，
	public void setLeftText2Arrow(Drawable right){
        // Places the drawable at the end of the second left text at its intrinsic size.
        leftText2.setCompoundDrawablesWithIntrinsicBounds(null,null,right,null);
	}

	/**
	 * 得到标题内容
	 * 
	 * @return
	 */
	public String getHeaderText() {
		// Appending "" turns the CharSequence into a String.
		return text.getText() + "";
	}

	/**
	 * 设置左标题
	 * 
	 * @param leftString
	 */
	public void setLeftText(String leftString) {
		// Text and image on the left exclude each other: this hides the image, and the image
		// setters below never show it again.
		leftImg.setVisibility(View.GONE);
		leftText.setVisibility(View.VISIBLE);
		leftText.setText(leftString);
	}

	/**
	 * 设置左标题图片
	 * 
	 * @param resId
	 */
	public void setLeftImg(int resId) {
		leftImg.setImageResource(resId);
	}

	/**
	 * 设置左标题图片
	 * 
	 * @param resId
	 * @param width
	 * @param high
	 */
	public void setLeftImg(int resId, int width, int high) {
		// Width and height are in pixels, with 15 px margins on both sides.
		LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(width,
				high);
		lpp.setMargins(15, 0, 15, 0);
		leftImg.setLayoutParams(lpp);
		leftImg.setImageResource(resId);
	}

	/**
	 * 设置左标题图片Bitmap
	 * 
	 * @param Bitmap
	 */
	public void setLeftImg(Bitmap Bitmap) {
		leftImg.setImageBitmap(Bitmap);
	}

	/**
	 * 返回左标题图片
	 * 
	 * @return
	 */
	public ImageView getLeftImg() {
		return leftImg;
	}

	/**
	 * 设置左标题图片
	 * 
	 * @param drawable
	 */
	public void setLeftDrawable(Drawable drawable) {
		leftImg.setImageDrawable(drawable);
	}

	/**
	 * 设置右标题字体
	 * 
	 * @param rightString
	 */
	public void setRightText(String rightString) {
		// Shows the right container and swaps its image out for the text; setRightImg does the
		// reverse.
		right_lin.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(rightString);
	}

	/**
	 * 设置右标题图片
	 * 
	 * @param resId
	 */
	public void setRightImg(int resId) {
		right_lin.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.GONE);
		rightImg.setImageResource(resId);
	}

	/**
	 * 设置分享显示
	 */
	public void setShareVisibity() {
		// Shows the right container without changing which child inside it is visible.
		right_lin.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置右侧点击事件
	 * 
	 * @param listener
	 */
	public void setRightClickListener(View.OnClickListener listener) {
		right_lin.setOnClickListener(listener);
	}

	/**
	 * 设置左侧点击事件
	 * 
	 * @param listener
	 */
	public void setLeftClickListener(View.OnClickListener listener) {
		left_lin.setOnClickListener(listener);
	}

	/**
	 * 设置右侧能否使用
	 * 
	 * @param isEnabled
	 */
	public void setRightEnabled(boolean isEnabled) {

		if (isEnabled) {
			// Only the text colour reflects the state; the right image keeps its look.
			rightText.setTextColor(Color.parseColor("#DF380F"));
		} else {
			rightText.setTextColor(Color.parseColor("#999999"));
		}
		// Clicks on the container follow this flag.
		right_lin.setEnabled(isEnabled);
	}

	/**
	 * 设置左侧能否使用
	 * 
	 * @param isEnabled
	 */
	public void setLeftEnabled(boolean isEnabled) {

		if (isEnabled) {
			leftText.setTextColor(Color.parseColor("#DF380F"));
		} else {
			leftText.setTextColor(Color.parseColor("#999999"));
		}
		left_lin.setEnabled(isEnabled);

	}

	/**
	 * 设置右侧能否显示
	 * 
	 * @param isVisibility
	 */
	public void setRightVisibility(boolean isVisibility) {
		// INVISIBLE hides the container but keeps its space in the bar.
		right_lin.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 设置左侧能否显示
	 * 
	 * @param isVisibility
	 */
	public void setLeftVisibility(boolean isVisibility) {
		left_lin.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
	}

}
