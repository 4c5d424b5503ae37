/*
 * Binds a list of JSON records to ListView rows and reuses inflated rows through a holder stored
 * as the row's tag. Each row shows the record's "n" text and a second line chosen by the type
 * fixed at construction. It also shows a 45x45 image fetched from the "p" URL through the shared
 * DownImage loader. The list is kept by reference, so the owner changes it and then calls
 * notifyDataSetChanged to redraw.
 */
package com.garravio.brinotra.shdyc.user.member;

import android.content.Context;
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

public class MemberListAdapter extends BaseAdapter  {  
	
	private Context context;
	private LayoutInflater mInflater;  
	/**
	 * This is the caller's own list object. getCount and getView read it on every call, so the
	 * owner's additions show up after notifyDataSetChanged.
	 */
	private List<JSONObject> list;
	private ImageLoader mImageLoader;
	/**
	 * Chooses the second line: 0 shows "b" plus a fixed suffix in yellow, and 1 shows "d" in grey.
	 * Any other value sets neither, so a recycled row keeps its earlier text and color.
	 */
	private int type;
	
    public MemberListAdapter(Context context,List<JSONObject> list, int type) {  
        this.context = context;  
        mInflater =LayoutInflater.from(context);  
        this.list=list;
        mImageLoader=DownImage.getInstance(context).getImageLoader();
        this.type = type;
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
		// The id is just the position, so ids follow positions rather than records.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder=null;   
        // A new row is inflated when none is offered or when the offered view carries no holder
        // tag.
        if (convertView == null||convertView.getTag() == null) {
        	mViewHolder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.mall_vip_score_exchange_item_v2, null);  
            mViewHolder.name=(TextView)convertView.findViewById(R.id.name);
            mViewHolder.scoreOrInfo=(TextView)convertView.findViewById(R.id.score_or_time);
            mViewHolder.img=(NetworkImageView)convertView.findViewById(R.id.img);
            convertView.setTag(mViewHolder);
        } else{
        	mViewHolder=(ViewHolder) convertView.getTag();  
        }
        final JSONObject jsonObject=list.get(position);

        mViewHolder.name.setText(jsonObject.optString("n"));
        // type 0 shows points, type 1 shows the "d" field
        if(type == 0){
	        mViewHolder.scoreOrInfo.setText(jsonObject.optString("b")+"积分");
	        mViewHolder.scoreOrInfo.setTextColor(context.getResources().getColor(R.color.yellow_text));
        }else if(type == 1){
	        mViewHolder.scoreOrInfo.setText(jsonObject.optString("d"));
	        mViewHolder.scoreOrInfo.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
        }
        
        String imgURL=jsonObject.optString("p");
        // optString returns an empty string for a missing "p", and that value is passed on
        // unchanged.
        DownImage.getInstance(context).batchDownloadImg(mImageLoader,
        		mViewHolder.img,imgURL,45,45);
        
        mViewHolder.img.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		DownImage.getInstance(context).viewPhotos(v.getTag());
        	}
        });
        return convertView;
    }  
    
    /**
     * Caches a row's three child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder{
    	TextView name;
    	TextView scoreOrInfo;
    	NetworkImageView img;
    }
    
}
