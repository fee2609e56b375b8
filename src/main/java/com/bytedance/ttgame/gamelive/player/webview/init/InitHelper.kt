/*
 * Chooses MainProcessInitializer or PlayerInitializer by process type and runs it, then sets a
 * flag so later calls return at once.
 */
package com.bytedance.ttgame.gamelive.player.webview.init

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.InitConfig
import com.bytedance.ttgame.gamelive.framework.Logger
import com.bytedance.ttgame.gamelive.framework.utils.ProcessUtils

/**
 * 按进程类型选择初始化器，每个进程只初始化一次。
 * 主进程初始化时必须传入 InitConfig。
 */
internal object InitHelper {

    private const val TAG = "InitHelper"

    @Volatile
    private var initialized = false

    /**
     * initialized is set only after initialize returns, so if it throws, the next call starts over
     * from the beginning.
     */
    fun init(context: Context, config: InitConfig?) {
        if (initialized) {
            return
        }
        val initializer = when {
            ProcessUtils.isMainProcess(context) -> {
                // Checked here, before any setup runs, so a null config in the main process fails
                // with IllegalArgumentException rather than a null error inside
                // MainProcessInitializer.
                if (config == null) {
                    throw IllegalArgumentException("InitConfig must not ne null while init in main process")
                }
                Logger.info(TAG, "Init in main process")
                MainProcessInitializer()
            }
            else -> {
                Logger.info(TAG, "Init in player process")
                PlayerInitializer()
            }
        }
        initializer.initialize(context, config)
        initialized = true
    }

}
