/*
 * The contract FloatingManager uses to show or hide the floating UI and to ask whether it is
 * showing.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.content.Context

interface FloatingPlayerBridge {
    fun show(context: Context, url: String?) {
        FloatingManager.createWebView()
    }
    fun hide(context: Context, url: String)
    /**
     * 判断是否正在显示中
     */
    fun isShowing(): Boolean
}
