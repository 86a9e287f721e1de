package com.privinix.myapplication.common;

/**
 * 访问网络基类
 */
public class HttpStatic {
    /**
     * Not final and starts empty, so it must be assigned at runtime before use.
     */
    public static String APK_DOWNLOAD_URL = "";
    //首页跳转链接
    public static final String GEN = "http://www.app-portal.example/";
    /**
     * Every endpoint below is built by prefixing GEN, so changing GEN moves all of them together.
     */
    public static final String INDEX_URL = GEN;
    //推送跳转链接
    public static final String PUSH_URL = GEN + "attachment/yxtApp/JPushPhp/Jump.php";
    //主播Mac生成地址
    public static final String COMMIT_MAC = GEN + "attachment/yxtApp/Share/CommitMac.php";
    //主播版信息填写
    public static final String SHARE_FORM = GEN + "attachment/yxtApp/Share/ShareWrite.php";
    //提交用户数据
    public static final String USER_INFO_ADD = GEN + "attachment/yxtApp/userinfo/userinfoadd.php";


}
