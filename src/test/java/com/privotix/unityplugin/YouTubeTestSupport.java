/*
 * Gives each test a fresh YouTubeServer holding two channels and the app key, a device account
 * that matches the player's channel, and a launched game activity, and shuts all of them down
 * afterwards. The server's root URL goes into the application meta-data, and static plug-in fields
 * are set to null before each launch. Tests read results with await, which runs the main looper
 * and takes the first matching message the game would receive.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.YouTubeServer;

/** The game started from the launcher, on a device with one Google account, and the YouTube stand-in server behind the client. */
public abstract class YouTubeTestSupport {
    static final String ACCOUNT = "player@gmail.com";
    YouTubeServer server;
    StartHost host;
    MobaGameUnityActivity activity;

    @Before
    public void startGame() throws Exception {
        server = new YouTubeServer();
        server.addChannel("UCplayer", "Player", ACCOUNT);
        server.addChannel("UCstar", "Star", "star@gmail.com");
        server.keys.add("app-key");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        // The root URL is stored under ShareYouTube.YOUTUBE_ROOT_URL, so the plug-in's client
        // talks to this server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(ShareYouTube.YOUTUBE_ROOT_URL, server.rootUrl());
        // the plug-ins keep their state in statics, as in one run of the game
        clear(ShareYouTube.class, "mShareYouTube");
        clear(YouTubeDataAPIManager.class, "shareYouTube", "mContext");
        clear(YouTubeStreamManager.class, "shareYouTube", "shareStream", "mContext");
        host = new StartHost();
        host.launch();
        activity = host.get(MobaGameUnityActivity.class);
    }

    @After
    public void stopServers() throws Exception {
        host.close();
        server.stop();
    }

    private static void clear(Class<?> c, String... names) throws Exception {
        for (String name : names) {
            // getDeclaredField throws on a misspelled name, so setup fails instead of keeping
            // state from an earlier test.
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // The target is null because the fields are static.
            f.set(null, null);
        }
    }

    /** Runs the main thread until the game gets the message, and returns its text. */
    static String await(String method) throws InterruptedException {
        // Up to 1500 rounds with a 20 ms sleep each, about 30 s, before the test fails.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The search and the removal happen under the list's lock; removing inside the
            // for-each is safe only because return follows at once, before the iterator moves on.
            synchronized (UnityPlayer.messages) {
                for (UnityPlayer.Message m : UnityPlayer.messages) {
                    if (m.method.equals(method)) {
                        UnityPlayer.messages.remove(m);
                        return m.text;
                    }
                }
            }
            Thread.sleep(20);
        }
        // fail throws, so the return null after it is never reached.
        fail("no " + method + " in " + UnityPlayer.messages);
        return null;
    }
}
