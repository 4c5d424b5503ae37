/*
 * Runs a blocking download on the calling thread. It probes the length with one GET, pre-sizes the
 * target file, starts one DownFile per byte block, then polls them every half second, summing
 * their byte counts into the listener and into UpdateAppUtil's stored progress. The first thread
 * error found during polling or after the threads end is rethrown to the caller, and onFinish is
 * called only when every thread reports finished.
 */
package com.garravio.brinotra.updateapp;

import com.garravio.brinotra.util.Common;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

/**
 * 文件下载器：取得文件长度后分 threads 个 DownFile 线程下载，并回报进度
 */
public class FileDownloader {

	private Context context;
	private String url;
	private String filePath;
	private int threads;
	private UpdateAppUtil util;

	public FileDownloader(Context context, String url, String filePath, int threads) {
		this.context = context;
		this.url = url;
		this.filePath = filePath;
		// Thread counts below 1 become 1.
		this.threads = threads < 1 ? 1 : threads;
		this.util = new UpdateAppUtil(context);
	}

	/**
	 * 阻塞下载，失败时抛出异常
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		int length = getFileLength();
		if (length <= 0) {
			throw new Exception("无法获取文件大小");
		}
		Common.println("下载文件：" + url + " 长度：" + length);
		File file = new File(filePath);
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Setting the full length up front lets every thread seek to its own offset and write
		// there independently.
		raf.setLength(length);
		raf.close();
		util.saveSize("length", length);

		// If there are fewer bytes than threads, one thread does everything, so no block can be
		// zero bytes long.
		int count = length < threads ? 1 : threads;
		long block = length / count;
		DownFile[] tasks = new DownFile[count];
		for (int i = 0; i < count; i++) {
			long start = i * block;
			// The last block takes the remainder: length 10 with 3 threads gives block 3 and
			// ranges 0–2, 3–5 and 6–9.
			long end = (i == count - 1) ? length - 1 : start + block - 1;
			tasks[i] = new DownFile(url, file, start, end);
			tasks[i].start();
		}

		boolean running = true;
		while (running) {
			// Sleeping before the first check means even a fast download reports progress at least
			// once.
			Thread.sleep(500);
			running = false;
			long size = 0;
			for (DownFile task : tasks) {
				if (task.getError() != null) {
					// Throws at the first failed thread; the other threads are left running.
					throw task.getError();
				}
				if (task.isAlive()) {
					running = true;
				}
				size += task.getDownSize();
			}
			util.saveSize("size", size);
			if (listener != null) {
				// The summed long is cast to int to fit the listener's signature.
				listener.onDownloadSize((int) size, length);
			}
		}
		// Catches a thread whose error was stored after its last poll, which the loop above would
		// have missed.
		for (DownFile task : tasks) {
			if (!task.isFinish()) {
				throw task.getError() != null ? task.getError() : new Exception("下载失败");
			}
		}
		if (listener != null) {
			listener.onFinish();
		}
	}

	private int getFileLength() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("下载失败：" + conn.getResponseCode());
			}
			// getContentLength gives -1 when the server sends no length, which download rejects
			// with its length <= 0 check.
			return conn.getContentLength();
		} finally {
			conn.disconnect();
		}
	}
}
