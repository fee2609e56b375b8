package com.bytedance.ttgame.gamelive.player.webview.view

/** 监听从 WebChromeClient 中感兴趣的变化   */
internal interface WebChromeClientListener {

    /** 页面加载进度的回调   */
    fun onProgressChanged(progress: Int)

    /** 一个空的 Listener   */
    class EmptyWebChromeClientListener : WebChromeClientListener {
        // No-op. The class is final, so it serves as a placeholder, not a base.
        override fun onProgressChanged(progress: Int) {
            // do nothing
        }
    }
}
