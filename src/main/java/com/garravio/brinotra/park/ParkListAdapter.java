/*
 * Shows parking lots from a List<Park> owned by the caller. Each row shows the name, address,
 * total space count, price and, when the coordinates allow it, the straight-line distance from the
 * app-wide current mall. Rows cache their five TextViews in a ViewHolder. The layout resource
 * comes from the caller and must contain the five nearpark_item ids.
 */
package com.garravio.brinotra.park;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.entity.MallInfo;
import com.garravio.brinotra.entity.park.Park;
import com.garravio.brinotra.util.Common;

import java.util.List;

/**
 * 附近停车场列表
 */
public class ParkListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Park> list;
    private int layoutRes;

    public ParkListAdapter(Context context, List<Park> list, int layoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.layoutRes = layoutRes;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.nearpark_item_parkname);
            holder.address = (TextView) convertView.findViewById(R.id.nearpark_item_parkaddress);
            holder.count = (TextView) convertView.findViewById(R.id.nearpark_item_parkcount);
            holder.distance = (TextView) convertView.findViewById(R.id.nearpark_item_parkdistance);
            holder.price = (TextView) convertView.findViewById(R.id.nearpark_item_parkprice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Park park = list.get(position);
        if (park == null) {
            return convertView;
        }
        holder.name.setText(park.getParkName());
        holder.address.setText(park.getAddress());
        // For example, a total of 120 shows as 120个车位.
        holder.count.setText(String.format("%d个车位", park.getTotalParkCount()));
        // A null or empty price shows --.
        holder.price.setText(park.getPrice() == null || "".equals(park.getPrice()) ? "--" : park.getPrice());
        // 与当前商场的距离
        MallInfo mallInfo = BrinotraApplication.getInstance().mallInfo;
        // Distance is shown only when the mall has non-null coordinates, its latitude is above 0
        // and the park's latitude and longitude are both positive. Otherwise the view is hidden
        // explicitly, so a recycled row never keeps an old distance.
        if (mallInfo != null && mallInfo.getLat() != null && mallInfo.getLng() != null
                && mallInfo.getLat() > 0 && park.getLat() > 0 && park.getLng() > 0) {
            float[] results = new float[1];
            // distanceBetween writes the distance in metres into results[0].
            Location.distanceBetween(mallInfo.getLat(), mallInfo.getLng(), park.getLat(), park.getLng(), results);
            // Cut to whole metres before formatting, e.g. 1234.8 becomes 1234.
            holder.distance.setText(Common.formatDistance((int) results[0]));
            holder.distance.setVisibility(View.VISIBLE);
        } else {
            holder.distance.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView name, address, count, distance, price;
    }
}
