package vng.com.gtsdk.core.notification.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the SDK's push messages from Firebase Messaging and hands each to
 * GTNotificationJobIntentService, which shows it.
 */
public class GTFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent work = new Intent(this, GTNotificationJobIntentService.class);
        work.putExtra(GTNotificationJobIntentService.FCM_REMOTE_MSG, message);
        GTNotificationJobIntentService.enqueueWork(this, work);
    }
}
