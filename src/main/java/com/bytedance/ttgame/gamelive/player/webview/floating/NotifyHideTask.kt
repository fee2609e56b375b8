/*
 * A Runnable that forwards a hide request to FloatingManager using the app context from Andromeda.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import org.qiyi.video.svg.Andromeda

internal object NotifyHideTask : Runnable {

    override fun run() {
        val context = Andromeda.getAppContext()
        FloatingManager.notifyHide(context)
    }
}
