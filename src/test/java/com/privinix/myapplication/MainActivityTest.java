package com.privinix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchLoadsPortalThenHidesSplash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://www.webportal.example/?mac="));

        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 30);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mk_loader_view).getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.not_click_rel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.index_bg).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(View.GONE, activity.findViewById(R.id.index_bg).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_iv).getVisibility());
    }
}
