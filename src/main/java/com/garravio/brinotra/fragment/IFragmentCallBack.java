/*
 * Callback by which a fragment hands a count to its host.
 */
package com.garravio.brinotra.fragment;

/**
 * Fragment 向宿主回传数量（如评论条数）
 */
public interface IFragmentCallBack {
	void CallBack(int count);
}
