/*
 * Counts cache hits and misses for URLs and sends them as one monitor event. recordHit updates the
 * tallies and collects the missed URLs; report logs the totals and sends them only when at least
 * one call was recorded.
 */
package com.bytedance.ttgame.gamelive.player.webview.gecko

import com.bytedance.ttgame.gamelive.framework.Logger
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorData
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorReporter
import java.util.concurrent.CopyOnWriteArraySet

internal class GeckoHitCalculator {
    private val TAG = "GeckoHitCalculator"

    private var hitCount = 0
    private var unHitCount = 0

    /**
     * A set, so one URL missed twice counts 2 in unHitCount but appears here once.
     */
    private val unHitUrls = CopyOnWriteArraySet<String>()

    fun report() {
        Logger.debug(TAG, "gecko_hit hitCount $hitCount unHit $unHitCount")
        if (hitCount > 0 || unHitCount > 0)
            // Nothing is reset after sending, so a later report carries cumulative totals.
            MonitorReporter.report(
                "gecko_hit", null, MonitorData.of(
                    "hitCount" to hitCount,
                    "unHitCount" to unHitCount,
                ), MonitorData.of("unHitUrls" to unHitUrls)
            )
    }

    fun recordHit(url: String, isHit: Boolean) {
        if (isHit) {
            hitCount += 1
        } else {
            unHitCount += 1
            unHitUrls.add(url)
        }
    }
}
