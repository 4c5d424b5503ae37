/*
 * Bottom tab bar with up to five tabs. Each tab is an image, a label and a clickable layout, found
 * by fixed ids in a layout the caller supplies. One of the setView methods must run first to
 * inflate that layout and bind the fields; the other methods only restyle or wire those bound
 * views. Styling takes two steps: a default call paints every tab, then a select call repaints a
 * single tab, and neither call resets the others on its own. The background-only pair acts only on
 * the tab layouts, which suits layouts set up through setViewOnlyBackground.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

/**
 * 自定义tabLayout
 * 
 */
public class MyTabWight extends LinearLayout {

	/**
	 * Null until a setView method runs. setViewOnlyBackground never sets them, so the text and
	 * image setters need setView.
	 */
	private TextView text1, text2, text3, text4, text5;
	private ImageView img1, img2, img3, img4, img5;

	private View view;
	private View tab1, tab2, tab3, tab4, tab5;
	
	/**
	 * Set only by the three-argument setView, where 4 hides the fifth tab and makes setTabDefault
	 * skip it. Otherwise it stays 0, and all five tabs are painted.
	 */
	private int tabNumber=0;

	public MyTabWight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setView(Context context, int id) {
		// The setters use every tab id looked up here, so the layout needs them all. Each call
		// adds another inflated copy and rebinds the fields to it.
		view = LayoutInflater.from(context).inflate(id, null);
		text1 = (TextView) view.findViewById(R.id.tab1_text);
		img1 = (ImageView) view.findViewById(R.id.tab1_img);
		tab1 = view.findViewById(R.id.tab1_layout);

		text2 = (TextView) view.findViewById(R.id.tab2_text);
		img2 = (ImageView) view.findViewById(R.id.tab2_img);
		tab2 = view.findViewById(R.id.tab2_layout);

		text3 = (TextView) view.findViewById(R.id.tab3_text);
		img3 = (ImageView) view.findViewById(R.id.tab3_img);
		tab3 = view.findViewById(R.id.tab3_layout);

		text4 = (TextView) view.findViewById(R.id.tab4_text);
		img4 = (ImageView) view.findViewById(R.id.tab4_img);
		tab4 = view.findViewById(R.id.tab4_layout);

		text5 = (TextView) view.findViewById(R.id.tab5_text);
		img5 = (ImageView) view.findViewById(R.id.tab5_img);
		tab5 = view.findViewById(R.id.tab5_layout);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(view);
	}

	public void setView(Context context, int id, int size) {
		tabNumber=size;
		view = LayoutInflater.from(context).inflate(id, null);
		text1 = (TextView) view.findViewById(R.id.tab1_text);
		img1 = (ImageView) view.findViewById(R.id.tab1_img);
		tab1 = view.findViewById(R.id.tab1_layout);

		text2 = (TextView) view.findViewById(R.id.tab2_text);
		img2 = (ImageView) view.findViewById(R.id.tab2_img);
		tab2 = view.findViewById(R.id.tab2_layout);

		text3 = (TextView) view.findViewById(R.id.tab3_text);
		img3 = (ImageView) view.findViewById(R.id.tab3_img);
		tab3 = view.findViewById(R.id.tab3_layout);

		text4 = (TextView) view.findViewById(R.id.tab4_text);
		img4 = (ImageView) view.findViewById(R.id.tab4_img);
		tab4 = view.findViewById(R.id.tab4_layout);

		text5 = (TextView) view.findViewById(R.id.tab5_text);
		img5 = (ImageView) view.findViewById(R.id.tab5_img);
		tab5 = view.findViewById(R.id.tab5_layout);

		// Example: setView(ctx, layout, 4) hides tab5 and stores 4, so a later setTabDefault
		// leaves img5 and text5 untouched. Any other size keeps all five tabs.
		if (size == 4) {
			tab5.setVisibility(View.GONE);
		}
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(view);
	}

