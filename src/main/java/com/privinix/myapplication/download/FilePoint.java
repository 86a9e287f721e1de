/*
 * Holds a download's URL, target directory and file name; DownloadTask joins directory and name by
 * plain concatenation, so the directory must keep its trailing separator.
 */
package com.privinix.myapplication.download;

/**
 * 下载任务的地址与保存位置（filePath 以分隔符结尾）
 */
public class FilePoint {
    private String url;
    private String filePath;
    private String fileName;

    public FilePoint(String url, String filePath, String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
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
}
