/*
 * Adapter that shows each JSON row as a mall name (mn) and a points value (p). tag 0 picks the
 * yearly label and any other value the daily one. It reads the caller's list directly, so the
 * owning activity must change that list and then call notifyDataSetChanged.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 合作商场积分统计适配器
 * tag 0: 全年积分 (QueryYearPoint), tag 1: 当日积分 (QueryDayPoint), 每行为一个商场 {mn, p}
 */
public class MallVipTotalListAdapterV2 extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private int tag;

	public MallVipTotalListAdapterV2(Context context, List<JSONObject> list, int tag) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A recycled view without a ViewHolder tag is inflated again rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mall_total_list_item_v2, null);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Missing fields show as empty text, because optString returns "" for absent keys.
		JSONObject jsonObject = list.get(position);
		mViewHolder.name.setText(jsonObject.optString("mn"));
		if (tag == 0) {
			mViewHolder.score.setText("全年积分：" + jsonObject.optString("p"));
		} else {
			mViewHolder.score.setText("当日积分：" + jsonObject.optString("p"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;// 商场名称
		TextView score;// 积分
	}
}
