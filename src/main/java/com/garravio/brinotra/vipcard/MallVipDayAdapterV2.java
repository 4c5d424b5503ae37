/*
 * Turns a list of JSON records into rows of a points history. Each record gives a name n, a
 * timestamp d shown as yyyy-MM-dd HH:mm, a points value p, an amount m and a label t. getView
 * reuses rows through a ViewHolder kept in the view tag. It styles the points by their sign, and
 * the mall's group id, read on every bind, chooses the layout.
 */
package com.garravio.brinotra.vipcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONObject;

public class MallVipDayAdapterV2 extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<JSONObject> list;
    private Context context;

    /**
     * Keeps the caller's list by reference, so changes to it show up after notifyDataSetChanged.
     */
    public MallVipDayAdapterV2(Context context, List<JSONObject> list) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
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
        // Row ids are positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A recycled view without a holder tag is treated like a new one and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ViewHolder();
            // Inflated with a null parent, so the item layout's root layout parameters are not
            // applied.
            convertView = mInflater.inflate(R.layout.mall_day_query_item_v2, null);
            mViewHolder.score_tag = (TextView) convertView
                    .findViewById(R.id.score_tag);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
            mViewHolder.consume = (TextView) convertView.findViewById(R.id.consume);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.get(position);
        mViewHolder.name.setText(jsonObject.optString("n"));
        mViewHolder.time.setText(Common.formatDateTime(
                jsonObject.optString("d"), "yyyy-MM-dd HH:mm"));
        int point = jsonObject.optInt("p");
        // Recycled rows may still show the consumption line of an earlier item
        mViewHolder.consume.setVisibility(View.GONE);
        // Group 1 shows no tag: p=15 gives a green +15积分 plus a 消费<m>元 line, p=0 gives a green
        // 0积分, and p=-20 gives a red -20积分.
        int groupId = BrinotraApplication.getInstance().mallInfo.getGroupId();
        if (groupId == 1) {
            mViewHolder.score_tag.setVisibility(View.GONE);
            if (point > 0) {
                mViewHolder.score.setText("+" + point + "积分");
                mViewHolder.score.setTextColor(context.getResources().getColor(
                        R.color.green_text));
                mViewHolder.consume.setText("消费" + jsonObject.optString("m") + "元");
                mViewHolder.consume.setVisibility(View.VISIBLE);
            } else if (point == 0) {
                mViewHolder.score.setText(point + "积分");
                mViewHolder.score.setTextColor(context.getResources().getColor(
                        R.color.green_text));
            } else {
                mViewHolder.score.setText(point + "积分");
                mViewHolder.score.setTextColor(context.getResources().getColor(
                        R.color.red_text));
            }
        } else {
            // type is read from the same p key as point, so this branch splits on the same sign;
            // the label t gets a green background for positive values and a red one for zero or
            // below.
            int type = jsonObject.optInt("p");
            if (type > 0) {
                mViewHolder.score_tag.setText(jsonObject.optString("t"));
                mViewHolder.score_tag
                        .setBackgroundResource(R.drawable.tag_discountlist_item_discountinfo_green);
                mViewHolder.score.setText("+" + point + "积分");
                mViewHolder.score.setTextColor(context.getResources().getColor(
                        R.color.green_text));
                mViewHolder.consume.setText("消费" + jsonObject.optString("m") + "元");
                mViewHolder.consume.setVisibility(View.VISIBLE);
            } else if (type == 0) {
                mViewHolder.score_tag.setText(jsonObject.optString("t"));
                mViewHolder.score_tag
                        .setBackgroundResource(R.drawable.tag_discountlist_item_discountinfo_red);
                mViewHolder.score.setText(point + "积分");
                mViewHolder.score.setTextColor(context.getResources().getColor(
                        R.color.green_text));
            } else {
                mViewHolder.score_tag.setText(jsonObject.optString("t"));
                mViewHolder.score_tag
                        .setBackgroundResource(R.drawable.tag_discountlist_item_discountinfo_red);
                mViewHolder.score.setText(point + "积分");
                mViewHolder.score.setTextColor(context.getResources().getColor(
                        R.color.red_text));
            }
        }
        return convertView;
    }

    /**
     * Caches the row's text views so that findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        TextView name, time, score, score_tag, consume;
    }

}