	public void setViewOnlyBackground(Context context, int id) {
		view = LayoutInflater.from(context).inflate(id, null);
		tab1 = view.findViewById(R.id.tab1_layout);
		tab2 = view.findViewById(R.id.tab2_layout);
		tab3 = view.findViewById(R.id.tab3_layout);
		tab4 = view.findViewById(R.id.tab4_layout);
		tab5 = view.findViewById(R.id.tab5_layout);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(view);
	}

	public void setTabText(String text_tab1, String text_tab2, String text_tab3, String text_tab4, String text_tab5) {
		text1.setText(text_tab1);
		text2.setText(text_tab2);
		text3.setText(text_tab3);
		text4.setText(text_tab4);
		text5.setText(text_tab5);
	}

	/**
	 * The anim values are drawable resource ids passed to setImageResource; color is a color int
	 * applied to every label.
	 */
	public void setTabDefault(int anim1, int anim2, int anim3, int anim4, int anim5, int color) {
		img1.setImageResource(anim1);
		text1.setTextColor(color);
		img2.setImageResource(anim2);
		text2.setTextColor(color);
		img3.setImageResource(anim3);
		text3.setTextColor(color);
		img4.setImageResource(anim4);
		text4.setTextColor(color);
		if(tabNumber!=4){
			img5.setImageResource(anim5);
			text5.setTextColor(color);
		}
	}

	/**
	 * Numbers outside 1 to 5 change nothing. To move the selection, call setTabDefault first,
	 * because this method repaints only the given tab and leaves the previous one styled as it
	 * was.
	 */
	public void setTabSelect(int type, int number, int color) {
		if (number == 1) {
			img1.setImageResource(type);
			text1.setTextColor(color);
		} else if (number == 2) {
			img2.setImageResource(type);
			text2.setTextColor(color);
		} else if (number == 3) {
			img3.setImageResource(type);
			text3.setTextColor(color);
		} else if (number == 4) {
			img4.setImageResource(type);
			text4.setTextColor(color);
		} else if (number == 5) {
			img5.setImageResource(type);
			text5.setTextColor(color);
		}
	}

	/**
	 * The color argument goes to setBackgroundResource, so it must be a resource id, not a color
	 * int.
	 */
	public void setTabDefaultOnlyBackground(int color) {
		tab1.setBackgroundResource(color);
		tab2.setBackgroundResource(color);
		tab3.setBackgroundResource(color);
		tab4.setBackgroundResource(color);
		tab5.setBackgroundResource(color);
	}

	/**
	 * Same rules as setTabSelect: only the numbered tab changes, and only the numbers 1 to 5 have
	 * any effect.
	 */
	public void setTabSelectOnlyBackground(int color, int number) {
		if (number == 1) {
			tab1.setBackgroundResource(color);
		} else if (number == 2) {
			tab2.setBackgroundResource(color);
		} else if (number == 3) {
			tab3.setBackgroundResource(color);
		} else if (number == 4) {
			tab4.setBackgroundResource(color);
		} else if (number == 5) {
			tab5.setBackgroundResource(color);
		}
	}

	/**
	 * Each tab's click target is its whole layout, not just the image or the label.
	 */
	public void setTab1ClickListener(android.view.View.OnClickListener onClickListener) {
		tab1.setOnClickListener(onClickListener);
	}

	public void setTab2ClickListener(android.view.View.OnClickListener onClickListener) {
		tab2.setOnClickListener(onClickListener);
	}

	public void setTab3ClickListener(android.view.View.OnClickListener onClickListener) {
		tab3.setOnClickListener(onClickListener);
	}

	public void setTab4ClickListener(android.view.View.OnClickListener onClickListener) {
		tab4.setOnClickListener(onClickListener);
	}

	public void setTab5ClickListener(android.view.View.OnClickListener onClickListener) {
		tab5.setOnClickListener(onClickListener);
	}
}
