/*
 * Builds the notification handed out through NotificationFactory. On API 26 and above it first
 * registers a notification channel and builds against that channel. Older versions use the builder
 * without a channel.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.bytedance.react.framework.player.R
import com.bytedance.ttgame.subprocessrenderview.NotificationFactory

class NotificationProvider : NotificationFactory {

    override fun createNotification(context: Context): Notification {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same string serves as both the channel id and the channel name shown to the
            // user.
            val channelId = "unite_game_live"
            // This runs on every call. Android allows re-creating a channel that already exists,
            // and the existing channel keeps the importance it had.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
            Notification.Builder(context, channelId)
        } else {
            Notification.Builder(context)
        }
        // The title comes from resources, the icon is the system default app icon, and the
        // timestamp is the moment of building.
        return builder.setContentTitle(context.getString(R.string.game_live_notification_title))
            .setSmallIcon(android.R.drawable.sym_def_app_icon)
            .setWhen(System.currentTimeMillis())
            .build()
    }
}
