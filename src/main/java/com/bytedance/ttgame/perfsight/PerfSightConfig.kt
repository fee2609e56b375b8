package com.bytedance.ttgame.perfsight

/**
 * Settings of the profiler. [serverRegion] picks the settings server (20 or 10); [settingsBaseUrl], when set,
 * is the settings server's base url in its place.
 */
class PerfSightConfig(
    val appId: String?,
    val deviceId: String?,
    val serverRegion: Int,
    val settingsBaseUrl: String? = null
)
