package com.bytedance.ttgame.perfsight

/** Process-wide profiler instance holding the app id, device id and config that [init] was given. */
class PerfSight private constructor() {

    companion object {
        private val INSTANCE = PerfSight()

        fun instance(): PerfSight = INSTANCE
    }

    @Volatile
    private var config: PerfSightConfig? = null

    fun init(config: PerfSightConfig) {
        this.config = config
    }

    fun getAppId(): String? = config?.appId

    fun getDeviceId(): String? = config?.deviceId

    fun getConfig(): PerfSightConfig? = config
}
