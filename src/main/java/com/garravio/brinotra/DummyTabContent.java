/*
 * Gives the TabHost a new, empty View for every tab tag, built from the context passed to the
 * constructor.
 */
package com.garravio.brinotra;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Empty tab content: the pages of MainActivityV2 are its own FrameLayouts, so each tab only needs
 * a blank view for the TabHost.
 */
public class DummyTabContent implements TabHost.TabContentFactory {

	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(mContext);
	}
}
