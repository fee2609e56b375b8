package com.privotix.unityplugin;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README, "Start"): the report-server stand-in, the launcher under Robolectric,
 * the activities it starts, what their screens show and what went to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExampleTest {
    private static String screen(Activity activity) {
        return StartHost.describe(activity.findViewById(android.R.id.content));
    }

    @Test
    public void start() throws Exception {
        try (StartHost host = new StartHost()) {
            System.out.println("== report server stand-in on 127.0.0.1:" + host.reports.port());
            MobaGameMainActivityWithExtractor main = host.launch();
            System.out.println("== launcher " + main.getClass().getSimpleName() + " started " + host.running.keySet());
            MobaGameUnityActivity game = host.get(MobaGameUnityActivity.class);
            System.out.println("== game activity, tag " + Utile.GetBuddleTag(game) + ", engine command line: " + game.commandLine);
            System.out.println(screen(game));
            assertTrue(host.until(() -> game.findViewById(R.id.my_relative_layout_id) == null
                    && StartHost.find(game.getWindow().getDecorView(), UnityPlayer.class) != null, 15000));
            System.out.println("== game screen after the splash");
            System.out.println(screen(game));
            // the game's scripts ask for the splash video (none is shipped here): they are called back at once
            MobaGameUnityActivity.PlaySplashVideo("Audio/android/", "splash.mp4", "GameEntry", "OnSplashVideoEnd");
            host.idle(0);
            host.await("setupIL2CPP", 5000);
            synchronized (UnityPlayer.messages) {
                System.out.println("== messages to the game: " + UnityPlayer.messages);
            }
            synchronized (host.reports.reports) {
                System.out.println("== reports received: " + host.reports.reports.size());
            }
        }
    }
}
