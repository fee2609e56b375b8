/*
 * A container view that accepts exactly one child, which must implement IPlayer, and forwards the
 * player work to it. The styleable attribute enableAutomaticInitialization decides the setup path.
 * When true, the player is initialized as soon as the child is added. When false, the caller must
 * call initialize() once. Loading, pause and resume, lifecycle callbacks and listeners all go to
 * the child. On detach, the child is removed and then either destroyed or recycled. Because
 * playerWebView is lateinit, any method that uses it before a child is added throws.
 */
package com.bytedance.ttgame.gamelive.player.webview.view2

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bytedance.react.framework.player.R
import com.bytedance.ttgame.gamelive.player.base.view.BaseLifecycleView
import com.bytedance.ttgame.gamelive.player.webview.core.IPlayer
import com.bytedance.ttgame.gamelive.player.webview.core.PlayerWebViewClient
import com.bytedance.ttgame.gamelive.player.webview.listener.PlayerEventListener

open class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseLifecycleView(context, attrs, defStyleAttr) {

    /**
     * Read once from the XML attributes and false when the attribute is absent. It fixes which
     * initialization path is allowed.
     */
    private val enableAutomaticInitialization : Boolean

    /**
     * Player web view instance, set when the child view is added.
     */
    lateinit var playerWebView: IPlayer
        private set

    /**
     * Whether a player child view has already been added.
     */
    private var playerAdded : Boolean = false

    /**
     * True if the player has been initialized before,
     * false otherwise.
     */
    private var initialized: Boolean = false
    /**
     * Whether we should destroy [playerWebView] when [onDetach] called.
     * For the most situations, default is `true`.
     */
    protected var destroyWebViewOnDestroy = true
    /**
     * Whether the url is playing and viewing.
     */
    private var resumed = true

    /**
     * The TypedArray is recycled right after the single read, as styled attributes require.
     */
    init {
        val a =
            context.theme.obtainStyledAttributes(attrs, R.styleable.PlayerView, 0, 0)
        enableAutomaticInitialization = a.getBoolean(R.styleable.PlayerView_enableAutomaticInitialization, false)
        a.recycle()
    }

    /**
     * Runs for each added child. A child that is not an IPlayer, or any second child, throws
     * IllegalStateException. With automatic initialization on, the first valid child is
     * initialized right away.
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child !is IPlayer) {
            throw IllegalStateException("Child view must implementation IPlayer")
        }

        if (playerAdded) {
            throw IllegalStateException("Only support single Player view")
        } else {
            playerAdded = true
        }
        playerWebView = child
        if (enableAutomaticInitialization) {
            initPlayer(false)
        }
    }

    /**
     * This is the manual path. It throws if automatic initialization is enabled or if this view
     * was already initialized.
     */
    fun initialize() {
        initPlayer(true)
    }

    fun loadUrl(url: String) {
        playerWebView.loadUrl(url)
    }

    /**
     * Does nothing unless the child's client is a PlayerWebViewClient. resume below follows the
     * same rule.
     */
    fun pause() {
        if(playerWebView.playerWebViewClient is PlayerWebViewClient) {
            val client = playerWebView.playerWebViewClient as PlayerWebViewClient
            client.pause()
        }
    }

    fun resume() {
        if(playerWebView.playerWebViewClient is PlayerWebViewClient) {
            val client = playerWebView.playerWebViewClient as PlayerWebViewClient
            client.resume()
        }
    }

    private fun ensureManualInitAllowed() {
        if (enableAutomaticInitialization) {
            throw IllegalStateException(
                "PlayerView: If you want to initialize this view manually, you need to set 'enableAutomaticInitialization' to false"
            )
        }
    }

    /**
     * Initialization can succeed only once per view, and a second attempt throws. If the child
     * already reports itself initialized, only the flag is set and its initialize is not called
     * again. For example, with automatic initialization on, adding the child calls initialize on
     * it. A later initialize() call then throws in ensureManualInitAllowed.
     */
    private fun initPlayer(calledInitManually: Boolean) {
        if (calledInitManually) {
            ensureManualInitAllowed()
        }

        if (initialized) {
            throw IllegalStateException("This PlayerView has already been initialized.")
        }

        if(playerWebView.isInitialized()) {
            initialized = true
        }

        if(!initialized) {
            playerWebView.initialize()
            initialized = true
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The child is removed before being destroyed or recycled. Subclasses can set
        // destroyWebViewOnDestroy to false so that the child is recycled instead.
        removeView(playerWebView as View)
        if(destroyWebViewOnDestroy) {
            playerWebView.destroy()
        } else {
            (playerWebView).recycle()
        }
    }

    override fun onResume() {
        // Like onPause, this forwards to the web view and updates the flag.
        super.onResume()
        // super runs first, so the base lifecycle handling happens before the web view resumes.
        playerWebView.onResume()
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        playerWebView.onPause()
        resumed = false
    }

    /**
     * Listeners are registered on the child itself, not kept here, so this throws if no child has
     * been added yet.
     */
    fun addEventListener(playerEventListener: PlayerEventListener) {
        playerWebView.addEventListener(playerEventListener)
    }

    fun removeEventListener(playerEventListener: PlayerEventListener) {
        playerWebView.removeEventListener(playerEventListener)
    }
}
