/*
 * Hosts one WebView that shows the web portal and connects it to native features: payment
 * redirects, APK downloads, social sharing, deep-link scene restore and a settings popup. onCreate
 * picks a marker-file path and colours the status bar, then initView configures the WebView,
 * initData asks for storage permission and loads the portal, and initListener wires the settings
 * icon. Page script calls MyJSInterface.showMyShare, which caches the share image, fills the share
 * fields and opens the share popup once a MobLink id is known. EventBus tags setLoad,
 * setBackgroundAlpha and showClickNotify toggle the loading mask, dim the window and load a URL.
 * pageUrl, written by the WebViewClient, limits sharing to portal pages.
 */
package com.privinix.myapplication;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.blankj.utilcode.utils.ScreenUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.privinix.myapplication.adapter.DownloadAdapter;
import com.privinix.myapplication.business.ApiService;
import com.privinix.myapplication.common.HttpStatic;
import com.privinix.myapplication.download.DownloadListener;
import com.privinix.myapplication.download.DownloadManager;
import com.privinix.myapplication.util.SharePopupWindow;
import com.privinix.myapplication.util.SystemManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mob.moblink.ActionListener;
import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;
import com.mob.moblink.SceneRestorable;
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tuyenmonkey.mkloader.MKLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import rx.functions.Action1;

/**
 * SceneRestorable lets MobLink deliver restored scenes to onReturnSceneData, PermissionCallbacks
 * receives EasyPermissions results, and OnClickListener serves the settings icon.
 */
public class MainActivity extends AppCompatActivity implements SceneRestorable, EasyPermissions.PermissionCallbacks, View.OnClickListener {
    private SharePopupWindow sharePopupWindow;
    private RelativeLayout allLayoutRel;
    private WebView mWebView;

    /**
     * Path of the isFirst.txt marker, chosen in onCreate; when storage permission is granted and
     * the file is missing, it is created and addUserInfo runs, so the report happens once per
     * marker file.
     */
    private String filePath = null;
    private ImageView index_bg;
    private ImageView setting_iv;

    /**
     * Sent as the string "1000" by addUserInfo.
     */
    private int roadCode = 1000;
    private RelativeLayout not_click_rel;
    private MKLoader mk_loader_view;
    private String oldUrl = null;
    /**
     * volatile because onPageStarted writes it on the UI thread while showMyShare reads it on the
     * WebView's JavaScript bridge thread.
     */
    private volatile String pageUrl = null;//当前页面地址，只有门户页面能调用分享
    /**
     * Set when the first wx.tenpay.com/cgi-bin URL is let through; later such URLs are blocked
     * until a portal URL clears it.
     */
    private boolean weixin_loading = false;
    /**
     * Rebuilt on every tap of the settings icon and kept in a field so the menu's click and touch
     * handlers can dismiss it.
     */
    PopupWindow settingPopupWindow = null;

    //双击退出
    private long exitTime = 0;


    private static final int RC_WRITE = 100;
    /**
     * Static, so it is shared by all instances; set by regisLis and refreshed after a download is
     * queued.
     */
    private static DownloadAdapter.update updateLis = null;

    /**
     * Empty until MobLink returns an id; once set, later shares skip getMobID and open the popup
     * at once.
     */
    private String mobId = "";
    /**
     * These share fields are filled by showMyShare and read by the share popup's click handler to
     * build the link.
     */
    private String userId;
    private String Url;
    private String ShareImgUrl;
    private String finalTitle;
    private String finalContent;
    private String finalCommitUrl;

    //增加判断是否包含string数组
    private List<String> lstFile = new ArrayList<>();//结果 List


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call has to stay
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Paired with unregister in onDestroy; registration is what makes the @Subscriber methods
        // receive tagged posts.
        EventBus.getDefault().register(this);
        // The marker goes to the external storage root when it is mounted, otherwise to the
        // download cache directory.
        boolean hasSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (hasSDCard) {  // SD卡根目录的isFirst.txt
            filePath = Environment.getExternalStorageDirectory().toString() + File.separator + "isFirst.txt";
        } else {  //系统下载缓存根目录的isFirst.txt
            filePath = Environment.getDownloadCacheDirectory().toString() + File.separator + "isFirst.txt";
        }

