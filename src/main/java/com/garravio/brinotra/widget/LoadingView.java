/*
 * Overlay that switches among a loading spinner, a load-failed panel and a no-data panel, all
 * inflated from one layout. Each setter first makes the whole view visible and clears the click
 * listeners on the loading and no-data panels, then picks which panels to show. None of the
 * setters touch the failed panel's listener, which is set through setOnLoadFailClickListener, so a
 * retry handler survives state changes.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class LoadingView extends FrameLayout {

	private Context context;
	public LinearLayout noDataView;
	public LinearLayout loadingView;
	public LinearLayout loadfailedView;
	public TextView  noDataText;
	
	public ImageView imageView;
	public AnimationDrawable draw;
	
	/**
	 * Leaves every panel field null, so the setters need an instance built through the
	 * two-argument constructor, as when inflated from XML.
	 */
	public LoadingView(Context context) {
		super(context);
		this.context = context;
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with this as the root, so the panels are attached directly and findViewById on
		// this finds them.
		inflater.inflate(R.layout.common_loading, this);
		
		loadingView = (LinearLayout) this.findViewById(R.id.common_loading);
		loadfailedView = (LinearLayout) this.findViewById(R.id.common_loadfail);
		noDataView=(LinearLayout)this.findViewById(R.id.common_nodata);
		noDataText=(TextView) this.findViewById(R.id.common_nodata_text);
		imageView = (ImageView) this.findViewById(R.id.common_loading_anim);
		imageView.setBackgroundResource(R.anim.loading_animation);
		draw = (AnimationDrawable) imageView.getDrawable();
		draw.start();
	}
	
	public void setNoData() {
		loadingView.setOnClickListener(null);
		noDataView.setOnClickListener(null);
		this.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		loadfailedView.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the message in the no-data panel and keeps the loading panel visible as well.
	 * setNoData(String) hides the loading panel instead.
	 */
	public void setMessage(String message){
		loadingView.setOnClickListener(null);
		noDataView.setOnClickListener(null);
		this.setVisibility(View.VISIBLE);
		
		noDataView.setVisibility(View.VISIBLE);
		noDataText.setText(message);
		loadingView.setVisibility(View.VISIBLE);
		loadfailedView.setVisibility(View.GONE);
	}
	
	public void setNoData(String message){
		loadingView.setOnClickListener(null);
		noDataView.setOnClickListener(null);
		this.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.VISIBLE);
		noDataText.setText(message);
		loadingView.setVisibility(View.GONE);
		loadfailedView.setVisibility(View.GONE);
	}
	
	/**
	 * true shows the loading panel; false replaces it with the failed panel. The no-data panel is
	 * hidden in both cases.
	 */
	public void setShowLoading(boolean status) {
		loadingView.setOnClickListener(null);
		noDataView.setOnClickListener(null);
		this.setVisibility(View.VISIBLE);
		if (status) {
			loadingView.setVisibility(View.VISIBLE);
			loadfailedView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			loadfailedView.setVisibility(View.VISIBLE);
		}
		noDataView.setVisibility(View.GONE);
	}

	public void setOnLoadFailClickListener(View.OnClickListener onClickListener) {
		loadfailedView.setOnClickListener(onClickListener);
	}
}
