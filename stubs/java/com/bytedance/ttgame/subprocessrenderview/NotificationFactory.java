// Stand-in for the sub-process render library's NotificationFactory: builds the render service's
// foreground notification.
package com.bytedance.ttgame.subprocessrenderview;

import android.app.Notification;
import android.content.Context;

public interface NotificationFactory {
    Notification createNotification(Context context);
}
