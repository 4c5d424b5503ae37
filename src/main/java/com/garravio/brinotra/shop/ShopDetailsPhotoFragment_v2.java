/*
 * Renders one page of the photo strip: the cells from index num × iItem up to iItem entries or the
 * end of the list. Layout values come from the adapter through the arguments bundle and are read
 * back in onCreate before onCreateView builds the cells. Each entry is a JSON string whose "p" is
 * used both to load the image and as its tag for the full view, and whose "n" is shown as the
 * caption.
 */
package com.garravio.brinotra.shop;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailsPhotoFragment_v2 extends Fragment {
	LinearLayout shopdetails_pohoto_layout_v2, shopdetails_pohotoitem_layout_v2;
	Activity mActivity;
	View v;
	/**
	 * Page index; stays 1 if the fragment has no arguments.
	 */
	int mNum = 1;
	ArrayList<String> mArr;
	int iCount = 0;
	int iWidth;
	int iMarginWidth = 0;
	int iItemWidth = 0;
	int iItem = 0;

	/**
	 * Packs all layout values into arguments so the page can be rebuilt from the bundle alone.
	 */
	static ShopDetailsPhotoFragment_v2 newInstance(int num, ArrayList<String> arr, int iMWidth, int iCount, int iItem, int iItemWidth) {
		ShopDetailsPhotoFragment_v2 f = new ShopDetailsPhotoFragment_v2();
		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putStringArrayList("data", arr);
		args.putInt("iMarginWidth", iMWidth);
		args.putInt("iCount", iCount);
		args.putInt("iItem", iItem);
		args.putInt("iItemWidth", iItemWidth);

		f.setArguments(args);
		return f;
	}

	public int getCount() {
		return iCount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this.getActivity();
		if (getArguments() != null) {
			mNum = getArguments().getInt("num");
			mArr = getArguments().getStringArrayList("data");
			iMarginWidth = getArguments().getInt("iMarginWidth");
			iCount = getArguments().getInt("iCount");
			iItem = getArguments().getInt("iItem");
			iItemWidth = getArguments().getInt("iItemWidth");

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.shop_shopdetails_photo_v2, container, false);

		shopdetails_pohoto_layout_v2 = (LinearLayout) v.findViewById(R.id.shopdetails_pohoto_layout_v2);
		ImageLoader mImageLoader = DownImage.getInstance(mActivity).getImageLoader();

		// Builds nothing for an empty list or a page index at or past the page count, leaving the
		// inflated layout as is.
		if (mArr != null && mArr.size() > 0 && mNum < iCount) {
			shopdetails_pohoto_layout_v2.removeAllViews();
			// Stops at the list end or after iItem cells, e.g. 17 photos with 8 per page gives
			// page 2 a single cell (17 - 16 = 1).
			for (int i = 0; i < (mArr.size() - (mNum * iItem)) && i < iItem; i++) {
				View itemView = LayoutInflater.from(mActivity).inflate(R.layout.shop_shopdetails_photoitem_v3, null);
				NetworkImageView shopdetails_pohotoitem_photo_v2 = (NetworkImageView) itemView.findViewById(R.id.shopdetails_pohotoitem_photo_v2);
				TextView shopdetails_pohotoitem_photoname_v2 = (TextView) itemView.findViewById(R.id.shopdetails_pohotoitem_photoname_v2);
				shopdetails_pohotoitem_layout_v2 = (LinearLayout) itemView.findViewById(R.id.shopdetails_pohotoitem_layout_v2);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
				ViewGroup.LayoutParams para = shopdetails_pohotoitem_photo_v2.getLayoutParams();
				// The square photo side is the cell width minus the margin plus 2, e.g. 132 - 20 +
				// 2 = 114 px.
				para.height = lp.width - iMarginWidth + 2;
				para.width = lp.width - iMarginWidth + 2;

				shopdetails_pohotoitem_photo_v2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the full view using the "p" value stored as the tag below.
						DownImage.getInstance(mActivity).viewPhotos(v.getTag());
					}
				});

				shopdetails_pohotoitem_photo_v2.setLayoutParams(para);
				shopdetails_pohotoitem_layout_v2.setLayoutParams(lp);
				try {
					// A malformed entry only logs its error; the cell is still added without an
					// image or a caption.
					JSONObject jObj = new JSONObject(mArr.get((mNum * iItem) + i));
					DownImage.getInstance(mActivity).batchDownloadImg(mImageLoader, shopdetails_pohotoitem_photo_v2, jObj.getString("p"), para.width, para.height);
					shopdetails_pohotoitem_photo_v2.setTag(jObj.getString("p"));
					shopdetails_pohotoitem_photoname_v2.setText(jObj.getString("n"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				shopdetails_pohoto_layout_v2.addView(itemView, lp);
			}
		}

		return v;
	}
}
