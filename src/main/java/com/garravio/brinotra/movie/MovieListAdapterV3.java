/*
 * Binds JSON movie records to movie_list_item_v3 rows, reusing child views through a ViewHolder
 * kept in each row's tag. Keys are read with opt* calls, so a missing key yields an empty string
 * or zero instead of an exception. Each bind shows the name, the likes, a styled score from
 * Common.getScore, the 3D, IMAX and 4D badges and the array of show times broken into lines. It
 * loads the poster from key p through HomeWidgetUtil, using a loader from a DownImage built by
 * this adapter. A divider under the row is hidden on the last row and widened to fill the space
 * beside the poster.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MovieListAdapterV3 extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<JSONObject>mArrayList;
	private ImageLoader mImageLoader;
	private Context context;
	
	public MovieListAdapterV3(Context context,ArrayList<JSONObject>mArrayList) {
		this.context = context;
		this.mArrayList = mArrayList;
		this.mInflater = LayoutInflater.from(context);
		// This loader comes from a DownImage created here, not from the DownImage.getInstance used
		// by the other adapters.
		this.mImageLoader=new DownImage(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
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
			convertView = mInflater.inflate(R.layout.movie_list_item_v3, null);
			mHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mHolder.name = (TextView) convertView.findViewById(R.id.name);
			mHolder.threeD = (TextView) convertView.findViewById(R.id.three_d);
			mHolder.imax = (TextView) convertView.findViewById(R.id.imax);
			mHolder.fourD = (TextView) convertView.findViewById(R.id.four_d);
			mHolder.score = (TextView) convertView.findViewById(R.id.score);
			mHolder.like = (TextView) convertView.findViewById(R.id.like);
			mHolder.time = (TextView) convertView.findViewById(R.id.time);
			mHolder.clock = (ImageView) convertView.findViewById(R.id.clock);
			mHolder.line=convertView.findViewById(R.id.line);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set both ways on every bind because a recycled row may have been the last
		// one before.
		if(position==mArrayList.size()-1){
			mHolder.line.setVisibility(View.GONE);
		}else{
			mHolder.line.setVisibility(View.VISIBLE);
		}
		
		JSONObject jsonObject = mArrayList.get(position);
			mHolder.name.setText(jsonObject.optString("n"));
			mHolder.like.setText(jsonObject.optString("l"));
			mHolder.score.setText(Common.getScore(jsonObject.optString("s"), context.getResources().getColor(R.color.red_text), 16, 12));
			// A badge shows only when its key holds 1; a missing key reads as 0 and hides the
			// badge.
			mHolder.threeD.setVisibility(jsonObject.optInt("i3D")==1?View.VISIBLE:View.GONE);
			mHolder.imax.setVisibility(jsonObject.optInt("im")==1?View.VISIBLE:View.GONE);
			mHolder.fourD.setVisibility(jsonObject.optInt("i4D")==1?View.VISIBLE:View.GONE);
			StringBuilder sb=new StringBuilder();
			Common.println("wwwww:"+mHolder.time.getWidth());
			// Each time is followed by three spaces, or by four spaces and a newline after indices
			// 4, 9, 14 and 19. From index 20 on no more breaks are added, so the twenty-first and
			// later times run on in the last line.
			if(jsonObject.optJSONArray("t")!=null && jsonObject.optJSONArray("t").length()>0){
				mHolder.clock.setVisibility(View.VISIBLE);
				// five show times per line
				for(int i=0;i<jsonObject.optJSONArray("t").length();i++){
					if(i==4){
						sb.append(jsonObject.optJSONArray("t").optString(i)+"    \n");
					}else if(i==9){
						sb.append(jsonObject.optJSONArray("t").optString(i)+"    \n");
					}else if(i==14){
						sb.append(jsonObject.optJSONArray("t").optString(i)+"    \n");
					}else if(i==19){
						sb.append(jsonObject.optJSONArray("t").optString(i)+"    \n");
					}else{
						sb.append(jsonObject.optJSONArray("t").optString(i)+"   ");
					}
					
					// The text is reset after each time is appended, and the final pass leaves the
					// whole string in the view.
					mHolder.time.setText(sb.toString());
				}
				
			}else{
				// The clock icon is hidden and the time text is cleared here.
				mHolder.clock.setVisibility(View.GONE);
				mHolder.time.setText("");
			}
			
			final float widthImg=118F;
			final float heightImg=150F;
			// Poster width is 1.2 fifths of the screen width, and height keeps a 118:150 ratio. On
			// a 1080-pixel screen, 216*1.2 = 259.2 truncates to 259, and h = 259*150/118 ≈ 329.
			final int w = (int)(Common.getWidth(context)/5*1.2);
			final int h = (int) (w*(heightImg/widthImg));
			
			HomeWidgetUtil.getInstance().setImage(context, mImageLoader, mHolder.img, jsonObject.optString("p"), w, h);
			ViewGroup.LayoutParams lp= mHolder.line.getLayoutParams();
			// The divider spans the screen width less the poster and 20 pixels, for example 1080 -
			// 259 - 20 = 801.
			lp.width=Common.getWidth(context)-w-20;

			mHolder.line.setLayoutParams(lp);

		return convertView;
	}

	class ViewHolder {
		TextView name, threeD, imax,like, score,time,fourD;
		NetworkImageView img;
		ImageView clock;
		View line;
	}
}
