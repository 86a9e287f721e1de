/*
 * Stores one progress record per download URL in a SQLite table that is created on first open.
 * insertFile writes or replaces a row, updateFile changes its byte counts, and the readers return
 * either existence or every row. The methods lock only their own instance, and each DownloadTask
 * builds its own.
 */
package com.privinix.myapplication.download.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录的数据库操作
 */
public class FileDAOImpl {
    private SQLiteOpenHelper helper;

    public FileDAOImpl(Context context) {
        // Version 1 with an empty onUpgrade: the table is made once, on the first open of
        // download.db.
        helper = new SQLiteOpenHelper(context, "download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // url is the primary key, which is what lets insert or replace overwrite an
                // earlier row for the same download.
                db.execSQL("create table file_info(url text primary key, file_path text, file_name text, finished integer, file_length integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    //新增记录，已有则覆盖
    public synchronized void insertFile(FileInfo info) {
        helper.getWritableDatabase().execSQL("insert or replace into file_info(url, file_path, file_name, finished, file_length) values(?, ?, ?, ?, ?)",
                new Object[]{info.getUrl(), info.getFilePath(), info.getFileName(), info.getFinished(), info.getFileLength()});
    }

    //更新下载进度
    public synchronized void updateFile(String url, long finished, long fileLength) {
        // If no row exists for the URL, nothing changes; only insertFile creates rows.
        helper.getWritableDatabase().execSQL("update file_info set finished = ?, file_length = ? where url = ?",
                new Object[]{finished, fileLength, url});
    }

    public synchronized void deleteFile(String url) {
        helper.getWritableDatabase().execSQL("delete from file_info where url = ?", new Object[]{url});
    }

    public synchronized boolean isExists(String url) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("select url from file_info where url = ?", new String[]{url});
        boolean exists = cursor.moveToNext();
        cursor.close();
        return exists;
    }

    /**
     * There is no order by, so rows come back in whatever order SQLite returns them.
     */
    public synchronized List<FileInfo> getFiles() {
        List<FileInfo> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery("select url, file_path, file_name, finished, file_length from file_info", null);
        while (cursor.moveToNext()) {
            list.add(new FileInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getLong(4)));
        }
        cursor.close();
        return list;
    }
}
