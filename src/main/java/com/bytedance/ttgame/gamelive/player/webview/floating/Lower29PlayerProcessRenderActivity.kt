/*
 * A render activity that runs ProcessStartup.onActivityCreate before the base RenderActivity runs
 * its own onCreate.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.os.Bundle
import com.bytedance.ttgame.gamelive.framework.startup.ProcessStartup
import com.bytedance.ttgame.subprocessrenderview.internal.activity.RenderActivity

class Lower29PlayerProcessRenderActivity : RenderActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ProcessStartup.onActivityCreate(this)
        super.onCreate(savedInstanceState)
    }
}
