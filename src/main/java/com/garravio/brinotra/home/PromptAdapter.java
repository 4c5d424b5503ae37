/*
 * Supplies the home banner pages from a JSON array, one page per entry. Each page loads the
 * entry's picture p at the screen width and 45% of it in height through a Volley ImageLoader
 * obtained from DownImage.
 */
package com.garravio.brinotra.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromptAdapter extends BaseAdapter {

	/**
	 * Caches the page's two image views so that a reused convertView skips the findViewById calls.
	 */
	class ViewHolder {
		ImageView img;
		NetworkImageView net;
	}

	private Context context;
	private JSONArray jsonArray;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;

	public PromptAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
		mInflater = LayoutInflater.from(context);
		// Made once per adapter and shared by every page it builds.
		mImageLoader = new DownImage(context).getImageLoader();
		TypedArray typedArray = context.obtainStyledAttributes(R.styleable.Gallery);
		typedArray.recycle();
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			jsonArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.main_promtion, null);
			mHolder.img = (ImageView) convertView.findViewById(R.id.img);
			mHolder.net = (NetworkImageView) convertView.findViewById(R.id.net);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// The modulo wraps positions past the end, so position 5 of 3 entries shows entry 2;
		// HomeFragment only builds this adapter for a non-empty array.
		JSONObject jsonObject = jsonArray.optJSONObject(position % jsonArray.length());

		String url = jsonObject.optString("p");
		// An entry with no picture starts no download, so the page shows whatever the image views
		// already held.
		if (!TextUtils.isEmpty(url)) {
			int width=Common.getWidth(context);
			
			int height=(int)(width*0.45);
			Common.println("width::::::::::::::::::::::::::::::::::::::"+width+":height:"+height);

			DownImage.getInstance(context).batchDownloadImg(mImageLoader, mHolder.net, url, width, height);

		} 
		// Keeps the page's entry on the ImageView as its tag.
		mHolder.img.setTag(jsonObject);
		return convertView;
	}
}
