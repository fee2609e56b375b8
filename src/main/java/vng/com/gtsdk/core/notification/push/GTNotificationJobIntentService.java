/*
 * Receives Firebase Cloud Messaging messages passed in as Intent extras through enqueueWork and
 * turns them into local notifications on JobIntentService's background worker. A message with a
 * notification part uses its title and body, plus optional icon and sound names from the data map.
 * A data-only message reads the same fields from the data map and falls back to the app name when
 * the title is missing. Both paths end in sendNotification, which builds a NotificationUIHelper
 * with a randomized id.
 */
package vng.com.gtsdk.core.notification.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.GameInfo;

public class GTNotificationJobIntentService extends JobIntentService {
    /**
     * This is the extra key under which the enqueuing code must store the RemoteMessage
     * parcelable.
     */
    public static String FCM_REMOTE_MSG = "fcm.remote.msg";
    private static final String TAG = "GTNotificationJobIntent";
    /**
     * JobIntentService expects the same job id for every enqueue to this class.
     */
    private static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GTNotificationJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("GTSDK", "onHandleWork() called with: intent = [" + intent + "]");
        // The extra is null when it is absent, and handlePushMessage then returns without doing
        // anything.
        RemoteMessage remoteMessage = intent.getParcelableExtra(FCM_REMOTE_MSG);
        handlePushMessage(remoteMessage);
    }

    private void handlePushMessage(RemoteMessage remoteMessage) {
        if (remoteMessage == null) return;
        Log.d("GTSDK", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getNotification() != null) {
            Log.d("GTSDK", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String pushMessage = remoteMessage.getNotification().getBody();
            String pushTitle = remoteMessage.getNotification().getTitle();
            String largeIcon = "";
            String smallIcon = "";
            String sound = "";
            // Icon and sound names stay empty when the data map is empty; for absent keys get
            // returns null, which NotificationUIHelper treats like empty through
            // TextUtils.isEmpty.
            if (remoteMessage.getData().size() > 0) {
                largeIcon = remoteMessage.getData().get("large_icon");
                smallIcon = remoteMessage.getData().get("small_icon");
                sound = remoteMessage.getData().get("sound");
            }
            sendNotification(pushTitle, pushMessage, largeIcon, smallIcon, sound);

        } else if (remoteMessage.getData().size() > 0) {
            Log.d("GTSDK", "Message data payload: " + remoteMessage.getData());
            String pushMessage = remoteMessage.getData().get("message");
            String pushTitle = remoteMessage.getData().get("title");
            String largeIcon = remoteMessage.getData().get("large_icon");
            String smallIcon = remoteMessage.getData().get("small_icon");
            String sound = remoteMessage.getData().get("sound");

            if (TextUtils.isEmpty(pushTitle)) {
                pushTitle = GameInfo.getAppName(getApplicationContext());
            }
            // A data-only message with no message text is dropped without showing anything.
            if (!TextUtils.isEmpty(pushMessage)) {
                sendNotification(pushTitle, pushMessage, largeIcon, smallIcon, sound);
            }
        }
    }

    private void sendNotification(String pushTitle, String pushMessage, String largeIcon, String smallIcon, String sound) {
        // The literal text "null", in any case, also counts as a missing title.
        if (TextUtils.isEmpty(pushTitle) || "null".equalsIgnoreCase(pushTitle))
            pushTitle = GameInfo.getAppName(Utils.getContext());
        try {
            // A null body throws here and lands in the catch below, so nothing is shown. The id
            // combines the text hash with a time-seeded random int, so identical messages still
            // get separate notifications.
            if (!pushMessage.equalsIgnoreCase("null"))
                new NotificationUIHelper(pushTitle, pushMessage)
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(largeIcon)
                        .setSound(sound)
                        .setNotificationId((pushTitle + pushMessage).hashCode() + new Random(System.currentTimeMillis()).nextInt())
                        .show(getApplicationContext());
            else
                System.out.println("Push Notification Value: " + pushMessage);
        } catch (Exception e) {
            System.out.println("Error in push notification: " + e.getMessage());
        }
    }
}
