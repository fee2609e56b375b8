/*
 * Marks experimental fields, functions and classes; kept in binaries, hidden from reflection.
 */
package com.bytedance.ttgame.gamelive.player.webview.annotation

/** 实验性质的代码   */
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.CLASS
)
annotation class ExperimentalUse
