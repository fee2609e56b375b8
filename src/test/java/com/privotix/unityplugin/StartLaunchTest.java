package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartLaunchTest {
    private StartHost host;

    @Before
    public void setUp() throws Exception {
        host = new StartHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void launcherStartsTheGameOnTheEngine() throws Exception {
        MobaGameMainActivityWithExtractor main = host.launch();
        MobaGameUnityActivity game = host.get(MobaGameUnityActivity.class);
        assertNotNull(game);
        assertEquals(400, Utile.GetBuddleTag(game));
        assertEquals("Mono", com.lanrevo.sdk.SDKReportClient.mScriptingBackend);
        assertTrue(game.commandLine.contains("-force-gles30 -systemallocator"));
        // splash: fade in, then preparation on a worker, then the engine's view goes back in
        assertTrue(host.until(() -> StartHost.find(game.getWindow().getDecorView(), UnityPlayer.class) != null, 5000));
        assertTrue(host.reports.await("unity2017_launch_log", 5000) != null);
        assertTrue(host.reports.await("sdk_coldstartapp_elapsedtime_log", 5000) != null);
        System.out.println(StartHost.describe(game.getWindow().getDecorView()));
        System.out.println(UnityPlayer.messages);
    }
}