        // Starts the update helper with the same colour as the status bar.
        UpdateHelper.getInstance().init(MainActivity.this, Color.parseColor("#ff6232")); // 初始化360检测更新
        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#ff6232"));  //设置状态栏的颜色
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Order matters: initView creates mWebView and setting_iv, which initData loads into and
        // initListener registers on.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webView);
        index_bg = (ImageView) findViewById(R.id.index_bg);
        setting_iv = (ImageView) findViewById(R.id.setting_iv);
        allLayoutRel = (RelativeLayout) findViewById(R.id.allLayoutRel);
        not_click_rel = (RelativeLayout) findViewById(R.id.not_click_rel);
        mk_loader_view = (MKLoader) findViewById(R.id.mk_loader_view);

        // 拦截加载遮罩层上的点击
        not_click_rel.setOnClickListener(new View.OnClickListener() {
            // Empty on purpose: having a click listener makes the mask consume taps, so views
            // beneath it cannot be touched while loading.
            @Override
            public void onClick(View v) {

            }
        });

        int width = ScreenUtils.getScreenWidth(MainActivity.this);
        int height = ScreenUtils.getScreenHeight(MainActivity.this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) setting_iv.getLayoutParams();
        // Icon size scales with the screen; for 1080x1920 the width is (int)(1080 / 13.5) = 80 and
        // the height (int)(1920 / 12.6) = 152.
        params.width = (int) (width / 13.5);
        params.height = (int) (height / 12.6);
        params.rightMargin = 10;
        setting_iv.setLayoutParams(params);

