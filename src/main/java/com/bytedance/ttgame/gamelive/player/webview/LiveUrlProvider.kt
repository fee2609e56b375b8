package com.bytedance.ttgame.gamelive.player.webview

/**
 * Url of the live room that the floating windows show; the floating entry sets it when it is launched.
 */
object LiveUrlProvider {

    private var url = ""

    fun getUrl(): String = url

    internal fun setUrl(url: String?) {
        this.url = url ?: ""
    }
}
