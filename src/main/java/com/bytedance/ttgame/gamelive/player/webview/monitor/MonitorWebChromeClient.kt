package com.bytedance.ttgame.gamelive.player.webview.monitor

import com.bytedance.ttgame.gamelive.player.webview.view.DefaultWebChromeClient

/** The chrome client that MonitorWebView expects; progress goes to the view's listeners. */
internal open class MonitorWebChromeClient : DefaultWebChromeClient()
