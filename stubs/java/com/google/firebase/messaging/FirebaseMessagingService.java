// Stand-in for Firebase Messaging's service (com.google.firebase.messaging.FirebaseMessagingService). The push
// service would start it with each message; here a start intent carries the message in the extra "message".
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RemoteMessage message = intent == null ? null : intent.getParcelableExtra("message");
        if (message != null) {
            onMessageReceived(message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
