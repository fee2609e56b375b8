/*
 * Fetches the remote settings document for the current app and device and returns its
 * perfsight_config entry as a ConfigProtocol. getBaseUrl picks the host from the PerfSight config,
 * and request then does a blocking GET and parses the body with Gson into SettingsResponseData. An
 * empty base URL, an unsuccessful response, missing settings or key, or any thrown exception all
 * yield null.
 */
package com.bytedance.ttgame.perfsight

import com.bytedance.ttgame.perfsight.adapter.ConfigProtocol
import com.bytedance.ttgame.perfsight.adapter.IConfigGet
import com.bytedance.ttgame.perfsight.core.Logger
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

class ConfigGetImpl : IConfigGet {
    /**
     * execute() blocks the calling thread until the response arrives or a timeout is reached.
     */
    override fun request(): ConfigProtocol? {
        val httpClient = OkHttpClient.Builder()
            .readTimeout(100L, TimeUnit.SECONDS)
            .connectTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS).build()
        val requestBuilder = Request.Builder()
        val baseUrl = getBaseUrl()
        try {
            if (baseUrl.isNotEmpty()) {
                // A malformed base URL makes toHttpUrlOrNull return null, and the !! then throws
                // into the catch, so the result is null.
                val httpBuilder = "${baseUrl}service/settings/v3/".toHttpUrlOrNull()!!.newBuilder()
                httpBuilder.addQueryParameter("aid", PerfSight.instance().getAppId())
                httpBuilder.addQueryParameter("device_id", PerfSight.instance().getDeviceId())
                val response = httpClient.newCall(
                    requestBuilder.url(httpBuilder.build())
                        .addHeader("Content-Type", "application/json").get().build()
                ).execute()
                // get data.
                val data = Gson().fromJson(
                    response.body?.string(), SettingsResponseData::class.java
                )
                if (data != null && data.isSuccess) {
                    data.data?.settings?.let {
                        val config = it["perfsight_config"]
                        // The entry's toString() is passed to ConfigProtocol whatever its parsed
                        // type; when settings is null, control falls through to the final return
                        // null.
                        return if (config != null) {
                            ConfigProtocol(config.toString())
                        } else {
                            null
                        }
                    }
                } else {
                    return null
                }
            } else {
                Logger.e("ConfigGetImpl", "base url empty")
                return null
            }
        } catch (e: Throwable) {
            Logger.e("ConfigGetImpl", "fail to request $e")
            return null
        }
        return null
    }

    /**
     * A set settingsBaseUrl wins. Otherwise region 20 or 10 selects a fixed host, and any other
     * region or a missing config gives an empty string.
     */
    private fun getBaseUrl(): String {
        PerfSight.instance().getConfig()?.settingsBaseUrl?.let { return it }
        val region = PerfSight.instance().getConfig()?.serverRegion ?: return ""
        return when (region) {
            20 -> "https://va.config.example/"
            10 -> "https://sg.config.example/"
            else -> ""
        }
    }

}
