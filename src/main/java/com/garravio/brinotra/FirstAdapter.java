/*
 * Turns a list of drawable resource ids into full-page intro views, one per id, inflating
 * first_item and caching its two ImageViews in a ViewHolder kept as the view's tag. Only the last
 * page shows its button; tapping it starts MainActivityV2 with the boolean extra "first" set to
 * true and finishes the host, so the Context passed in must be an Activity.
 */
package com.garravio.brinotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
* 首次登陆页适配器
*/
class FirstAdapter extends BaseAdapter {

	private List<Integer> list;
	private Context context;
	private LayoutInflater mInflater;

	public FirstAdapter(Context context, List<Integer> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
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
		// The id is the position itself, so ids are only unique within one list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder = null;

		// A null convertView means a fresh inflate; otherwise the holder stored by setTag is
		// reused.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.first_item, null);
			mHolder.img = (ImageView) convertView.findViewById(R.id.img);
			mHolder.button = (ImageView) convertView.findViewById(R.id.button);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		int imageResId = list.get(position);
		mHolder.img.setImageResource(imageResId);
		
		// With six images, only position 5 shows the button; a recycled view must be reset to
		// GONE, so both branches are needed.
		if(position == list.size()-1){
			mHolder.button.setVisibility(View.VISIBLE);
		}else{
			mHolder.button.setVisibility(View.GONE);
		}
		
		mHolder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast fails unless the adapter was built with an Activity context.
				Intent intent = new Intent(context, MainActivityV2.class);
				intent.putExtra("first", true);
				((Activity) context).startActivity(intent);
				((Activity) context).finish();

			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView img, button;

	}
}
