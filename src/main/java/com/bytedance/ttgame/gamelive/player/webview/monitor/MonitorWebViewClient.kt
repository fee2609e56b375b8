package com.bytedance.ttgame.gamelive.player.webview.monitor

import android.graphics.Bitmap
import android.webkit.WebView
import com.bytedance.ttgame.gamelive.framework.monitor.WebViewMonitor
import com.bytedance.ttgame.gamelive.player.webview.view.DefaultWebViewClient

/** Reports page start and finish to WebViewMonitor (while it is set up), then to the view's listeners. */
internal open class MonitorWebViewClient : DefaultWebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (view != null && HybridMonitorManager.isInitialized()) WebViewMonitor.onPageStarted(view, url)
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (view != null && HybridMonitorManager.isInitialized()) WebViewMonitor.onPageFinished(view, url)
        super.onPageFinished(view, url)
    }
}
