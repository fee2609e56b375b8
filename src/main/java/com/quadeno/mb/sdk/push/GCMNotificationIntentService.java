/*
 * Turns one incoming push intent into a notification. It reads the message type and picks a text
 * for send errors, deleted messages or normal messages. The text is shown as a big-text
 * notification, and the intent is then handed back to the wakeful receiver.
 */
package com.quadeno.mb.sdk.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quadeno.mb.sdk.R;
import com.quadeno.mb.sdk.custom.StyleNotificationWithoutImage;

/**
 * Before Android O, GcmBroadcastReceiver starts this service under a wake lock. It shows the GCM
 * message as GCMNotificationJobIntentService does, then releases the wake lock.
 */
public class GCMNotificationIntentService extends IntentService {
    public GCMNotificationIntentService() {
        super("GCMNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
        // Empty extras skip the notification but still reach the wake-lock release below.
        if (extras != null && !extras.isEmpty()) {
            String msg = null;
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                msg = "Send error: " + extras;
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                msg = "Deleted messages on server: " + extras;
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Concatenating with an empty string turns a missing message into the text null,
                // which the check below filters out.
                msg = "" + extras.get("message");
            }
            // Other message types leave msg null; the trim and case-insensitive compare also drop
            // texts such as " NULL ".
            if (msg != null && !msg.trim().equalsIgnoreCase("null")) {
                StyleNotificationWithoutImage.getInstance(getApplicationContext(), getString(R.string.app_name), msg).setBigTextStyle(true);
                StyleNotificationWithoutImage.execute();
            }
        }
        // Must be reached on every path, or the wake lock that the receiver took stays held.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
