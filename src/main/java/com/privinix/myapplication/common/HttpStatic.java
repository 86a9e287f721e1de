/*
 * Holds the app's web addresses as static strings: each PHP endpoint is built by appending its
 * path to BASE_URL, while APK_DOWNLOAD_URL starts empty and, not being final, can be reassigned at
 * runtime.
 */
package com.privinix.myapplication.common;

/**
 * 访问网络基类
 */
public class HttpStatic {
    //网页中点击下载的APK地址
    public static String APK_DOWNLOAD_URL = "";
    //首页跳转链接
    public static final String BASE_URL = "http://www.app-portal.example/";
    /**
     * The home page link is the base address itself, with no path appended.
     */
    public static final String INDEX_URL = BASE_URL;
    //推送跳转链接
    public static final String PUSH_URL = BASE_URL + "attachment/yxtApp/JPushPhp/Jump.php";
    //主播Mac生成地址
    public static final String COMMIT_MAC = BASE_URL + "attachment/yxtApp/Share/CommitMac.php";
    //主播版信息填写
    public static final String SHARE_FORM = BASE_URL + "attachment/yxtApp/Share/ShareWrite.php";
    //提交用户数据
    public static final String USER_INFO_ADD = BASE_URL + "attachment/yxtApp/userinfo/userinfoadd.php";


}
