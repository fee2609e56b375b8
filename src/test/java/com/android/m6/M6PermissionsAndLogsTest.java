/*
 * Checks init when permissions are missing, the storage permission request, the SDK's log requests
 * and the scheduling of local pushes. Grants are set on the shadowed application. Permission
 * replies are delivered by calling BaseActivity.handleRuntimePermissionResult directly with chosen
 * result arrays, as the system's answer would arrive.
 */
package com.android.m6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.m6.guestlogin.BaseActivity;
import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.listener.IRequestPermisionListener;
import com.android.m6.utils.LogIUtils;
import com.android.m6.utils.MyUniqueID;
import com.android.m6.utils.ShareReference;
import com.appsflyer.AppsFlyerLib;
import com.quadeno.mb.sdk.R;
import com.quadeno.mb.sdk.pushlocal.SetAlarmNextNotify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

/** init through the permission explanation, the storage permission request, the logs, the local pushes. */
@RunWith(RobolectricTestRunner.class)
public class M6PermissionsAndLogsTest extends M6TestBase {
    /**
     * Short names for the grant results placed in the arrays passed to
     * handleRuntimePermissionResult.
     */
    private static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;

    @Test
    public void initAsksForThePermissionsAndRetriesADenial() {
        // Two permissions are denied before init. init first shows the permission explanation, and
        // the request is made only after its retry button is clicked.
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final boolean[] done = {false};
        M6_LoginManager.init(game, 1, new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA)), () -> done[0] = true);
        assertEquals(game.getString(R.string.permission_context), dialogText(R.id.permission_context));
        click(dialog(R.id.btnRetry).findViewById(R.id.btnRetry));
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(BaseActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, asked.requestCode);
        // The request lists the two denied permissions, followed by the extra permission passed to
        // init.
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, asked.requestedPermissions);

        // With a rationale flagged for CAMERA and CAMERA denied, the dialog switches to the retry
        // text and the done callback stays pending; only a full grant after the retry completes
        // init.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        BaseActivity.handleRuntimePermissionResult(game, asked.requestCode, asked.requestedPermissions, new int[]{G, G, D});
        assertEquals(game.getString(R.string.text_retry_permission), dialogText(R.id.btnRetry));
        click(dialog(R.id.btnRetry).findViewById(R.id.btnRetry));
        assertFalse(done[0]);
        asked = shadowOf(game).getLastRequestedPermission();
        BaseActivity.handleRuntimePermissionResult(game, asked.requestCode, asked.requestedPermissions, new int[]{G, G, G});
        await(() -> done[0]);
        assertEquals("mlbbvn", ShareReference.get(game, "gameID"));
    }

    @Test
    public void storagePermissionIsAskedOnlyWhenMissing() {
        final String[] result = {null};
        IRequestPermisionListener listener = new IRequestPermisionListener() {
            public void onCompleted(boolean granted) {
                result[0] = "granted " + granted;
            }

            public void onCancel() {
                result[0] = "cancel";
            }
        };
        // When storage is already granted, the listener hears "granted true" at once and no
        // permission request is made.
        BaseActivity.ExecuteRequestRuntime(game, BaseActivity.REQUEST_READ_WRITE_STORGAGE, listener);
        assertEquals("granted true", result[0]);
        assertEquals(null, shadowOf(game).getLastRequestedPermission());

        result[0] = null;
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the denial, a request with code 16 goes out and the listener stays silent until
        // that result is handled.
        BaseActivity.ExecuteRequestRuntime(game, BaseActivity.REQUEST_READ_WRITE_STORGAGE, listener);
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(16, asked.requestCode);
        assertEquals(null, result[0]);
        BaseActivity.handleRuntimePermissionResult(game, 16, asked.requestedPermissions, new int[]{G});
        assertEquals("granted true", result[0]);
    }

    @Test
    public void logsCarryTheDeviceAndAreSentAgainOnFailure() {
        init();
        // A login-failure log carries the device id, the user name and the SDK error code.
        LogIUtils.sendLogLoginFail("GU_VN", game, "-5", "Wrong password", "player@mail.example");
        Map<String, String> failed = request("Log.writeLoginFailed");
        assertEquals(MyUniqueID.getIID(game), failed.get("device_id"));
        assertEquals("player@mail.example", failed.get("username"));
        assertEquals("-5", failed.get("sdk_errorCode"));
        // sendBootStrap stores the NETWORK_CONNECTION_POLICY value from the reply; checkNetWork
        // then sends Timer.startTime with the AppsFlyer uid.
        LogIUtils.sendBootStrap(game);
        await(() -> "300000".equals(ShareReference.get(game, "NETWORK_CONNECTION_POLICY")));
        LogIUtils.checkNetWork(game);
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(game), request("Timer.startTime").get("appFlyer_id"));
        // SendAFLogTracking records an af_purchase event whose af_content_id is the item id.
        LogIUtils.SendAFLogTracking(game, "20000", "card", "gem-100", "VND");
        Map<String, Object> purchase = AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1);
        assertEquals("af_purchase", purchase.get("name"));
        assertEquals("gem-100", purchase.get("af_content_id"));

        // With the server down, the test waits until three Log.writeLog requests have been
        // recorded in all, and the latest one has action "active".
        server.down = true;
        LogIUtils.sendLog("1001", "GU_VN", game, true);
        await(() -> server.requests.stream().filter(r -> "Log.writeLog".equals(r.get("do"))).count() == 3);
        assertEquals("active", request("Log.writeLog").get("action"));
    }

    @Test
    public void bootstrapSchedulesTheLocalPushes() {
        // A push due 120 seconds from now is served and local pushes are enabled before the login.
        // Once the login screen has started, an alarm is scheduled, and the setting is turned off
        // again at the end.
        server.localPushes.add(new Object[]{"Daily reward", System.currentTimeMillis() / 1000 + 120});
        SetAlarmNextNotify.enableLocalPushNotification(true);
        M6_LoginManager m = init();
        m.login(game);
        started(game, MTO_MainLoginActivity.class);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
        SetAlarmNextNotify.enableLocalPushNotification(false);
    }
}
