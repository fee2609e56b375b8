/*
 * Tests the OppoSelviLio backend that CreateInstance returns once chooseBackend has set the
 * manufacturer, with BoostClient recording each call in client.calls. A test plays the connection
 * result by calling connectionSucceed or connectionFailed on the client. If no result comes before
 * GetCallBackDelayTime elapses on the main looper, the default instance takes over and the
 * callback reports false. Scene hints are checked as boost calls whose levels can come from
 * CloudConfig data, and thermal states arrive through BoostClient.unitInterface. The provider,
 * client, cloud data and callback statics are cleared before each test.
 */
package selvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.selvilio.oppo.OppoSelviLio;

import com.bytedance.frameworks.gpm.gameturbo.CloudConfig;
import com.bytedance.frameworks.gpm.gameturbo.DefaultGameTurboInstance;
import com.bytedance.frameworks.gpm.gameturbo.IGameTurbo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.Arrays;

import sdk.oppo.boost.api.BoostClient;
import sdk.oppo.boost.api.BoostClientProvider;

@RunWith(RobolectricTestRunner.class)
public class PerfOppoTest {
    private final PerfCallback callback = new PerfCallback();
    private IGameTurbo turbo;
    private BoostClient client;

    @Before
    public void chooseBackend() {
        BoostClientProvider.client = null;
        BoostClient.unitInterface = null;
        CloudConfig.getInstance().data = null;
        DefaultGameTurboInstance.bindCoreOperations.clear();
        app.selvilio.SelviLioCallbackProxy.Holder.INSTANCE.setCallback(null);
        ShadowBuild.setManufacturer("OPPO");
        turbo = DefaultGameTurboInstance.CreateInstance(RuntimeEnvironment.getApplication(), callback);
        // The client the provider created during CreateInstance; the tests drive its connection
        // result.
        client = BoostClientProvider.client;
    }

    private void waitForFallback() {
        // Advances the main looper's clock by exactly the fallback delay, which runs the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DefaultGameTurboInstance.GetCallBackDelayTime()));
    }

    @Test
    public void initConnectsAndReportsSupport() throws Exception {
        assertTrue(turbo instanceof OppoSelviLio);
        client.connectionSucceed();
        // Success comes first, then the delay passes without a fallback.
        waitForFallback();
        callback.expect("success true");
        assertTrue(turbo.isSupported());
        assertEquals("100006", turbo.getVersion());
        // Connecting calls only initialize on the client.
        assertEquals(Arrays.asList("initialize"), client.calls);
        assertTrue(DefaultGameTurboInstance.current == turbo);
    }

    @Test
    public void fallsBackToDefaultOnFailureOrTimeout() throws Exception {
        // Failure, here with code 7, falls back at once: current is checked without idling the
        // looper.
        client.connectionFailed(7);
        assertTrue(DefaultGameTurboInstance.current instanceof DefaultGameTurboInstance);
        callback.expect("success false");

        callback.events.clear();
        turbo = DefaultGameTurboInstance.CreateInstance(RuntimeEnvironment.getApplication(), callback);
        // This time the timer fires first, so the later success does not make the backend
        // supported.
        waitForFallback();
        client.connectionSucceed();  // too late: ignored
        callback.expect("success false");
        assertFalse(turbo.isSupported());
        assertTrue(DefaultGameTurboInstance.current instanceof DefaultGameTurboInstance);
    }

    @Test
    public void sceneHintsBoostByCloudLevels() throws Exception {
        client.connectionSucceed();
        turbo.startGame();
        turbo.startScene(2);
        turbo.startScene(11);
        turbo.startScene(12);
        turbo.startScene(6);
        // Cloud data is set only now, so the loading boosts before this use the default levels.
        CloudConfig.getInstance().data = new JSONObject("{\"oppo\":{\"loading_cpu_boost_level\":3}}");
        turbo.startScene(3);
        turbo.startScene(6);
        // In order: scene 2 gives CPU and I/O boosts at level 1, scene 11 starts the battle, scene
        // 12 ends it, and scene 6 gives a 30 000 unit boost at level 0; after the cloud level only
        // one more group appears, at level 3.
        assertEquals(Arrays.asList("initialize",
                "cpuBoost 1000 1", "ioBoost 1000 1",
                "resetBoost", "startBattle",
                "cpuBoost 1000 2", "gpuBoost 1000 1",
                "resetBoost", "endBattle", "unit.cpuBoost 30000 1", "ioBoost 1000 1",
                "resetBoost", "unit.cpuBoost 30000 0", "ioBoost 1000 1",
                "resetBoost", "unit.cpuBoost 30000 3", "ioBoost 1000 1"), client.calls);

        turbo = DefaultGameTurboInstance.CreateInstance(RuntimeEnvironment.getApplication(), callback);
        turbo.endGame();  // cancels the fallback timer
        waitForFallback();
        // current is still the instance whose timer endGame cancelled.
        assertTrue(DefaultGameTurboInstance.current == turbo);
    }

    @Test
    public void tagsCoreThreadsAndBindsCores() {
        client.connectionSucceed();
        turbo.setCoreThreadID(101, 102);
        // 0xf0 is 240; it is stored as given in bindCoreOperations and not sent to the client.
        turbo.setBindCoreOperation(2, 0xf0);
        // Each core thread id becomes a setCoreThread call with true.
        assertEquals(Arrays.asList("initialize", "setCoreThread 101 true", "setCoreThread 102 true"), client.calls);
        assertEquals("[2, 240]", Arrays.toString(DefaultGameTurboInstance.bindCoreOperations.get(0)));
    }

    @Test
    public void thermalStatesReachTheCallback() throws Exception {
        client.connectionSucceed();
        BoostClient.unitInterface.sendThermalState("LowLimit");
        BoostClient.unitInterface.sendThermalState("Normal");
        BoostClient.unitInterface.sendThermalState("HighLimit");
        // Three states are sent, but after success only two frequency events arrive: level 1 with
        // raw state 1, and level 2 with raw state 2.
        callback.expect("success true", "frequency 1 1", "frequency 2 2");
    }
}
