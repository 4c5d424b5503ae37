/*
 * Activity base whose handler forwards every message to getResult, which subclasses override;
 * queued messages are dropped in onDestroy.
 */
package com.garravio.brinotra.handler;

import android.os.Handler;
import android.os.Message;

import com.garravio.brinotra.base.BaseActivity;

/**
 * 带 Handler 的界面：handler 收到的消息（如 WebAPI.postData 的返回）交给 getResult
 */
public class HandlerActivity extends BaseActivity {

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
	protected void onDestroy() {
		super.onDestroy();
		// Null removes every queued message and callback.
		handler.removeCallbacksAndMessages(null);
	}
}
