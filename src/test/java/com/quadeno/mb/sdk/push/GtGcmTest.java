/*
 * Checks the push SDK's notification paths against Robolectric's notification, job and alarm
 * managers. A GCM message given to GcmBroadcastReceiver is queued for
 * GCMNotificationJobIntentService and becomes a notification. A local push scheduled with
 * SetAlarmNextNotify fires through LocalPushingNotiReceiver and re-arms a day later.
 * StyleNotification posts, some with an image URL, must each land once under their own id. setUp
 * registers a launcher activity for the notifications to open, and last() returns the newest
 * posted notification.
 */
package com.quadeno.mb.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.m6.guestlogin.model.LocalPushData;
import com.quadeno.mb.sdk.custom.StyleNotification;
import com.quadeno.mb.sdk.pushlocal.LocalPushingNotiReceiver;
import com.quadeno.mb.sdk.pushlocal.SetAlarmNextNotify;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** The older push path (GCM) and the alarm-based local push. */
@RunWith(RobolectricTestRunner.class)
public class GtGcmTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        // the app's launcher activity, which the notifications open
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName launcher = new ComponentName(app, Activity.class);
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
    }

    private Notification last() {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The newest notification is last in the list; with none posted, get(-1) throws.
        return all.get(all.size() - 1);
    }

    @Test
    public void gcmMessageBecomesNotification() {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Maintenance at 10:00");
        new GcmBroadcastReceiver().onReceive(app, gcm);
        // The receiver only enqueues the work; the pending job names the service, which the test
        // then runs itself.
        assertEquals(GCMNotificationJobIntentService.class.getName(),
                app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());
        // onHandleWork is called directly with the same intent, because nothing runs scheduled
        // jobs here.
        Robolectric.buildService(GCMNotificationJobIntentService.class).create().get().onHandleWork(gcm);
        // The title is fixed by the app, and the text comes from the message extra.
        assertEquals("MLBB VN", last().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Maintenance at 10:00", last().extras.getString(Notification.EXTRA_TEXT));

        // before Android O the wakeful service does the same work
        Robolectric.buildService(GCMNotificationIntentService.class).create().get()
                .onHandleIntent(new Intent(gcm).putExtra("message", "Server is back"));
        // The older intent service builds the notification the same way, from its own message.
        assertEquals("Server is back", last().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void localAlarmPostsAndRearmsForNextDay() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Trigger time is one minute ahead.
        long at = System.currentTimeMillis() + 60_000;
        LocalPushData data = new LocalPushData(7, "Your energy is full", at);
        SetAlarmNextNotify.run(app, data, at);
        // Local push stays off until it is enabled, so this run schedules nothing.
        assertNull(alarms.getNextScheduledAlarm());

        SetAlarmNextNotify.enableLocalPushNotification(true);
        SetAlarmNextNotify.run(app, data, at);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set exactly at the requested time.
        assertEquals(at, alarm.triggerAtTime);
        // Fires the alarm by handing the intent saved in its PendingIntent straight to the
        // receiver.
        new LocalPushingNotiReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals("Your energy is full", last().extras.getString(Notification.EXTRA_TEXT));
        // Handling the alarm re-arms it 86 400 000 ms, that is 24 h, later.
        assertEquals(at + 86400000L, alarms.getNextScheduledAlarm().triggerAtTime);
        // Turned off again so that later tests start with local push disabled.
        SetAlarmNextNotify.enableLocalPushNotification(false);
    }

    @Test
    public void styledNotificationsEachPostOnceWithTheirOwnPictureIdAndExtras() throws Exception {
        // Three posts: mails 1 and 2 get a localhost port-1 image URL and ids 7 and 8, while mail
        // 3 keeps the defaults.
        for (int mail = 1; mail <= 3; mail++) {
            StyleNotification n = StyleNotification.getInstance(app, "Mail", "Mail " + mail)
                    .setNotificationIntent(new Intent(app, Activity.class).putExtra("mail", mail));
            if (mail < 3) n.setImageUrl("http://localhost:1/gift.png").setNotifyID(6 + mail);
            n.execute();
            // execute finishes off the main thread, so the loop idles the main looper until the
            // mail-th notification is posted or 5 s pass.
            for (long end = System.currentTimeMillis() + 5000; shadowOf(nm).size() < mail && System.currentTimeMillis() < end; Thread.sleep(10))
                shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly three notifications, so none was posted twice.
        assertEquals(3, shadowOf(nm).size());
        // Each content intent keeps its own extras: mail 1 under id 7, mail 2 under id 8.
        assertEquals(1, shadowOf(shadowOf(nm).getNotification(7).contentIntent).getSavedIntent().getIntExtra("mail", 0));
        assertEquals(2, shadowOf(shadowOf(nm).getNotification(8).contentIntent).getSavedIntent().getIntExtra("mail", 0));
        // Without setNotifyID, the notification is posted under id 1.
        Notification plain = shadowOf(nm).getNotification(1);
        assertEquals("Mail 3", plain.extras.getString(Notification.EXTRA_TEXT));
        // The notification without an image has no style template.
        assertNull(plain.extras.getString(Notification.EXTRA_TEMPLATE));
    }
}
