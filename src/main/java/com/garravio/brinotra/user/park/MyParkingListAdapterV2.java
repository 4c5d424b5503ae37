/*
 * Renders parking records, held as JSONObjects, into rows showing name, address, parked duration
 * and a pick-up button. If a row's leave time is set, the button appears disabled as already
 * collected and the duration runs from park time to leave time. Otherwise the button keeps its
 * layout look and the duration runs up to now. Tapping opens indoor map navigation when the record
 * type is 1 and the mall supports it, and the pick-up screen in every other case. Either way the
 * host activity's result is set to REFRESH. The list is the caller's own object, read by position.
 */
package com.garravio.brinotra.user.park;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.park.ParkIndoorMapActivity;
import com.garravio.brinotra.park.ParkListActivityV2;
import com.garravio.brinotra.park.ParkPickActivityV2;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyParkingListAdapterV2 extends BaseAdapter {
    /**
     * Has to be an Activity, because the click handler casts it to set the result.
     */
    private Context context;

    private ArrayList<JSONObject> list;

    private LayoutInflater mInflater;

    /**
     * A scratch value overwritten by every getView call. It only holds the last duration computed.
     */
    private String time;

    public MyParkingListAdapterV2(Context context, ArrayList<JSONObject> list) {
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
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Only views that carry a holder are reused; anything else is inflated fresh.
        if (convertView != null && convertView.getTag() != null) {
            mHolder = (ViewHolder) convertView.getTag();
        } else {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_parking_list_tiem_v2, null);

            mHolder.parkName = (TextView) convertView.findViewById(R.id.park_name);
            mHolder.parkAddress = (TextView) convertView.findViewById(R.id.park_address);
            mHolder.parkTime = (TextView) convertView.findViewById(R.id.time);
            mHolder.btnGetMyCar = (TextView) convertView.findViewById(R.id.park_getcar);
            // The button's original text, drawables and colors are captured once per inflated row.
            // A recycled row that was switched to the collected state can then be restored from
            // them.
            mHolder.btnText = mHolder.btnGetMyCar.getText();
            mHolder.btnDrawables = mHolder.btnGetMyCar.getCompoundDrawables();
            mHolder.btnTextColors = mHolder.btnGetMyCar.getTextColors();
            convertView.setTag(mHolder);
        }

        try {
            JSONObject model = list.get(position);

            mHolder.parkName.setText(model.getString("n"));
            String strAddress = model.getString("a");
            // The literal string "null" is shown as an empty address.
            if (strAddress == null || "null".equals(strAddress)) {
                strAddress = "";
            }
            mHolder.parkAddress.setText(strAddress);

            String strLeaveTime = model.getString("lt");

            // A leave time that is neither empty nor the literal "null" means the car has been
            // collected. getString throws if "lt" is missing.
            if (strLeaveTime != null && !"".equals(strLeaveTime)
                    && !"null".equals(strLeaveTime)) {
                mHolder.btnGetMyCar.setText("已取车");
                // Icons are cleared and the color greyed here. The else branch must restore all
                // four properties because rows are recycled.
                mHolder.btnGetMyCar.setCompoundDrawables(null, null, null, null);
                mHolder.btnGetMyCar.setEnabled(false);
                mHolder.btnGetMyCar.setTextColor(context.getResources().getColor(R.color.light_grey_text));

                // Duration from park time "pt" to leave time "lt". Both are normalised to
                // yyyy-MM-dd HH:mm:ss before Common.getTimeDifference.
                time = Common.getTimeDifference(Common.formatDateTime(
                        model.getString("pt"), "yyyy-MM-dd HH:mm:ss"),
                        Common.formatDateTime(model.getString("lt"),
                                "yyyy-MM-dd HH:mm:ss"));

                Common.println("::::::::" + time);
                mHolder.parkTime.setText(time);
            } else {
                mHolder.btnGetMyCar.setText(mHolder.btnText);
                mHolder.btnGetMyCar.setCompoundDrawables(mHolder.btnDrawables[0],
                        mHolder.btnDrawables[1], mHolder.btnDrawables[2], mHolder.btnDrawables[3]);
                mHolder.btnGetMyCar.setEnabled(true);
                mHolder.btnGetMyCar.setTextColor(mHolder.btnTextColors);

                // Still parked, so the duration runs from park time to Common.getToday().
                time = Common.getTimeDifference(
                        Common.formatDateTime(model.getString("pt"), "yyyy-MM-dd HH:mm:ss"),
                        Common.getToday());

                Common.println("==========" + time);
                mHolder.parkTime.setText(time);
            }

            // The row's record rides on the button tag, so the listener reads the data of the row
            // the view currently shows, even after recycling.
            mHolder.btnGetMyCar.setTag(model);
            mHolder.btnGetMyCar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        JSONObject jsonObject = (JSONObject) v.getTag();
                        // For type 1 with mall-wide indoor navigation, the indoor map gets x and y
                        // as floats, floor "f", "mid" and the record id. Every other case opens
                        // the pick-up screen with only the id.
                        int iType = jsonObject.getInt("t");
                        Common.println("::::::::::::iType:" + iType);
                        if (iType == 1) {
                            boolean nv = BrinotraApplication.getInstance().mallInfo.isIndoorNavigation();
                            if (nv) {
                                Intent intent = new Intent(context, ParkIndoorMapActivity.class);
                                intent.putExtra("dX", Float.parseFloat(jsonObject.getString("x")));
                                intent.putExtra("dY", Float.parseFloat(jsonObject.getString("y")));
                                intent.putExtra("dFloor", jsonObject.getString("f"));
                                intent.putExtra("dMid", jsonObject.getString("mid"));
                                // optInt gives 0 when the record has no "id".
                                intent.putExtra("plid", jsonObject.optInt("id"));
                                // After launching, the host activity's result is set to REFRESH
                                // for whatever started it.
                                context.startActivity(intent);
                                ((Activity) context).setResult(ParkListActivityV2.REFRESH);
                            } else {
                                Intent intent = new Intent(context, ParkPickActivityV2.class);
                                intent.putExtra("plid", jsonObject.optInt("id"));
                                context.startActivity(intent);
                                ((Activity) context).setResult(ParkListActivityV2.REFRESH);
                            }
                        } else {
                            Intent intent = new Intent(context, ParkPickActivityV2.class);
                            intent.putExtra("plid", jsonObject.optInt("id"));
                            context.startActivity(intent);
                            ((Activity) context).setResult(ParkListActivityV2.REFRESH);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            // A missing required field stops filling this row partway, but the view is still
            // returned.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the row's views plus the button's original appearance, so recycled rows can reset it.
     */
    private class ViewHolder {
        public TextView parkName;

        public TextView parkAddress;

        public TextView parkTime;

        public TextView btnGetMyCar;

        public CharSequence btnText;

        public Drawable[] btnDrawables;

        public ColorStateList btnTextColors;
    }
}
