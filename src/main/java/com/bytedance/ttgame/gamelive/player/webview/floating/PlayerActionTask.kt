/*
 * A Runnable that dismisses one floating window chosen by an integer code: 0 the entry, 1 the
 * player, 2 the web view. Any other code does nothing.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import com.bytedance.ttgame.gamelive.player.base.floating.FloatingWindowManager

internal class PlayerActionTask(private val action: Int) : Runnable {

    override fun run() {
        when(action) {
            0 -> {
                FloatingWindowManager.dismissEntry()
            }
            1 -> {
                FloatingWindowManager.dismissPlayer()
            }
            2 -> {
                FloatingWindowManager.dismissWebView()
            }
        }
    }
}
