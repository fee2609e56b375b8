// Stand-in for the PerfSight core's number helper: rounds to two decimals.
package com.bytedance.ttgame.perfsight.core

fun twoDigit(value: Double): Double = Math.round(value * 100) / 100.0
