/*
 * Robolectric tests for web view monitoring and the Gecko hit report. The first test starts
 * HybridMonitorManager with a proxy ConfigProvider and builds a MonitorWebView. It drives the
 * view's WebViewClient by hand to check that page callbacks reach an added listener, and that
 * WebViewMonitor.events records creation, load, page finish and destroy. The second test checks
 * that GeckoHitCalculator.report sends nothing until something is recorded, and then reports hits,
 * misses and missed URLs.
 */
package com.bytedance.ttgame.gamelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.bytedance.ttgame.gamelive.framework.config.ConfigProvider;
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorReporter;
import com.bytedance.ttgame.gamelive.framework.monitor.WebViewMonitor;
import com.bytedance.ttgame.gamelive.player.webview.gecko.GeckoHitCalculator;
import com.bytedance.ttgame.gamelive.player.webview.monitor.HybridMonitorManager;
import com.bytedance.ttgame.gamelive.player.webview.monitor.MonitorWebView;
import com.bytedance.ttgame.gamelive.player.webview.view.WebViewClientListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LiveMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void monitorWebViewReportsToMonitorAndFansOutPageCallbacks() throws Exception {
        // Clears the initialized flag so init runs again even if an earlier test already started
        // the manager.
        LiveInitTest.resetFlag(HybridMonitorManager.class, HybridMonitorManager.INSTANCE);
        // The proxy answers isTestEnv with false and every other ConfigProvider method with the
        // string 2292. A method with another return type would throw ClassCastException if called.
        HybridMonitorManager.INSTANCE.init(app, (ConfigProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConfigProvider.class}, (p, m, a) -> m.getName().equals("isTestEnv") ? false : "2292"));
        WebViewMonitor.events.clear();
        List<String> pages = new ArrayList<>();
        MonitorWebView view = new MonitorWebView(app);
        view.addWebViewClientListener(new WebViewClientListener() {
            @Override public void onPageStarted(String url, Bitmap favicon) { pages.add("start " + url); }
            @Override public void onPageFinished(String url) { pages.add("finish " + url); }
            @Override public void onReceivedError(int code, String d, String url) { pages.add("error " + code); }
            @Override public void onReceivedError(WebResourceRequest r, WebResourceError e) { }
            @Override public void onReceivedHttpError(WebResourceRequest r, WebResourceResponse e) { }
        });

        view.loadUrl("https://live.example/a");
        // Robolectric does not run real page loads, so the client callbacks are invoked by hand.
        view.getWebViewClient().onPageStarted(view, "https://live.example/a", null);
        view.getWebViewClient().onPageFinished(view, "https://live.example/a");
        // Goes through the older code-based onReceivedError, which reaches the listener as error
        // -2.
        view.getWebViewClient().onReceivedError(view, -2, "offline", "https://live.example/b");
        view.reload();
        view.destroy();

        // The listener saw exactly these three callbacks in order; the reload and destroy added
        // none.
        assertEquals(List.of("start https://live.example/a", "finish https://live.example/a", "error -2"), pages);
        // Events are checked by index: 0 creation, 1 load, 3 page finish and 5 destroy. Entries 2
        // and 4 are not checked, but they must exist for these indexes to hold.
        assertEquals("2292 created ", WebViewMonitor.events.get(0));
        assertEquals("2292 load https://live.example/a", WebViewMonitor.events.get(1));
        assertEquals("2292 pageFinished https://live.example/a", WebViewMonitor.events.get(3));
        assertTrue(WebViewMonitor.events.get(5).startsWith("2292 destroy"));
    }

    @Test
    public void geckoHitCalculatorReportsHitsOnlyOnceSomethingIsRecorded() {
        // init runs before the list is cleared, so anything init itself reported is dropped.
        MonitorReporter.init(app);
        MonitorReporter.reports.clear();
        GeckoHitCalculator calculator = new GeckoHitCalculator();
        // With nothing recorded, report adds no entry.
        calculator.report();
        assertTrue(MonitorReporter.reports.isEmpty());

        // One hit and two misses on the same URL give hitCount 1 and unHitCount 2, while unHitUrls
        // holds b.js once.
        calculator.recordHit("https://cdn.example/a.js", true);
        calculator.recordHit("https://cdn.example/b.js", false);
        calculator.recordHit("https://cdn.example/b.js", false);
        calculator.report();

        MonitorReporter.Report report = MonitorReporter.reports.get(0);
        assertEquals("gecko_hit", report.event);
        assertEquals(1, report.metric.values.get("hitCount"));
        assertEquals(2, report.metric.values.get("unHitCount"));
        // Copying into Set.copyOf compares contents regardless of the set class the report uses.
        assertEquals(Set.of("https://cdn.example/b.js"), Set.copyOf((Set<?>) report.extra.values.get("unHitUrls")));
    }
}
