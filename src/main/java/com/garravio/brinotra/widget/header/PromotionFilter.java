/*
 * Horizontal category strip filled from a server request. init stores the listener and starts the
 * POST. When the check result is 1, the "c" array becomes one item per entry and the first item is
 * highlighted. Each tap reports its entry and moves the highlight.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.DashedLineVertical;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionFilter extends LinearLayout {
	
	private View view;
	private LinearLayout lin;
	private Context context;
	private IOnItemClickListener onItemClick;

	public PromotionFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.promotion_filter, null);
		lin = (LinearLayout) view.findViewById(R.id.lin);
		addView(view);
	}

	public void init(IOnItemClickListener onItemClick) {
		this.onItemClick = onItemClick;
		getData();
	}
	
	private void getData() {
		Map<String, String> param = new HashMap<String, String>();
		// Posts with no parameters; the reply is parsed in the listener callback.
		WebAPI.getInstance(context).requestPost("https://api.shop.example/mall/GetCategory", param, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only a check result of 1 builds items; any other value, or a JSON error,
					// adds nothing.
					int result = CheckCallback.checkHttpResult(context, jsonObject);
					if(result == 1) {
						setData(jsonObject.getJSONArray("c"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}
	
	private void setData(final JSONArray jsonArray) {
		
		for(int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			View view = getView(jsonArray.length(), i, jsonObject);
			// The index doubles as the view id, so the click handler can find its JSON entry and
			// its position in the strip.
			view.setId(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick.onItemClick(jsonArray.optJSONObject(v.getId()));
					setItemSelect(v.getId());
				}
			});
			lin.addView(view);
		}
		// The first item starts highlighted without calling the listener.
		setItemSelect(0);
	}
	
	private View getView(int length, int index, JSONObject jsonObject) {
		View view = LayoutInflater.from(context).inflate(R.layout.promotion_filter_item, null);
		
	    // Each item is a fixed 100 px high and a 4.5th of the width from Common.getWidth, so about
	    // four and a half show at once; a 1080 px width gives 240 px items.
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (Common.getWidth(context) / 4.5), 100);
	    
	    view.setLayoutParams(lp);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setId(index);
		text.setText(jsonObject.optString("val"));
		
		DashedLineVertical das = (DashedLineVertical) view.findViewById(R.id.das);
		
		// The last item drops its trailing dashed divider.
		if(length - 1 == index) {
			das.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	private void setItemSelect(int index) {
		for(int i = 0; i < lin.getChildCount(); i++) {
			// Each child must be a RelativeLayout whose first child is the label.
			RelativeLayout rel = (RelativeLayout) lin.getChildAt(i);
			TextView text = (TextView) rel.getChildAt(0);
			
			if(i == index) {
				text.setTextColor(context.getResources().getColor(R.color.header_left_text));
			}else {
				text.setTextColor(context.getResources().getColor(R.color.header_title_text));
			}
		}
		
	}
	
	/**
	 * Receives the tapped category's JSON object.
	 */
	public interface IOnItemClickListener {
		public void onItemClick(JSONObject jsonObject);
	}
	
}
