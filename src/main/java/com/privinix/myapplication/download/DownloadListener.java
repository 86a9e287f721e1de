/*
 * Callbacks that report a download's progress and how it ends.
 */
package com.privinix.myapplication.download;

/**
 * 下载进度监听
 *
 */

public interface DownloadListener {

    void onProgress(float currentLength, String downloadSpeed, float fileLength);

    void onFinished();

    void onPause();

    void onCancel();
}
