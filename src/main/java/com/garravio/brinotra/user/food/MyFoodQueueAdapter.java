/*
 * Turns each queue-ticket JSON object into a my_paihao_item_v2 row and handles taps on a row's
 * shop name and pass-again views. getView reuses rows through a ViewHolder kept as the row's tag,
 * and it picks which status panel to show from wc and ts. The shop id sid is stored as the tag of
 * both clickable views. onClick reads that tag back as an int and opens either the shop details or
 * FoodCollarNumberActivity.
 */
package com.garravio.brinotra.user.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.food.FoodCollarNumberActivity;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONObject;

public class MyFoodQueueAdapter extends BaseAdapter implements
        android.view.View.OnClickListener {

    private LayoutInflater mInflater;

    /**
     * The activity's list, held by reference. The adapter only reads it.
     */
    private List<JSONObject> list;
    /**
     * Used to start activities. The pass_again branch casts it to Activity, so that tap needs an
     * Activity context.
     */
    private Context context;

    public MyFoodQueueAdapter(Context context, List<JSONObject> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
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

        ViewHolder mHolder = null;

        // Views are looked up and listeners attached once per inflated row. The adapter is the
        // listener for every row, and row data reaches onClick through the view tags set below.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_paihao_item_v2, null);
            mHolder.shopName = (TextView) convertView
                    .findViewById(R.id.shop_name);
            mHolder.address = (TextView) convertView.findViewById(R.id.address);
            mHolder.phone = (TextView) convertView.findViewById(R.id.phone);
            mHolder.number = (TextView) convertView.findViewById(R.id.number);
            mHolder.time = (TextView) convertView.findViewById(R.id.time);
            mHolder.alreayIn = (TextView) convertView
                    .findViewById(R.id.alreay_in);
            mHolder.toShop = (TextView) convertView.findViewById(R.id.to_shop);
            mHolder.passAgain = (TextView) convertView
                    .findViewById(R.id.pass_again);
            mHolder.waitTime = (TextView) convertView
                    .findViewById(R.id.wait_time);
            mHolder.waitWhich = (TextView) convertView
                    .findViewById(R.id.wait_which);
            mHolder.wait = (LinearLayout) convertView.findViewById(R.id.wait);
            mHolder.pass = (LinearLayout) convertView.findViewById(R.id.pass);
            convertView.setTag(mHolder);
            mHolder.passAgain.setOnClickListener(this);
            mHolder.shopName.setOnClickListener(this);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.get(position);
        // For example, sn "A" and mn "B" are shown as "A(B)".
        mHolder.shopName.setText(jsonObject.optString("sn") + "("
                + jsonObject.optString("mn") + ")");
        mHolder.address.setText(jsonObject.optString("ut"));
        mHolder.phone.setText(jsonObject.optString("stel"));
        // This second setText replaces the ut text set above, so the address view shows f and dn
        // joined by a space.
        mHolder.address.setText(jsonObject.optString("f") + " " + jsonObject.optString("dn"));
        mHolder.number.setText(jsonObject.optString("td"));
        mHolder.time.setText(Common.formatDateTime(jsonObject.optString("gt"),
                "yyyy/MM/dd HH:mm"));
        // sid is stored as a string and parsed with Integer.parseInt in onClick.
        mHolder.shopName.setTag(jsonObject.optString("sid"));
        mHolder.passAgain.setTag(jsonObject.optString("sid"));
        // A wc of 0 shows only the already-in view. Otherwise ts chooses a panel: 1 shows the
        // waiting panel, 2 shows to-shop, and 0 shows the passed panel. Any other ts sets no
        // visibility, so a reused row keeps its previous panels.
        int wc = jsonObject.optInt("wc");
        if (wc == 0) {
            mHolder.wait.setVisibility(View.GONE);
            mHolder.pass.setVisibility(View.GONE);
            mHolder.alreayIn.setVisibility(View.VISIBLE);
            mHolder.toShop.setVisibility(View.GONE);
        } else {
            int s = jsonObject.optInt("ts");
            if (s == 1) {
                mHolder.wait.setVisibility(View.VISIBLE);
                mHolder.pass.setVisibility(View.GONE);
                mHolder.alreayIn.setVisibility(View.GONE);
                mHolder.toShop.setVisibility(View.GONE);
                mHolder.waitWhich.setText("已叫到:" + jsonObject.optString("ct"));
                // For example, wt "12" and wc 3 give "您已等待:12分钟，在您之前还有3位等待".
                mHolder.waitTime.setText("您已等待:" + jsonObject.optString("wt") + "分钟，在您之前还有" + wc + "位等待");
            } else if (s == 2) {
                mHolder.wait.setVisibility(View.GONE);
                mHolder.pass.setVisibility(View.GONE);
                mHolder.alreayIn.setVisibility(View.GONE);
                mHolder.toShop.setVisibility(View.VISIBLE);
            } else if (s == 0) {
                mHolder.wait.setVisibility(View.GONE);
                mHolder.pass.setVisibility(View.VISIBLE);
                mHolder.alreayIn.setVisibility(View.GONE);
                mHolder.toShop.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches a row's views so that reused rows skip findViewById.
     */
    class ViewHolder {
        TextView shopName, address, phone, number, time, alreayIn, toShop,
                passAgain, waitWhich, waitTime;
        LinearLayout wait, pass;
    }

    /**
     * The tag must be an integer string. optString returns an empty string when sid is absent, and
     * Integer.parseInt throws NumberFormatException on it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shop_name) {
            if (v.getTag() != null) {
                Intent intent = new Intent(context, ShopDetailsActivity_v2.class);
                intent.putExtra(
                        "sid",
                        Integer.parseInt(v.getTag().toString()));
                context.startActivity(intent);
            }
        } else if (v.getId() == R.id.pass_again) {
            if (v.getTag() != null) {
                Intent intent = new Intent(context,
                        FoodCollarNumberActivity.class);
                intent.putExtra(
                        "sid",
                        Integer.parseInt(v.getTag().toString()));
                // After starting FoodCollarNumberActivity, the hosting activity is finished, so
                // this list is closed.
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        }
    }
}
