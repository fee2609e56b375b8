/*
 * Runs SocialVNG as the game's scripts call it, on the running game activity, against local GT and
 * M6 login servers. setUp resets the SDKs' static singletons, listeners and Facebook session as a
 * new process would have them. It points the GT SDK's manifest URLs at the GT server and gives the
 * M6 SDK a configuration asset from a temporary zip. Tests drive the SDK screens by clicking their
 * views and wait up to 10000 for messages sent to the "VNGManager" object. They cover init behind
 * a splash video, local push scheduling, guest and Facebook login, failures, logout, the support
 * page, the profile request, and a permission screen reopened after backgrounding.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.utils.SocialManagement;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.GtServer;
import stubserver.M6LoginServer;
import vn.com.quadeno.corelogin.data.M6_AutoLoginHandle;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;
import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.helper.PinWorker;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.interfaces.IPermissionRequestStatus;

/** SocialVNG as the game's scripts call it on the running game activity, on the GT and M6 stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class VngLoginTest {
    /**
     * Every SocialVNG message in these tests goes to this receiver name, which is passed to Init.
     */
    private static final String GO = "VNGManager";
    private StartHost host;
    private GtServer gt;
    private M6LoginServer m6;
    private MobaGameUnityActivity game;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new StartHost();
        gt = new GtServer("mlbbvn", "gt-secret-key", "vn");
        // The GT server maps the loopback address to country "vn" and locale "vi-VN".
        gt.countries.put("127.0.0.1", new String[]{"vn", "vi-VN"});
        m6 = new M6LoginServer("mlbbvn", "m6-secret", "m6-pay-secret", "YOUR_16_CHAR_KEY");
        // The third entries of these channels, "GU" and "FB", show up as the loginType values
        // GU_VN and FB_VN after guest and Facebook login.
        m6.channels.add(new String[]{"1", "1", "GU"});
        m6.channels.add(new String[]{"1", "2", "FB"});
        // The GT SDK reads its root, log and metrics URLs from this meta-data bundle, so they are
        // written straight into the package info.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("vng.gtsdk.RootURL", gt.base());
        meta.putString("vng.gtsdk.LogURL", gt.base() + "/log");
        meta.putString("vng.gtsdk.MetricsURL", gt.base() + "/metrics");
        // a new process: the SDKs' statics start empty
        GTSDK.shared = null;
        GTPaymentManager.shared = null;
        GTLoginManager.shared = new GTLoginManager();
        MainActivity.currentActivity = null;
        Utils.setContext(null);
        Utils.setActivity(null);
        // setStatic reaches non-public static fields by reflection. Here it puts the permission
        // state back to idle.
        StartHost.setStatic(GTSDK.class, "permissionRequestStatus", new IPermissionRequestStatus.PermissionRequestIdle());
        GlobalData.observers.clear();
        StartHost.setStatic(M6_LoginManager.class, "mLoginManager", null);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        SocialManagement.fbsocialcallback = null;
        SocialVNG.ms_kLoginInformationMap.clear();
        // These permissions are granted up front so init runs without the permission screen. Tests
        // that want a prompt deny one of them afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The launch comes after the resets and grants, so the game activity starts with them in
        // place.
        host.launch();
        game = host.get(MobaGameUnityActivity.class);
        // the login SDK's settings, pointed at its stand-in server
        File zip = File.createTempFile("m6config", ".apk");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("assets/VNGConfiguration.ref"));
            z.write(new JSONObject().put("gameID", "mlbbvn").put("appID", "m6-app").put("secretKey", "m6-secret")
                    .put("Secretkey_payment", "m6-pay-secret").put("loginServer", m6.base())
                    .put("accountAPI", m6.base() + "api/login/").toString().getBytes());
        }
        // addAssetPath is invoked reflectively to add the zip to the game's AssetManager, which
        // makes the .ref asset readable through game.getAssets().
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(game.getAssets(), zip.getPath());
    }

    @After
    public void tearDown() throws Exception {
        // GTSDK.shared is non-null only when init created the SDK. In that case the GT server must
        // first have received Bootstrap.show.
        if (GTSDK.shared != null) gt.await("Bootstrap.show");
        gt.stop();
        m6.stop();
        host.close();
    }

    private void init() throws Exception {
        SocialVNG.Init(game, GO, true);
        assertTrue(host.until(() -> StartHost.sent(GO, "OnInited"), 10000));
    }

    private <T extends Activity> T shown(Class<T> cls) throws Exception {
        // An activity counts as shown once the host holds an instance that is not finishing. The
        // class name serves as the assertion message.
        assertTrue(cls.getName(), host.until(() -> host.get(cls) != null && !host.get(cls).isFinishing(), 10000));
        return host.get(cls);
    }

    private String login(boolean auto) throws Exception {
        // The clear runs under the list's own lock, so the sent() checks below see only this
        // login's messages.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        SocialVNG.Login(auto);
        assertTrue(host.until(() -> StartHost.sent(GO, "OnLoginSuccessful") || StartHost.sent(GO, "OnLoginFailed"), 10000));
        // The result is "ok" on success; otherwise it is the failure message body.
        return StartHost.sent(GO, "OnLoginSuccessful") ? "ok" : StartHost.message(GO, "OnLoginFailed");
    }

    /** The user answers the Facebook screen that from opened, with that name; the answer goes back to from. */
    private void facebook(Activity from, String name, boolean ok) throws Exception {
        ShadowActivity shadow = shadowOf(from);
        // The Facebook screen is built from the intent that from started for a result.
        assertTrue(host.until(() -> shadow.peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class, asked.intent).setup().get();
        fb.nameField.setText(name);
        (ok ? fb.continueButton : fb.cancelButton).performClick();
        // receiveResult hands the screen's result code and intent to from, as the system delivers
        // an activity result.
        shadow.receiveResult(asked.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
        host.idle(0);
    }

    private static Dialog permissionDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The retry button marks the login SDK's permission dialog among the shown dialogs;
            // the method returns null if none is showing.
            if (d.isShowing() && d.findViewById(com.quadeno.mb.sdk.R.id.btnRetry) != null) return d;
        }
        return null;
    }

    private void guest() throws Exception {
        SocialVNG.Login(false);
        // Clicking view 1000 on the login screen leads to a login reported with loginType GU_VN.
        shown(MTO_MainLoginActivity.class).findViewById(1000).performClick();
        assertTrue(host.until(() -> StartHost.sent(GO, "OnLoginSuccessful"), 10000));
    }

    @Test
    public void initWaitsForTheSplashVideoThenReachesTheGame() throws Exception {
        File video = new File(DeviceEnvironment.GetPersistentAssetsDataPath(), "Audio/android/splash.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        MobaGameUnityActivity.PlaySplashVideo("Audio/android/", "splash.mp4", "GameEntry", "OnSplashEnd");
        host.idle(20);
        SocialVNG.Init(game, GO, true);
        host.idle(100);
        // While the splash plays, Init has not created the GT SDK yet.
        assertNull(GTSDK.shared);
        // Completing the splash lets the waiting init go on, and init() then waits for OnInited.
        shadowOf(StartHost.find(game.getWindow().getDecorView(), VideoView.class)).getOnCompletionListener().onCompletion(null);
        init();
        // The GT server's open-app log carries device_os "android".
        assertEquals("android", gt.await("Log.writeLogOpenApp").get("device_os"));
    }

    @Test
    public void initSchedulesTheLocalPushesOnTheAppsWorkManagerAndM6SendsTheAppVersion() throws Exception {
        // One local push is queued with an offset of 8 * 3600 = 28800.
        gt.localPushes.add(new Object[]{"Daily reward", 8 * 3600});
        init();
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        // Scheduling saves one alarm id. The unique work name is "PinWorker" followed by that id,
        // and its work carries the PinWorker class name as a tag.
        assertTrue(host.until(() -> Utils.loadListAlarmID().size() == 1, 10000));
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("PinWorker" + Utils.loadListAlarmID().get(0)).get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertTrue(work.getTags().contains(PinWorker.class.getName()));

        guest();
        assertTrue(m6.requests.stream().anyMatch(r -> "Bootstrap.show".equals(r.get("do")) && "1.0.1.101".equals(r.get("sdk_version"))));
    }

    @Test
    public void guestLoginFromTheScreenThenAutoLoginWithTheSavedSession() throws Exception {
        init();
        // the login SDK starts on the first login and asks for its permissions on the game
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        SocialVNG.Login(false);
        // With GET_ACCOUNTS denied, the first login shows the retry dialog within 5000.
        assertTrue(host.until(() -> permissionDialog() != null, 5000));
        permissionDialog().findViewById(com.quadeno.mb.sdk.R.id.btnRetry).performClick();
        // Retry makes the game request permissions. The answer reuses its request code and grants
        // the first permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shown(MTO_MainLoginActivity.class).findViewById(1000).performClick();
        assertTrue(host.until(() -> StartHost.sent(GO, "OnLoginSuccessful"), 10000));
        assertEquals("1001", SocialVNG.GetValue("userID"));
        assertEquals("Guest1001", SocialVNG.GetValue("userName"));
        assertEquals(m6.users.get("1001").sessionID, SocialVNG.GetValue("sessionID"));
        assertEquals("GU_VN", SocialVNG.GetValue("loginType"));
        // A guest login leaves Token and socialID empty.
        assertEquals("", SocialVNG.GetValue("Token"));
        assertEquals("", SocialVNG.GetValue("socialID"));
        assertEquals("1001", GTSDK.currentUserInfo().userId);

        // The auto login uses the saved session: M6_AutoLoginHandle runs, and the login screen
        // opened earlier is finishing.
        assertEquals("ok", login(true));
        assertNotNull(host.get(M6_AutoLoginHandle.class));
        assertTrue(host.get(MTO_MainLoginActivity.class).isFinishing());
        assertEquals("1001", SocialVNG.GetValue("userID"));
    }

    @Test
    public void facebookLoginTakesTheNameFromTheProfile() throws Exception {
        init();
        SocialVNG.Login(false);
        MTO_MainLoginActivity screen = shown(MTO_MainLoginActivity.class);
        // View 1003 on the login screen starts the Facebook screen.
        screen.findViewById(1003).performClick();
        facebook(screen, "Lan Nguyen", true);
        assertTrue(host.until(() -> StartHost.sent(GO, "OnLoginSuccessful"), 10000));
        assertEquals("FB_VN", SocialVNG.GetValue("loginType"));
        assertEquals("Lan Nguyen", SocialVNG.GetValue("userName"));
        // Token and socialID come from the Facebook access token that the login left current.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), SocialVNG.GetValue("Token"));
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), SocialVNG.GetValue("socialID"));
        assertEquals(SocialVNG.GetValue("userID"), GTSDK.currentUserInfo().userId);
    }

    @Test
    public void cancelledOrRefusedLoginFails() throws Exception {
        init();
        SocialVNG.Login(false);
        shown(MTO_MainLoginActivity.class).onBackPressed();
        assertTrue(host.until(() -> StartHost.sent(GO, "OnLoginFailed"), 10000));
        // Backing out of the screen fails with " [sk-9002]", leading space included.
        assertEquals(" [sk-9002]", StartHost.message(GO, "OnLoginFailed"));

        // With the M6 server down, login fails with the network error text. No GT user is set, and
        // userID is empty because nothing logged in earlier in this test.
        m6.down = true;
        assertEquals("Network Error. Please try it again!", login(false));
        assertNull(GTSDK.currentUserInfo());
        assertEquals("", SocialVNG.GetValue("userID"));
    }

    @Test
    public void logoutLeavesTheValuesAndTheNextLoginShowsTheScreen() throws Exception {
        init();
        guest();
        SocialVNG.Loginout();
        host.idle(0);
        // Logout clears the GT SDK's current user.
        assertNull(GTSDK.currentUserInfo());
        // entries are only overwritten, so the last login's values stay readable
        assertEquals("1001", SocialVNG.GetValue("userID"));
        // After logout, an auto login opens the login screen again instead of logging in.
        SocialVNG.Login(true);
        shown(MTO_MainLoginActivity.class);
    }

    @Test
    public void customerSupportOpensThePageOfTheLoggedInUser() throws Exception {
        init();
        guest();
        SocialVNG.ShowCustomerSupport(game, "Hero", "9", "Guild", "help", "s1");
        WebView page = shown(MainActivity.class).findViewById(vng.com.gtsdk.R.id.gt_webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL starts at the GT base with do=Cskh.show and carries the account type, user
        // id and role name from the call.
        assertTrue(url, url.startsWith(gt.base() + "/?do=Cskh.show") && url.contains("accType=GU_VN&userId=1001&")
                && url.contains("rolename=Hero"));
    }

    @Test
    public void facebookProfileSignsInOnTheGameAndStoresTheName() throws Exception {
        init();
        SocialVNG.GetFBProfile();
        // A cancelled answer leaves userName empty.
        facebook(game, "Minh Tran", false);
        assertEquals("", SocialVNG.GetValue("userName"));
        SocialVNG.GetFBProfile();
        // the answer comes back through the game activity's results, as the system delivers it
        facebook(game, "Minh Tran", true);
        assertEquals("Minh Tran", SocialVNG.GetValue("userName"));
    }

    @Test
    public void permissionScreenReopenedWhileInitWaitsAsksAgain() throws Exception {
        // Denying POST_NOTIFICATIONS makes Init open the SDK's PermissionActivity.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SocialVNG.Init(game, GO, true);
        PermissionActivity first = shown(PermissionActivity.class);
        // the game goes to the background: the SDK's screen is closed, and reopened when the game is back
        ActivityController<?> gameController = host.running.get(MobaGameUnityActivity.class.getName());
        // Pausing and stopping the game finishes the first permission screen.
        gameController.pause().stop();
        assertTrue(first.isFinishing());
        gameController.restart().resume();
        host.idle(300);
        PermissionActivity again = shown(PermissionActivity.class);
        // dialogExplain is private, so it is read by reflection.
        Field explain = PermissionActivity.class.getDeclaredField("dialogExplain");
        explain.setAccessible(true);
        Dialog dialog = (Dialog) explain.get(again);
        assertTrue(dialog.isShowing());
        // Init is still waiting here, so OnInited has not been sent.
        assertFalse(StartHost.sent(GO, "OnInited"));
        dialog.findViewById(vng.com.gtsdk.R.id.gt_btnAccept).performClick();
        String[] asked = shadowOf(again).getLastRequestedPermission().requestedPermissions;
        // The grant through the screen's own request code completes init at once: OnInited is
        // asserted without any idling.
        again.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(StartHost.sent(GO, "OnInited"));
    }
}
