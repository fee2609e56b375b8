/*
 * Calls the AndroidUtile entry points that the game's scripts use, with the launcher and the game
 * activity running under StartHost, and checks the text each call sends back to the game. Each
 * reply arrives asynchronously in UnityPlayer.messages under a game object and method name. So
 * every test waits with host.until, which idles the main looper 100 ms per round, before reading
 * the reply with StartHost.message.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.os.storage.StorageManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.StorageVolumeBuilder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubserver.HttpsCheckServer;

/** The game scripts' calls into AndroidUtile, with the game activity running. */
@RunWith(RobolectricTestRunner.class)
public class StartAndroidUtileTest {
    private StartHost host;
    private MobaGameUnityActivity game;

    @Before
    public void setUp() throws Exception {
        host = new StartHost();
        // launch delivers the launcher's intent and follows every activity it starts, so the game
        // activity is already in host.running by the next line.
        host.launch();
        game = host.get(MobaGameUnityActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void packageSizeGoesToTheGame() throws Exception {
        StorageManager sm = game.getSystemService(StorageManager.class);
        // A mounted primary volume with no filesystem UUID over the app's files dir; the package's
        // storage stats that StartHost registers sit under UUID_DEFAULT.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", game.getFilesDir(), "internal",
                Process.myUserHandle(), "mounted").setIsPrimary(true).setFsUuid(null).build());
        AndroidUtile.getPackageTotalSizeAndroidGtO(game, game.getPackageName(), "Settings");
        assertTrue(host.until(() -> StartHost.sent("Settings", "OnReceivePkgSize"), 5000));
        // The 5, 20 and 50 line up with the cache, data and code sizes in MB that StartHost
        // registers; the last three fields are 0.
        assertEquals("5|20|50|0|0|0", StartHost.message("Settings", "OnReceivePkgSize"));
    }

    @Test
    public void httpsVerifyGetsTheBodyOnlyWhenTheCertificateFitsTheHost() throws Exception {
        // The default SSL socket factory is a static of HttpsURLConnection, so it is saved here
        // and put back in finally for the tests that follow.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        try (HttpsCheckServer server = new HttpsCheckServer()) {
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext.getSocketFactory());
            String params = "{\"connectTimeout\":\"3000\",\"charsetName\":\"UTF-8\"}";
            AndroidUtile.HttpsVerify(params, "https://127.0.0.1:" + server.port() + "/check", "127.0.0.1", "Net", "OnVerified");
            assertTrue(host.until(() -> StartHost.sent("Net", "OnVerified"), 10000));
            assertEquals("ok /check", StartHost.message("Net", "OnVerified"));
            // the certificate is for 127.0.0.1, not for "localhost": the check fails and "" comes back
            AndroidUtile.HttpsVerify(params, "https://localhost:" + server.port() + "/check", "localhost", "Net", "OnRefused");
            assertTrue(host.until(() -> StartHost.sent("Net", "OnRefused"), 10000));
            assertEquals("", StartHost.message("Net", "OnRefused"));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }
    }

    @Test
    public void cpuFrequenciesGoToTheGameAsJson() throws Exception {
        AndroidUtile.StartCollectCPUFreq(game, -1, "Perf", "OnCpuFreq");
        assertTrue(host.until(() -> StartHost.sent("Perf", "OnCpuFreq"), 5000));
        JSONObject json = new JSONObject(StartHost.message("Perf", "OnCpuFreq"));
        // The expected values come from the same AndroidUtile queries, so the test holds for
        // whatever core count the machine has.
        int cores = AndroidUtile.getNumberOfCPUCores();
        assertEquals(String.valueOf(cores), json.getString("cpunum"));
        assertEquals(String.valueOf(AndroidUtile.GetCpuCoreMaxFreq(cores - 1)), json.getString("maxFreq_cpu" + (cores - 1)));
        assertEquals(String.valueOf(Process.myPid()), json.getString("processId"));

        // With 0 instead of -1, the reply is a smaller JSON object of exactly five keys.
        AndroidUtile.StartCollectCPUFreq(game, 0, "Perf", "OnCpu0");
        assertTrue(host.until(() -> StartHost.sent("Perf", "OnCpu0"), 5000));
        assertEquals(5, new JSONObject(StartHost.message("Perf", "OnCpu0")).length());
    }
}
