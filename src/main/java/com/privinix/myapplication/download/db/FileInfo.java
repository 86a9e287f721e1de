package com.privinix.myapplication.download.db;

/**
 * 下载记录
 */
public class FileInfo {
    private String url;
    private String filePath;
    private String fileName;
    private long finished;
    private long fileLength;

    public FileInfo(String url, String filePath, String fileName, long finished, long fileLength) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.finished = finished;
        this.fileLength = fileLength;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFinished() {
        return finished;
    }

    public long getFileLength() {
        return fileLength;
    }
}
