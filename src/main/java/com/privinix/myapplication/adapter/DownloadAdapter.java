/*
 * Shows each DownloadTask held by the DownloadManager singleton as a row with its name, size,
 * speed, progress and one action button. updateData merges tasks saved in the database into the
 * manager and redraws, and MainActivity can also reach it through the callback registered in the
 * constructor. Each bind registers a listener that updates the row while its task runs. The
 * button's current label decides whether a click installs, pauses or resumes. Removing a row
 * cancels the task and deletes any saved record and file.
 */
package com.privinix.myapplication.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privinix.myapplication.MainActivity;
import com.privinix.myapplication.R;
import com.privinix.myapplication.download.DownloadListener;
import com.privinix.myapplication.download.DownloadManager;
import com.privinix.myapplication.download.DownloadTask;
import com.privinix.myapplication.download.FilePoint;
import com.privinix.myapplication.download.db.FileDAOImpl;
import com.privinix.myapplication.download.db.FileInfo;
import com.privinix.myapplication.ui.NumberProgressBar;
import com.privinix.myapplication.util.ApkUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {
    /**
     * Rows shown; null until updateData runs, which getItemCount treats as zero rows.
     */
    private List<DownloadTask> values;
    private LayoutInflater inflater;
    private Context context;
    private FileDAOImpl fileDAO;

    public DownloadAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fileDAO = new FileDAOImpl(context);
        // Lets MainActivity ask this adapter to reload; until that callback or an outside call
        // runs updateData, the list stays empty.
        MainActivity.regisLis(new update() {
            @Override
            public void refresh() {
                updateData();
            }
        });
    }

    public void updateData() {
        // The manager's list is fetched first so initFiles can skip URLs it already holds;
        // initFiles then returns the manager's list again with the restored tasks added.
        values = DownloadManager.getInstance().getList();
        values = initFiles(values);
        notifyDataSetChanged();
    }

    //初始化数据
    private List<DownloadTask> initFiles(List<DownloadTask> values) {
        // Each saved record whose URL no current task has becomes a new task carrying the record's
        // progress and length; it counts as finished if its file exists or finished equals length,
        // e.g. 1048576 of 1048576 bytes.
        List<FileInfo> list = fileDAO.getFiles();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FileInfo info = list.get(i);
                //判断当前列表里面是否已经有了该条数据
                boolean is_contains = false;
                if (values != null && values.size() > 0) {
                    for (int j = 0; j < values.size(); j++) {
                        String url = values.get(j).mPoint.getUrl();
                        if (url != null && url.equals(info.getUrl())) {
                            is_contains = true;
                        }
                    }
                }
                //不包含,新增
                if (!is_contains) {
                    // This listener does nothing; bound rows register their own listener in
                    // onBindViewHolder.
                    DownloadTask task = new DownloadTask(context, new FilePoint(info.getUrl(), info.getFilePath(), info.getFileName()), new DownloadListener() {
                        @Override
                        public void onProgress(float currProgress, String speed, float maxFileLength) {

                        }

                        @Override
                        public void onPause() {

                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    File file = new File(info.getFilePath() + info.getFileName());
                    task.setCurrProgress(info.getFinished());
                    task.setFileLength(info.getFileLength());
                    if (file.exists() || info.getFinished() == info.getFileLength()) {
                        //已经下载完成
                        task.setFinish(true);
                    }
                    DownloadManager.getInstance().add(info.getUrl(), task);
                }
            }
        }
        // Returns the manager's list, not the list passed in, so the restored tasks are included.
        return DownloadManager.getInstance().getList();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_download_manager, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DownloadTask task = values.get(position);
        // Storing the bound task on the holder lets listeners from an earlier binding see that the
        // row now shows another task and stop touching it.
        holder.task = task;

        holder.name.setText(task.mPoint.getFileName());
        // The bar runs from 0 to 10000 so progress keeps two decimal places of a percent: 5242880
        // of 10485760 bytes gives 5000, half the bar.
        holder.pbProgress.setMax(10000);
        float fileLength = task.mFileLength;

        // These branches set the label the click handler later reads back; a running task gets
        // only its label here.
        if (task.isFinish()) {
            holder.download.setText("完成");
            holder.pbProgress.setProgress(10000);
            // A finished task shows its full length twice, in megabytes: 10485760 bytes gives
            // 10.0M/10.0M.
            holder.downloadSize.setText(getTwoDigits(task.mFileLength * 1.0f / (1024 * 1024)) + "M/" + getTwoDigits(task.mFileLength * 1.0f / (1024 * 1024)) + "M");
        } else if (task.isDownloading()) {
            holder.download.setText("暂停");
        } else {
            holder.download.setText("下载");
            holder.downloadSize.setText(getTwoDigits(task.getCurrProgress() * 1.0f / (1024 * 1024)) + "M/" + getTwoDigits(fileLength * 1.0f / (1024 * 1024)) + "M");
            holder.pbProgress.setProgress((int) (task.getCurrProgress() * 10000.0f / fileLength));
            holder.netSpeed.setText(task.getCurrSpeed());
        }

        //下载进度监听
        task.register(new DownloadListener() {
            @Override
            public void onProgress(float currProgress, String speed, float maxFileLength) {
                //行已复用给别的任务时不再更新
                if (holder.task != task) {
                    return;
                }
                // Progress is scaled to the 0..10000 range set above, using the length reported
                // with each update rather than the task's stored length.
                holder.pbProgress.setProgress((int) (10000.0f * currProgress / maxFileLength));
                holder.downloadSize.setText(getTwoDigits(currProgress) + "M/" + getTwoDigits(maxFileLength) + "M");
                holder.netSpeed.setText(speed);
            }

            @Override
            public void onPause() {
                if (holder.task == task) {
                    holder.download.setText("下载");
                }
            }

            @Override
            public void onFinished() {
                if (holder.task == task) {
                    holder.download.setText("完成");
                }
                // Install runs even when the row has moved to another task, since it depends only
                // on the captured task.
                ApkUtils.install(context, new File(task.mPoint.getFilePath() + task.mPoint.getFileName()));
            }

            @Override
            public void onCancel() {

            }
        });

        //启动或者暂停下载
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label set on bind or by earlier clicks acts as the state: "完成" means
                // finished, "暂停" running, "下载" paused or not started.
                if (((TextView) v).getText().equals("完成")) {
                    File file = new File(task.mPoint.getFilePath() + task.mPoint.getFileName());
                    // A finished task whose file has gone is offered a fresh start rather than an
                    // install.
                    if (file.exists()) {
                        //安装
                        ApkUtils.install(context, new File(task.mPoint.getFilePath() + task.mPoint.getFileName()));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示");
                        builder.setMessage("该文件已被删除，是否从新下载？");
                        builder.setNegativeButton("取消", null);
                        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                task.start();
                                holder.download.setText("暂停");
                            }
                        });
                        builder.show();
                    }
                } else if (((TextView) v).getText().equals("暂停")) {
                    task.pause();
                    holder.download.setText("下载");
                } else if (((TextView) v).getText().equals("下载")) {
                    task.restart();
                    holder.download.setText("暂停");
                }
            }
        });

        //移除
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("确定删除该任务吗？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel, removal from the manager and the redraw run before the database
                        // check, so the row disappears even when no record exists.
                        task.cancel();
                        DownloadManager.getInstance().removeTask(task.mPoint.getUrl());
                        values = DownloadManager.getInstance().getList();
                        notifyDataSetChanged();

                        // The record and file are deleted only when the database holds this URL; a
                        // task never saved there keeps its file.
                        if (fileDAO.isExists(task.mPoint.getUrl())) {
                            fileDAO.deleteFile(task.mPoint.getUrl());
                            File file = new File(task.mPoint.getFilePath() + task.mPoint.getFileName());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.size();
    }

    /**
     * Caches one row's views plus the task last bound to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView downloadSize;
        TextView netSpeed;
        NumberProgressBar pbProgress;
        TextView download;
        TextView remove;
        DownloadTask task;

        public ViewHolder(View itemView) {
            super(itemView);
                name = (TextView) itemView.findViewById(R.id.name);
                downloadSize = (TextView) itemView.findViewById(R.id.downloadSize);
                netSpeed = (TextView) itemView.findViewById(R.id.netSpeed);
                pbProgress = (NumberProgressBar) itemView.findViewById(R.id.pbProgress);

                // The action button is the view with id start.
                download = (TextView) itemView.findViewById(R.id.start);
                remove = (TextView) itemView.findViewById(R.id.remove);
        }
    }

    //保留2位小数
    private float getTwoDigits(float num) {
        // Rounds half up to two decimals from the float's exact binary value, e.g. 2.346 becomes
        // 2.35.
        BigDecimal bn = new BigDecimal(num);
        return bn.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Callback handed to MainActivity.regisLis; refresh reloads the rows through updateData.
     */
    public interface update {
        void refresh();
    }
}
