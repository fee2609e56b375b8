/*
 * Marks internal-use fields, functions and classes; kept in binaries, not visible to reflection.
 */
package com.bytedance.ttgame.gamelive.player.webview.annotation

/** 内部使用 */
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.CLASS
)
annotation class InternalUse
