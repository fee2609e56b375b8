/*
 * Sets up a player (non-main) process: loads config for the subprocess, restores cached global
 * params, runs the shared base steps, then wires web dependencies, hybrid monitoring, a
 * per-process WebView data directory, IPC logging and networking. AppConfigProvider feeds the
 * monitoring setup with values taken from GameLiveConfig.
 */
package com.bytedance.ttgame.gamelive.player.webview.init

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.WebView
import com.bytedance.ttgame.gamelive.framework.GameLiveConfig
import com.bytedance.ttgame.gamelive.framework.InitConfig
import com.bytedance.ttgame.gamelive.framework.Logger
import com.bytedance.ttgame.gamelive.framework.config.ConfigProvider
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorBridge
import com.bytedance.ttgame.gamelive.framework.utils.CacheUtils
import com.bytedance.ttgame.gamelive.framework.utils.ProcessUtils
import com.bytedance.ttgame.gamelive.player.webview.depend.WebDependHolder
import com.bytedance.ttgame.gamelive.player.webview.ipc.subprocess.IPCAppLogDepend
import com.bytedance.ttgame.gamelive.player.webview.monitor.HybridMonitorManager
import com.bytedance.ttgame.gamelive.player.webview.network.NetworkMainService
import org.json.JSONException

internal class PlayerInitializer : BaseInitializer() {
    companion object {
        private const val TAG = "PlayerInitializer"
    }

    @Throws(JSONException::class)
    override fun initialize(context: Context, config: InitConfig?) {
        GameLiveConfig.initInSubProcess(context)
        // 读取已缓存的 GlobalParams 并设置
        CacheUtils.read("GlobalParams", context)?.let {
            Log.d(TAG, ":$it")
            GameLiveConfig.setGlobalParams(it)
        }
        super.initialize(context, config)
        // 初始化 Mira hook
        com.bytedance.mira.plugin.hook.flipped.b.a()
        WebDependHolder.set(GameLiveConfig.getWebDepend())
        // config may be null in this process, in which case a null host is passed.
        MonitorBridge.setHost(config?.getMonitorHost())
        // 初始化 Hybrid 监控
        with(HybridMonitorManager) {
            init(
                context.applicationContext as Application,
                createConfigProvider()
            )
        }
        // 配置 WebView 的数据隔离
        configWebViewDataDirectorySuffix(context)
        // 初始化 IPC 日志
        IPCAppLogDepend.init(context)
        // 初始化网络服务
        NetworkMainService.init(context)
    }

    /**
     * Gives each non-main process its own WebView data directory on API 28+, since Android does
     * not let several processes share one. The suffix is the text after the last colon:
     * "app:player" gives "player", and a name without a colon is used whole. Android accepts this
     * only before WebView is first used in the process, so it must stay ahead of any WebView
     * creation; failures are logged, not thrown.
     */
    private fun configWebViewDataDirectorySuffix(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !ProcessUtils.isMainProcess(context)) {
            val processName = ProcessUtils.getProcessName(context)
            val processSuffix = processName.split(":").last()
            try {
                Logger.debug(TAG, "configWebViewDataDirectorySuffix: $processSuffix")
                WebView.setDataDirectorySuffix(processSuffix)
            } catch (t: Throwable) {
                Logger.error(TAG, "configWebViewDataDirectorySuffix failed!", t)
            }
        }
    }

    private fun createConfigProvider(): ConfigProvider {
        return AppConfigProvider()
    }

    private class AppConfigProvider : ConfigProvider {
        /**
         * The environment name follows the debug flag while getAppId follows the test-env flag, so
         * the two can disagree.
         */
        override fun getEnvName(): String =
            if (GameLiveConfig.isDebug()) "gsdk_test" else "gsdk_online"

        override fun getAppId(): String =
            if (GameLiveConfig.isTestEnv()) "2293" else "2292"

        override fun isTestEnv(): Boolean = GameLiveConfig.isTestEnv()

        override fun getDeviceId(): String = GameLiveConfig.getDeviceId()

        override fun getInstallId(): String = GameLiveConfig.getInstallId()

        override fun getChannel(): String = GameLiveConfig.getChannel()

        override fun getUserId(): String = GameLiveConfig.getUserId()

        override fun getUserIdAlias(): String = GameLiveConfig.getUserId()

        /**
         * Country and language are fixed values, independent of the device locale.
         */
        override fun getCountry(): String = "cn"

        override fun getLanguage(): String = "zh_cn"
    }
}
