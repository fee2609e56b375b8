// Stand-in for the hybrid WebView monitor: the monitor upload service. After init with a config that names an
// app id, it records each WebView event as "event url" with the app id it reports under.
package com.bytedance.ttgame.gamelive.framework.monitor;

import android.app.Application;
import android.webkit.WebView;

import com.bytedance.ttgame.gamelive.framework.base.MonitorConfig;

import java.util.ArrayList;
import java.util.List;

public final class WebViewMonitor {
    public static final List<String> events = new ArrayList<>();
    private static MonitorConfig config;

    public static void init(Application application, MonitorConfig monitorConfig) {
        if (monitorConfig != null && monitorConfig.getAppId() != null) config = monitorConfig;
    }

    public static boolean isInitialized() { return config != null; }

    private static void record(String event, WebView view, String url) {
        if (config != null) events.add(config.getAppId() + " " + event + " " + (url != null ? url : view.getUrl()));
    }

    public static void onWebViewCreated(WebView view) { record("created", view, ""); }

    public static void onLoadUrl(WebView view, String url) { record("load", view, url); }

    public static void onPageStarted(WebView view, String url) { record("pageStarted", view, url); }

    public static void onPageFinished(WebView view, String url) { record("pageFinished", view, url); }

    public static void onGoBack(WebView view) { record("goBack", view, null); }

    public static void onReload(WebView view) { record("reload", view, null); }

    public static void onDestroy(WebView view) { record("destroy", view, null); }

    public static void onAttachedToWindow(WebView view) { record("attached", view, null); }
}
