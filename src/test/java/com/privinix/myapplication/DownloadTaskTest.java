/*
 * Exercises DownloadTask and DownloadManager against the loopback server, with a listener that
 * records each callback as a string, in order. Callbacks are posted to the main looper, so every
 * wait goes through LoopbackServer.await, which idles it. The slow path keeps a transfer running
 * long enough to pause or cancel it midway.
 */
package com.privinix.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privinix.myapplication.download.DownloadListener;
import com.privinix.myapplication.download.DownloadManager;
import com.privinix.myapplication.download.DownloadTask;
import com.privinix.myapplication.download.FilePoint;
import com.privinix.myapplication.download.db.FileDAOImpl;
import com.privinix.myapplication.download.db.FileInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private final LoopbackServer server = new LoopbackServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    public DownloadTaskTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DownloadListener recorder() {
        return new DownloadListener() {
            @Override
            public void onProgress(float currentLength, String downloadSpeed, float progress) {
                // Progress is in megabytes, so the last entry for the full body reads
                // 0.29296875/0.29296875 rather than byte counts.
                events.add("progress " + currentLength + "/" + progress);
            }

            @Override
            public void onFinished() {
                events.add("finished");
            }

            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        };
    }

    private static byte[] read(DownloadTask task) throws Exception {
        return Files.readAllBytes(new File(task.mPoint.getFilePath() + task.mPoint.getFileName()).toPath());
    }

    //开始慢速下载，等到已收到数据
    private DownloadTask startSlow(String name) throws Exception {
        // Files go to the cache directory, with the trailing separator that FilePoint requires.
        DownloadTask task = new DownloadTask(context, new FilePoint(server.url("/slow/" + name), context.getCacheDir() + "/", name), recorder());
        task.start();
        // Waits for the first written bytes so a later pause or cancel hits a running transfer.
        LoopbackServer.await(() -> task.getCurrProgress() > 0);
        return task;
    }

    @Test
    public void downloadThroughManagerWritesFileAndRecord() throws Exception {
        String url = server.url("/game.apk");
        DownloadManager.getInstance().add(context, url, recorder());
        DownloadManager.getInstance().download(url);
        // The task just added is last, because the manager keeps insertion order.
        DownloadTask task = DownloadManager.getInstance().getList().get(DownloadManager.getInstance().getList().size() - 1);
        LoopbackServer.await(() -> events.contains("finished"));

        assertEquals("game.apk", task.mPoint.getFileName());
        assertArrayEquals(LoopbackServer.APK, read(task));
        // The fresh run inserts the record, and its final update sets finished to the full 307200
        // bytes, equal to the total.
        FileInfo info = new FileDAOImpl(context).getFiles().get(0);
        assertEquals(url, info.getUrl());
        assertEquals(LoopbackServer.APK.length, info.getFinished());
        assertEquals(info.getFileLength(), info.getFinished());
        // Unregisters the task so the shared manager does not carry it into other tests.
        DownloadManager.getInstance().removeTask(url);
    }

    @Test
    public void pauseThenRestartResumesWithRange() throws Exception {
        DownloadTask task = startSlow("a.apk");
        task.pause();
        LoopbackServer.await(() -> events.contains("pause"));
        assertFalse(task.isFinish());
        // The temp file holds exactly this many bytes, because progress is raised right after each
        // write.
        long saved = task.getCurrProgress();
        assertTrue(saved < LoopbackServer.APK.length);

        task.restart();
        LoopbackServer.await(() -> events.contains("finished"));
        // The restart must ask for the rest of the file from the saved offset, as bytes=saved-,
        // and the appended result must match the whole body.
        assertEquals("bytes=" + saved + "-", server.ranges.get(0));
        assertArrayEquals(LoopbackServer.APK, read(task));
    }

    @Test
    public void cancelStopsAndErrorIsNotFinished() throws Exception {
        DownloadTask task = startSlow("b.apk");
        task.cancel();
        LoopbackServer.await(() -> events.contains("cancel"));
        File dir = context.getCacheDir();
        // Cancel deletes the partial file and never renames it, so neither name exists.
        assertFalse(new File(dir, "b.apk").exists());
        assertFalse(new File(dir, "b.apk.tmp").exists());

        DownloadTask failing = new DownloadTask(context, new FilePoint(server.url("/error"), dir + "/", "error"), recorder());
        failing.start();
        // events already holds the cancel entry, so a count above one means the failed run has
        // reported; a 500 ends as a pause, not a finish.
        LoopbackServer.await(() -> !failing.isDownloading() && events.size() > 1);
        assertFalse(failing.isFinish());
        assertFalse(events.contains("finished"));
    }
}
