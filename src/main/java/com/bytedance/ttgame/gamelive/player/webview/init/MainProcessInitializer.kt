/*
 * Main-process setup: stores the InitConfig in GameLiveConfig, then runs the shared base steps
 * that read it. The config must be non-null; null throws NullPointerException.
 */
package com.bytedance.ttgame.gamelive.player.webview.init

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.GameLiveConfig
import com.bytedance.ttgame.gamelive.framework.InitConfig
import org.json.JSONException

internal class MainProcessInitializer : BaseInitializer() {

    @Throws(JSONException::class)
    override fun initialize(context: Context, config: InitConfig?) {
        // 设置 InitConfig 到 GameLiveConfig
        GameLiveConfig.init(context, config!!)
        super.initialize(context, config)
    }
}
