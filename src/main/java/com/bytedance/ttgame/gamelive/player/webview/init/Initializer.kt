/*
 * Contract for one process's setup; implementations may pass a JSONException up to the caller.
 */
package com.bytedance.ttgame.gamelive.player.webview.init

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.InitConfig
import org.json.JSONException

internal interface Initializer {

    @Throws(JSONException::class)
    fun initialize(context: Context, config: InitConfig?)
}
