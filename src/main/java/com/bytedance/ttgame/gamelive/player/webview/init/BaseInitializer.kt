/*
 * Runs the setup steps shared by each process: IPC, debug switch, monitoring, settings fetch and
 * logging. Subclasses fill GameLiveConfig first and then call this, since several of these steps
 * read their values from it.
 */
package com.bytedance.ttgame.gamelive.player.webview.init

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.DebugSwitch
import com.bytedance.ttgame.gamelive.framework.GameLiveConfig
import com.bytedance.ttgame.gamelive.framework.ISettingsSync
import com.bytedance.ttgame.gamelive.framework.InitConfig
import com.bytedance.ttgame.gamelive.framework.Logger
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorLauncher
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorReporter
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorSettings
import com.bytedance.ttgame.gamelive.framework.settings.SettingsFetcher
import com.bytedance.ttgame.gamelive.player.webview.ipc.IPCManager
import org.json.JSONException

internal abstract class BaseInitializer : Initializer {

    @Throws(JSONException::class)
    override fun initialize(context: Context, config: InitConfig?) {
        // 初始化 IPC
        IPCManager.init(context)
        DebugSwitch.setEnabled(GameLiveConfig.isDebug())
        // 监控初始化
        MonitorLauncher.launch(GameLiveConfig.getMonitorParams())
        MonitorSettings.apply(GameLiveConfig.getMonitorSettings())
        MonitorReporter.init(context)
        // 初始化 fetchSettings，拉取完成后通知主进程
        SettingsFetcher.fetch(context) {
            // Runs once settings are fetched; if the service lookup returns null, the main process
            // is simply not notified.
            IPCManager
                .getService(context.applicationContext, ISettingsSync::class.java)
                ?.onMainProcessSettingsFetched()
        }
        // Logger gets its dependency and debug flag last, so any logging in the steps above
        // happens before these are applied.
        Logger.setLogDepend(GameLiveConfig.getLogDepend())
        Logger.setDebugEnabled(GameLiveConfig.isDebug())
    }
}
