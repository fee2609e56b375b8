/*
 * Marks fields, functions and classes meant as private; kept in binaries but not visible to
 * reflection.
 */
package com.bytedance.ttgame.gamelive.player.webview.annotation

/** 私有属性/方法，Game Live 内部使用   */
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.CLASS
)
annotation class PrivateUse
