/*
 * One callback receives a progress type and a size count.
 */
package com.ixvivik.qihua.listener;

/**
 * 下载进度：type 1 进行中（已下载字节数），type 2 完成
 */
public interface DownloaderLietener {
    void HttpDownLoaderMsg(int type, int size);
}
