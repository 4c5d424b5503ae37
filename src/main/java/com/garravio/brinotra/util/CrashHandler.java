/*
 * Singleton that, once init has run, becomes the process-wide handler for uncaught exceptions. For
 * each crash it writes version, device and thread info plus the stack trace to a timestamped .log
 * file in the app's files directory, then hands the crash to the handler that was installed
 * before. sendPreviousReportsToServer, which needs init called first so a context is set, uploads
 * each saved file on a background thread. It deletes only the files the server answers with m ==
 * 1.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.os.Build;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 崩溃日志：未捕获异常写入文件，下次启动时上传到服务器（app/LogSystemError）
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String DIR = "crash";
	private static final String SUFFIX = ".log";

	private static CrashHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 设为默认的未捕获异常处理（只设一次）
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		// Without this guard a second init would record this object as the previous handler, and
		// uncaughtException would then call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveReport(thread, ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Passing the crash on lets the earlier handler finish the usual crash handling. When
		// there was none, the crash is only saved.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private File getDir() {
		File dir = new File(mContext.getFilesDir(), DIR);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	private void saveReport(Thread thread, Throwable ex) throws Exception {
		if (mContext == null) {
			return;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("version=" + SystemInfoUtil.getVersionName(mContext) + "(" + SystemInfoUtil.getVersionCode(mContext) + ")");
		pw.println("model=" + Build.MODEL + " release=" + Build.VERSION.RELEASE + " sdk=" + Build.VERSION.SDK_INT);
		pw.println("thread=" + thread.getName() + " time=" + System.currentTimeMillis());
		ex.printStackTrace(pw);
		pw.flush();
		// The name is the current millisecond time plus ".log". Only files with that suffix are
		// uploaded later.
		File f = new File(getDir(), System.currentTimeMillis() + SUFFIX);
		FileOutputStream out = new FileOutputStream(f);
		out.write(sw.toString().getBytes("UTF-8"));
		out.close();
	}

	/**
	 * 上传以前保存的崩溃日志，上传成功的删除（后台线程）
	 */
	public void sendPreviousReportsToServer() {
		if (mContext == null) {
			return;
		}
		// The directory is listed on the calling thread, and the thread below works on that fixed
		// array.
		final File[] files = getDir().listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (File f : files) {
					if (!f.getName().endsWith(SUFFIX))
						continue;
					try {
						FileInputStream in = new FileInputStream(f);
						// read may return fewer bytes than asked for, so it loops until the buffer
						// is full or the stream ends.
						byte[] b = new byte[(int) f.length()];
						int n = 0;
						while (n < b.length) {
							int r = in.read(b, n, b.length - n);
							if (r < 0)
								break;
							n += r;
						}
						in.close();
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						// The whole report is sent as the single parameter "e".
						params.add(new BasicNameValuePair("e", new String(b, 0, n, "UTF-8")));
						String result = new WebAPI(mContext).postData(params, Constant.ERROR_LOG);
						// A reply that is not JSON or lacks m == 1 keeps the file, so it is tried
						// again on the next call.
						if (new JSONObject(result).optInt("m") == 1) {
							f.delete();
						}
					} catch (Exception e) {
						Common.println("sendPreviousReportsToServer:" + e);
					}
				}
			}
		}).start();
	}
}
