/*
 * Lets a host activity fill the header's right-side container itself.
 */
package com.garravio.brinotra.fragment;

import android.widget.LinearLayout;

/**
 * HeaderFragment 右侧按钮由宿主设置
 */
public interface IChangeHeadRightButton {
	void SetButton(LinearLayout new_share);
}
