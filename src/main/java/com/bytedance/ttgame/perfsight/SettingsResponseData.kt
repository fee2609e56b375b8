/*
 * Gson-shaped reply of the settings server; success rests on the message alone.
 */
package com.bytedance.ttgame.perfsight

import com.google.gson.JsonObject

/** Answer of the settings server: `{"message":"success","data":{"settings":{...}}}`. */
class SettingsResponseData(val message: String? = null, val data: Data? = null) {

    /**
     * Exact, case-sensitive match; a missing message counts as failure.
     */
    val isSuccess: Boolean
        get() = message == "success"

    class Data(val settings: JsonObject? = null)
}
