/*
 * Robolectric tests for InitHelper's start-up, which behaves differently in the main process and
 * in the :player process. reset clears the initialized flags of InitHelper and
 * HybridMonitorManager by reflection and names the process after the package, so each test starts
 * as an uninitialised main process. The first test checks that main-process init needs a config,
 * keeps it and signals the settings-sync service after the looper idles. The second initialises as
 * the main process, then runs init again as :player with no config and checks the cached device id
 * and the started hybrid monitor.
 */
package com.bytedance.ttgame.gamelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.mira.plugin.hook.flipped.b;
import com.bytedance.ttgame.gamelive.framework.GameLiveConfig;
import com.bytedance.ttgame.gamelive.framework.ISettingsSync;
import com.bytedance.ttgame.gamelive.framework.InitConfig;
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorBridge;
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorLauncher;
import com.bytedance.ttgame.gamelive.framework.monitor.WebViewMonitor;
import com.bytedance.ttgame.gamelive.player.webview.init.InitHelper;
import com.bytedance.ttgame.gamelive.player.webview.ipc.IPCManager;
import com.bytedance.ttgame.gamelive.player.webview.monitor.HybridMonitorManager;
import com.bytedance.ttgame.gamelive.player.webview.monitor.MonitorWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LiveInitTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes false into the instance field initialized; for singletons the INSTANCE object is
     * passed. LiveMonitorTest reuses it too.
     */
    static void resetFlag(Class<?> type, Object instance) throws Exception {
        Field f = type.getDeclaredField("initialized");
        f.setAccessible(true);
        f.setBoolean(instance, false);
    }

    @Before
    public void reset() throws Exception {
        resetFlag(InitHelper.class, InitHelper.INSTANCE);
        resetFlag(HybridMonitorManager.class, HybridMonitorManager.INSTANCE);
        ShadowApplication.setProcessName(app.getPackageName());
    }

    @Test
    public void mainProcessInitKeepsConfigAndTellsMainProcessWhenSettingsArrive() throws Exception {
        boolean[] synced = {false};
        // The registered lambda implements ISettingsSync and only flips synced.
        IPCManager.registerService(ISettingsSync.class, () -> synced[0] = true);
        try {
            // Main-process init with a null config must throw IllegalArgumentException; reaching
            // fail means it did not.
            InitHelper.INSTANCE.init(app, null);
            fail("main process needs a config");
        } catch (IllegalArgumentException expected) {
        }
        // The device id dev-1 and user id user-7 from this config are read back below.
        InitHelper.INSTANCE.init(app, new InitConfig(false, true, "dev-1", "ins-1", "vn", "user-7", "https://m.example/"));
        assertEquals("dev-1", MonitorLauncher.params.getString("device_id"));
        assertEquals("user-7", GameLiveConfig.getUserId());
        // Idles the main looper so work queued there by init runs before synced is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(synced[0]);
        // main process: no hybrid monitor, so a web view there is not monitored
        assertFalse(HybridMonitorManager.INSTANCE.isInitialized());
    }

    @Test
    public void playerProcessInitReadsCachedParamsAndStartsMonitor() throws Exception {
        InitHelper.INSTANCE.init(app, new InitConfig(false, true, "dev-2", "ins-2", "vn", "user-8", "https://m.example/"));
        // reset clears both flags again so the second init runs fully, while the values cached by
        // the first init remain.
        reset();
        // The global params are emptied, yet the device id asserted below still reads dev-2.
        GameLiveConfig.setGlobalParams("{}");
        // The :player suffix makes this a sub-process, where init accepts a null config.
        ShadowApplication.setProcessName(app.getPackageName() + ":player");

        InitHelper.INSTANCE.init(app, null);

        assertEquals("dev-2", GameLiveConfig.getDeviceId());
        assertTrue(b.installed);
        // MonitorBridge.host stays null after init in the player process.
        assertNull(MonitorBridge.host);
        assertTrue(HybridMonitorManager.INSTANCE.isInitialized());
        WebViewMonitor.events.clear();
        // Building a MonitorWebView logs a created event once the hybrid monitor is running.
        new MonitorWebView(app);
        assertEquals("2293 created ", WebViewMonitor.events.get(0));
    }
}
