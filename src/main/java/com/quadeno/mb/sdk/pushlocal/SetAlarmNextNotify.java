/*
 * Schedules the alarm that later wakes LocalPushingNotiReceiver with a marshalled LocalPushData,
 * but only while local push is enabled through the static flag.
 */
package com.quadeno.mb.sdk.pushlocal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.m6.guestlogin.model.LocalPushData;
import com.android.m6.utils.ParcelableUtil;

public class SetAlarmNextNotify {
    private static SetAlarmNextNotify singleton = new SetAlarmNextNotify();
    /**
     * Starts false, so run schedules nothing until enableLocalPushNotification(true) is called in
     * this process.
     */
    private static boolean mEnable = false;

    private SetAlarmNextNotify() {
    }

    /**
     * Gets the single instance of this class
     *
     * @return single instance of SetAlarmNextNotify
     */
    public static SetAlarmNextNotify getInstance() {
        return singleton;
    }

    /**
     * Enable local push notification
     *
     * @param isEnable true if enable local push notification
     */
    public static void enableLocalPushNotification(boolean isEnable) {
        mEnable = isEnable;
    }

    public static void run(Context mContext, LocalPushData pushData, long intervalTime) {
        if (!TextUtils.isEmpty(pushData.getContent())) {
            long current = System.currentTimeMillis();
            // The trigger time may be at most a second in the past. With current at 10,000, a time
            // of 9,500 passes because 9,000 < 9,500, while a time of 8,000 is skipped.
            if (mEnable && (current - 1000) < intervalTime) {
                Intent intent = new Intent(mContext, LocalPushingNotiReceiver.class);

                byte[] marshaled = ParcelableUtil.marshall(pushData);
                intent.putExtra("data", marshaled);
                AlarmManager am = (AlarmManager) mContext
                        .getSystemService(Context.ALARM_SERVICE);
                // The request code is the data's ID and FLAG_UPDATE_CURRENT is set, so scheduling
                // the same ID again replaces that alarm and its data instead of adding a second
                // alarm.
                am.set(AlarmManager.RTC_WAKEUP, intervalTime,
                        PendingIntent.getBroadcast(mContext, pushData.getId(), intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
    }
}
