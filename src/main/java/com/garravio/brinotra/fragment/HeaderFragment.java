/*
 * Title bar fragment whose back button finishes the host activity and whose right-side container
 * is either handed to the host to fill or used as a share button. Factory methods store the title
 * and two flags in the arguments, and onCreateView reads them, checking host-controlled mode
 * first. In share mode the button stays invisible until SetShare supplies the content. A share
 * click goes to the host's own click handler if it has one, otherwise to
 * SNSFragmentActivity.share.
 */
package com.garravio.brinotra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.sns.SNSFragmentActivity;

/**
 * 标题栏：返回关闭宿主界面；可由宿主设置右侧按钮（IChangeHeadRightButton），或显示分享按钮
 */
public class HeaderFragment extends Fragment implements View.OnClickListener {

	/**
	 * Argument keys shared by create and onCreateView.
	 */
	private static final String TITLE = "title";
	private static final String CHANGE = "change";
	private static final String SHARE = "share";

	private LinearLayout new_share;
	private String sina, shareUrl, weixin;
	/**
	 * Set by SetShare; showShare reads it so the button appears only once share content exists.
	 */
	private boolean hasShare = false;

	public static HeaderFragment newInstance(String title) {
		return create(title, 0, 0);
	}

	/**
	 * iChange 为 1 时右侧按钮交给宿主的 SetButton 设置
	 */
	public static HeaderFragment newInstanceForChange(int iChange, String title) {
		return create(title, iChange, 0);
	}

	/**
	 * iShare 为 1 时有分享按钮（SetShare 之后显示）
	 */
	public static HeaderFragment newInstanceForShare(int iShare, String title) {
		return create(title, 0, iShare);
	}

	private static HeaderFragment create(String title, int iChange, int iShare) {
		HeaderFragment f = new HeaderFragment();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putInt(CHANGE, iChange);
		args.putInt(SHARE, iShare);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_title, container, false);
		Bundle args = getArguments();
		((TextView) view.findViewById(R.id.text)).setText(args.getString(TITLE));
		view.findViewById(R.id.new_back).setOnClickListener(this);
		new_share = (LinearLayout) view.findViewById(R.id.new_share);
		// Change mode applies only when the host implements IChangeHeadRightButton; otherwise the
		// share flag is checked, and with neither the container keeps its layout default.
		if (args.getInt(CHANGE) == 1 && getActivity() instanceof IChangeHeadRightButton) {
			new_share.setVisibility(View.VISIBLE);
			((IChangeHeadRightButton) getActivity()).SetButton(new_share);
		} else if (args.getInt(SHARE) == 1) {
			new_share.setOnClickListener(this);
			showShare();
		}
		return view;
	}

	/**
	 * 分享内容就绪后显示分享按钮
	 */
	public void SetShare(String sina, String shareUrl, String weixin) {
		this.sina = sina;
		this.shareUrl = shareUrl;
		this.weixin = weixin;
		hasShare = true;
		// new_share is still null if SetShare runs before onCreateView; the flag is kept and
		// applied when the view is built.
		showShare();
	}

	private void showShare() {
		if (new_share != null)
			new_share.setVisibility(hasShare ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			getActivity().finish();
		} else if (v.getId() == R.id.new_share) {
			// 分享由宿主处理（宿主 onClick 处理 R.id.new_share），否则直接分享
			if (getActivity() instanceof View.OnClickListener) {
				((View.OnClickListener) getActivity()).onClick(v);
			} else if (getActivity() instanceof SNSFragmentActivity) {
				((SNSFragmentActivity) getActivity()).share(sina, weixin, shareUrl);
			}
		}
	}
}
