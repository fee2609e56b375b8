/*
 * A Runnable that forwards a show request to FloatingManager using the app context from Andromeda.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import org.qiyi.video.svg.Andromeda

internal object NotifyShowTask : Runnable {

    override fun run() {
        val context = Andromeda.getAppContext()
        FloatingManager.notifyShow(context)
    }
}
