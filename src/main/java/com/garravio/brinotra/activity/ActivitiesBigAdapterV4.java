/*
 * Reuses all of ActivitiesAdapter's row binding, but inflates activities_list_v4 for each row.
 */
package com.garravio.brinotra.activity;

import android.content.Context;

import com.garravio.brinotra.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 惊喜平台 4.0 活动列表（行布局 activities_list_v4）
 */
public class ActivitiesBigAdapterV4 extends ActivitiesAdapter {

	public ActivitiesBigAdapterV4(Context context, ArrayList<JSONObject> list) {
		super(context, R.layout.activities_list_v4, list);
	}
}
