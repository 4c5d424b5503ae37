/*
 * Shows the user's notice list: the header gets a title and an optional back control, and a
 * PullToRefresh view loading from a remote list endpoint fills arrayList through MessageAdapter.
 * Views are looked up only in onActivityCreated, after onCreateView has inflated the layout, so
 * getViews relies on view already being set. Tapping an item opens its target via MessageUtil and,
 * for an unread item, asks MessageUtil to mark it read. On success the item's readStatus becomes 1
 * and the list is redrawn.
 */
package com.garravio.brinotra.message;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.MessageUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息界面
 * 
 */
public class MessageFragment extends Fragment implements View.OnClickListener {

	private View view;
	private Activity mActivity;
	private Header mHeader;
	private ArrayList<JSONObject> arrayList;
	/**
	 * Whether the header shows its left control; the no-argument constructor keeps the default
	 * true.
	 */
	private boolean isShowBack = true;
	private LinearLayout lin;
	private MessageAdapter mAdapter;
	
	public MessageFragment(boolean isBack){
		this.isShowBack = isBack;
	}

	/**
	 * Needed when the system re-creates the fragment itself, in which case isShowBack stays true.
	 */
	public MessageFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.message_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getViews();
		setOnClickLinstener();
	}
	
	private void getViews(){
		mHeader = (Header) view.findViewById(R.id.header);
		mHeader.setHeaderText("消息中心");
		mHeader.setLeftVisibility(isShowBack);
		
		lin = (LinearLayout) view.findViewById(R.id.lin);
		
		arrayList = new ArrayList<>();
		mAdapter = new MessageAdapter(mActivity, arrayList);
		
		View view = new PullToRefresh(mActivity).getView("https://api.shop-platform.example/v2/UserNotice/GetList", new HashMap<String, String>(), arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				final JSONObject jsonObject = arrayList.get(arg2);
				
				new MessageUtil(mActivity).startActivity(jsonObject);
				
				// An item whose readStatus is anything but 1 is sent to be marked read, including
				// one lacking the key, since optInt then gives 0.
				if(jsonObject.optInt("readStatus") != 1){
					
					new MessageUtil(mActivity).redMessage(jsonObject.optString("nid"), new MessageUtil.IRedMessage() {
						@Override
						public void redMessageComplete(boolean isRedOk) {
							if(isRedOk){
								try {
									jsonObject.put("readStatus", 1);
									arrayList.remove(arg2);
									arrayList.add(arg2, jsonObject);
									mAdapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
			
			@Override
			public void onDataLoaded(JSONObject json, ArrayList<JSONObject> mArrayList) {
				// Points arrayList at the loader's list, so later taps index into the items
				// actually loaded.
				arrayList = mArrayList;
			}
		});
		
		lin.addView(view);
	}
	
	private void setOnClickLinstener(){
		mHeader.setLeftClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the header's back control finishes the host activity; other clicks are ignored.
		if(v.getId() == R.id.new_back){
			mActivity.finish();
		}
	}
}
