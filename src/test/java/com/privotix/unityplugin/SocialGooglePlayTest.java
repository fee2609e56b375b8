/*
 * Signs in to Google and uses Play Games through SocialGooglePlay as the game's scripts do. The
 * game starts a screen for result; answer builds that screen from the intent, lets it set its
 * result and hands the result back to the game. Callbacks then reach the GooglePlayGO game object
 * as UnityPlayer messages. Accounts come from the shadow AccountManager, so adding or leaving out
 * an account decides what sign-in and the account chooser see. The AdMob and VK tests also use
 * endProcess, addAccount and answer.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game's scripts signing in to Google and using Play Games, with the game activity running. */
@RunWith(RobolectricTestRunner.class)
public class SocialGooglePlayTest {
    static final String GO = "GooglePlayGO";
    private StartHost host;
    private MobaGameUnityActivity game;

    @Before
    public void setUp() throws Exception {
        host = new StartHost();
        // The client id is reset before launch so one set by an earlier test's Init does not carry
        // over.
        StartHost.setStatic(SocialGooglePlay.class, "mClientId", "YOUR_CLIENT_ID.apps.googleusercontent.com");   // a fresh process
        host.launch();
        game = host.get(MobaGameUnityActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        SocialGooglePlayTest.endProcess(host);
    }

    /** Ends the run as the process would end: the report worker finishes and reports still queued are dropped. */
    static void endProcess(StartHost host) throws Exception {
        // Both fields are private statics read by reflection, hence setAccessible and the null
        // receiver.
        Field running = SDKCommonReport.class.getDeclaredField("mThreadIsRunning");
        Field queue = SDKCommonReport.class.getDeclaredField("mWaitSendList");
        running.setAccessible(true);
        queue.setAccessible(true);
        // Waits, with 5000 as the limit, until the worker clears its running flag, so no report
        // thread outlives the test.
        host.until(() -> {
            try {
                return !running.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 5000);
        ((List<?>) queue.get(null)).clear();
        host.close();
    }

    static void addAccount(String name, String type) {
        // The account goes into the shadow AccountManager of the shared application, where the
        // sign-in screens look.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, type));
    }

    /** Runs the main thread, then lets the screen that the game started answer, as the system returns its result. */
    static Intent answer(Activity game, int requestCode) throws Exception {
        // Lets the game make its start request on the main looper first.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Builds the screen class named by the intent and runs it through setup, so it has set its
        // result before the result is read.
        Activity screen = Robolectric.buildActivity(
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
        // The result code and data go back to the game for the started intent, as the system would
        // return them.
        shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idles again so the game's callbacks are sent before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent;
    }

    static void init(Activity game, String clientId) {
        Map<String, Object> parameters = new HashMap<>();
        // The client id travels in the parameter map under clientId, and InitSocialGooglePlay then
        // binds the game object.
        parameters.put("clientId", clientId);
        SocialGooglePlay.Init(parameters);
        SocialGooglePlay.InitSocialGooglePlay(game, GO);
    }

    @Test
    public void signInThenSilentSignIn() throws Exception {
        addAccount("player@example.com", "com.google");
        init(game, "123456789012-abc123.apps.googleusercontent.com");
        assertTrue(SocialGooglePlay.isGooglePlayServicesAvailable());
        SocialGooglePlay.LoginWithoutToken();   // nobody signed in yet: falls through to the sign-in screen
        // 9001 is the sign-in request code, which answer checks.
        answer(game, 9001);
        assertEquals("google", StartHost.message(GO, "OnSetTokenType"));
        assertEquals("player@example.com", StartHost.message(GO, "OnSetEmail"));
        // The account id is all digits and the token contains a dot; their exact values come from
        // the sign-in screen.
        assertTrue(StartHost.message(GO, "OnSetAccount").matches("\\d+"));
        assertTrue(StartHost.message(GO, "OnSetToken").contains("."));
        assertEquals("", StartHost.message(GO, "OnSignInSucceeded"));
        // next start of the game: the silent sign-in finds the account
        SocialGooglePlay.InitSocialGooglePlay(game, GO);
        SocialGooglePlay.LoginWithoutToken();
        shadowOf(Looper.getMainLooper()).idle();
        // A silent success sends OnLightLoginSuccess instead of the sign-in messages above.
        assertEquals("", StartHost.message(GO, "OnLightLoginSuccess"));
        assertNull(StartHost.message(GO, "OnSignInFailed"));
        // after a logout the silent sign-in finds nobody and opens the sign-in screen again
        SocialGooglePlay.Logout();
        shadowOf(Looper.getMainLooper()).idle();
        SocialGooglePlay.InitSocialGooglePlay(game, GO);
        SocialGooglePlay.LoginWithoutToken();
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in screen is started again under 9001 and left unanswered.
        assertEquals(9001, shadowOf(game).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void signInWithoutClientIdFails() throws Exception {
        addAccount("player@example.com", "com.google");
        init(game, "");   // an empty id keeps the placeholder client id, which Google refuses
        SocialGooglePlay.Login();
        answer(game, 9001);
        // The failure text begins with the status code 10.
        assertTrue(StartHost.message(GO, "OnSignInFailed").startsWith("status: 10"));
        assertNull(StartHost.message(GO, "OnSignInSucceeded"));
    }

    @Test
    public void chooseAccountAnswersOrCancels() throws Exception {
        init(game, "123456789012-abc123.apps.googleusercontent.com");
        SocialGooglePlay.ChooseAccount();   // no Google account on the phone
        // 38 is the request code of the account chooser.
        answer(game, 38);
        assertEquals("USER CANCEL", StartHost.message(GO, "onChooseGooglePlayAccount"));
        // The list is cleared so the message read below is the second answer's.
        com.unity3d.player.UnityPlayer.messages.clear();
        addAccount("player@example.com", "com.google");
        SocialGooglePlay.ChooseAccount();
        answer(game, 38);
        // An empty text means an account was chosen.
        assertEquals("", StartHost.message(GO, "onChooseGooglePlayAccount"));
    }

    @Test
    public void leaderboardsAndAchievements() throws Exception {
        addAccount("player@example.com", "com.google");
        init(game, "123456789012-abc123.apps.googleusercontent.com");
        SocialGooglePlay.SubmitScore("lb_rank", "1500");   // not signed in: nothing is sent
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Leaderboards.scores.get("lb_rank"));
        SocialGooglePlay.Login();
        answer(game, 9001);
        // The score is passed as a string and stored as the number 1500.
        SocialGooglePlay.SubmitScore("lb_rank", "1500");
        SocialGooglePlay.UnlockAchievement("ach_first_win");
        SocialGooglePlay.ShowLeaderboard("lb_rank");
        // One idle delivers the score, the achievement and the leaderboard screen request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Long.valueOf(1500), Leaderboards.scores.get("lb_rank"));
        assertTrue(Achievements.unlocked.contains("ach_first_win"));
        ShadowActivity.IntentForResult board = shadowOf(game).getNextStartedActivityForResult();
        // 9004 opens the leaderboard, with its id as an extra.
        assertEquals(9004, board.requestCode);
        assertEquals("lb_rank", board.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        SocialGooglePlay.ShowAchievements();
        // This is read without idling, so ShowAchievements starts its screen directly from the
        // calling thread.
        ShadowActivity.IntentForResult achievements = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(achievements);
        // 9003 opens the achievements screen.
        assertEquals(9003, achievements.requestCode);
    }
}
