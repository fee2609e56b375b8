package com.bytedance.ttgame.gamelive.player.webview.floating

import android.app.Activity
import android.widget.FrameLayout
import com.bytedance.ttgame.gamelive.player.webview.LiveUrlProvider
import com.bytedance.ttgame.gamelive.player.webview.monitor.MonitorWebView

/** Floating web window: the live room page in a monitored web view. */
internal class LiveWebLayout(activity: Activity) : FrameLayout(activity) {

    val webView = MonitorWebView(activity)

    init {
        addView(webView)
        webView.loadUrl(LiveUrlProvider.getUrl())
    }
}
