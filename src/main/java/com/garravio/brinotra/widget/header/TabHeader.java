/*
 * Title bar that shows either a row of tabs or a plain title in the same place, with back and
 * share containers that take click listeners. A TabWidget is created once and placed in the tab
 * container; initTab and initText switch which of the two is visible.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.TabWidget;

public class TabHeader extends LinearLayout {

	private View view;
	private LinearLayout backLin;
	private TextView tabText;
	private LinearLayout tabLin;
	private LinearLayout shareLin;
	private LayoutInflater mInflater;
	private TabWidget tabWidget;
	private View line;
	
	public TabHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		// Built with this header's attributes and added to tabLin in getView, so it exists before
		// either init method runs.
		tabWidget = new TabWidget(context, attrs);
		getView();
	}
	
	private void getView() {
		view = mInflater.inflate(R.layout.tab_header, null);
		backLin = (LinearLayout) view.findViewById(R.id.tab_header_back);
		tabLin = (LinearLayout) view.findViewById(R.id.tab_header_lin);
		shareLin = (LinearLayout) view.findViewById(R.id.tab_header_share);
		tabText = (TextView) view.findViewById(R.id.tab_header_text);
		line = view.findViewById(R.id.line);
		tabLin.addView(tabWidget);
		addView(view);
	}
	
	/**
	 * Shows the tabs, hides the title and passes the labels and listener to the widget.
	 */
	public void initTab(String[] tabStr, TabWidget.IOnItemClickListener linstener) {
		tabLin.setVisibility(View.VISIBLE);
		tabText.setVisibility(View.GONE);
		tabWidget.init(tabStr, linstener);
	}

	public void initText(String textStr) {
		tabLin.setVisibility(View.GONE);
		tabText.setVisibility(View.VISIBLE);
		tabText.setText(textStr);
	}

	public void setLineVisible(int visibility) {
		line.setVisibility(visibility);
	}

	/**
	 * Forwards the selected index to the tab widget.
	 */
	public void setTabSelect(int index) {
		tabWidget.setTabSelect(index);
	}

	public void setLeftClick(View.OnClickListener listener) {
		backLin.setOnClickListener(listener);
	}

	public void setRightClick(View.OnClickListener listener) {
		shareLin.setOnClickListener(listener);
	}
}
