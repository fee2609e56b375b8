package com.bytedance.ttgame.gamelive.player.webview.view

import android.webkit.WebChromeClient
import android.webkit.WebView

/** Hands the load progress on to the owning [ListenableWebView]'s listeners. */
internal open class DefaultWebChromeClient : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        (view as? ListenableWebView)?.onProgressChanged(newProgress)
    }
}
