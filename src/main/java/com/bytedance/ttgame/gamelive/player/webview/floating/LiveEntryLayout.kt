/*
 * Floating entry view that publishes its url to LiveUrlProvider while it is built, so player and
 * web layouts created afterwards load that url. It holds one button that runs the optional click
 * callback.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import com.bytedance.react.framework.player.R
import com.bytedance.ttgame.gamelive.player.webview.LiveUrlProvider

/** Floating entry: one play button, [topMargin] below the top of the game screen. */
internal class LiveEntryLayout(
    activity: Activity,
    url: String?,
    topMargin: Int,
    onPlayButtonClick: (() -> Unit)?
) : FrameLayout(activity) {

    init {
        // Runs first in init; a null url is stored as empty.
        LiveUrlProvider.setUrl(url)
        setPadding(0, topMargin, 0, 0)
        addView(Button(activity).apply {
            setText(R.string.game_live_entry_play)
            // A null callback makes the click do nothing.
            setOnClickListener { onPlayButtonClick?.invoke() }
        })
    }
}
