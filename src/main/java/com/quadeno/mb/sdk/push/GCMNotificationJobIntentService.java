/*
 * Runs as a JobIntentService that reads an incoming GCM intent and turns it into a line of text
 * based on its message type. That text is then posted as a big-text notification through
 * StyleNotificationWithoutImage.
 */
package com.quadeno.mb.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import androidx.core.app.JobIntentService;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quadeno.mb.sdk.R;
import com.quadeno.mb.sdk.custom.StyleNotificationWithoutImage;

public class GCMNotificationJobIntentService extends JobIntentService {

    private static final int JOB_ID = 1000;
    public static final int NOTIFICATION_ID = 1;

    /**
     * All work for this service is enqueued under the one JOB_ID, which JobIntentService needs to
     * stay the same for a given service class.
     */
    public static void enqueueWork(@NonNull Context context, @NonNull Intent work) {
        enqueueWork(context, GCMNotificationJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        // Only intents with extras are handled, and a message type other than the three checked
        // here posts nothing.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // If the message extra is missing, the concatenation gives the text null, which
                // sendNotification then skips.
                sendNotification("" + extras.get("message"));
            }
        }
    }

    private void sendNotification(String msg) {
        try {
            // The text null, after trimming and in any case, is printed instead of shown.
            // Otherwise getInstance fills the shared state, and execute must follow it to post.
            if (!msg.toString().trim().equalsIgnoreCase("null")) {
                StyleNotificationWithoutImage.getInstance(getApplicationContext(), getString(R.string.app_name), msg).setBigTextStyle(true);
                StyleNotificationWithoutImage.execute();
            } else {
                System.out.println("Push Notification Value: " + msg);
            }
        } catch (Exception e) {
            System.out.println("Error in push notification: " + e.getMessage());
        }
    }
}
