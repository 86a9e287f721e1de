/*
 * A FilePoint plus the byte counts saved in the database: finished is the number of bytes on disk
 * and fileLength is the expected total; the two are equal once a download is complete.
 */
package com.privinix.myapplication.download.db;

import com.privinix.myapplication.download.FilePoint;

/**
 * 下载记录：下载地址、保存位置与已下载的字节数
 */
public class FileInfo extends FilePoint {
    private long finished;
    private long fileLength;

    public FileInfo(String url, String filePath, String fileName, long finished, long fileLength) {
        super(url, filePath, fileName);
        this.finished = finished;
        this.fileLength = fileLength;
    }

    public long getFinished() {
        return finished;
    }

    public long getFileLength() {
        return fileLength;
    }
}
