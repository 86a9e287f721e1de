/*
 * Logs each stage of an OkServer download task and, once a download finishes, hands the saved file
 * to ApkUtils.install with the stored Context so it can be installed straight away.
 */
package com.privinix.myapplication;

import android.content.Context;
import android.util.Log;

import com.privinix.myapplication.util.ApkUtils;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

public class LogDownloadListener extends DownloadListener {
    private Context context;

    public LogDownloadListener(Context context) {
        // The superclass takes this string as the listener's tag.
        super("LogDownloadListener");
        this.context = context;
    }

    @Override
    public void onStart(Progress progress) {
        Log.e("LogDownloadListener", "开始下载" + progress);
    }

    @Override
    public void onProgress(Progress progress) {
        System.out.println("onProgress: " + progress);
    }

    @Override
    public void onError(Progress progress) {
        Log.e("LogDownloadListener", "错误下载" + progress.exception);
        progress.exception.printStackTrace();
    }

    @Override
    public void onFinish(File file, Progress progress) {
        // The install path comes from progress.filePath rather than from the file argument.
        Log.e("LogDownloadListener", "完成下载" + progress);

        //下载完成自动安装
        ApkUtils.install(context, new File(progress.filePath));
    }

    @Override
    public void onRemove(Progress progress) {
        System.out.println("onRemove: " + progress);
    }
}
