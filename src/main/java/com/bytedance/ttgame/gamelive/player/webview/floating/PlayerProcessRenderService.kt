/*
 * A render service that runs ProcessStartup.onServiceCreate before the base ViewRenderService runs
 * its own onCreate.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import com.bytedance.ttgame.gamelive.framework.startup.ProcessStartup
import com.bytedance.ttgame.subprocessrenderview.internal.ViewRenderService

class PlayerProcessRenderService : ViewRenderService() {

    override fun onCreate() {
        ProcessStartup.onServiceCreate(this)
        super.onCreate()
    }
}
