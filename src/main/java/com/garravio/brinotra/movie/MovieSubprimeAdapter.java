/*
 * Binds one day's screening records, given as JSON objects, to table rows showing start time in an
 * asset font, end time, language and version, hall, price and seat availability. Rows are recycled
 * through a holder kept in the view's tag. Each bind restyles the fields it may change, so a
 * reused row carries little over. The whole record is stored as the item layout's tag, which lets
 * a click handler recover it from the row view.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieSubprimeAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	
	public MovieSubprimeAdapter(Context context,List<JSONObject> list){
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if(convertView==null){
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.movie_subprime_item, null);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.type = (TextView) convertView.findViewById(R.id.type);
			mViewHolder.price = (TextView)convertView.findViewById(R.id.price);
			mViewHolder.exit = (TextView)convertView.findViewById(R.id.exit);
			mViewHolder.number = (TextView)convertView.findViewById(R.id.number);
			mViewHolder.over = (TextView)convertView.findViewById(R.id.over);
			mViewHolder.item = (LinearLayout)convertView.findViewById(R.id.item);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject json = list.get(position);
		try {
			// Start and end come from "st" and "et", formatted to hours and minutes. Any missing
			// key throws and skips the rest of the try block, including the tag on the item
			// layout, while the row background below is still set.
			setFont(mViewHolder.time, Common.formatDateTime(json.getString("st"), "HH:mm"));
			mViewHolder.exit.setText("预计"+Common.formatDateTime(json.getString("et"), "HH:mm")+"散场");
			mViewHolder.type.setText(json.getString("l")+" "+json.getString("v"));
			mViewHolder.number.setText(json.getString("h"));
			mViewHolder.price.setText("￥"+json.getString("p"));
			mViewHolder.price.setTag(json.getString("p"));
			
			// Colour from "b": 1 gives dark text and 0 grey. Other values leave the colours from
			// the row's previous bind.
			int b = json.getInt("b");
			if(b==1){
				mViewHolder.time.setTextColor(context.getResources().getColor(R.color.black_text));
				mViewHolder.type.setTextColor(context.getResources().getColor(R.color.black_text));
			}else if(b==0){
				mViewHolder.time.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				mViewHolder.type.setTextColor(context.getResources().getColor(R.color.light_grey_text));
			}
			// 场次剩余状态标识
			int s = json.getInt("s");
			// The availability code is kept as the tag of its label. When s is 0, 1 or 2, its
			// colours replace those chosen from b, so a sold-out row is grey even when b is 1.
			// Other codes keep the b colours and leave the label text unchanged.
			mViewHolder.over.setTag(Integer.valueOf(s));
			// Price is made visible first because a recycled row may have hidden it for a sold-out
			// screening.
			mViewHolder.price.setVisibility(View.VISIBLE);
			if(s == 1){
				mViewHolder.over.setText("充足");
				mViewHolder.time.setTextColor(context.getResources().getColor(R.color.black_text));
				mViewHolder.type.setTextColor(context.getResources().getColor(R.color.black_text));
			}else if(s == 2){
				mViewHolder.over.setText("少量");
				mViewHolder.time.setTextColor(context.getResources().getColor(R.color.black_text));
				mViewHolder.type.setTextColor(context.getResources().getColor(R.color.black_text));
			}else if(s == 0){
				mViewHolder.over.setText("已售完");
				mViewHolder.time.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				mViewHolder.type.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				mViewHolder.price.setVisibility(View.GONE);
			}
			// Attached only after every field above has been read without error.
			mViewHolder.item.setTag(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Position counts from the first record, so the first row uses table_bg_2 and the next
		// table_bg_1.
		if (position % 2 == 0) {
			// 如果被2整除，那么就是偶数
			mViewHolder.item.setBackgroundResource(R.drawable.table_bg_2);
		} else {
			// 反之，是奇数
			mViewHolder.item.setBackgroundResource(R.drawable.table_bg_1);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView time, type, price, exit, number, over;
		LinearLayout item;
	}
	
	/**
	 * Sets the text, then loads mono_font.ttf from assets on every call. If loading fails, the
	 * exception is printed and the text keeps its current typeface.
	 */
	private void setFont(TextView text,String str){
		text.setText(str);
		try{
			//在assets目录下加载使用的字体
		    Typeface _iconfont = Typeface.createFromAsset(context.getAssets(), "mono_font.ttf");
		    //设置控件的字体
		    text.setTypeface(_iconfont);
		}
	    catch(Exception e){
		    //若字体加载失败，则得到默认，且不影响应用程序的使用.
	    	e.printStackTrace();
	    }
	}
}
