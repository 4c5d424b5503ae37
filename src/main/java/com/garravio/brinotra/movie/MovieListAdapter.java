/*
 * Binds a list of JSON movie records to list rows, inflating movie_list_item once per row and
 * reusing its child views through a ViewHolder kept in the row's tag. Each bind fills the name,
 * the 3D and IMAX badges, the latest show time, the like count and the score from keys n, i3D, im,
 * t, l and s. It then asks the shared DownImage instance to load the poster from key p at the size
 * held in w and h. The poster URL is also stored as the image view's tag, so a tap can open it
 * through DownImage.viewPhotos.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private ImageLoader mImgLoader;
	private ListView mListView;
	private Context context;
	/**
	 * Poster frame size in pixels. It is computed whenever a row is inflated and is then used by
	 * every later bind, including binds of recycled rows.
	 */
	float h, w;
	
	public MovieListAdapter(Context context, List<JSONObject> list,ListView mListView) {
		super();
		this.mListView = mListView;
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.mImgLoader=DownImage.getInstance(context).getImageLoader();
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			// Only a newly inflated row looks up its child views and sizes its poster frame;
			// recycled rows get both back from the tag.
			convertView = mInflater.inflate(R.layout.movie_list_item, null);
			mHolder.name = (TextView) convertView.findViewById(R.id.name);
			mHolder.td = (TextView) convertView.findViewById(R.id.three_d);
			mHolder.imax = (TextView) convertView.findViewById(R.id.imax);
			mHolder.time = (TextView) convertView.findViewById(R.id.time);
			mHolder.like = (TextView) convertView.findViewById(R.id.like);
			mHolder.item = (RelativeLayout) convertView.findViewById(R.id.item);
			mHolder.score = (TextView) convertView.findViewById(R.id.score);
			mHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			float wdith=350f;
			float height=500f;
			// Poster width is 1.4 fifths of the screen width, and height keeps a 350:500 ratio. On
			// a 1080-pixel screen, 1080/5 gives 216, times 1.4 gives 302.4, and h is 302.4*500/350
			// = 432.
			w=Common.getWidth(context)/5*1.4f;
			h=w*(height/wdith);
			mHolder.left = (FrameLayout) convertView.findViewById(R.id.left);
			mHolder.left.setLayoutParams(new RelativeLayout.LayoutParams((int) w, (int) h));
			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// A missing or mistyped key throws here and binding stops at that key, so the later views
		// keep whatever the recycled row last showed.
		try {
			JSONObject jsonObject = list.get(position);
			mHolder.item.setTag(jsonObject.getString("id"));
			String n = jsonObject.getString("n");
			mHolder.name.setText(n);

			if (jsonObject.getBoolean("i3D")) {
				mHolder.td.setVisibility(View.VISIBLE);
			} else {
				mHolder.td.setVisibility(View.GONE);
			}
			if (jsonObject.getBoolean("im")) {
				mHolder.imax.setVisibility(View.VISIBLE);
			} else {
				mHolder.imax.setVisibility(View.GONE);
			}
			mHolder.time.setText("最近场次:" + jsonObject.getString("t"));
			mHolder.like.setText(jsonObject.getString("l") + "人喜欢");
			String s = jsonObject.getString("s");
			// Pads one-character scores so "8" shows as "8.0"; an empty score becomes ".0", and
			// "8.5" is left as it is.
			if (s.length() <= 1) {
				s += ".0";
			}
			mHolder.score.setText(s);

			String url = jsonObject.getString("p");
			mHolder.img.setTag(url);
			DownImage.getInstance(context).batchDownloadImg(mImgLoader, mHolder.img, url, (int)w, (int)h);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A new listener is set on every bind. It reads the URL from the view's tag at click time,
		// so it follows whichever record the row now shows, and it does nothing when the tag is
		// null.
		mHolder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(view.getTag() != null){
					String url = view.getTag().toString();
					DownImage.getInstance(context).viewPhotos(url);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name, td, imax, time, like, score;
		NetworkImageView img;
		RelativeLayout item;
		FrameLayout left;
	}
}
