/*
 * Shows an image given by the "url" extra: DownImgAsync downloads it on a background thread into a
 * lookimg folder, on external storage when mounted or under the data directory otherwise, decodes
 * the saved file into a Bitmap and hands it to the ViewScroll on the UI thread. While bytes
 * arrive, a percentage is shown in txtDownSize; if anything fails the text shows a load-failed
 * message instead.
 */
package com.garravio.brinotra;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.ViewScroll;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
* 看新图
*/
public class LookImgActivity extends BaseActivity {

	private String strImgURL = "";
	private ViewScroll imgLook;
	private TextView txtDownSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_lookimg);
		strImgURL = getIntent().getStringExtra("url");

		setupViews();
		// setupViews must run first because the task's UI callbacks write to txtDownSize and
		// imgLook.
		new DownImgAsync().execute(strImgURL);
	}

	protected void setupViews() {
		txtDownSize = (TextView) findViewById(R.id.common_lookimg_downsize);
		imgLook = (ViewScroll) findViewById(R.id.common_lookimg);
	}


	public class DownImgAsync extends AsyncTask<String, Void, Bitmap> {
		/**
		 * fileSize comes from the response's content length; updateSize is the last reported
		 * percentage threshold, raised in steps of 10.
		 */
		private int fileSize = 0;
		private int downloadSize = 0;
		private int updateSize = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bmap = null;
			try {
				URL u = new URL(params[0]);
				URLConnection conn = u.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				fileSize = conn.getContentLength();
				String fileSavePath = getPath();
				String fileName = "normallimg.jpg";
				// The folder is created when missing; each download writes the same file name,
				// overwriting the previous image.
				File file = new File(fileSavePath);
				if (!file.exists())
					file.mkdirs();
				File file1 = new File(fileSavePath, fileName);
				FileOutputStream fos = new FileOutputStream(file1);
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					fos.write(bytes, 0, len);
					downloadSize += len;
					// Publishes at most once per 1024-byte read; with fileSize 10000, the second
					// read gives 20 - 10 = 10 > 0, so progress is published and updateSize becomes
					// 10, and the third gives 30 - 10 = 20 > 10, so it becomes 20.
					if((downloadSize* 100 / fileSize - 10) > updateSize){
						updateSize += 10;
						publishProgress();
					}
				}
				is.close();
				fos.close();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The Bitmap is decoded from the saved file rather than from the network stream,
				// which has already been consumed and closed.
				bmap = BitmapFactory.decodeFile(fileSavePath + "/" + fileName,
						options);
				return bmap;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bmap;
		}

		private String getPath() {
			String headPath;
			if (externalMemoryAvailable()) {
				headPath = Environment.getExternalStorageDirectory()
						+ "/Brinotra/lookimg";
			} else {
				headPath = Environment.getDataDirectory()
						+ "/Brinotra/lookimg";
			}
			return headPath;
		}

		public boolean externalMemoryAvailable() {
			return android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				txtDownSize.setVisibility(View.GONE);
				// The bitmap is sized to the view's current width and height.
				imgLook.setBitmap(result, imgLook.getWidth(), imgLook.getHeight());
			} else 
				txtDownSize.setText("加载图片失败");
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

			// The displayed figure is recomputed from the live counters, so it can run ahead of
			// updateSize.
			txtDownSize.setText((downloadSize * 100 / fileSize) + "%");

		}

	}
}
