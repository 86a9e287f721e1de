/*
 * Runs MainActivity under Robolectric with outgoing http traffic sent to the loopback server. Each
 * test drives it through the shadowed WebView, its clients, the JavaScript bridge, popups, dialogs
 * and event-bus posts. It then checks loaded URLs, view visibility, toasts, started intents, files
 * on external storage and the POSTs the server received. Storage permission is granted per test
 * where needed, and every test starts through launch().
 */
package com.privinix.myapplication;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.mob.moblink.Scene;
import com.privinix.myapplication.business.ApiService;
import com.privinix.myapplication.common.HttpStatic;
import com.privinix.myapplication.download.DownloadManager;
import com.privinix.myapplication.download.DownloadTask;
import com.privinix.myapplication.util.SystemManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both storage permissions, granted or denied together in these tests.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private final LoopbackServer server = new LoopbackServer();
    private MainActivity activity;
    private WebView webView;

    public MainActivityTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void launch() {
        // External storage is marked mounted so the activity can use files such as the first-run
        // marker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (WebView) activity.findViewById(R.id.webView);
        // Reports the initial page as started, so the activity treats the portal as the current
        // page; the share tests change this with further onPageStarted calls.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
    }

    private String mac() throws Exception {
        String mac = SystemManager.getMacAddress(app);
        // URL-encoded as it appears in posted bodies, with an empty string when the device reports
        // no MAC.
        return URLEncoder.encode(mac == null ? "" : mac, "UTF-8");
    }

    private static String base64(String text) {
        // NO_WRAP keeps the encoded text on one line, the form in which the bridge arguments are
        // passed.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launchLoadsPortalThenHidesSplash() throws Exception {
        launch();
        // The portal is loaded with the raw MAC as a query parameter.
        assertEquals("http://www.webportal.example/?mac=" + SystemManager.getMacAddress(app), shadowOf(webView).getLastLoadedUrl());

        // At 30 percent mk_loader_view is visible; at 100 not_click_rel is gone while index_bg
        // stays until 4.5 s of main-looper time pass, after which setting_iv appears.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 30);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mk_loader_view).getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.not_click_rel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.index_bg).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(View.GONE, activity.findViewById(R.id.index_bg).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_iv).getVisibility());
    }

    @Test
    public void firstRunRegistersOnce() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        launch();
        // The first launch with storage granted posts a registration carrying the MAC and an Ip
        // field, and leaves isFirst.txt behind.
        String post = server.posts.poll(10, SECONDS);
        assertTrue(post, post.startsWith("/attachment/app/userinfo/userinfoadd.php?RoadCode=1000&ProductName=robolectric&Mac=" + mac() + "&Ip="));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "isFirst.txt").exists());

        launch();
        // The marker file now exists, so the second launch must post nothing within a second.
        assertNull(server.posts.poll(1, SECONDS));
    }

    @Test
    public void storageDeniedAtFirstRunShowsToast() {
        launch();
        // The denial is delivered straight to the permissions helper fragment, found by its tag;
        // the marker must not be written.
        activity.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("分享需要手机SD卡的权限", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "isFirst.txt").exists());
    }

    @Test
    public void linksInsideThePage() throws Exception {
        launch();
        String portal = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An app-scheme link is intercepted and opened with a view intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // From here, starting an intent that no activity resolves throws, so the next app link
        // must fall back to a toast asking the user to check that the app is installed.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "wechat://open"));
        assertEquals("请检查是否安装微信客户端", ShadowToast.getTextOfLatestToast());

        // This gateway URL is intercepted; after 200 ms and a main-looper idle, the WebView still
        // shows the portal.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://wappaygw.alipay.com/service/pay?order=7"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(portal, shadowOf(webView).getLastLoadedUrl());

        // The other gateway URL passes once, is intercepted when repeated straight away, and
        // passes again after a different page URL has gone through.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://wx.tenpay.com/cgi-bin/pay"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://wx.tenpay.com/cgi-bin/pay"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://www.webportal.example/game/1"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://wx.tenpay.com/cgi-bin/pay"));
    }

    @Test
    public void settingsMenu() {
        launch();
        View setting = activity.findViewById(R.id.setting_iv);
        // Each click on setting_iv opens a fresh popup; refresh reloads the page and closes the
        // popup.
        setting.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.refresh_tv).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertFalse(popup.isShowing());

        setting.performClick();
        // Update shows an up-to-date toast, and download opens DownloadAllActivity.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.update_tv).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        setting.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.download_tv).performClick();
        assertEquals(DownloadAllActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        setting.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.exit_tv).performClick();
        // Exit asks for confirmation in a dialog.
        assertTrue(latestDialog().isShowing());

        setting.performClick();
        popup = shadowOf(app).getLatestPopupWindow();
        // A touch at (5, 5000), outside the popup's content, must dismiss it.
        popup.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5000, 0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void apkDownloadAsksPermissionThenDownloads() throws Exception {
        launch();
        webView.loadUrl("http://other.example/list");
        shadowOf(webView).setCanGoBack(true);
        String apk = server.url("/page.apk");
        // The query is stripped before the URL is stored for the download.
        shadowOf(webView).getDownloadListener().onDownloadStart(apk + "?v=3", "", "", "", 0);
        assertEquals(apk, HttpStatic.APK_DOWNLOAD_URL);
        // Denying storage for request 100 cancels with a toast.
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("取消下载 T T", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(STORAGE);
        // Granting registers the task, shows the added-to-list toast and steps the WebView back.
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals("已加入下载列表中，请点击右上角工具进入下载管理查看", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(webView).getGoBackInvocations() > 0);
        DownloadTask task = null;
        for (DownloadTask t : DownloadManager.getInstance().getList()) {
            // Keeps the last registered task whose URL matches.
            task = apk.equals(t.mPoint.getUrl()) ? t : task;
        }
        final DownloadTask added = task;
        LoopbackServer.await(() -> added.isFinish());
        // The finished file sits in the task's directory under the query-free name, with the full
        // 307200 bytes.
        assertEquals(LoopbackServer.APK.length, new File(added.mPoint.getFilePath(), "page.apk").length());
        DownloadManager.getInstance().removeTask(apk);
    }

    /**
     * Native graphics mode runs real bitmap code for the shared image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareFromPage() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        launch();
        // The bridge registered under the name android, called as the page would call it.
        MainActivity.MyJSInterface bridge = (MainActivity.MyJSInterface) shadowOf(webView).getJavascriptInterface("android");
        String commit = base64("http://www.webportal.example/game/9");
        // Title, content and commit URL are Base64; the image is fetched from the loopback server.
        bridge.showMyShare("http://www.webportal.example/s", base64("标题"), base64("内容"), commit, "88", server.url("/img/logo.png"));
        shadowOf(Looper.getMainLooper()).idle();
        // The image is saved under yxtshare on external storage, the popup shows, and the window
        // is dimmed to 0.8 alpha.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "yxtshare/logo.png").exists());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(0.8f, activity.getWindow().getAttributes().alpha, 0.001);

        popup.getContentView().findViewById(R.id.qq_iv).performClick();
        // The started intent wraps the send intent, as a chooser does; its text joins the content
        // and the share URL carrying the encoded commit, a mobid and the id.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.matches("内容 http://www.webportal.example/s\\?url=" + URLEncoder.encode(commit, "UTF-8") + "&mobid=\\w+&id=88"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // After sharing, a success toast shows and full alpha is restored.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.001);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareRefusedOffPortalOrWithoutImage() {
        shadowOf(app).grantPermissions(STORAGE);
        launch();
        MainActivity.MyJSInterface bridge = (MainActivity.MyJSInterface) shadowOf(webView).getJavascriptInterface("android");
        // With an off-portal page current, sharing does nothing: the image is never saved.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://other.example/", null);
        bridge.showMyShare("http://www.webportal.example/s", base64("t"), base64("c"), base64("u"), "1", server.url("/img/other.png"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "yxtshare/other.png").exists());

        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://www.webportal.example/s", null);
        // Back on the portal, an image URL that answers 500 gives a failure toast, hides
        // not_click_rel and opens no popup.
        bridge.showMyShare("http://www.webportal.example/s", base64("t"), base64("c"), base64("u"), "1", server.url("/error"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享图片获取失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.not_click_rel).getVisibility());
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void shareWithoutStorageShowsToast() {
        launch();
        MainActivity.MyJSInterface bridge = (MainActivity.MyJSInterface) shadowOf(webView).getJavascriptInterface("android");
        // Without granted storage, the share stops at a permission toast.
        bridge.showMyShare("http://www.webportal.example/s", base64("t"), base64("c"), base64("u"), "1", server.url("/a.png"));
        assertEquals("此操作需要读写SD卡权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void sceneRestoreLoadsLinkAndReportsSource() throws Exception {
        launch();
        Scene scene = new Scene();
        scene.params = new HashMap<>();
        scene.params.put("commitUrl", "http://www.webportal.example/game/2");
        scene.params.put("recommendCode", "");
        // A restored scene with a commitUrl loads that URL and reports the share source with the
        // MAC and id 0.
        activity.onReturnSceneData(scene);
        assertEquals("http://www.webportal.example/game/2", shadowOf(webView).getLastLoadedUrl());
        assertEquals("/attachment/app/Share/ShareWrite.php?mac=" + mac() + "&id=0", server.posts.poll(10, SECONDS));
    }

    @Test
    public void pageEvents() {
        launch();
        // Event-bus posts by tag: showClickNotify loads the given URL, setLoad 1 and 2 switch the
        // loading views, and setBackgroundAlpha sets the window alpha.
        org.simple.eventbus.EventBus.getDefault().post("http://www.webportal.example/notice", "showClickNotify");
        assertEquals("http://www.webportal.example/notice", shadowOf(webView).getLastLoadedUrl());
        org.simple.eventbus.EventBus.getDefault().post("1", "setLoad");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_click_rel).getVisibility());
        org.simple.eventbus.EventBus.getDefault().post("2", "setLoad");
        assertEquals(View.GONE, activity.findViewById(R.id.mk_loader_view).getVisibility());
        org.simple.eventbus.EventBus.getDefault().post("0.5", "setBackgroundAlpha");
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0.001);
    }

    @Test
    public void backGoesBackThenDoublePressExits() {
        launch();
        shadowOf(webView).setCanGoBack(true);
        // With history, the first back press goes back in the WebView; the next is expected to
        // open the exit dialog, and confirming it finishes the activity.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        activity.onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apiServicePostsAndFirstRunWithoutNetworkToasts() throws Exception {
        // CommitMac posts the URL-encoded MAC, so the colon becomes %3A.
        ApiService.CommitMac("aa:bb");
        assertEquals("/attachment/app/Share/CommitMac.php?mac=aa%3Abb", server.posts.poll(10, SECONDS));

        // With the active network removed, the first run shows a no-network toast and skips the
        // registration POST.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(STORAGE);
        launch();
        assertEquals("当前无网络连接，请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(server.posts.poll(1, SECONDS));
    }
}
