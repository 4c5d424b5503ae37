package com.garravio.brinotra.widget.coverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 封面流适配器
 * 
 * Subclasses make the card in getCoverFlowItem. getView wraps each card in the frame that
 * FancyCoverFlow draws its reflection and colour fading in; a recycled frame gives its card back
 * for reuse.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FancyCoverFlow coverFlow = (FancyCoverFlow) parent;
		FancyCoverFlow.ItemWrapper wrapper;
		View reusable = null;
		if (convertView instanceof FancyCoverFlow.ItemWrapper) {
			wrapper = (FancyCoverFlow.ItemWrapper) convertView;
			reusable = wrapper.getChildCount() > 0 ? wrapper.getChildAt(0) : null;
		} else {
			wrapper = new FancyCoverFlow.ItemWrapper(parent.getContext());
		}
		View item = getCoverFlowItem(position, reusable, parent);
		if (item != reusable) {
			wrapper.removeAllViews();
			wrapper.addView(item);
		}
		wrapper.setup(coverFlow, item.getLayoutParams());
		return wrapper;
	}

	/**
	 * 生成一张卡片；convertView为可重用的卡片，可能为null
	 */
	public abstract View getCoverFlowItem(int position, View convertView, ViewGroup parent);
}
