/*
 * Shows a fixed list of nine sort options and passes the tapped option's JSON object to a
 * listener. getData builds objects with a "name" and a "tag" from "1" to "9" in order, and setData
 * inflates one row per object into the floor container. The listener comes only from the second
 * constructor; with the no-argument constructor it stays null and taps do nothing. The
 * SuppressLint annotation silences the lint check that flags fragments with non-default
 * constructors.
 */
package com.garravio.brinotra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SequenceFragment extends Fragment {

	private Activity mActivity;

	private LinearLayout floor;

	private View view;

	private IItmeClickCallBackListener listener;

	public SequenceFragment() {

	}

	public SequenceFragment(IItmeClickCallBackListener listener) {
		this.listener = listener;
	}

	/**
	 * getData runs here because it needs the activity for inflating and floor, which onCreateView
	 * has already set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.floor_list, container, false);
		floor = (LinearLayout) view.findViewById(R.id.floor);
		return view;
	}

	/**
	 * 设置 数据
	 */
	private void setData(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			final JSONObject jsonObject = jsonArray.optJSONObject(i);
			View item = LayoutInflater.from(mActivity).inflate(R.layout.floor_list_item, null);
			TextView name = (TextView) item.findViewById(R.id.name);
			TextView tag = (TextView) item.findViewById(R.id.tag);
			// Only the name is shown; the tag stays in the JSON object handed to the listener.
			tag.setVisibility(View.GONE);
			name.setText(jsonObject.optString("name"));
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItmeClickCallBackListener(jsonObject);
					}
				}
			});
			floor.addView(item);
		}

	}

	private void getData() {
		JSONArray jsonArray = new JSONArray();
		// Each i from 1 to 9 maps to the matching tag string, so the array order is the display
		// order; the default values before the chain are always replaced.
		for (int i = 1; i <= 9; i++) {
			JSONObject jsonObject = new JSONObject();
			String name = "默认排序";
			String tag = "1";
			if (i == 1) {
				name = "默认排序";
				tag = "1";
			} else if (i == 2) {
				name = "距离较近的商户";
				tag = "2";
			} else if (i == 3) {
				name = "评价较高的商户";
				tag = "3";
			} else if (i == 4) {
				name = "最受欢迎的商户";
				tag = "4";
			} else if (i == 5) {
				name = "有优惠/打折/促销的商户优先";
				tag = "5";
			} else if (i == 6) {
				name = "有团购的商户优先";
				tag = "6";
			} else if (i == 7) {
				name = "有会员卡的商户优先";
				tag = "7";
			} else if (i == 8) {
				name = "名称a~z";
				tag = "8";
			} else if (i == 9) {
				name = "名称z~a";
				tag = "9";
			}
			try {
				jsonObject.put("name", name);
				jsonObject.put("tag", tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}
		setData(jsonArray);
	}

	public interface IItmeClickCallBackListener {
		void onItmeClickCallBackListener(JSONObject jsonObject);
	}
}
