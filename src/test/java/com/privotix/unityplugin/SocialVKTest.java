/*
 * Logs in to VK, then shares, lists friends and sends messages through VKManager as the game's
 * scripts do, with callbacks reaching the VKGO game object as UnityPlayer messages. Login opens
 * the VK screen for result, and the answer helper from the Google Play test runs that screen. The
 * VK accounts in the shadow AccountManager therefore decide whether login succeeds or cancels.
 * Share shows a dialog fragment whose buttons the test clicks, and each step is idled so requests
 * and callbacks finish before the checks.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** The game's scripts using VK, with the game activity running and the login answered through it. */
@RunWith(RobolectricTestRunner.class)
public class SocialVKTest {
    static final String GO = "VKGO";
    private StartHost host;
    private MobaGameUnityActivity game;

    @Before
    public void setUp() throws Exception {
        host = new StartHost();
        // The instance is reset before launch so a VK instance from an earlier test is not reused.
        StartHost.setStatic(VKManager.class, "staticVK", null);   // a fresh process
        host.launch();
        game = host.get(MobaGameUnityActivity.class);
        // Adds a VK account for the login screen to find; without one the login cancels, as the
        // last test shows.
        SocialGooglePlayTest.addAccount("Ivan Petrov", VKSdk.ACCOUNT_TYPE);
    }

    @After
    public void tearDown() throws Exception {
        SocialGooglePlayTest.endProcess(host);
    }

    private void login() throws Exception {
        // Init takes the app id, a secret and an API version, and it must come before Login, since
        // a Login before Init does nothing.
        VKManager.Init(game, "5123456", "secret", "5.131");
        VKManager.SetCallback(GO);
        VKManager.Login();
        SocialGooglePlayTest.answer(game, VKSdk.REQUEST_CODE_LOGIN);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginFillsValuesAndLogoutClearsThem() throws Exception {
        VKManager.Login();   // before Init: nothing happens
        // An unset value comes back as an empty string, not null.
        assertEquals("", VKManager.GetValue("token"));
        login();
        assertEquals("", StartHost.message(GO, "__VK_LoginSuccess"));
        // The name comes from the VK account added in setUp.
        assertEquals("Ivan Petrov", VKManager.GetValue("name"));
        assertTrue(VKManager.GetValue("id").matches("\\d+"));
        assertTrue(VKManager.GetValue("token").length() > 0);
        assertEquals("https://vk.com/images/camera_200.png", VKManager.GetValue("photoURL"));
        VKManager.Logout();
        // Logout clears the token at once, with no idle.
        assertEquals("", VKManager.GetValue("token"));
        assertNull(StartHost.message(GO, "__VK_LoginFailed"));
    }

    private void share(HashMap<String, String> parameters, int button) {
        VKManager.Share(parameters);
        idle();
        // The dialog is found by the tag VK_SHARE_DIALOG once the idle has let the fragment
        // transaction run.
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Idles so the share result or cancel callback is sent before the caller reads it.
        idle();
    }

    @Test
    public void shareDialogPostsFailsOrCancels() throws Exception {
        File image = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8×8 PNG, so the url parameter points at a real image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("description", "My victory");
        parameters.put("title", "Play with me");
        parameters.put("link", "https://example.com/invite");
        // url holds the local image path, not a web address.
        parameters.put("url", image.getPath());
        VKManager.Init(game, "5123456", "secret", "5.131");
        VKManager.SetCallback(GO);
        share(parameters, DialogInterface.BUTTON_POSITIVE);   // not logged in yet
        // Sharing before login still shows the dialog, but posting fails with VK error 5, user
        // authorization failed.
        assertTrue(StartHost.message(GO, "__VK_ShareFailed").contains("(5: User authorization failed"));
        login();
        // The negative button reports a cancel.
        share(parameters, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", StartHost.message(GO, "__VK_ShareCanceled"));
        share(parameters, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", StartHost.message(GO, "__VK_ShareSuccess"));
    }

    @Test
    public void friendListAndMessages() throws Exception {
        // Adds a second VK account; the friend list below counts one friend.
        SocialGooglePlayTest.addAccount("Olga Smirnova", VKSdk.ACCOUNT_TYPE);
        login();
        VKManager.GetFriendList();
        idle();
        JSONObject friends = new JSONObject(StartHost.message(GO, "__VK_GetFriendListSuccess"));
        assertEquals(1, friends.getInt("count"));
        // The friend's id is kept as a long and sent as user_id below.
        long friendId = friends.getJSONArray("items").getJSONObject(0).getLong("id");

        HashMap<String, Object> message = new HashMap<>();
        message.put("message", "Join my team");
        VKManager.SendMessage(message);   // no receiver
        idle();
        JSONObject reply = new JSONObject(StartHost.message(GO, "__VK_OnSendMessage"));
        // result is the string false, and msg carries the error code 100.
        assertEquals("false", reply.getString("result"));
        assertTrue(reply.getString("msg").contains("100"));

        // The list is cleared so the second reply is read, not the first.
        UnityPlayer.messages.clear();
        message = new HashMap<>();
        message.put("user_id", friendId);
        message.put("message", "Join my team");
        VKManager.SendMessage(message);
        idle();
        reply = new JSONObject(StartHost.message(GO, "__VK_OnSendMessage"));
        assertEquals("true", reply.getString("result"));
        // On success the reply echoes the message that was sent.
        assertEquals("Join my team", reply.getString("message"));
    }

    @Test
    public void cancelledLoginReachesTheGame() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();   // no VK account: the login screen cancels
        login();
        // The cancel arrives as VK error -102.
        assertEquals("VKError (-102: Canceled)", StartHost.message(GO, "__VK_LoginFailed"));
        assertNull(StartHost.message(GO, "__VK_LoginSuccess"));
    }
}
