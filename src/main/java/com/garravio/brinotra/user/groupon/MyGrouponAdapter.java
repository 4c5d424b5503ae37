/*
 * Renders group-buy order records as rows with a remote thumbnail, name, quantity, total price and
 * status text, plus a pay button on the unpaid tab. getView inflates or reuses a row through its
 * ViewHolder and fills the texts from the record's short keys. It then either downloads the image
 * or falls back to a bundled default, and finally decides whether the pay button shows. The tab
 * number and pay listener are fixed at construction.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 团购订单列表适配器：tab 1 待付款（带支付按钮），2 已付款，3 历史订单
 */
public class MyGrouponAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	/**
	 * Only tab 1 can show a pay button; any other value always hides it.
	 */
	private int tab;
	private View.OnClickListener payClick;
	private ImageLoader mImageLoader;

	public MyGrouponAdapter(Context context, List<JSONObject> list, int tab, View.OnClickListener payClick) {
		this.context = context;
		this.list = list;
		this.tab = tab;
		this.payClick = payClick;
		mInflater = LayoutInflater.from(context);
		mImageLoader = DownImage.getInstance(context).getImageLoader();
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
		// A recycled view without a holder tag is handled like a missing one and replaced by a
		// fresh inflation, so the cast below never sees a null tag.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_customers_item, null);
			holder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.pay = (Button) convertView.findViewById(R.id.payment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = list.get(position);
		holder.name.setText(jsonObject.optString("gn"));// 团购名称
		holder.number.setText("数量:" + jsonObject.optString("c"));
		holder.price.setText("总价:" + jsonObject.optString("tp") + "元");
		holder.status.setText(jsonObject.optString("otn"));// 订单状态

		String imgURL = jsonObject.optString("p");
		// optString gives the text "null" for a JSON null, so that case is handled like a missing
		// URL.
		if (imgURL != null && !"".equals(imgURL) && !"null".equals(imgURL)) {
			DownImage.getInstance(context).batchDownloadImg(mImageLoader, holder.img, imgURL, 121, 76);
		} else {
			holder.img.setDefaultImageResId(R.drawable.ic_brinotra_head);
			// With a null URL the view shows the default resource set on the line above, instead
			// of a stale image from the row's previous item.
			holder.img.setImageUrl(null, mImageLoader);
		}

		// 待付款且未在支付中的订单显示支付按钮，tag 为行号
		if (tab == 1 && payClick != null && jsonObject.optInt("pay") == 0) {
			holder.pay.setVisibility(View.VISIBLE);
			// The tag is the row index as text, for example "3". The listener must parse it and
			// look up the same list, so the list must keep its order between bind and click.
			holder.pay.setTag(position + "");
			holder.pay.setOnClickListener(payClick);
		} else {
			// Tag and listener are cleared here because the Button may come from a recycled row
			// that showed pay before.
			holder.pay.setVisibility(View.GONE);
			holder.pay.setTag(null);
			holder.pay.setOnClickListener(null);
		}
		return convertView;
	}

	class ViewHolder {
		NetworkImageView img;
		TextView name, number, price, status;
		Button pay;
	}
}
