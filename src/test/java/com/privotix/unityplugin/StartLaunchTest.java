/*
 * Launches the launcher under StartHost and checks the game activity it starts. The checks cover
 * its tag, the settings read from the version.xml that StartHost lays over the assets, the engine
 * command line, the switch from splash to engine view, and the reports sent. The other two tests
 * store preferences before launch, then check that these switch off cold-start reports or set
 * engine options.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrevo.sdk.DeviceInformation;
import com.lanrevo.sdk.SDKReportClient;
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
        host.launch();
        MobaGameUnityActivity game = host.get(MobaGameUnityActivity.class);
        assertNotNull(game);
        // 400 is the tag the launcher gives a plain game start.
        assertEquals(400, Utile.GetBuddleTag(game));
        assertEquals("Mono", SDKReportClient.mScriptingBackend);
        assertEquals("android", AppInfo.getChannel());
        // Both values come from the version.xml that StartHost writes: channel "android" and
        // reportip 127.0.0.1.
        assertEquals("127.0.0.1", AppInfo.getReportIP());
        assertEquals("-force-gles30 -systemallocator", game.commandLine);
        assertFalse(MobaGameMainActivityWithExtractor.mDisableBackButton);
        // the splash logo first; the engine's view comes back once preparation has reported
        assertNotNull(game.findViewById(R.id.my_relative_layout_id));
        // The splash layout is checked first, then the test waits for the UnityPlayer view and for
        // the splash to go, each wait up to 15 s.
        assertTrue(host.until(() -> StartHost.find(game.getWindow().getDecorView(), UnityPlayer.class) != null, 15000));
        assertTrue(host.until(() -> game.findViewById(R.id.my_relative_layout_id) == null, 15000));
        // launch and cold-start reports, with the device parameters
        assertNotNull(host.await("|Enter Application|", 5000));
        // StartHost.await returns only reports carrying this install's id, so reports left over
        // from an earlier test don't count.
        assertNotNull(host.await("sdk_coldstartapp_elapsedtime_log|Main-OnCreate", 5000));
        assertNotNull(host.await("setupIL2CPP, This is Mono version", 5000));
        assertTrue(DeviceInformation.IsFinished());
        assertEquals(android.os.Build.MODEL, DeviceInformation.GetParams("device_name"));
    }

    @Test
    public void coldStartReportsCanBeSwitchedOff() throws Exception {
        Utile.SetSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "_REPORT_COLDSTART_", "0", true);
        host.launch();
        assertNotNull(host.await("|Enter Application|", 5000));
        // An absent report can only be shown with a bounded wait; 300 ms is the window it is given
        // to appear.
        assertEquals(null, host.await("sdk_coldstartapp_elapsedtime_log", 300));
    }

    @Test
    public void engineSwitchesComeFromThePrefs() throws Exception {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        // The switches are stored before launch; once launched, the engine reads them as 2, 0 and
        // 1.
        Utile.SetSharedPreferences(ctx, "_MULTITHREAD_RENDING_", "2", true);
        Utile.SetSharedPreferences(ctx, MobaGameUnityActivity.CHECK_GCMAXTIMESLICE, "0", true);
        Utile.SetSharedPreferences(ctx, MobaGameUnityActivity.ENABLE_SWAPPY_KEY, "1", true);
        host.launch();
        assertEquals(2, UnityPlayer.enableMTRendering);
        assertEquals(0, MobaGameUnityActivity.GetGCMaxTimeSlice());
        assertEquals(1, UnityPlayer.swappyMode);
        // one-shot switches are reset for the next launch
        assertEquals("0", Utile.GetSharedPreferences(ctx, "_MULTITHREAD_RENDING_"));
        assertEquals("", Utile.GetSharedPreferences(ctx, MobaGameUnityActivity.CHECK_GCMAXTIMESLICE));
    }
}
