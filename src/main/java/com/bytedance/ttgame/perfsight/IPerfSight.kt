/*
 * Declares the public API: init with a config, starting and stopping named scenes with optional
 * string or JSON tags, header updates, flush and quit, and getters for ids, plugins, config and a
 * named agent's last data.
 */
package com.bytedance.ttgame.perfsight

import android.util.ArrayMap
import org.json.JSONObject

interface IPerfSight {

    fun init(config: PerfSightConfig)

    fun start(scene: String)

    fun start(scene: String, tags: String)

    fun start(scene: String, tags: JSONObject)

    fun stop(scene: String)

    fun quit()

    fun updateHeader(header: JSONObject?)

    fun flush()

    // return aid.
    fun getAppId(): String?

    // return did.
    fun getDeviceId(): String?

    fun getPlugins(): JSONObject?

    fun getLastAgentData(name: String): ArrayMap<String, Double>?

    fun getConfig(): PerfSightConfig?
}
