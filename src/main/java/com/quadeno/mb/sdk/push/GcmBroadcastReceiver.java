/*
 * Receives GCM broadcasts and points each intent at the service that handles it. Below Android O
 * the intent goes to GCMNotificationIntentService through a wakeful start; on O and later it goes
 * to GCMNotificationJobIntentService through enqueueWork. Ordered broadcasts get RESULT_OK in both
 * cases.
 */
package com.quadeno.mb.sdk.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify the service that will handle the intent.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            ComponentName comp = new ComponentName(context.getPackageName(),
                    GCMNotificationIntentService.class.getName());
            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, (intent.setComponent(comp)));
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
        } else {
            ComponentName comp = new ComponentName(context.getPackageName(),
                    GCMNotificationJobIntentService.class.getName());

            // setComponent changes the received intent itself and returns it, so the same extras
            // reach the job.
            GCMNotificationJobIntentService.enqueueWork(context, intent.setComponent(comp));
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
        }
    }
}
