/*
 * Binds sale order records to rows with a thumbnail, product name, spec, quantity, total price and
 * a status line. On tab 1 an unpaid record shows a fixed pending label in red; in every other case
 * the server's status text appears in grey. Rows are recycled through a ViewHolder, so each bind
 * resets the status color and the image along with the texts.
 */
package com.garravio.brinotra.user.sale;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 特卖订单列表适配器：tab 1 待付款，2 已付款，3 历史订单
 */
public class MySaleAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private int tab;
	private ImageLoader mImageLoader;

	public MySaleAdapter(Context context, List<JSONObject> list, int tab) {
		this.context = context;
		this.list = list;
		this.tab = tab;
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
		// A reused view without a holder tag is inflated anew rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_sale_item, null);
			holder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.specification = (TextView) convertView.findViewById(R.id.specification);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = list.get(position);
		holder.name.setText(jsonObject.optString("n"));
		// 规格：颜色、尺寸
		String cl = jsonObject.optString("cl");
		String sz = jsonObject.optString("sz");
		// Shows only the size when color is empty, only the color when size is empty, and
		// otherwise color, an ideographic comma and size. With both empty the text is empty.
		if (TextUtils.isEmpty(cl)) {
			holder.specification.setText(sz);
		} else if (TextUtils.isEmpty(sz)) {
			holder.specification.setText(cl);
		} else {
			holder.specification.setText(cl + "、" + sz);
		}
		holder.number.setText("数量:" + jsonObject.optString("c"));
		holder.price.setText("总价:" + jsonObject.optString("tp") + "元");
		// optInt reads a missing pay key as 0, so such a record also counts as unpaid on tab 1.
		if (tab == 1 && jsonObject.optInt("pay") == 0) {
			holder.status.setText("待付款");
			holder.status.setTextColor(context.getResources().getColor(R.color.red_text));
		} else {
			holder.status.setText(jsonObject.optString("otn"));// 订单状态
			// The color is set on this branch too, because a recycled row may still carry the red
			// color.
			holder.status.setTextColor(context.getResources().getColor(R.color.light_grey_text));
		}

		String imgURL = jsonObject.optString("p");
		// The text "null" comes from optString on a JSON null and is handled like no URL, which
		// leaves the default head image.
		if (imgURL != null && !"".equals(imgURL) && !"null".equals(imgURL)) {
			DownImage.getInstance(context).batchDownloadImg(mImageLoader, holder.img, imgURL, 121, 76);
		} else {
			holder.img.setDefaultImageResId(R.drawable.ic_brinotra_head);
			holder.img.setImageUrl(null, mImageLoader);
		}
		return convertView;
	}

	class ViewHolder {
		NetworkImageView img;
		TextView name, specification, number, price, status;
	}
}
