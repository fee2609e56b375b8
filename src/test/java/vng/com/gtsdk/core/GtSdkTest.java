/*
 * Runs the account SDK end to end under Robolectric, with a plain Activity acting as the game and
 * a GtServer on the local machine answering its requests. setUp primes the server with keys, an
 * IP-to-country entry, one local push and one ping target, and writes the server's URLs into the
 * app's manifest metadata. It then clears the SDK's statics and both permission trackers, and only
 * after that builds the game activity. Most tests start with init, which calls GTSDK.INIT and
 * builds the PermissionActivity it starts; login saves a user, and openedSdkScreen builds the
 * MainActivity the SDK started next. Work done off the test thread is awaited with server.await
 * for requests or waitFor for local state, and tearDown waits for Bootstrap.show before stopping
 * the server.
 */
package vng.com.gtsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privotix.unityplugin.StartHost;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.GtServer;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.RemoteConfigListener;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.interfaces.IPermissionRequestStatus;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.model.UserNotificationInfo;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

/** The GT account SDK, as the game starts it through GTSDK.INIT on its running activity. */
@RunWith(RobolectricTestRunner.class)
public class GtSdkTest {
    private Application app;
    private GtServer server;
    private Activity game;
    /**
     * Holds listener results as short strings; the copy-on-write list lets a callback add from
     * another thread while the test reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartHost.startUpLibraries();
        // The secret given here is the one the AIHelp signature check in
        // translateLogEventsRatingAIHelpAndMetrics recomputes with.
        server = new GtServer("mlbbvn", "gt-secret-key", "vn");
        server.latencyKey = "gt-latency-key";
        server.countries.put("127.0.0.1", new String[]{"vn", "vi-VN"});
        // One push, Daily reward, at 8 * 3600 = 28800 seconds; the first test waits for exactly
        // one alarm id made from it.
        server.localPushes.add(new Object[]{"Daily reward", 8 * 3600});
        server.pingTargets.add(new Object[]{1, "127.0.0.1", 600, 8, 1, 1});
        // The SDK's URLs come from application metadata, which Robolectric lets the test change
        // through the mutable package info before INIT runs.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("vng.gtsdk.RootURL", server.base());
        meta.putString("vng.gtsdk.LogURL", server.base() + "/log");
        meta.putString("vng.gtsdk.MetricsURL", server.base() + "/metrics");
        // a new process: the SDK's statics start empty
        GTSDK.shared = null;
        GTPaymentManager.shared = null;
        MainActivity.currentActivity = null;
        Utils.setContext(null);
        Utils.setActivity(null);
        // Both trackers go back to idle so that no request state carries over from an earlier
        // test.
        resetPermissionTracks();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes a new PermissionRequestIdle into each of the two static fields by name; setAccessible
     * lets reflection write them whatever their declared access. The second permission test also
     * calls this midway, between the INIT flow and the game's own request.
     */
    private static void resetPermissionTracks() throws Exception {
        for (String f : new String[]{"permissionRequestStatus", "gamePermissionRequestStatus"}) {
            Field field = GTSDK.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, new IPermissionRequestStatus.PermissionRequestIdle());
        }
    }

    @After
    public void tearDown() throws Exception {
        server.await("Bootstrap.show"); // the SDK's single-flight requests are done before the server goes
        server.stop();
    }

    /**
     * Polls up to 200 times with a 50 ms sleep each, so about ten seconds in all. It drains the
     * main looper on every pass because Robolectric runs posted main-thread work only when the
     * looper is idled. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Records onComplete as complete and onFail as fail followed by the code and the message, for
     * example fail 1 User denies request permission.
     */
    private GTSDK.GTSDKListener initListener() {
        return new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onFail(int errorCode, String msg) {
                events.add("fail " + errorCode + " " + msg);
            }
        };
    }

    /** INIT as SocialVNG calls it; gives the PermissionActivity that it opens. */
    private PermissionActivity init(String... permissions) {
        return initController(permissions).get();
    }

    /**
     * INIT starts PermissionActivity from the game, and Robolectric only records that intent. The
     * test therefore checks the intent's target and builds the activity from it through setup.
     */
    private ActivityController<PermissionActivity> initController(String... permissions) {
        GTSDK.INIT(game, new ArrayList<>(Arrays.asList(permissions)), initListener());
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, next).setup();
    }

    /**
     * Saves a signed-in user straight to storage. Only the part of userId before the dash is what
     * the SDK reports: 777-x gives 777, and 12345-abc gives userId=12345 in the support URL.
     */
    private static void login(String userId) throws Exception {
        new UserInfo(new JSONObject().put("userId", userId).put("displayName", "Gamer").put("sessionId", "s1")
                .put("type", 5).put("lastUpdateSession", 1).toString()).save();
    }

    /**
     * Fails unless the next activity the game started is MainActivity; the returned screen is
     * already created, started and resumed.
     */
    private MainActivity openedSdkScreen() {
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Only the status code is read; a 200 means the server accepted the signed URL that the page
     * loaded.
     */
    private static int httpGet(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        return c.getResponseCode();
    }

    @Test
    public void initRequestsCountryBootstrapLogAndAsksPermissions() throws Exception {
        PermissionActivity pa = init();
        // server.await returns the parameters of the named request once it has arrived.
        assertEquals("android", server.await("Log.writeLogOpenApp").get("device_os"));
        assertEquals("vn", server.await("Bootstrap.show").get("country"));
        // The local push from setUp is scheduled in the background, so the test polls until its
        // one alarm id is saved. The unique work name is PinWorker followed by that id.
        waitFor(() -> Utils.loadListAlarmID().size() == 1);
        assertEquals("vi-VN", Utils.getIPLanguage());
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("PinWorker" + Utils.loadListAlarmID().get(0)).get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertEquals("Daily reward", Utils.loadAlarmContent(app).get(0).content);
        assertNotNull(Utils.loadString("BOOTSTRAP"));

        // dear-gamer mode: the explanation first, then the system dialog; an optional denial is no failure
        assertTrue(pa.dialogExplain.isShowing());
        pa.dialogExplain.findViewById(vng.com.gtsdk.R.id.gt_btnAccept).performClick();
        String[] asked = shadowOf(pa).getLastRequestedPermission().requestedPermissions;
        // With no game permissions passed to INIT, notifications are the only permission asked.
        assertEquals(Collections.singletonList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(asked));
        pa.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList("complete"), events);
        // The optional denial is not kept: the denied list is saved empty and INIT still
        // completes.
        assertEquals("[]", Utils.loadString("DENIED_PERMISSIONS"));
        assertTrue(pa.isFinishing());
    }

    @Test
    public void deniedRequiredPermissionLeadsToSettingsAndGamePermissionFailsPlainly() throws Exception {
        PermissionInfo camera = new PermissionInfo();
        camera.name = Manifest.permission.CAMERA;
        camera.nonLocalizedDescription = "take pictures";
        shadowOf(app.getPackageManager()).addPermissionInfo(camera);
        ActivityController<PermissionActivity> controller = initController(Manifest.permission.CAMERA);
        PermissionActivity pa = controller.get();
        pa.dialogExplain.findViewById(vng.com.gtsdk.R.id.gt_btnAccept).performClick();
        String[] asked = shadowOf(pa).getLastRequestedPermission().requestedPermissions;
        // The check uses contains rather than equals because other permissions, such as
        // notifications, may be asked in the same request.
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        pa.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, asked, denied);
        // Idling lets main-thread work posted by the result handler run before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the system will not ask again, so only the settings screen is left
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(pa).getNextStartedActivityForResult().intent.getAction());
        // Going to the settings screen gives INIT no result yet.
        assertTrue(events.isEmpty());
        // back from the settings the check runs again; refusing the explanation fails INIT with code 1
        controller.pause().resume();
        pa.dialogExplain.findViewById(vng.com.gtsdk.R.id.gt_btnDeny).performClick();
        // INIT fails with code 1 here, whereas the game's own request below fails with -1.
        assertEquals(Collections.singletonList("fail 1 User denies request permission."), events);
        events.clear();

        // the game's own request: plain mode, any denial fails
        resetPermissionTracks();
        GTSDK.requestPermission(game, new ArrayList<>(Collections.singletonList(Manifest.permission.CAMERA)), new GTSDK.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                events.add("granted");
            }

            @Override
            public void onFailed(int errorCode, String message) {
                events.add(errorCode + " " + message);
            }
        });
        PermissionActivity plain = Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Plain mode has no explanation dialog, and the system request is made at once.
        assertNull(plain.dialogExplain);
        asked = shadowOf(plain).getLastRequestedPermission().requestedPermissions;
        plain.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList("-1 User denies request permission."), events);
    }

    @Test
    public void customerSupportNeedsLoginThenShowsSignedPage() throws Exception {
        init();
        List<String> cs = new ArrayList<>();
        CustomerSupportListener listener = new CustomerSupportListener() {
            @Override
            public void onComplete() {
                cs.add("closed");
            }

            @Override
            public void onError(Error error) {
                cs.add(error.getMessage());
            }
        };
        CustomerSupportInfo info = new CustomerSupportInfo();
        info.setRoleName("Hero");
        info.setLevel("9");
        info.setGuild("G");
        info.setServerId("s1");
        info.setContent("help");
        GTSDK.showCustomerSuppport(game, info, listener);
        assertEquals(Collections.singletonList(app.getString(vng.com.gtsdk.R.string.loginFirst)), cs);

        login("12345-abc");
        GTSDK.showCustomerSuppport(game, info, listener);
        MainActivity sdk = openedSdkScreen();
        WebView page = sdk.findViewById(vng.com.gtsdk.R.id.gt_webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The trailing & checks that the id is exactly 12345 with the -abc part dropped. The URL
        // is passed as the assert message so that a failure shows it.
        assertTrue(url, url.contains("do=Cskh.show") && url.contains("userId=12345&"));
        assertEquals(200, httpGet(url));
        sdk.findViewById(vng.com.gtsdk.R.id.gt_btnClose).performClick();
        // Index 1, because the login error is entry 0.
        assertEquals("closed", cs.get(1));
        assertTrue(sdk.isFinishing());

        // the in-game notice page, signed over the role data
        MainActivity.currentActivity = null;
        GTSDK.showUserNotification(game, new UserNotificationInfo("r1", "Hero", "9", "G", "s1"), new UserNotificationListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Error error) {
            }
        });
        WebView notice = openedSdkScreen().findViewById(vng.com.gtsdk.R.id.gt_webView);
        // A 200 here shows the server also accepts the notice URL's signature.
        assertEquals(200, httpGet(shadowOf(notice).getLastLoadedUrl()));
    }

    @Test
    public void userGameConfigAndCloseCallback() throws Exception {
        init();
        assertNull(GTSDK.currentUserInfo());
        GTSDK.setUserGame("g1", "data");
        // Before login, setUserGame stores nothing, so getUserGame stays null.
        assertNull(GTSDK.getUserGame());
        login("777-x");
        assertEquals("777", GTSDK.currentUserInfo().userId);
        GTSDK.setUserGame("g1", "data");
        assertEquals("777", GTSDK.getUserGame().sdkUserId);

        Map<String, Object> defaults = new HashMap<>();
        defaults.put("event", "on");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        List<Map<String, String>> values = new ArrayList<>();
        GTSDK.shared.fetchConfig(new RemoteConfigListener() {
            @Override
            public void onSuccess(HashMap<String, String> v) {
                values.add(v);
            }

            @Override
            public void onFail() {
            }
        });
        // The values are read right after fetchConfig returns, so the test expects the defaults to
        // have reached the listener by then.
        assertEquals("on", values.get(0).get("event"));

        GTSDK.registerCallbackSDKClosed(game, () -> events.add("sdk closed"));
        GTSDK.showWebView(game, server.base() + "/?do=WebView.show", () -> events.add("page done"));
        MainActivity sdk = openedSdkScreen();
        // showHub puts a title view with the given text on the SDK screen; after hideHud the
        // lookup returns null.
        GTSDK.shared.showHub("Loading");
        assertEquals("Loading", ((android.widget.TextView) sdk.findViewById(vng.com.gtsdk.R.id.lblTitle)).getText().toString());
        GTSDK.shared.hideHud();
        assertNull(sdk.findViewById(vng.com.gtsdk.R.id.lblTitle));
        sdk.findViewById(vng.com.gtsdk.R.id.gt_btnClose).performClick();
        // Idling lets both close callbacks run; the event list serves as the failure message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("page done") && events.contains("sdk closed"));
    }

    @Test
    public void translateLogEventsRatingAIHelpAndMetrics() throws Exception {
        init();
        List<String> out = new CopyOnWriteArrayList<>();
        // With no adapter set, and again with type 0, the text comes back unchanged. Type 1 sends
        // it to the server's /translate, which answers [vi] hello in the background, hence the
        // waitFor.
        GTSDK.translate("hello", "vi", out::add);
        GTSDK.setupTranslateAdapter(new JSONObject().put("type", 0));
        GTSDK.translate("hello", "vi", out::add);
        GTSDK.setupTranslateAdapter(new JSONObject().put("type", 1).put("url", server.base() + "/translate").put("trackLog", true));
        GTSDK.translate("hello", "vi", out::add);
        waitFor(() -> out.size() == 3);
        server.translateKey = "k";
        // The server now wants key k but the adapter sends wrong, so bye comes back untranslated.
        GTSDK.setupTranslateAdapter(new JSONObject().put("type", 2).put("url", server.base() + "/translate").put("key", "wrong"));
        GTSDK.translate("bye", "vi", out::add);
        waitFor(() -> out.size() == 4);
        assertEquals(Arrays.asList("hello", "hello", "[vi] hello", "bye"), out);
        // The type 1 adapter set trackLog, and the logged request carries TranslateType free.
        assertEquals("free", server.await("Log.writeLogDPSDK").get("TranslateType"));

        Map<String, Object> values = new HashMap<>();
        GTSDK.appsflyerEventLevelAchieved(game, values);
        Map<String, Object> logged = AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1);
        assertEquals("af_level_achieved", logged.get("name"));
        // The country comes from setUp's mapping and is upper-cased, so vn becomes VN.
        assertEquals("VN", logged.get("vng_ge_country_login"));

        GTSDK.rating(game);
        // rating is expected to launch the review flow over the game activity.
        assertTrue(ReviewManagerFactory.launchedOver.contains(game));

        GTSDK.showFAQ(game);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a user, showFAQ shows an alert asking for login instead of the FAQ.
        assertEquals(app.getString(vng.com.gtsdk.R.string.needLoginToUseFeatureMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        login("42");
        GTSDK.showFAQ(game);
        GTSDK.setAIHelpUser(game, "r1", "Hero", "s1", "vip", new JSONObject());
        assertTrue(AIHelpSupport.shown.contains("faq:all"));
        JSONObject custom = new JSONObject(AIHelpSupport.user.getCustomData());
        // The signature is recomputed with the shared secret over the app key, GU, the timestamp
        // the SDK put in the custom data and the user id 42, and must match.
        assertEquals(GtServer.sign("gt-secret-key", "gt-aihelp-app-key" + "GU" + custom.getString("userProfileTimestamp") + "42"),
                custom.getString("userProfileSig"));

        // Waits for the latency push built from the ping target in setUp.
        Map<String, String> push = server.await("/metrics/latency_tracking/v2/push");
        assertEquals("127.0.0.1", push.get("ping_host"));
    }

    @Test
    public void paymentAnswersUnpaid() throws Exception {
        init();
        PaymentInfo item = new PaymentInfo();
        item.productID = "gems_100";
        List<String> result = new ArrayList<>();
        PaymentListener listener = error -> result.add(error.getMessage());
        GTPaymentManager.pay(game, item, listener);
        MainActivity sdk = openedSdkScreen();
        // The server answers unpaid, so the listener gets an error naming the product and the SDK
        // screen finishes.
        assertTrue(result.get(0), result.get(0).contains("gems_100 not paid"));
        assertTrue(sdk.isFinishing());
        GTPaymentManager.checkItemReward(has -> result.add("reward " + has));
        GTPaymentManager.verifyRewared(null, error -> result.add("verify failed"));
        // The reward check reports false and verifying with null fails; both follow the payment
        // error at entry 0.
        assertEquals(Arrays.asList("reward false", "verify failed"), result.subList(1, 3));
    }

    @Test
    public void languageAndNotificationTapRouting() {
        init();
        // With nothing saved the language is en-US; saving vi changes what Utils reports.
        assertEquals("en-US", LocaleHelper.getLanguage(app));
        LocaleHelper.saveLanguage(app, "vi");
        assertEquals("vi", Utils.getCurrentLanguage());

        // A notification tap arrives as a MainActivity intent carrying the game's class name in
        // CurrentAct. The router starts that class with exactly CLEAR_TOP and SINGLE_TOP and
        // finishes itself.
        Intent tap = new Intent(app, MainActivity.class).putExtra("CurrentAct", game.getClass().getName());
        MainActivity router = Robolectric.buildActivity(MainActivity.class, tap).create().get();
        Intent reopened = shadowOf(router).getNextStartedActivity();
        assertEquals(game.getClass().getName(), reopened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, reopened.getFlags());
        assertTrue(router.isFinishing());
        // No INIT result arrives, because the permission screen was never answered.
        assertFalse(events.contains("complete"));
    }

    @Test
    public void aSavedUserWithQuotesInTheNameLoadsBack() throws Exception {
        init();
        new UserInfo(new JSONObject().put("userId", "55").put("displayName", "Ann \"Ace\"").put("sessionId", "s1")
                .put("type", 5).put("lastUpdateSession", 1).toString()).save();
        // Quotes in the display name survive the JSON save and load unchanged.
        assertEquals("Ann \"Ace\"", GTSDK.currentUserInfo().displayName);
    }
}
