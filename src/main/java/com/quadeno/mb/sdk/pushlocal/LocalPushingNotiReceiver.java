/*
 * Handles the broadcast fired by the alarm that SetAlarmNextNotify schedules. It rebuilds a
 * LocalPushData from the bytes in the data extra and posts a notification that opens the app's
 * launch activity. It then picks the next notification ID from a counter kept through
 * ShareReference. Finally it schedules the same data again one day later, so each alarm sets up
 * the next.
 */
package com.quadeno.mb.sdk.pushlocal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.m6.guestlogin.model.LocalPushData;
import com.android.m6.utils.ParcelableUtil;
import com.android.m6.utils.ShareReference;
import com.quadeno.mb.sdk.R;

public class LocalPushingNotiReceiver extends BroadcastReceiver {

    /**
     * Key under which the last used notification ID is read and written through ShareReference.
     */
    private String NUMBER_NOTIFY = "Number_Notify";
    private static final String CHANNEL_ID = "local_push";
    /**
     * Hold the counter text read back and the ID derived from it; id starts at 1 and keeps its
     * last value when the text cannot be parsed.
     */
    private String sid = "";
    private int id = 1;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String PACKAGE_NAME = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        Bundle extras = intent.getExtras();
        // Extract the byte[] from the Intent
        byte[] marshaled = extras.getByteArray("data");

        // Unmarshall the byte[] into a new Parcel
        Parcel p = ParcelableUtil.unmarshall(marshaled);
        LocalPushData data = new LocalPushData(p);
        // Empty content shows nothing and schedules no further alarm, which ends the daily repeat.
        if (!TextUtils.isEmpty(data.getContent()))
            sendLocalPushNoti(mContext, pm, data, PACKAGE_NAME);
    }

    private void sendLocalPushNoti(Context context, PackageManager pm, LocalPushData data, String PACKAGE_NAME) {
        Intent LaunchIntent = pm.getLaunchIntentForPackage(PACKAGE_NAME);
        LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        sendNotification(context, LaunchIntent, data);
    }

    private void sendNotification(Context context, Intent intent, LocalPushData data) {
        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Request code 0 with no update flag, so an existing matching PendingIntent is reused as
        // it is.
        PendingIntent appIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        Bitmap bmpLargeIcon = null;
        // The launcher icon is used when it is a BitmapDrawable; a failed cast or a null bitmap
        // both fall back to mto_app_icon.
        try {
            bmpLargeIcon = ((BitmapDrawable) mContext
                    .getApplicationInfo().loadIcon(mContext.getPackageManager())).getBitmap();
        } catch (Exception e) {
            bmpLargeIcon = BitmapFactory
                    .decodeResource(mContext.getResources(),
                            R.drawable.mto_app_icon);
        }

        if (bmpLargeIcon == null)
            bmpLargeIcon = BitmapFactory
                    .decodeResource(mContext.getResources(),
                            R.drawable.mto_app_icon);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context, CHANNEL_ID)
                .setSmallIcon(R.drawable.transparent)
                .setLargeIcon(bmpLargeIcon)
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(alarmSound)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getContent()))
                .setContentText(data.getContent());

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist under CHANNEL_ID before notify on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }

        mBuilder.setContentIntent(appIntent);
        // This replaces the transparent small icon set on the builder above.
        mBuilder.setSmallIcon(R.drawable.mto_app_icon);

        Notification notif = mBuilder.build();

        sid = ShareReference.get(context, NUMBER_NOTIFY);
        try {
            // Example: a stored 41 gives ID 42, and a stored 1000 gives 1001, which wraps to 1.
            // IDs therefore cycle through 1 to 1000, so recent notifications are not replaced.
            id = Integer.valueOf(sid) + 1;
            if (id > 1000)
                id = 1;
        } catch (Exception e) {
            Log.w("NumberFormatException: ", e.getMessage());
        }
        ShareReference.set(context, String.valueOf(id), NUMBER_NOTIFY);
        mNotificationManager.notify(id, notif);

        // Moves the trigger time 86,400,000 ms, which is 24 hours, past the current one before
        // rescheduling, so the next alarm fires a day after this one was due.
        data.setTimer(86400000L + data.getTimer());
        SetAlarmNextNotify.getInstance();
        SetAlarmNextNotify.run(context, data, data.getTimer());
    }
}
