/*
 * Drives the download list screen against the loopback server. Database records are written before
 * the activity is built; then rows are clicked and their labels, started intents, dialogs and
 * files are checked. Buttons are reached through the RecyclerView's view holders. A third test
 * checks that the logging listener starts an install when a download finishes.
 */
package com.privinix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lzy.okgo.model.Progress;
import com.privinix.myapplication.download.DownloadManager;
import com.privinix.myapplication.download.DownloadTask;
import com.privinix.myapplication.download.db.FileDAOImpl;
import com.privinix.myapplication.download.db.FileInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadAllActivityTest {
    private final LoopbackServer server = new LoopbackServer();
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private DownloadAllActivity activity;

    /**
     * Empties the shared manager first so tasks registered by earlier tests do not add rows.
     */
    public DownloadAllActivityTest() throws Exception {
        for (DownloadTask task : DownloadManager.getInstance().getList()) {
            DownloadManager.getInstance().removeTask(task.mPoint.getUrl());
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TextView button(int row, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Returns null, and so fails, for a row that is not laid out.
        return (TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the dialog click runs before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listInstallsRedownloadsResumesAndRemoves() throws Exception {
        FileDAOImpl dao = new FileDAOImpl(RuntimeEnvironment.getApplication());
        File done = new File(dir, "done.apk");
        done.createNewFile();
        // A complete record whose file exists: the row reads finished, and clicking it starts the
        // install intent for that file.
        dao.insertFile(new FileInfo(server.url("/done.apk"), dir + "/", "done.apk", 10, 10));
        // Complete in the database but with no file on disk, so clicking asks whether to download
        // again. The slow path keeps the new download running long enough to see the pause label.
        dao.insertFile(new FileInfo(server.url("/slow/gone.apk"), dir + "/", "gone.apk", 10, 10));
        // Half done, 5 of 10 bytes, so the row offers download; clicking switches it to pause, and
        // the final file exists only after the rename.
        dao.insertFile(new FileInfo(server.url("/half.apk"), dir + "/", "half.apk", 5, 10));
        activity = Robolectric.buildActivity(DownloadAllActivity.class).setup().get();

        assertEquals("完成", button(0, R.id.start).getText());
        button(0, R.id.start).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(done), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        button(1, R.id.start).performClick();
        assertEquals("该文件已被删除，是否从新下载？", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        assertEquals("暂停", button(1, R.id.start).getText());
        LoopbackServer.await(() -> new File(dir, "gone.apk").length() == LoopbackServer.APK.length);

        assertEquals("下载", button(2, R.id.start).getText());
        button(2, R.id.start).performClick();
        assertEquals("暂停", button(2, R.id.start).getText());
        LoopbackServer.await(() -> new File(dir, "half.apk").exists());

        // Removing the finished row, with confirmation, must drop it from the list, delete its
        // record and delete its file.
        button(0, R.id.remove).performClick();
        confirm();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertFalse(dao.isExists(server.url("/done.apk")));
        assertFalse(done.exists());
    }

    @Test
    public void recycledRowShowsOnlyItsOwnTask() throws Exception {
        FileDAOImpl dao = new FileDAOImpl(RuntimeEnvironment.getApplication());
        dao.insertFile(new FileInfo(server.url("/a.apk"), dir + "/", "a.apk", 0, 10));
        dao.insertFile(new FileInfo(server.url("/b.apk"), dir + "/", "b.apk", 5, 10));
        activity = Robolectric.buildActivity(DownloadAllActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // One holder is bound first to row 0 and then to row 1, as RecyclerView does when it
        // reuses a view.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        // The holder now shows row 1, so finishing the first task must not change its label from
        // download.
        DownloadTask first = DownloadManager.getInstance().getList().get(0);
        first.start();
        LoopbackServer.await(() -> first.isFinish());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载", ((TextView) holder.itemView.findViewById(R.id.start)).getText());
    }

    @Test
    public void logListenerInstallsOnFinish() {
        Progress progress = new Progress();
        progress.filePath = new File(dir, "log.apk").getPath();
        new LogDownloadListener(RuntimeEnvironment.getApplication()).onFinish(new File(progress.filePath), progress);
        // The logging listener is expected to start an install view intent for the finished file.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(progress.filePath)), install.getData());
    }
}
