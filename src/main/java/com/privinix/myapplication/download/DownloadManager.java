/*
 * Holds one process-wide set of download tasks, keyed by URL and kept in insertion order. add
 * builds a task that saves to the app's external downloads folder, and download starts a
 * registered task. Every instance method locks the same instance.
 */
package com.privinix.myapplication.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载任务管理，按加入顺序保存任务
 */
public class DownloadManager {
    private static DownloadManager instance;
    private Map<String, DownloadTask> tasks = new LinkedHashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    //新建任务，已有该地址的任务则保留原任务
    public synchronized void add(Context context, String url, DownloadListener listener) {
        if (!tasks.containsKey(url)) {
            // The name is the URL's last path segment, so a query is dropped: a URL ending
            // /game.apk?v=3 is saved as game.apk.
            String filePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator;
            add(url, new DownloadTask(context, new FilePoint(url, filePath, Uri.parse(url).getLastPathSegment()), listener));
        }
    }

    public synchronized void add(String url, DownloadTask task) {
        tasks.put(url, task);
    }

    public synchronized void download(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.start();
        }
    }

    public synchronized List<DownloadTask> getList() {
        // A copy, so callers may remove tasks while iterating it.
        return new ArrayList<>(tasks.values());
    }

    public synchronized void removeTask(String url) {
        tasks.remove(url);
    }
}
