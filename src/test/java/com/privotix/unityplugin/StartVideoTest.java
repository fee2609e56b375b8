/*
 * Drives the splash video and native video paths. A zero-byte splash.mp4 under the persistent
 * assets path is enough for a VideoView to be added to the game window. The tests then fire the
 * view's completion or error listener through its shadow and check the scripts' message, the
 * listener counter and the playing and finished flags. Native video runs in its own player
 * activity with a skip button that appears after the given delay. setUp registers one listener per
 * test that counts splash-finished calls, so a single ending must read 1.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartVideoTest {
    private StartHost host;
    private MobaGameUnityActivity game;
    /**
     * JUnit builds a new test object for each test method, so this count starts at 0 in every
     * test.
     */
    private int splashFinished = 0;

    @Before
    public void setUp() throws Exception {
        host = new StartHost();
        host.launch();
        game = host.get(MobaGameUnityActivity.class);
        MobaGameUnityActivity.AddGameActivityEventListener(new GameActivityEventListener() {
            @Override
            public void onSplashPlayFinished() {
                splashFinished++;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private void splashVideo() throws Exception {
        File video = new File(DeviceEnvironment.GetPersistentAssetsDataPath(), "Audio/android/splash.mp4");
        video.getParentFile().mkdirs();
        // Opening and closing the stream creates the empty file that the player is pointed at.
        new FileOutputStream(video).close();
    }

    @Test
    public void splashVideoFromTheScriptsCallsBackWhenItEnds() throws Exception {
        splashVideo();
        MobaGameUnityActivity.PlaySplashVideo("Audio/android/", "splash.mp4", "GameEntry", "OnSplashEnd");
        // idle(20) runs the posted work that adds the VideoView to the window.
        host.idle(20);
        assertTrue(MobaGameUnityActivity.IsSplashVedioPlaying());
        VideoView view = StartHost.find(game.getWindow().getDecorView(), VideoView.class);
        assertNotNull(view);
        // Before completion, the finished query returns false.
        assertFalse(MobaGameUnityActivity.GetSplashVideoFinished("GameEntry", "OnSplashEnd"));
        // Robolectric plays no media, so completion is fired by calling the listener directly with
        // a null player.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        host.idle(0);
        // The message body is empty, and it goes to the receiver and method given to
        // PlaySplashVideo.
        assertEquals("", StartHost.message("GameEntry", "OnSplashEnd"));
        assertEquals(1, splashFinished);
        assertFalse(MobaGameUnityActivity.IsSplashVedioPlaying());
        // After completion the view is gone from the window.
        assertNull(StartHost.find(game.getWindow().getDecorView(), VideoView.class));
        assertTrue(MobaGameUnityActivity.GetSplashVideoFinished("GameEntry", "OnSplashEnd"));
    }

    @Test
    public void splashVideoFromJavaEndsOnAPlayerErrorAndStopsFromTheScripts() throws Exception {
        splashVideo();
        // Setting "__PlaySplashVideoJava__" to "1" in the shared preferences is what lets the
        // Java-side start play.
        Utile.SetSharedPreferences(game, "__PlaySplashVideoJava__", "1", true);
        game.PlaySplashVideoFromJava();
        // The clock is advanced 1100 before the VideoView is looked up.
        host.idle(1100);
        VideoView view = StartHost.find(game.getWindow().getDecorView(), VideoView.class);
        // The return value is ignored. The call passes the GameEntry and OnSplashEnd names that
        // the error below reports to.
        MobaGameUnityActivity.GetSplashVideoFinished("GameEntry", "OnSplashEnd");
        // A player error ends the splash the same way completion does: one message and one
        // listener call.
        shadowOf(view).getOnErrorListener().onError(null, 1, 0);
        host.idle(0);
        assertEquals("", StartHost.message("GameEntry", "OnSplashEnd"));
        assertEquals(1, splashFinished);
        MobaGameUnityActivity.StopSplashScreenFromCSharp();
        host.idle(20);
        // After the stop from the scripts, the cold-start report flag reads 0.
        assertEquals(0, SDKReportManager.getInstance().mIsReportColdStartEnable);
    }

    @Test
    public void nativeVideoCallsBackOnCompleteOrClose() throws Exception {
        // With a delay argument of 3, the skip button stays GONE at first and is VISIBLE with the
        // given label once idle(3000) has run.
        MobaGameUnityActivity.PlayNativeVideoLandscape("/sdcard/intro.mp4", 3, "Skip >>", "GameEntry", "OnVideoDone", "OnVideoClosed");
        host.idle(0);
        NativeVideoPlayerActivity player = host.get(NativeVideoPlayerActivity.class);
        assertEquals("/sdcard/intro.mp4", shadowOf(player.mVideoView).getVideoPath());
        assertEquals(View.GONE, player.mSkipButton.getVisibility());
        host.idle(3000);
        assertEquals(View.VISIBLE, player.mSkipButton.getVisibility());
        assertEquals("Skip >>", player.mSkipButton.getText().toString());
        // Skipping finishes the player and sends the close callback, not the done one.
        player.mSkipButton.performClick();
        assertTrue(player.isFinishing());
        assertEquals("", StartHost.message("GameEntry", "OnVideoClosed"));

        // The second run is portrait with delay 0 and an empty label. Here completion sends
        // OnVideoDone and finishes the player.
        MobaGameUnityActivity.PlayNativeVideoPortrait("/sdcard/intro.mp4", 0, "", "GameEntry", "OnVideoDone", "OnVideoClosed");
        host.idle(0);
        player = host.get(NativeVideoPlayerActivity.class);
        shadowOf(player.mVideoView).getOnCompletionListener().onCompletion(null);
        assertEquals("", StartHost.message("GameEntry", "OnVideoDone"));
        assertTrue(player.isFinishing());
    }
}
