/*
 * Exercises push delivery with the SDK running. setUp installs a WorkManager whose work runs
 * synchronously, points the SDK at a GtServer on the local machine through manifest metadata, and
 * clears the SDK's statics. startGame builds the game activity, runs GTSDK.INIT with no
 * permissions and listeners that ignore results, then pauses and resumes the activity. Remote
 * messages go through the messaging service, which leaves a pending job; the job's onHandleWork
 * posts the notification. Local pushes are PinWorker work keyed by alarm id, and the test driver
 * marks their initial delay as met. Results are read from the shadow NotificationManager and from
 * the alarm lists saved through Utils.
 */
package vng.com.gtsdk.core.notification.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.RemoteMessage;
import com.privotix.unityplugin.StartHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.GtServer;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;

/** Push display (FCM), the local-push worker and its migration, with the SDK running in the game. */
@RunWith(RobolectricTestRunner.class)
public class GtPushTest {
    private Application app;
    private GtServer server;
    private Activity game;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartHost.startUpLibraries();
        // SynchronousExecutor runs each worker on the calling thread, so setInitialDelayMet has
        // finished the work before the next assertion.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        server = new GtServer("mlbbvn", "gt-secret-key", "vn");
        server.countries.put("127.0.0.1", new String[]{"vn", "vi-VN"});
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("vng.gtsdk.RootURL", server.base());
        meta.putString("vng.gtsdk.LogURL", server.base() + "/log");
        meta.putString("vng.gtsdk.MetricsURL", server.base() + "/metrics");
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        Utils.setContext(null);
        nm = app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() throws Exception {
        server.await("Bootstrap.show"); // the SDK's single-flight requests are done before the server goes
        server.stop();
    }

    /** The game runs with the SDK started; it is the activity a notification tap returns to. */
    private void startGame() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
        GTSDK.INIT(game, new ArrayList<>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
        controller.pause().resume();
    }

    /**
     * Fails unless exactly one notification is posted, then returns it.
     */
    private Notification onlyNotification() {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void fcmMessageIsShownAndTapReturnsToTheGame() {
        startGame();
        RemoteMessage message = new RemoteMessage.Builder("sender").addData("title", "Event")
                .addData("message", "Double gems today").build();
        // The service gets the message as an intent extra, and handling it is expected to leave a
        // pending job.
        Robolectric.buildService(GTFirebaseMessagingService.class, new Intent().putExtra("message", message)).create().startCommand(0, 1);
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(GTNotificationJobIntentService.class.getName(), job.getService().getClassName());

        // Robolectric's JobScheduler only keeps the job, so its work is run by calling
        // onHandleWork with the same message.
        GTNotificationJobIntentService service = Robolectric.buildService(GTNotificationJobIntentService.class).create().get();
        service.onHandleWork(new Intent().putExtra(GTNotificationJobIntentService.FCM_REMOTE_MSG, message));
        Notification n = onlyNotification();
        assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double gems today", n.extras.getString(Notification.EXTRA_TEXT));

        // The saved intent behind the content PendingIntent names the game's class in CurrentAct,
        // and MainActivity uses that name to reopen the game.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(game.getClass().getName(), tap.getStringExtra("CurrentAct"));
        MainActivity router = Robolectric.buildActivity(MainActivity.class, tap).create().get();
        assertEquals(game.getClass().getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinWorkerShowsOnTimeAndReschedulesWhenLate() throws Exception {
        startGame();
        WorkManager wm = WorkManager.getInstance(app);
        // A push due now under id 5 becomes the unique work PinWorker5; with its delay marked met
        // it runs at once and posts one notification.
        Utils.setWorkerManager(app, "Come back", System.currentTimeMillis(), 5);
        WorkInfo work = wm.getWorkInfosForUniqueWork("PinWorker5").get().get(0);
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work.getId());
        assertEquals("Come back", onlyNotification().extras.getString(Notification.EXTRA_TEXT));

        // out of the allowed window: no notification; the push is queued again under a new id
        Utils.setWorkerManager(app, "Later", System.currentTimeMillis() + 2 * 3600 * 1000L, 6);
        WorkInfo late = wm.getWorkInfosForUniqueWork("PinWorker6").get().get(0);
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(late.getId());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The late run ends cancelled and there is still only one notification. The alarm list
        // then holds three ids, and the third saved content is Later.
        assertEquals(WorkInfo.State.CANCELLED, wm.getWorkInfoById(late.getId()).get().getState());
        List<Integer> ids = Utils.loadListAlarmID();
        assertEquals(3, ids.size());
        assertEquals("Later", Utils.loadAlarmContent(app).get(2).content);
    }

    @Test
    public void initMovesAlarmPushesToWorkManagerOnce() throws Exception {
        // The context is set first so the alarm data can be saved before INIT. The id list [3] and
        // one content entry due now form the alarm storage that INIT is expected to move to
        // WorkManager.
        Utils.setContext(app);
        Utils.saveString("[3]", "local_push");
        Utils.saveString("[{\"content\":\"Old push\",\"timer\":" + System.currentTimeMillis() + "}]", "local_push_content");
        startGame();
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("PinWorker3").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        // The flag marks the move as done, and the id list holds at most one entry, so the id was
        // not added twice.
        assertTrue(Utils.loadBoolean("MIGRATE_WORK_MANAGER", false));
        assertFalse(Utils.loadListAlarmID().size() > 1);
    }
}
