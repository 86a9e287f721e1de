package com.privinix.myapplication.download;

/**
 * 下载进度监听
 *
 */

public interface DownloadListener {

    /**
     * Progress and length are floats; the speed arrives preformatted as text.
     */
    void onProgress(float currentLength, String downloadSpeed, float progress);

    void onFinished();

    void onPause();

    void onCancel();
}
