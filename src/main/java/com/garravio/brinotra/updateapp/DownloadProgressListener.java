package com.garravio.brinotra.updateapp;

/**
 * 下载进度监听
 */
public interface DownloadProgressListener {
	/** 已下载大小 size（字节），文件总长度 length */
	public void onDownloadSize(int size, int length);

	/** 下载完成 */
	public void onFinish();
}
