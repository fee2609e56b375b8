/*
 * Declares the page-load callbacks that a ListenableWebView forwards: start, finish, two error
 * forms and HTTP errors. EmptyWebViewClientListener implements every one of them as a no-op.
 */
package com.bytedance.ttgame.gamelive.player.webview.view

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

/** 监听从 WebViewClient 中感兴趣的变化   */
internal interface WebViewClientListener {

    /** 页面开始加载   */
    fun onPageStarted(url: String?, favicon: Bitmap?)

    /** 页面加载完毕   */
    fun onPageFinished(url: String?)

    /** 页面加载失败   */
    fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?)

    /** 页面加载异常   */
    fun onReceivedError(request: WebResourceRequest?, error: WebResourceError?)

    /** 页面加载异常   */
    fun onReceivedHttpError(request: WebResourceRequest?, response: WebResourceResponse?)

    /** 一个空的 Listener   */
    class EmptyWebViewClientListener : WebViewClientListener {

        // The empty class is final, so it serves as a complete do-nothing listener rather than as
        // a base for partial overrides.
        override fun onPageStarted(url: String?, favicon: Bitmap?) {
            // do nothing
        }

        override fun onPageFinished(url: String?) {
            // do nothing
        }

        override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
            // do nothing
        }

        override fun onReceivedError(request: WebResourceRequest?, error: WebResourceError?) {
            // do nothing
        }

        // Every error kind is ignored here, so an instance added to a view records nothing about
        // failed loads.
        override fun onReceivedHttpError(
            request: WebResourceRequest?,
            response: WebResourceResponse?
        ) {
            // do nothing
        }
    }

}
