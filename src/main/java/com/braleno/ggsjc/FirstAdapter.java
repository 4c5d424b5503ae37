/*
 * Supplies one page view per drawable resource id in the list and reuses each view's ImageViews
 * through a ViewHolder kept in the view's tag. Only the page at the last position shows its
 * button. Tapping that button opens MainActivity with the boolean extra "first" set to true and
 * finishes the hosting activity, so the context passed in must be an Activity.
 */
package com.braleno.ggsjc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

class FirstAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> list;

    public FirstAdapter(Context context, List<Integer> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);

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

    class ViewHolder {
        ImageView img;
        ImageView button;
    }

    private LayoutInflater mInflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A new view is inflated and its two ImageViews are looked up once. A recycled view
        // already carries its holder in the tag, so findViewById is skipped.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.first_item, null);
            mHolder.img = (ImageView) convertView.findViewById(R.id.img);
            mHolder.button = (ImageView) convertView.findViewById(R.id.button);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        int resId = list.get(position);
        mHolder.img.setImageResource(resId);
        // For a six-item list only position 5 shows the button. GONE hides the button on the other
        // pages without keeping its space.
        if (position == list.size() - 1) {
            mHolder.button.setVisibility(View.VISIBLE);
        } else {
            mHolder.button.setVisibility(View.GONE);
        }
        // The listener is set again on every call, so a recycled view never keeps an older one.
        mHolder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("first", true);
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();
            }
        });
        return convertView;
    }

}
