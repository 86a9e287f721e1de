/*
 * Serves canned HTTP responses on a loopback port for the tests and records what the client sent:
 * POST bodies and Range headers. The constructor also points the JVM's http proxy settings at this
 * server, and stop() clears them, so each test must stop its server. await lets a test wait on a
 * condition while posted main-thread work runs.
 */
package com.privinix.myapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * 测试用的本机服务器（127.0.0.1）：/*.apk 支持 Range，/slow/*.apk 慢速发送，*.png 为图片，/error 返回 500；
 * 记录收到的 POST。应用服务器的域名经 http 代理设置指向这里。
 */
public class LoopbackServer {
    /**
     * 300 KB of pseudo-random bytes from a fixed seed, the same in every run.
     */
    public static final byte[] APK = new byte[300 * 1024];
    public final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    static {
        new Random(7).nextBytes(APK);
    }

    public LoopbackServer() throws IOException {
        // Port 0 lets the system choose a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** 运行主线程消息，直到条件成立（最多 10 秒） */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s limit; each round idles the main looper so posted
        // callbacks run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = "ok".getBytes();
        int from = 0;
        if (ex.getRequestMethod().equals("POST")) {
            // Stored as path?body, so a form body a=1 sent to /x becomes /x?a=1.
            posts.add(path + "?" + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
        } else if (path.endsWith(".png")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
            body = png.toByteArray();
        } else if (path.endsWith(".apk")) {
            body = APK;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null) {
                ranges.add(range);
                // Keeps only the header's digits, so bytes=100000- gives 100000; the reply is then
                // a 206 with the remaining length.
                from = Integer.parseInt(range.replaceAll("\\D", ""));
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (APK.length - 1) + "/" + APK.length);
            }
        } else if (path.equals("/error")) {
            // -1 sends the 500 with no body.
            ex.sendResponseHeaders(500, -1);
            return;
        }
        // With no Range, or an offset of 0, the whole body goes out with 200.
        ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = from; i < body.length; i += 4096) {
                out.write(body, i, Math.min(4096, body.length - i));
                // 10 ms per 4 KB chunk stretches the 300 KB file over 75 chunks, roughly 0.75 s.
                if (path.startsWith("/slow/")) {
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException | IOException e) {
            // 客户端暂停或取消时断开连接
        }
    }
}
