/*
 * Initializes WebViewMonitor at most once and records whether that succeeded, for MonitorWebView
 * to read.
 */
package com.bytedance.ttgame.gamelive.player.webview.monitor

import android.app.Application
import com.bytedance.ttgame.gamelive.framework.base.MonitorConfig
import com.bytedance.ttgame.gamelive.framework.monitor.WebViewMonitor

object HybridMonitorManager {

    private const val TAG = "HybridMonitorManager"

    private var initialized = false

    fun isInitialized() = initialized

    fun init(application: Application, monitorConfig: MonitorConfig) {
        if(initialized) {
            return
        }
        WebViewMonitor.init(application, monitorConfig)
        // The flag is set only when the monitor reports success, so after a failed init a later
        // call tries again.
        if(WebViewMonitor.isInitialized()) {
            initialized = true
        }
    }
}
