/*
 * Forwards WebView page events to the ListenableWebView that hosts this client; a view of any
 * other type is passed over silently, so the cast decides whether anything is heard.
 */
package com.bytedance.ttgame.gamelive.player.webview.view

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/** Hands the page callbacks on to the owning [ListenableWebView]'s listeners. */
internal open class DefaultWebViewClient : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // The base client runs before the listeners are told, so they see the page after the
        // default handling.
        super.onPageStarted(view, url, favicon)
        (view as? ListenableWebView)?.onPageStarted(url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Same order as onPageStarted: base behaviour first, then the listeners.
        super.onPageFinished(view, url)
        (view as? ListenableWebView)?.onPageFinished(url)
    }

    /**
     * The older code-and-description form is forwarded on its own and the request-based overload
     * below separately; neither error path calls the base client.
     */
    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        (view as? ListenableWebView)?.onReceivedError(errorCode, description, failingUrl)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        (view as? ListenableWebView)?.onReceivedError(request, error)
    }

    /**
     * HTTP error statuses arrive here, apart from the network-level errors above.
     */
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        (view as? ListenableWebView)?.onReceivedHttpError(request, errorResponse)
    }
}