        initWebView();
    }

    /**
     * Enables JavaScript, DOM storage and zoom, exposes MyJSInterface to page script as "android",
     * sends downloads to MyDownLoad, drives the loading mask from progress and routes URLs through
     * shouldOverrideUrlLoading.
     */
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);//启用或禁用DOM缓存
        webSettings.setUseWideViewPort(true); //支持viewport

        //设置可以支持缩放
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕大小
        webSettings.setSupportZoom(true);
        //设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);//隐藏缩放控件

        // Every load goes to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不启用缓存

        //允许访问文件
        webSettings.setAllowFileAccess(true);

        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);

        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");

        //自定义的Android代码和JavaScript代码之间的桥梁名称
        mWebView.addJavascriptInterface(new MyJSInterface(), "android");

        mWebView.setDownloadListener(new MyDownLoad());//回掉下载地址

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent the spinner and mask hide at once, while the splash image is
                // swapped for the settings icon 4500 ms later; each finished load posts another
                // delayed task, which just sets the same visibility again.
                if (newProgress >= 100) {
                    mk_loader_view.setVisibility(View.GONE);
                    not_click_rel.setVisibility(View.GONE);

                    // The Handler is created on the UI thread, where this callback runs, so the
                    // delayed views update there.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            index_bg.setVisibility(View.GONE);
                            setting_iv.setVisibility(View.VISIBLE);
                        }
                    }, 4500);
                } else {
                    mk_loader_view.setVisibility(View.VISIBLE);
                    not_click_rel.setVisibility(View.VISIBLE);
                }

                super.onProgressChanged(view, newProgress);
            }

        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at page start, so showMyShare checks the page now loading rather than
                // the one last finished.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            // Returning true stops the WebView from loading the URL; is_load becomes false for
            // URLs handled by an app or by the payment SDK.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean is_load;


                Log.e("test_key_tag", url);
                //首先排除微信支付
                is_load = true;
                if (url != null && url.startsWith("weixin://wap/pay?") || url.startsWith("weixin") || (url.startsWith("wechat"))) {
                    is_load = false;
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e1) {
                        // Thrown when no installed app handles the scheme; the toast asks the user
                        // to check that WeChat is installed.
                        showMsg("请检查是否安装微信客户端");
                    }
                }
                //支付宝付款
                if (url != null && url.startsWith("http://wappaygw.alipay.com/service/") || url.startsWith("https://wappaygw.alipay.com/")) {
                    // Alipay gateway pages are not loaded; PayTask pulls order info out of the URL
                    // and pays through the SDK.
                    is_load = false;
                    final PayTask task = new PayTask(MainActivity.this);
                    final String ex = task.fetchOrderInfoFromH5PayUrl(url);
                    if (!TextUtils.isEmpty(ex)) {
                        // h5Pay runs on a worker thread, and its return URL is posted back so
                        // loadUrl happens on the view's UI thread; when no order info is found,
                        // nothing loads and the method returns true.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final H5PayResultModel result = task.h5Pay(ex, true);
                                if (!TextUtils.isEmpty(result.getReturnUrl())) {
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.loadUrl(result.getReturnUrl());
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }
                //防止微信二次加载
                if (is_load && (url == null || !url.startsWith("https://wx.tenpay.com/cgi-bin/") || !weixin_loading)) {
                    // Reached for every loadable URL except a wx.tenpay.com/cgi-bin URL while
                    // weixin_loading is set. Trace: the first tenpay URL sets the flag and loads,
                    // a second is blocked at the final return, and a later portal URL clears the
                    // flag and is kept in oldUrl.
                    if (url != null && url.startsWith("https://wx.tenpay.com/cgi-bin/") && !weixin_loading) {
                        weixin_loading = true;
                    }
                    if (isPortalUrl(url)) {
                        oldUrl = url;
                        weixin_loading = false;
                    }
                    // The default implementation returns false, so the WebView loads the URL
                    // itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Covers app-scheme URLs, payment URLs and repeated tenpay URLs, none of which the
                // WebView loads.
                return true;
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Only setting_iv is registered with this listener, in initListener.
        switch (v.getId()) {
            case R.id.setting_iv:
                initSettingPopupWindow(v);
                break;
        }
    }

    /**
     * The popup is focusable, so the back key dismisses it, and a tap outside the inner menu is
     * handled by the touch listener below; every menu action dismisses it after acting.
     */
    private void initSettingPopupWindow(View v) {
        View contentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.popupwindow_setting, null);

        settingPopupWindow = new PopupWindow(contentView,
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);

        LinearLayout pop_back_lin = (LinearLayout) contentView.findViewById(R.id.pop_back_lin);
        final LinearLayout pop_back_lin_min = (LinearLayout) contentView.findViewById(R.id.pop_back_lin_min);


        TextView refresh_tv = (TextView) contentView.findViewById(R.id.refresh_tv);
        TextView update_tv = (TextView) contentView.findViewById(R.id.update_tv);
        TextView download_tv = (TextView) contentView.findViewById(R.id.download_tv);
        TextView exit_tv = (TextView) contentView.findViewById(R.id.exit_tv);

        settingPopupWindow.setTouchable(true);
        // 点击菜单区域以外时关闭弹窗
        pop_back_lin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch above or below pop_back_lin_min's top and bottom dismisses the popup;
                // returning false leaves the event unconsumed.
                if (event.getY() < pop_back_lin_min.getTop() || event.getY() > pop_back_lin_min.getBottom()) {
                    settingPopupWindow.dismiss();
                }
                return false;
            }
        });
        // Returning false lets every touch reach the popup's own views.
        settingPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        settingPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });


        refresh_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
                settingPopupWindow.dismiss();
            }
        });

        update_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the update helper to check this package on demand.
                UpdateHelper.getInstance().manualUpdate("com.privinix.myapplication");
                settingPopupWindow.dismiss();
            }
        });

        exit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showExitDialog();
                settingPopupWindow.dismiss();
            }
        });

        download_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(MainActivity.this, DownloadAllActivity.class));
                settingPopupWindow.dismiss();
            }
        });
        // Anchors the menu just below the settings icon.
        settingPopupWindow.showAsDropDown(v);
    }

    /**
     * Starts automatic update checks, asks for storage permission to create the marker file, and
     * loads the portal with the device MAC as the mac query parameter.
     */
    private void initData() {

        // The third argument is 60 * 1000 = 60000.
        UpdateHelper.getInstance().autoUpdate("com.privinix.myapplication", false, 60 * 1000);

        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits true only when both permissions are granted; when denied, a toast
        // says sharing needs storage access.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            File file = new File(filePath);
                            // The marker's absence means first run; parent folders are made, the
                            // file created and addUserInfo called. If createNewFile throws, the
                            // file stays missing and the next grant repeats the report.
                            if (!file.exists()) {
                                File dir = new File(file.getParent());
                                dir.mkdirs();
                                try {
                                    file.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                addUserInfo();
                            }

                        } else {
                            Toast.makeText(MainActivity.this, "分享需要手机SD卡的权限", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        String mac = SystemManager.getMacAddress(MainActivity.this);
        // The portal loads right away, whatever the permission result.
        mWebView.loadUrl("http://www.webportal.example/?mac=" + mac);
    }

    private void addUserInfo() {
        // Reports roadCode, device model, MAC and local IP; the response is ignored.
        ApiService.addUserInfo(MainActivity.this, roadCode + "", Build.MODEL, SystemManager.getMacAddress(MainActivity.this), getLocalIpAddress(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }

    /**
     * Scans every interface and returns the first non-loopback address in enumeration order, IPv4
     * or IPv6. Returns null when none is found or the scan throws SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    private void initListener() {
        setting_iv.setOnClickListener(this);
    }

    @Subscriber(tag = "showClickNotify")
    public void showNotify(final String string) {
        // Any posted string under this tag is loaded as a URL in the WebView.
        mWebView.loadUrl(string);
    }

    @Subscriber(tag = "setLoad")
    public void setLoad(final String string) {
        // "1" shows the spinner and tap-blocking mask; any other value, such as the "2" this class
        // posts, hides them.
        if (string.equals("1")) {
            mk_loader_view.setVisibility(View.VISIBLE);
            not_click_rel.setVisibility(View.VISIBLE);
        } else {
            mk_loader_view.setVisibility(View.GONE);
            not_click_rel.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        // A press more than 500 ms after the last one goes back in WebView history when it can;
        // one within 500 ms opens the exit dialog. Example: presses at t and t+300 ms give the
        // dialog, at t and t+800 ms two back steps.
        if ((System.currentTimeMillis() - exitTime) > 500) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                Log.e("test_key_tag", "goback");
            }
            exitTime = System.currentTimeMillis();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("提示");
        builder.setMessage("确定退出游戏筒吗");
        builder.setNegativeButton("取消", null);
        // The null negative listener just closes the dialog; confirming finishes the activity.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.finish();
            }
        });
        builder.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onReturnSceneData(Scene scene) {
        // Params come from the scene built in showMyShare, so commitUrl here is already
        // Base64-decoded; it loads only when it is a portal URL.
        String commitUrl = scene.params.get("commitUrl").toString();
        if (isPortalUrl(commitUrl)) {
            mWebView.loadUrl(commitUrl);
        }

        String idCode = "0";
        // An empty recommendCode is reported as "0".
        if (!scene.params.get("recommendCode").toString().isEmpty()) {
            idCode = scene.params.get("recommendCode").toString();
        }
        // Reports the MAC and recommend code for the opened share; the response is ignored.
        ApiService.shareFrom(MainActivity.this, SystemManager.getMacAddress(MainActivity.this), idCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }

    private static boolean isPortalUrl(String url) {
        return url != null && (url.startsWith("http://www.webportal.example/") || url.startsWith("https://www.webportal.example/"));
    }

    private void showShare(String platform, String Url, String title, String comment, String ShareImgUrl) {
        // A null platform leaves the choice to the share UI; otherwise it targets that platform.
        // ShareImgUrl is a local file path, hence setImagePath.
        OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.disableSSOWhenAuthorize();
        //分享QQ、QQ空间
        oks.setTitle(title);
        oks.setTitleUrl(Url);

        oks.setText(comment);

        oks.setImagePath(ShareImgUrl);
        oks.setUrl(Url);

        oks.setSilent(true);
        oks.setComment(comment);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("游戏筒");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(Url);

        oks.setCallback(new OneKeyShareCallback());
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * 根据图片地址下载bitmap
     *
     * @param url
     * @return
     */
    private Bitmap returnBitmap(String url) {
        // Blocking HTTP fetch on the calling thread, which for shares is the JavaScript bridge
        // thread. Returns null for a malformed URL, an IOException or a stream BitmapFactory
        // cannot decode.
        URL fileUrl = null;
        Bitmap bitmap = null;

        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * 打开分享窗口
     */
    private void openSharePopupWindow() {
        if (sharePopupWindow == null) {
            sharePopupWindow = new SharePopupWindow(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.weixin_iv:
                            showShare(Wechat.NAME, Url + "?url=" + finalCommitUrl + "&mobid=" + mobId + "&id=" + userId,
                                    finalTitle, finalContent, ShareImgUrl);
                            break;
                        case R.id.circles_iv:
                            showShare(WechatMoments.NAME, Url + "?url=" + finalCommitUrl + "&mobid=" + mobId + "&id=" + userId,
                                    finalTitle, finalContent, ShareImgUrl);
                            break;
                        case R.id.qq_iv:
                            showShare(QQ.NAME, Url + "?url=" + finalCommitUrl + "&mobid=" + mobId + "&id=" + userId,
                                    finalTitle, finalContent, ShareImgUrl);
                            break;
                        case R.id.weibo_iv:
                            showShare(SinaWeibo.NAME, Url + "?url=" + finalCommitUrl + "&mobid=" + mobId + "&id=" + userId,
                                    finalTitle, finalContent, ShareImgUrl);
                            break;
                        case R.id.share_to_qq_circles_iv:
                            showShare(QZone.NAME, Url + "?url=" + finalCommitUrl + "&mobid=" + mobId + "&id=" + userId,
                                    finalTitle, finalContent, ShareImgUrl);
                            break;
                    }
                    sharePopupWindow.dismiss();
                }
            });

            // Dismissal posts "1" to restore full window opacity, undoing the "0.8" posted when
            // the popup opens.
            sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    EventBus.getDefault().post("1", "setBackgroundAlpha");
                }
            });
        }

        // Skips a second show while the popup is already visible.
        if (!sharePopupWindow.isShowing()) {
            EventBus.getDefault().post("0.8", "setBackgroundAlpha");
            sharePopupWindow.showAtLocation(allLayoutRel, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * 设置屏幕透明度
     */
    @Subscriber(tag = "setBackgroundAlpha")
    public void setBackgroundAlpha(String bgAlpha) {
        // The string is parsed as a float: "0.8" makes the activity window 80 percent opaque
        // behind the share popup and "1" restores it; a non-numeric value throws
        // NumberFormatException.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = Float.parseFloat(bgAlpha);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * 保存图片
     *
     * @param context
     * @param bmp
     * @param shareImgUrl
     * @return
     */
    private String savePic2Phone(Context context, Bitmap bmp, String shareImgUrl) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "yxtshare");
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        String[] urls = shareImgUrl.split("/");
        String fileName = urls[urls.length - 1];
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Also inserts the file into the MediaStore image gallery, then broadcasts a media
            // scan of the external root.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .parse("file://" + Environment.getExternalStorageDirectory())));
        return appDir + "/" + fileName;
    }


    /**
     * 下载分享图片并保存到手机，获取失败时提示并关闭加载框
     *
     * @param shareImgUrl
     * @return 是否保存成功
     */
    private boolean saveShareImage(String shareImgUrl) {
        // On success ShareImgUrl holds the saved local path that showShare later passes to
        // setImagePath; on failure "2" hides the loading mask.
        Bitmap bmp = returnBitmap(shareImgUrl);
        if (bmp == null) {
            Toast.makeText(MainActivity.this, "分享图片获取失败", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post("2", "setLoad");
            return false;
        }
        ShareImgUrl = savePic2Phone(MainActivity.this, Bitmap.createBitmap(bmp), shareImgUrl);
        return true;
    }

    public class MyJSInterface {


        /**
         * 分享
         */
        @JavascriptInterface
        public void showMyShare(String Url, String title, String content, String commitUrl, String recommendCode, String shareImgUrl) {
            // Shares from any page that did not start from a portal URL are ignored without
            // feedback.
            if (!isPortalUrl(pageUrl)) {
                return;
            }
            // Shows the loading mask while the image is prepared; it is hidden with "2" when the
            // image fails, MobLink fails or the popup is about to open.
            EventBus.getDefault().post("1", "setLoad");

            File appDir = new File(Environment.getExternalStorageDirectory(), "yxtshare");

            String[] urls = shareImgUrl.split("/");
            String fileName = urls[urls.length - 1];
            // When getFiles finds a yxtshare file whose path ends in the image's file name, that
            // path is reused instead of downloading again; otherwise both storage permissions are
            // required before downloading.
            if (appDir.exists()) {
                getFiles(appDir.toString(), fileName, false);
                if (lstFile.size() != 0) {
                    ShareImgUrl = lstFile.get(0);
                } else {
                    if (!EasyPermissions.hasPermissions(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Toast.makeText(MainActivity.this, "此操作需要读写SD卡权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!saveShareImage(shareImgUrl)) {
                        return;
                    }
                }
            } else {
                if (!EasyPermissions.hasPermissions(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(MainActivity.this, "此操作需要读写SD卡权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!saveShareImage(shareImgUrl)) {
                    return;
                }
            }

            // Title and content arrive Base64-encoded; the decoded bytes become Strings with the
            // default charset, which is UTF-8 on Android.
            String decodedTitle = new String(Base64.decode(title.getBytes(), Base64.DEFAULT));
            String decodedContent = new String(Base64.decode(content.getBytes(), Base64.DEFAULT));

            // The recommend code becomes the id parameter of the share link.
            userId = recommendCode;

            // MobLink stores these params with the scene and returns them to onReturnSceneData
            // when the app is opened from the link.
            HashMap<String, Object> sceneParams = new HashMap<String, Object>();
            sceneParams.put("recommendCode", recommendCode);
            sceneParams.put("commitUrl", new String(Base64.decode(commitUrl.getBytes(), Base64.DEFAULT)));
            Scene scene = new Scene();
            scene.path = "/myapplication/a";
            scene.source = "MobLinkDemo-News";
            scene.params = sceneParams;

            finalTitle = decodedTitle;
            finalContent = decodedContent;
            MainActivity.this.Url = Url;
            // Keeps the still-encoded commitUrl, percent-escaped for the query string, so "abc="
            // becomes "abc%3D".
            finalCommitUrl = Uri.encode(commitUrl);


            // Only the first share of this activity instance calls getMobID; later ones reuse the
            // cached id.
            if (!mobId.isEmpty()) {
                EventBus.getDefault().post("2", "setLoad");
                openSharePopupWindow();
            } else {
                MobLink.getMobID(scene, new ActionListener<String>() {
                    @Override
                    public void onError(Throwable throwable) {
                        Toast.makeText(MainActivity.this, "MobLink参数获取错误", Toast.LENGTH_LONG).show();
                        EventBus.getDefault().post("2", "setLoad");
                    }

                    @Override
                    public void onResult(String string) {
                        mobId = string;
                        EventBus.getDefault().post("2", "setLoad");
                        openSharePopupWindow();
                    }
                });
            }
        }
    }

    //获取文件夹下文件名称
    public void getFiles(String Path, String Extension, boolean IsIterative)  //搜索目录，扩展名，是否进入子文件夹
    {
        // Every call, recursive ones included, starts by clearing lstFile.
        lstFile.clear();
        File[] files = new File(Path).listFiles();
        // listFiles returns null when the path is not a readable directory, leaving lstFile empty.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File f = files[i];

            if (f.isFile()) {
                // Matches on the path's tail, so "Extension" can be a whole file name:
                // "/sdcard/yxtshare/p.png" with "p.png" matches.
                if (f.getPath().substring(f.getPath().length() - Extension.length()).equals(Extension))  //判断扩展名
                    lstFile.add(f.getPath());

                // With IsIterative false, the loop stops after the first regular file, matched or
                // not.
                if (!IsIterative)
                    break;
            } else if (f.isDirectory() && f.getPath().indexOf("/.") == -1) {
                // Descends into folders whose path has no "/.", which skips hidden folders.
                getFiles(f.getPath(), Extension, IsIterative);
            }
        }
    }


    class MyDownLoad implements android.webkit.DownloadListener {

        @Override
        public void onDownloadStart(String urls, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            String url = urls;
            if (urls != null && urls.contains(".apk?")) {
                url = urls.substring(0, urls.lastIndexOf(".apk"));
                url += ".apk";
            }
            if (url != null && url.startsWith("http") && url.endsWith(".apk")) {
                // Kept in a static field so the asynchronous permission callbacks can still read
                // the URL after the grant.
                HttpStatic.APK_DOWNLOAD_URL = url;
                requestPermission();
            }
        }
    }


    /**
     * With both permissions, queues and starts the APK download, leaves a non-portal page and
     * refreshes any registered list; otherwise asks for them under RC_WRITE.
     */
    @AfterPermissionGranted(RC_WRITE)
    public void requestPermission() {
        //限制permission权限
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            //已经许可了，可以干嘛实现的方法
            Toast.makeText(this, "已加入下载列表中，请点击右上角工具进入下载管理查看", Toast.LENGTH_SHORT).show();
            DownloadManager.getInstance().add(this, HttpStatic.APK_DOWNLOAD_URL, new DListener());
            DownloadManager.getInstance().download(HttpStatic.APK_DOWNLOAD_URL);
            isAutoGoBack();
            if (updateLis != null) {
                updateLis.refresh();
            }
        } else {
            //还没得到允许就请求允许 ,参数：上下文，提示内容，requestCode, 权限
            EasyPermissions.requestPermissions(this, "下载应用需要文件写入权限哦~", RC_WRITE, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands results to EasyPermissions, which dispatches to onPermissionsGranted,
        // onPermissionsDenied and methods annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //请求成功后的回调
        if (RC_WRITE == requestCode) {
            Toast.makeText(this, "已加入下载列表中，请点击右上角工具进入下载管理查看", Toast.LENGTH_SHORT).show();
            DownloadManager.getInstance().add(this, HttpStatic.APK_DOWNLOAD_URL, new DListener());
            DownloadManager.getInstance().download(HttpStatic.APK_DOWNLOAD_URL);
            isAutoGoBack();
            if (updateLis != null) {
                updateLis.refresh();
            }
        }
    }

    /**
     * After a download starts, a page outside the portal (such as the download page) is left by
     * one back step; a null current URL changes nothing.
     */
    private void isAutoGoBack() {
        String currUrl = mWebView.getUrl();
        if (currUrl != null && !isPortalUrl(currUrl)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
            Log.e("test_key_tag", "download_url");

        }
    }


    private void showMsg(String str) {
        Toast.makeText(MainActivity.this, str, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //request失败后的回调
        ToastUtils.showLongToast(this, "取消下载 T T");
    }

    /**
     * 安装应用
     * <p>
     * 调用系统的安装方法
     */

    public void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * Only success gives feedback, a toast; errors and cancels are ignored.
     */
    private class OneKeyShareCallback implements PlatformActionListener {
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            //分享成功的回调
            Toast.makeText(MainActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        public void onError(Platform platform, int i, Throwable throwable) {
            //分享失败的回调

        }

        public void onCancel(Platform platform, int i) {
            // 分享取消的回调
        }
    }

    /**
     * Keeps one listener; a later call replaces it, and null disables the refresh.
     */
    public static void regisLis(DownloadAdapter.update lis) {
        updateLis = lis;
    }


    /**
     * Handed to DownloadManager for each added URL; every callback is empty, so progress and state
     * changes cause no action here.
     */
    public static class DListener implements DownloadListener {
        @Override
        public void onProgress(float progress, String speed, float max) {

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
    }
}
