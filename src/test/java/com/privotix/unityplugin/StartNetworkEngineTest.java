/*
 * Exercises static network and engine entry points of the game activity under Robolectric. The
 * first test runs a trace route to the loopback address and checks the messages sent to the
 * scripts. The second checks that connectivity broadcasts update the receiver's network type, that
 * multi-network callbacks get registered, and that activity and permission results reach
 * registered listeners. The third covers the CPU architecture, SO path and GC queries, disabling a
 * component, and copying the logic library together with its MD5 record. Each test gets the game
 * activity from a freshly launched host, and tearDown stops any trace before closing the host.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartNetworkEngineTest {
    private StartHost host;
    private MobaGameUnityActivity game;

    @Before
    public void setUp() throws Exception {
        host = new StartHost();
        host.launch();
        game = host.get(MobaGameUnityActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        MobaGameUnityActivity.TraceStop(true);
        host.close();
    }

    @Test
    public void traceRouteReportsHopsAndTheEnd() throws Exception {
        MobaGameUnityActivity.TraceRt("127.0.0.1", host.reports.port(), "NetCheck");
        assertTrue(host.until(() -> StartHost.sent("NetCheck", "OnTraceRouteFinished"), 10000));
        assertTrue(StartHost.message("NetCheck", "OnTraceRoute").startsWith("1|127.0.0.1|"));
        // The finish message is pipe-separated, and split takes a regex, hence the escape. Index 1
        // is the target address, index 2 the hop count (1 here), and index 3 a number that must
        // not be negative.
        String[] end = StartHost.message("NetCheck", "OnTraceRouteFinished").split("\\|");
        assertEquals("127.0.0.1", end[1]);
        assertEquals("1", end[2]);
        assertTrue(Integer.parseInt(end[3]) >= 0);   // the port took the connection
    }

    @Test
    public void networkChangesAndResultsReachTheirReceivers() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network as the active network is what the broadcast below must turn
        // into "wifi".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle(0) runs the queued main-looper work, so the receiver has handled the broadcast
        // before the assertion.
        host.idle(0);
        assertEquals("wifi", NetworkStateReceiver.mNetworkType);
        // With no active network at all, the receiver reports "none".
        shadowOf(cm).setActiveNetworkInfo(null);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle(0);
        assertEquals("none", NetworkStateReceiver.mNetworkType);

        MobaGameUnityActivity.InitMultiNetwork();
        // Exactly one network callback must be on the shadow connectivity manager after
        // InitMultiNetwork.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());

        // The array lets the anonymous listener hand values back to the test. Slot 0 takes the
        // activity-result request code and slot 1 the permission-result request code.
        final int[] seen = new int[2];
        MobaGameUnityActivity.AddGameActivityEventListener(new GameActivityEventListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen[0] = requestCode;
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                seen[1] = requestCode;
            }
        });
        // The distinct codes 77 and 78 show that each callback received its own call and not the
        // other one.
        game.onActivityResult(77, android.app.Activity.RESULT_OK, null);
        game.onRequestPermissionsResult(78, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertEquals(77, seen[0]);
        assertEquals(78, seen[1]);
    }

    @Test
    public void engineQueriesAndTheLogicLibraryCopy() throws Exception {
        assertTrue(MobaGameUnityActivity.SetCPUArchitecture(3));
        assertFalse(MobaGameUnityActivity.SetCPUArchitecture(9));
        // The SO path is liblogic.so in the app-private "libs" directory, which is the same file
        // the copy below must write.
        assertEquals(new File(game.getDir("libs", Context.MODE_PRIVATE), "liblogic.so").getAbsolutePath(),
                MobaGameUnityActivity.GetSOPath());
        assertEquals(3, MobaGameUnityActivity.GetGCMaxTimeSlice());
        game.setFrameRate(60f);

        String name = NativeVideoPlayerActivity.class.getName();
        // Disabling the player component must show up in the package manager as
        // COMPONENT_ENABLED_STATE_DISABLED.
        MobaGameUnityActivity.setComponentEnabled(game, name, false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                game.getPackageManager().getComponentEnabledSetting(new ComponentName(game, name)));

        // the logic library from the persistent folder goes into the libs dir with its MD5 record
        File bytes = new File(DeviceEnvironment.GetPersistentAssetsDataPath(), "comlibs/arm64-v8a/liblogic.bytes");
        // mkdirs creates comlibs/arm64-v8a under the persistent path, so the write below has a
        // parent directory.
        bytes.getParentFile().mkdirs();
        Files.write(bytes.toPath(), "logic v2".getBytes(StandardCharsets.UTF_8));
        assertTrue(DynamicSOLoader.CopySOToApplib("liblogic", game));
        File so = new File(MobaGameUnityActivity.GetSOPath());
        assertEquals("logic v2", new String(Files.readAllBytes(so.toPath()), StandardCharsets.UTF_8));
        // The record key is the MD5 of the destination path plus "_lastCopyFileMD5". Its value
        // must equal the MD5 of the source .bytes file.
        assertEquals(Utile.FileMD5(bytes.getAbsolutePath(), null),
                Utile.readFromFile(game, Utile.MD5(so.getAbsolutePath()) + "_lastCopyFileMD5"));
        // The copy's log line must appear within 5000.
        assertNotNull(host.await("CopyWithMD5, i: 1, result: true", 5000));
    }
}
