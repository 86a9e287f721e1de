/*
 * Downloads one URL on a worker thread into a .tmp file beside the target, and renames it once the
 * byte count matches the expected length. On restart it resumes from the temp file's length with a
 * Range request. Threads share state through volatile flags: the copy loop reads pause and cancel,
 * and writes progress and speed for callers to poll. Progress goes to the database and, like the
 * end result, is posted to the listener on the main looper.
 */
package com.privinix.myapplication.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privinix.myapplication.download.db.FileDAOImpl;
import com.privinix.myapplication.download.db.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单个下载任务：在后台线程下载到临时文件，完成后改名；进度记入数据库，监听在主线程回调
 */
public class DownloadTask {
    /**
     * Float, so dividing byte counts gives fractional megabytes: 153600 bytes is about 0.146, not
     * 0.
     */
    private static final float MB = 1024 * 1024;

    public FilePoint mPoint;
    public long mFileLength;

    private FileDAOImpl fileDAO;
    private volatile DownloadListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The worker clears this in its finally block; it stops a second worker from starting and
     * tells cancel() whether the worker will clean up.
     */
    private volatile boolean downloading;
    private volatile boolean pause;
    private volatile boolean cancel;
    private volatile boolean finish;
    private volatile long currProgress;
    private volatile String currSpeed = "0KB/s";

    public DownloadTask(Context context, FilePoint point, DownloadListener listener) {
        this.mPoint = point;
        this.listener = listener;
        this.fileDAO = new FileDAOImpl(context);
    }

    //从头开始下载
    public void start() {
        download(false);
    }

    //从已保存的位置继续下载
    public void restart() {
        download(true);
    }

    public void pause() {
        pause = true;
    }

    public void cancel() {
        cancel = true;
        if (!downloading) {
            tempFile().delete();
            notifyEnd();
        }
    }

    /**
     * Posted callbacks read the field when they run, so ones already posted but not yet run also
     * go to the new listener.
     */
    public void register(DownloadListener listener) {
        this.listener = listener;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public long getCurrProgress() {
        return currProgress;
    }

    public void setCurrProgress(long currProgress) {
        this.currProgress = currProgress;
    }

    public void setFileLength(long fileLength) {
        this.mFileLength = fileLength;
    }

    public String getCurrSpeed() {
        return currSpeed;
    }

    private File tempFile() {
        return new File(mPoint.getFilePath() + mPoint.getFileName() + ".tmp");
    }

    /**
     * The flags are reset before the thread starts, so a stale pause or cancel from the last run
     * does not end the new one at once.
     */
    private synchronized void download(final boolean resume) {
        if (downloading) {
            return;
        }
        downloading = true;
        pause = false;
        cancel = false;
        finish = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    transfer(resume);
                } catch (IOException e) {
                    Log.e("DownloadTask", "下载失败 " + mPoint.getUrl(), e);
                    // Errors are reported as a pause, so the listener gets onPause and the
                    // download can be resumed later.
                    pause = true;
                } finally {
                    downloading = false;
                }
                notifyEnd();
            }
        }).start();
    }

    private void transfer(boolean resume) throws IOException {
        File temp = tempFile();
        // Only restart() with an existing temp file resumes; otherwise start stays 0 and the temp
        // file is overwritten below.
        long start = resume && temp.exists() ? temp.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(mPoint.getUrl()).openConnection();
        if (start > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-");
        }
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            throw new IOException("HTTP " + code);
        }
        if (code == HttpURLConnection.HTTP_OK) {
            //服务器不支持断点，从头下载
            start = 0;
        }
        // The expected total is the resumed prefix plus this response's length: 100000 bytes on
        // disk and a 206 with Content-Length 207200 gives 307200.
        mFileLength = start + conn.getContentLengthLong();
        new File(mPoint.getFilePath()).mkdirs();
        fileDAO.insertFile(new FileInfo(mPoint.getUrl(), mPoint.getFilePath(), mPoint.getFileName(), start, mFileLength));

        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(temp, start > 0);
        byte[] buffer = new byte[8192];
        long done = start;
        long lastTime = System.currentTimeMillis();
        long lastDone = done;
        try {
            // The flags are checked before each read, so a pause or cancel takes effect once the
            // read in progress returns.
            for (int len; !pause && !cancel && (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
                done += len;
                currProgress = done;
                long now = System.currentTimeMillis();
                if (now - lastTime >= 500) {
                    // Whole KB/s over the window: 262144 bytes in 500 ms is 262144 * 1000 / 500 /
                    // 1024 = 512KB/s.
                    currSpeed = (done - lastDone) * 1000 / (now - lastTime) / 1024 + "KB/s";
                    lastTime = now;
                    lastDone = done;
                    fileDAO.updateFile(mPoint.getUrl(), done, mFileLength);
                    notifyProgress();
                }
            }
        } finally {
            out.close();
            in.close();
        }
        if (cancel) {
            temp.delete();
            return;
        }
        fileDAO.updateFile(mPoint.getUrl(), done, mFileLength);
        if (!pause) {
            // A run that was not paused must hold exactly the expected bytes and must rename the
            // temp file; otherwise it fails like an error.
            if (done != mFileLength || !temp.renameTo(new File(mPoint.getFilePath() + mPoint.getFileName()))) {
                throw new IOException("下载不完整 " + done + "/" + mFileLength);
            }
            finish = true;
            notifyProgress();
        }
    }

    private void notifyProgress() {
        // The values are copied now, so the callback shows this moment rather than wherever the
        // worker has got to when it runs.
        final float curr = currProgress / MB;
        final float max = mFileLength / MB;
        final String speed = currSpeed;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(curr, speed, max);
            }
        });
    }

    //结束时回调：完成、取消或暂停（出错时视为暂停）
    private void notifyEnd() {
        // Sends at most one callback, chosen in the order finish, cancel, pause; with no flag set,
        // nothing is sent.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (finish) {
                    listener.onFinished();
                } else if (cancel) {
                    listener.onCancel();
                } else if (pause) {
                    listener.onPause();
                }
            }
        });
    }
}
