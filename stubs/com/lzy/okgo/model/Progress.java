/* 替代 OkGo 的下载进度 Progress：只含 LogDownloadListener 读取的字段。 */
package com.lzy.okgo.model;

public class Progress {
    public String filePath;
    public Throwable exception;

    @Override
    public String toString() {
        return "Progress{filePath=" + filePath + ", exception=" + exception + "}";
    }
}
