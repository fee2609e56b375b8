/*
 * A WebView that passes page-load and progress callbacks on to registered listeners. Each
 * constructor installs the default clients through setupClients; the view implements both listener
 * interfaces, and each override forwards the call to every listener in its list, in the order they
 * were added.
 */
package com.bytedance.ttgame.gamelive.player.webview.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * Short aliases, private to this file.
 */
private typealias WClientListener = WebChromeClientListener
private typealias WVClientListener = WebViewClientListener

/** 可监听一些事件   */
internal open class ListenableWebView : WebView, WClientListener, WVClientListener {

    /**
     * Property initializers run after the super call and before this body, so the listener lists
     * already exist when setupClients runs.
     */
    constructor(context: Context) : super(context) {
        setupClients()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        setupClients()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        setupClients()
    }

    /**
     * Plain lists: adding the same listener twice makes it receive each event twice, and remove
     * drops one occurrence.
     */
    private val webViewClientListeners = arrayListOf<WVClientListener>()
    private val webChromeClientListeners = arrayListOf<WClientListener>()

    fun addWebViewClientListener(webViewClientListener: WVClientListener) {
        webViewClientListeners.add(webViewClientListener)
    }

    fun removeWebViewClientListener(webViewClientListener: WVClientListener) {
        webViewClientListeners.remove(webViewClientListener)
    }

    fun addWebChromeClientListener(webChromeClientListener: WClientListener) {
        webChromeClientListeners.add(webChromeClientListener)
    }

    fun removeWebChromeClientListener(webChromeClientListener: WClientListener) {
        webChromeClientListeners.remove(webChromeClientListener)
    }

    /**
     * Open and called from every constructor, so an override runs during construction, before a
     * subclass's own properties are initialized.
     */
    open fun setupClients() {
        webViewClient = DefaultWebViewClient()
        webChromeClient = DefaultWebChromeClient()
    }

    /**
     * With no listeners registered, progress updates are dropped.
     */
    override fun onProgressChanged(progress: Int) {
        webChromeClientListeners.forEach { it.onProgressChanged(progress) }
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        webViewClientListeners.forEach {
            it.onPageStarted(url, favicon)
        }
    }

    override fun onPageFinished(url: String?) {
        webViewClientListeners.forEach {
            it.onPageFinished(url)
        }
    }

    /**
     * Both onReceivedError forms are forwarded as they arrive, the older code-and-description one
     * and the request-based one, each to the matching listener overload.
     */
    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        webViewClientListeners.forEach {
            it.onReceivedError(errorCode, description, failingUrl)
        }
    }

    override fun onReceivedError(request: WebResourceRequest?, error: WebResourceError?) {
        webViewClientListeners.forEach {
            it.onReceivedError(request, error)
        }
    }

    override fun onReceivedHttpError(request: WebResourceRequest?, response: WebResourceResponse?) {
        webViewClientListeners.forEach {
            it.onReceivedHttpError(request, response)
        }
    }
}
