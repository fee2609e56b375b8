package com.bytedance.ttgame.perfsight

/** Reads Android system properties (android.os.SystemProperties is hidden, so through reflection). */
internal object SystemProperties {

    fun get(key: String, def: String): String = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java, String::class.java)
            .invoke(null, key, def) as String
    } catch (e: Throwable) {
        def
    }
}
