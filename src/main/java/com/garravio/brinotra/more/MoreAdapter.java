/*
 * Builds rows of the "more" menu from a list of JSON objects, one row per object, each inflated
 * from main_more_item. The first constructor sets type 0 and routes row clicks to the
 * MoreFragment; the second sets type 1 and routes them to a plain OnClickListener. getView looks
 * up the child views once per inflated row and caches them in a ViewHolder set as the row's tag.
 * On every call it then sets visibility and counters from the object's integer fields and the
 * application's new-version flag.
 */
package com.garravio.brinotra.more;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONObject;

public class MoreAdapter extends BaseAdapter {
	private List<JSONObject> list;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * 0 sends clicks to mFragment and 1 sends them to listener; only the constructors set it.
	 */
	private int type;
	private View.OnClickListener listener;
	MoreFragment mFragment;
	Intent intent;

	public MoreAdapter(Context context, List<JSONObject> list,MoreFragment fragment) {
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		mFragment=fragment;
		this.list = list;
		this.type = 0;
	}
	
	
	public MoreAdapter(Context context, List<JSONObject> list,View.OnClickListener listener) {
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		this.list = list;
		this.listener = listener;
		this.type = 1;
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// A fresh row is inflated when there is none to reuse, or when a reused view carries no
		// ViewHolder tag, since that tag is what lets later calls skip the view lookups.
		if ((convertView == null)
				|| (convertView != null && convertView.getTag() == null)) {
			mViewHolder = new ViewHolder();
			// With a null root, the layout_ attributes of the item's root element are not applied
			// from a parent.
			convertView = mInflater.inflate(R.layout.main_more_item, null);
			//收到的通知
			mViewHolder.more_notice_layout_v2 = (LinearLayout) convertView
					.findViewById(R.id.more_notice_layout_v2);				
			// Every clickable section gets the same handler, chosen by type, so that handler has
			// to tell the sections apart by view id.
			if(type==0){
				mViewHolder.more_notice_layout_v2.setOnClickListener(mFragment);
			}else{
				mViewHolder.more_notice_layout_v2.setOnClickListener(listener);
			}
			mViewHolder.more_notice_count_v2 = (TextView) convertView
					.findViewById(R.id.more_notice_count_v2);
			//签到
			convertView.findViewById(R.id.more_local_layout_v2).setOnClickListener(type == 0 ? mFragment : listener);
			//我的游戏
			mViewHolder.more_game_layout_v2 = (LinearLayout) convertView
					.findViewById(R.id.more_game_layout_v2);
			if(type==0){
				mViewHolder.more_game_layout_v2.setOnClickListener(mFragment);
			}else{
				mViewHolder.more_game_layout_v2.setOnClickListener(listener);
			}
			//使用帮助
			mViewHolder.more_help_layout_v2 = (LinearLayout) convertView
					.findViewById(R.id.more_help_layout_v2);		
			if(type==0){
				mViewHolder.more_help_layout_v2.setOnClickListener(mFragment);
			}else{
				mViewHolder.more_help_layout_v2.setOnClickListener(listener);
			}
			//推荐给朋友
			mViewHolder.more_share_layout_v2 = (LinearLayout) convertView
					.findViewById(R.id.more_share_layout_v2);
			if(type==0){
				mViewHolder.more_share_layout_v2.setOnClickListener(mFragment);
			}else{
				mViewHolder.more_share_layout_v2.setOnClickListener(listener);
			}
			//反馈
			mViewHolder.more_feedback_layout_v2 = (LinearLayout) convertView
					.findViewById(R.id.more_feedback_layout_v2);
			
			if(type==0){
				mViewHolder.more_feedback_layout_v2.setOnClickListener(mFragment);
			}else{
				mViewHolder.more_feedback_layout_v2.setOnClickListener(listener);
			}
			mViewHolder.more_feedback_count_v2 = (TextView) convertView
					.findViewById(R.id.more_feedback_count_v2);
			//app介绍
			mViewHolder.more_introduce_layout_v2 = (LinearLayout) convertView
					.findViewById(R.id.more_introduce_layout_v2);
			if(type==0){
				mViewHolder.more_introduce_layout_v2.setOnClickListener(mFragment);
			}else{
				mViewHolder.more_introduce_layout_v2.setOnClickListener(listener);
			}
			//检查更新
			mViewHolder.more_version_layout_v2 = (RelativeLayout) convertView
					.findViewById(R.id.more_version_layout_v2);
			mViewHolder.more_about_layout_v2 = (RelativeLayout) convertView
					.findViewById(R.id.more_about_layout_v2);
			if(type==0){
				mViewHolder.more_about_layout_v2.setOnClickListener(mFragment);
			}else{
				mViewHolder.more_about_layout_v2.setOnClickListener(listener);
			}
			
			
			mViewHolder.more_version_content_v2 = (TextView) convertView
					.findViewById(R.id.more_version_content_v2);
			mViewHolder.more_version_count_v2 = (TextView) convertView
					.findViewById(R.id.more_version_count_v2);
			// Storing the holder as the tag is what the reuse check above depends on.
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		//是否有新版本
		if (!BrinotraApplication.getInstance()
				.getIsNewVersion()) {
			// 检测升级
			mViewHolder.more_version_content_v2
					.setText("已是最新版本");
			// The badge is hidden here and shown in the other branch, so a recycled row is always
			// reset to the current version state.
			mViewHolder.more_version_count_v2
					.setVisibility(View.GONE);
			
		} else {
			// The version row gets a click handler only when a new version exists and type is 0;
			// with type 1 nothing is attached to it here.
			if(type==0){
				mViewHolder.more_version_layout_v2.setOnClickListener(mFragment);
			}
			// 检测升级
			mViewHolder.more_version_count_v2
					.setVisibility(View.VISIBLE);
		}
		// Every field below is read with optInt, so a missing or non-numeric key counts as 0 and
		// hides the related view.
		JSONObject model=list.get(position);
		
		//未读通知
		if (model.optInt("sn")>0) {
			mViewHolder.more_notice_layout_v2.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.more_notice_layout_v2.setVisibility(View.GONE);
		}
		
		//未读通知数量
		if (model.optInt("nc")>0) {
			mViewHolder.more_notice_count_v2.setVisibility(View.VISIBLE);
			// The count appears as plain text, for example nc 3 shows "3". A value of 0 or less
			// hides the badge instead.
			mViewHolder.more_notice_count_v2.setText(model.optInt("nc") + "");
		} else {
			mViewHolder.more_notice_count_v2.setVisibility(View.GONE);
		}
		
		//我的游戏
		if (model.optInt("sg")>0) {
			mViewHolder.more_game_layout_v2.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.more_game_layout_v2.setVisibility(View.GONE);
		}
		
		//反馈
		if (model.optInt("sf")>0) {
			mViewHolder.more_feedback_layout_v2.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.more_feedback_layout_v2.setVisibility(View.GONE);
		}
		
		//反馈提示数量
		if (model.optInt("rc")>0) {
			mViewHolder.more_feedback_count_v2.setVisibility(View.VISIBLE);
			// Same rule as the notice badge: rc 2 shows "2", while 0 or less hides it.
			mViewHolder.more_feedback_count_v2.setText(model.optInt("rc") + "");
		} else {
			mViewHolder.more_feedback_count_v2.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	
	/**
	 * Holds one row's looked-up child views so a recycled row needs no further findViewById calls.
	 */
	public class ViewHolder {
		LinearLayout more_notice_layout_v2,more_game_layout_v2,more_help_layout_v2,more_share_layout_v2,more_feedback_layout_v2,more_introduce_layout_v2;
		TextView more_notice_count_v2,more_feedback_count_v2,more_version_content_v2,more_version_count_v2;
		RelativeLayout more_version_layout_v2,more_about_layout_v2;
	}
}
