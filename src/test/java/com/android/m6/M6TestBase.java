/*
 * Shared JUnit base for login tests run under Robolectric. setUp builds an M6LoginServer with
 * channel rows, support codes and one account in zingAccounts, clears the SDK's static state,
 * starts a blank activity and adds a configuration asset that points the SDK at that server.
 * Subclasses call init to start M6_LoginManager and record each login callback as a string in
 * events. They then use the await-based helpers to poll until a server request, a started
 * activity, a Facebook result or a shown dialog appears. await idles the main looper between
 * checks, so work posted to the main thread gets delivered, and tearDown stops the server.
 */
package com.android.m6;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.guestlogin.listener.OnLoginListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.M6LoginServer;

/** The game's side: a running activity, the SDK's VNGConfiguration.ref pointing at the stand-in server, a login observer. */
public abstract class M6TestBase {
    protected M6LoginServer server;
    protected Application app;
    protected Activity game;
    /**
     * Copy-on-write so the test thread can read it through last while listener callbacks append to
     * it without locking.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The game id and both secrets must match gameID, secretKey and Secretkey_payment in the
        // configuration asset written below.
        server = new M6LoginServer("mlbbvn", "m6-secret", "m6-pay-secret", "YOUR_16_CHAR_KEY");
        server.channels.add(new String[]{"1", "1", "GU"});
        server.channels.add(new String[]{"1", "2", "FB"});
        server.channels.add(new String[]{"2", "1", "ZM"});
        server.support.add("PA");
        server.support.add("RA");
        server.zingAccounts.put("zinguser", "zingpass1");
        // a new process: the SDK's statics start empty
        GlobalData.observers.clear();
        AccessToken.setCurrentAccessToken(null);
        // Nulls the manager's static singleton and callback manager by reflection, so a manager
        // built by an earlier test in the same JVM is not reused by init.
        for (String f : new String[]{"mLoginManager", "sCallbackManager"}) {
            set(M6_LoginManager.class, f, null);
        }
        set(com.android.m6.utils.DialogManager.class, "mProgressDialog", null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Writes the configuration as a JSON entry inside a temporary zip with an .apk suffix.
        // Try-with-resources closes the stream first, so the zip is complete before its path is
        // added to the assets.
        File zip = File.createTempFile("m6config", ".apk");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("assets/VNGConfiguration.ref"));
            // loginServer is the server's base URL and accountAPI is that base plus api/login/, so
            // both SDK endpoints reach the same local server.
            z.write(new JSONObject().put("gameID", "mlbbvn").put("appID", "m6-app").put("secretKey", "m6-secret")
                    .put("Secretkey_payment", "m6-pay-secret").put("loginServer", server.base())
                    .put("accountAPI", server.base() + "api/login/").toString().getBytes());
        }
        // addAssetPath is a hidden AssetManager method, so it is called reflectively to make the
        // zip's assets/ entries readable through the activity's assets.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(game.getAssets(), zip.getPath());
        // Grants both permissions up front so permission checks in the SDK pass without a runtime
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets a static field by reflection. The instance argument is null because only static fields
     * are targeted, a missing name throws NoSuchFieldException, and null is an allowed value.
     */
    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** init as the game calls it, then an observer that writes each result into events. */
    protected M6_LoginManager init() {
        // A one-element array lets the lambda flip the flag, since locals captured by a lambda
        // must be effectively final.
        final boolean[] done = {false};
        M6_LoginManager m = M6_LoginManager.init(game, 1, () -> done[0] = true);
        // Blocks until the init callback sets the flag, or fails the test after the await limit.
        await(() -> done[0]);
        // The listener is registered only after init completes, so only results of later logins
        // reach events.
        m.registerLoginListener(new OnLoginListener() {
            public void onLoginSuccessful(String userID, String userName, String sessionID, String socialType, String country,
                                          String oauthCode, String expiry, String email, String socialID) {
                // Records userID, userName, socialType, email and socialID separated by spaces,
                // and drops sessionID, country, oauthCode and expiry. A null argument appears as
                // the text null.
                events.add("success " + userID + " " + userName + " " + socialType + " " + email + " " + socialID);
            }

            public void onLoginFailed(String code, String message) {
                events.add("failed " + code + " " + message);
            }

            public void onLoginCanceled() {
                events.add("canceled");
            }
        });
        return m;
    }

    protected void await(BooleanSupplier condition) {
        // Polls at most 500 times, each round idling the main looper and then sleeping 10 ms, so
        // the wait is about five seconds plus processing time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle and check run even after the loop gives up, and the assertion fails with
        // timed out only if the condition is still false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected String last() {
        // Waits for at least one event and returns the newest without removing anything, so
        // earlier events stay available.
        await(() -> !events.isEmpty());
        return events.get(events.size() - 1);
    }

    /** The request of that "do" (or API path) that the server got last. */
    protected java.util.Map<String, String> request(String what) {
        // find runs once inside await and once more for the result, which is the same match unless
        // a newer matching request arrived in between.
        await(() -> find(what) != null);
        return find(what);
    }

    private java.util.Map<String, String> find(String what) {
        // Scans from the newest request, so the latest match wins.
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            java.util.Map<String, String> r = server.requests.get(i);
            // A request matches when its do parameter equals what, or when its path ends with
            // what.
            if (what.equals(r.get("do")) || r.get("path").endsWith(what)) return r;
        }
        return null;
    }

    /** The activity that from started last, if of that class, created and shown. */
    protected <T extends Activity> T started(Activity from, Class<T> type) {
        ShadowActivity shadow = shadowOf(from);
        // peek leaves the intent queued while waiting, and getNext then removes it, so the next
        // call inspects the following start.
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertTrue(intent.toString(), intent.getComponent().getClassName().equals(type.getName()));
        // The matched activity is built from that intent and taken through setup, so it is
        // created, started and resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The user answers the Facebook screen that from opened; the answer goes to the host's onActivityResult, or to manager when given. */
    protected Intent facebook(Activity from, boolean ok, CallbackManager manager) {
        ShadowActivity shadow = shadowOf(from);
        // Waits for a start-for-result from the host, then drives a real FacebookActivity built
        // from that intent.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class, asked.intent).setup().get();
        (ok ? fb.continueButton : fb.cancelButton).performClick();
        // With a CallbackManager the result is handed straight to it and skips the host. Otherwise
        // Robolectric delivers it to the host with the original intent.
        if (manager != null) {
            manager.onActivityResult(asked.requestCode, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
        } else {
            shadow.receiveResult(asked.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
        }
        // Idles the looper so callbacks posted while the result is handled run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return asked.intent;
    }

    /** The newest showing dialog that holds the view id. */
    protected Dialog dialog(int id) {
        await(() -> findDialog(id) != null);
        return findDialog(id);
    }

    private static Dialog findDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans newest first and skips dialogs that were shown but have since been dismissed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    protected String dialogText(int id) {
        // The view with that id is cast without a check, so it must be a TextView.
        return ((TextView) dialog(id).findViewById(id)).getText().toString();
    }

    /** OK on the newest message dialog. */
    protected void ok() {
        // Finds the newest showing dialog that has the payment OK button and clicks that button.
        click(dialog(com.quadeno.mb.sdk.R.id.payment_ok_button).findViewById(com.quadeno.mb.sdk.R.id.payment_ok_button));
    }

    protected void click(View v) {
        v.performClick();
        // Idles the main looper so work posted by the click handler runs before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
