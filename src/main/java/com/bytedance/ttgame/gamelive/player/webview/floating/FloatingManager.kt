/*
 * A process-wide singleton that holds the state for the floating live windows: a bridge callback,
 * the current game activity, an integer state, and player and web listeners. launch,
 * createPlayerView and createWebView each build a layout config for the activity and hand it to
 * FloatingWindowManager to show. Each defaults its activity to the one registered through
 * setCurrentActivity, so that call must come first unless an activity is passed. Show and hide
 * requests go to the bridge along with the URL from LiveUrlProvider. Player event codes and web
 * visibility or messages go to their listeners, and each forward does nothing while its target is
 * null.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.app.Activity
import android.content.Context
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingEntry
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingPlayerWindow
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingWebWindow
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingWindowManager
import com.bytedance.ttgame.gamelive.player.webview.LiveUrlProvider
import com.bytedance.ttgame.gamelive.player.webview.core.PlayerStateCallback
import com.bytedance.ttgame.gamelive.player.webview.core.WebEventCallback
import org.json.JSONException

object FloatingManager {

    /**
     * While this is null, isActive returns false and notifyShow and notifyHide do nothing.
     */
    private var callback: FloatingPlayerBridge? = null

    private var currentActivity: Activity? = null

    @Volatile
    private var state = 1

    fun setCallback(callback: FloatingPlayerBridge?) {
        this.callback = callback
    }

    fun getState() = state

    fun setState(state: Int) {
        this.state = state
    }

    fun setCurrentActivity(activity: Activity) {
        currentActivity = activity
    }

    fun setVolume(volume: Float) {
        FloatingPlayerWindow.setVolume(volume)
    }

    fun setSpeed(speed: Float) {
        FloatingWebWindow.setSpeed(speed)
    }

    /**
     * The default gameActivity is evaluated at each call, so calling with no activity argument
     * before setCurrentActivity throws IllegalStateException from requireActivity.
     */
    @Throws(JSONException::class)
    fun launch(
        url: String?,
        topMargin: Int = 0,
        gameActivity: Activity = requireActivity(),
        onPlayButtonClick: (() -> Unit)? = null
    ): FloatingEntry {
        val config = LiveEntryLayout(gameActivity, url, topMargin, onPlayButtonClick)
        return FloatingWindowManager.showEntry(gameActivity, config)
    }

    fun createPlayerView(
        topMargin: Int,
        gameActivity: Activity = requireActivity()
    ): FloatingPlayerWindow {
        val config = LivePlayerLayout(gameActivity)
        return FloatingWindowManager.showPlayer(gameActivity, config, topMargin)
    }

    fun createWebView(
        gameActivity: Activity = requireActivity()
    ): FloatingWebWindow {
        val config = LiveWebLayout(gameActivity)
        return FloatingWindowManager.showWeb(gameActivity, config)
    }

    /**
     * Dismisses all three windows in a fixed order: entry, then web view, then player.
     */
    fun resetAll() {
        FloatingWindowManager.dismissEntry()
        FloatingWindowManager.dismissWebView()
        FloatingWindowManager.dismissPlayer()
    }

    fun isActive() = callback?.isShowing() ?: false

    fun notifyShow(context: Context) {
        callback?.show(context, LiveUrlProvider.getUrl())
    }

    fun notifyHide(context: Context) {
        callback?.hide(context, LiveUrlProvider.getUrl())
    }

    private var eventListener: PlayerStateCallback? = null

    fun setEventListener(listener: PlayerStateCallback?) {
        eventListener = listener
    }

    private var webListener: WebEventCallback? = null

    fun setWebListener(listener: WebEventCallback?) {
        webListener = listener
    }

    /**
     * Maps the codes 0 to 3 onto onPlay, onPause, onStop and onComplete. For example,
     * dispatchEvent(2) calls onStop. Any other code, or a null listener, does nothing.
     */
    fun dispatchEvent(event: Int) {
        eventListener?.let {
            when(event) {
                0 -> {
                    it.onPlay()
                }
                1 -> {
                    it.onPause()
                }
                2 -> {
                    it.onStop()
                }
                3 -> {
                    it.onComplete()
                }
            }
        }
    }

    fun notifyVisibility(visibility: Boolean) {
        webListener?.onVisibilityChanged(visibility)
    }

    fun notifyMessage(message: String?) {
        webListener?.onMessage(message)
    }

    /**
     * Throws IllegalStateException if no activity has been registered through setCurrentActivity.
     */
    fun requireActivity(): Activity {
        return currentActivity ?: throw IllegalStateException("Game activity is null")
    }

}
