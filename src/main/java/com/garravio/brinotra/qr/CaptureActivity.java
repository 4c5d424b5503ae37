/*
 * Scans a code from the camera preview and returns its text. onResume opens the camera and arms a
 * one-shot preview callback. onPreviewFrame decodes that single frame on a new thread with ZXing
 * and posts DECODE_SUCCEEDED or DECODE_FAILED, which getResult handles. A failure re-arms the
 * callback, so frames are decoded one at a time. A success returns the text in extra "str" and
 * finishes. Preview starts once both the camera and the surface exist, whichever arrives second.
 * onPause releases the camera and nulls it, which stops any further re-arming.
 */
package com.garravio.brinotra.qr;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.Common;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描二维码/条码：打开摄像头，逐帧识别，识别成功后返回 resultCode 1234，extra "str" 为内容
 */
public class CaptureActivity extends HandlerActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final int RESULT_CODE = 1234;

	private static final int DECODE_SUCCEEDED = 1;
	private static final int DECODE_FAILED = 2;

	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface = false;
	/** 正在识别一帧 */
	private boolean decoding = false;
	/**
	 * One reader is shared by every decode thread. The decoding flag keeps at most one thread
	 * using it, and it is reset after every attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera cannot be opened. Both that
			// and a null result end the screen with a toast.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, R.string.capture_camera_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		camera.setDisplayOrientation(90);
		// Cleared on each resume so the first frame from the newly opened camera is not skipped as
		// busy.
		decoding = false;
		camera.setOneShotPreviewCallback(this);
		if (hasSurface)
			startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Common.println("startPreview:" + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 一帧预览（NV21），在工作线程识别
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Skips the frame while another decode runs, after onPause has released the camera, or
		// when no data arrived.
		if (decoding || camera == null || data == null) {
			return;
		}
		decoding = true;
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message starts as DECODE_FAILED, so every path that does not reach the
				// success line still sends exactly one failure message, and that message re-arms
				// the camera.
				Message msg = handler.obtainMessage(DECODE_FAILED);
				try {
					// The whole frame is used with no cropping. In NV21 the first width × height
					// bytes are the luminance plane that this source reads.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
							width, height, false);
					Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
					msg = handler.obtainMessage(DECODE_SUCCEEDED, result.getText());
				} catch (ReaderException e) {
					// 本帧未识别到
				} catch (IllegalArgumentException e) {
					Common.println("onPreviewFrame:" + e);
				} finally {
					reader.reset();
				}
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void getResult(Message msg) {
		if (msg.what == DECODE_SUCCEEDED) {
			String str = (String) msg.obj;
			Common.println("扫描结果:" + str);
			Intent intent = new Intent();
			intent.putExtra("str", str);
			setResult(RESULT_CODE, intent);
			finish();
		} else if (msg.what == DECODE_FAILED) {
			// 继续识别下一帧
			decoding = false;
			// camera is null after onPause, so a failure that arrives after pausing does not touch
			// a released camera.
			if (camera != null)
				camera.setOneShotPreviewCallback(this);
		}
	}
}
