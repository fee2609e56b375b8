/*
 * A WebView subclass that reports creation, loads, navigation, reload, attach and destroy to
 * WebViewMonitor when monitoring was on at construction. Each override notifies the monitor first
 * and then calls super, so the monitor sees an action before the view performs it. The client
 * setters always install the given client. They only log a warning when the client is not the
 * matching Monitor type or monitoring is off.
 */
package com.bytedance.ttgame.gamelive.player.webview.monitor

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.bytedance.ttgame.gamelive.framework.FrameworkLog
import com.bytedance.ttgame.gamelive.framework.monitor.WebViewMonitor
import com.bytedance.ttgame.gamelive.player.webview.view.ListenableWebView

internal open class MonitorWebView : ListenableWebView {

    companion object {
        private const val TAG = "MonitorWebView"
    }

    /**
     * Captured once in each constructor and never changed. A view built before
     * HybridMonitorManager.init succeeds stays unmonitored for its whole life.
     */
    private val monitorEnabled: Boolean

    /**
     * All three constructors repeat the same steps because each delegates to a different super
     * constructor.
     */
    constructor(context: Context) : super(context) {
        monitorEnabled = HybridMonitorManager.isInitialized()
        if(monitorEnabled) {
            WebViewMonitor.onWebViewCreated(this)
        }
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        monitorEnabled = HybridMonitorManager.isInitialized()
        if(monitorEnabled) {
            WebViewMonitor.onWebViewCreated(this)
        }
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        monitorEnabled = HybridMonitorManager.isInitialized()
        if(monitorEnabled) {
            WebViewMonitor.onWebViewCreated(this)
        }
    }

    /**
     * Installs the monitor-aware clients, which pass the type checks in the two setters below
     * without a warning while monitoring is on.
     */
    override fun setupClients() {
        webViewClient = MonitorWebViewClient()
        webChromeClient = MonitorWebChromeClient()
    }

    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(client)
        // When monitoring is off, the warning is logged even for a MonitorWebViewClient.
        if(client !is MonitorWebViewClient || !monitorEnabled) {
            FrameworkLog.logger.warn(TAG, "WebViewClient should extends from MonitorWebViewClient, or monitor is not inited ${monitorEnabled}")
        }
    }

    override fun setWebChromeClient(client: WebChromeClient?) {
        super.setWebChromeClient(client)
        if(client !is MonitorWebChromeClient || !monitorEnabled) {
            FrameworkLog.logger.warn(TAG, "WebChromeClient should extends from MonitorWebChromeClient, or monitor is not inited ${monitorEnabled}")
        }
    }

    /**
     * The monitor is told the URL before super starts the load. The overload with headers below
     * does the same.
     */
    override fun loadUrl(url: String) {
        if(monitorEnabled) {
            WebViewMonitor.onLoadUrl(this, url)
        }
        super.loadUrl(url)
    }

    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) {
        if(monitorEnabled) {
            WebViewMonitor.onLoadUrl(this, url)
        }
        super.loadUrl(url, additionalHttpHeaders)
    }

    override fun goBack() {
        if(monitorEnabled) {
            WebViewMonitor.onGoBack(this)
        }
        super.goBack()
    }

    override fun reload() {
        if(monitorEnabled) {
            WebViewMonitor.onReload(this)
        }
        super.reload()
    }

    /**
     * The monitor is notified before super.destroy, while the view is still intact.
     */
    override fun destroy() {
        if(monitorEnabled) {
            WebViewMonitor.onDestroy(this)
        }
        super.destroy()
    }

    override fun onAttachedToWindow() {
        if(monitorEnabled) {
            WebViewMonitor.onAttachedToWindow(this)
        }
        super.onAttachedToWindow()
    }
}
