/*
 * Floating player that reads LiveUrlProvider once at construction, so it shows whatever url the
 * entry layout last set. A url set later does not reach a player that already exists.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.app.Activity
import android.widget.FrameLayout
import com.bytedance.ttgame.gamelive.player.webview.LiveUrlProvider
import com.bytedance.ttgame.gamelive.player.webview.core.PlayerWebView
import com.bytedance.ttgame.gamelive.player.webview.view2.PlayerView

/** Floating player: a PlayerView playing the live room url. */
internal class LivePlayerLayout(activity: Activity) : FrameLayout(activity) {

    val playerView = PlayerView(activity)

    init {
        playerView.addView(PlayerWebView(activity))
        playerView.initialize()
        addView(playerView)
        playerView.loadUrl(LiveUrlProvider.getUrl())
    }
}
