/*
 * Fragment base whose handler forwards every message to getResult for subclasses to override; the
 * queue is emptied in onDestroy.
 */
package com.garravio.brinotra.handler;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * 带 Handler 的 Fragment：handler 收到的消息交给 getResult（销毁后不再处理）
 */
public class HandlerFragment extends Fragment {

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getResult(msg);
		}
	};

	/**
	 * 处理 handler 的消息，子类实现
	 */
	public void getResult(Message msg) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null clears every pending message and callback.
		handler.removeCallbacksAndMessages(null);
	}
}
