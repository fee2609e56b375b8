/*
 * Launches the launcher as a deeplink or a push-notification click would, then drives local
 * notifications through tagged intents. It checks what the game can read back, what was reported,
 * and which alarms and notifications the system holds. setUp only creates the StartHost, since
 * each test launches the launcher its own way.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class StartDeeplinkPushTest {
    private StartHost host;
    /**
     * The Robolectric application, used to build intents and to look up the alarm and notification
     * services.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        host = new StartHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void deeplinkAndNotificationReachTheGame() throws Exception {
        Intent intent = new Intent(ctx, MobaGameMainActivityWithExtractor.class);
        // The query holds a percent-encoded '=', so the raw and decoded forms of the link can be
        // told apart below.
        intent.setData(Uri.parse("game://open?code=a%3Db"));
        Bundle bundle = new Bundle();
        bundle.putString("name", "daily");
        bundle.putString("test_id", "7");
        intent.putExtra("NotificationClickReceiver-bundle", bundle);
        intent.putExtra("source", "push");
        host.launch(intent);
        assertEquals("game://open?code=a%3Db", MobaGameMainActivity.GetDeepLinkUrl());
        assertEquals("game://open?code=a%3Db", MobaGameUnityActivity.GetDeepLinkUrl());
        // getDeepLinkURI decodes %3D to '=' and gives "" on the next call, so the decoded link is
        // handed out once, while GetDeepLinkUrl keeps the raw form.
        assertEquals("game://open?code=a=b", MobaGameUnityActivity.getDeepLinkURI());
        assertEquals("", MobaGameUnityActivity.getDeepLinkURI());
        assertEquals("daily", PushNotification.getInstance().getLaunchNotification());
        assertTrue(PushNotification.getInstance().getLaunchExtras().contains("\"source\":\"push\""));
        // The report carries the bundle's name "daily" and test_id "7"; unlike StartHost.await,
        // this wait adds no check for the install id.
        assertNotNull(host.reports.await("sdk_push_click_log|daily||0|0|0|1|0||7|1", 5000));
    }

    @Test
    public void tagsCreateAndRemoveLocalNotifications() throws Exception {
        host.launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        host.deliverTag(30001, "name", "energy", "title", "Energy full", "body", "Come back", "delay", "60");
        host.deliverTag(30001, "name", "event", "title", "Event", "body", "Starts now", "delay", "120");
        // Two tags with different names leave two scheduled alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // After the tags, the game activity carries tag 700 rather than the 400 of a plain launch.
        assertEquals(700, Utile.GetBuddleTag(host.get(MobaGameUnityActivity.class)));
        // the alarm goes off: the notification shows and a click opens the launcher
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // Sending the alarm's PendingIntent and then idling the main looper runs the broadcast as
        // if the alarm had fired.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Tag 30002 with the name "energy" removes only that alarm; tag 30003, with no extras,
        // removes the rest and the shown notification.
        host.deliverTag(30002, "PushName", "energy");
        assertEquals(1, alarms.getScheduledAlarms().size());
        host.deliverTag(30003);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
