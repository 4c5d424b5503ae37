/*
 * A thread that fetches one byte range with an HTTP Range request and writes it into a shared file
 * through RandomAccessFile. A controller polls getDownSize, isFinish, isAlive and getError rather
 * than receiving callbacks. finish becomes true only after the whole body is written, and error
 * keeps any exception from connecting, reading or writing.
 */
package com.garravio.brinotra.updateapp;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程：把 url 的 [startPos, endPos] 字节段写入文件的同一位置
 */
public class DownFile extends Thread {

	private String url;
	private File file;
	private long startPos;
	private long endPos;
	private long downSize = 0;
	private boolean finish = false;
	private Exception error;

	public DownFile(String url, File file, long startPos, long endPos) {
		this.url = url;
		this.file = file;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("GET");
			// Both ends are inclusive: startPos 0 and endPos 999 request the first 1000 bytes,
			// matching getLength.
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			int code = conn.getResponseCode();
			// 206 means the range was honoured and 200 means the full body is coming; any other
			// status is stored as the error through the catch below.
			if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
				throw new Exception("下载失败：" + code);
			}
			in = conn.getInputStream();
			raf = new RandomAccessFile(file, "rw");
			// 服务器不支持分段时返回整个文件，从头写
			raf.seek(code == HttpURLConnection.HTTP_PARTIAL ? startPos : 0);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				// Counted after each write, so polling sees a growing partial total.
				downSize += len;
			}
			finish = true;
		} catch (Exception e) {
			error = e;
		} finally {
			try {
				if (in != null) in.close();
				if (raf != null) raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The connection is released after both streams are closed, on success and on failure
			// alike.
			if (conn != null) conn.disconnect();
		}
	}

	/** 本线程已下载的字节数 */
	public long getDownSize() {
		return downSize;
	}

	/** 本线程负责的字节数 */
	public long getLength() {
		// Inclusive range, hence the +1: bytes 0..999 make 1000.
		return endPos - startPos + 1;
	}

	public boolean isFinish() {
		return finish;
	}

	public Exception getError() {
		return error;
	}
}
