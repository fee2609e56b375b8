/*
 * Tests the BridgeSelviLio backend that DefaultGameTurboInstance.CreateInstance returns once
 * chooseBackend has set the manufacturer and made a TmsService bind succeed. Game calls are
 * checked through TmsManager.instance.sent, the ordered list of JSON messages sent out, and
 * startup is checked through PerfCallback. chooseBackend clears the static manager instance, the
 * recorded core bindings and the dispatcher callback, so each test starts unbound.
 */
package selvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;

import com.bytedance.frameworks.gpm.gameturbo.DefaultGameTurboInstance;
import com.bytedance.frameworks.gpm.gameturbo.IGameTurbo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

import selvilio.bridge.BridgeSelviLio;
import tms.TmsManager;

@RunWith(RobolectricTestRunner.class)
public class PerfBridgeTest {
    private final PerfCallback callback = new PerfCallback();
    private final Application app = RuntimeEnvironment.getApplication();
    private IGameTurbo turbo;

    @Before
    public void chooseBackend() {
        TmsManager.instance = null;
        DefaultGameTurboInstance.bindCoreOperations.clear();
        CallbackDispatcher.Holder.INSTANCE.setCallback(null);
        ShadowBuild.setManufacturer("TECNO");
        // Binding to TmsService succeeds with a plain Binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "TmsService"), new Binder());
    }

    private void init() {
        turbo = DefaultGameTurboInstance.CreateInstance(app, callback);
        // Idling the main looper delivers the service connection and the posted init result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initBindsServiceOrFallsBack() throws Exception {
        init();
        assertTrue(turbo instanceof BridgeSelviLio);
        assertTrue(turbo.isSupported());
        assertEquals("1.1.5", turbo.getVersion());
        callback.expect("success true");

        callback.events.clear();
        TmsManager.instance = null;
        // With the bind action unbindable, init falls back: current becomes the default instance
        // and the callback reports false.
        shadowOf(app).declareActionUnbindable(TmsManager.ACTION);
        init();
        assertTrue(DefaultGameTurboInstance.current instanceof DefaultGameTurboInstance);
        callback.expect("success false");
    }

    @Test
    public void sceneHintsMapIdsAndEndGameUnbinds() {
        init();
        turbo.startGame();
        // As asserted below, scenes 2, 16, 17, 13, 14 and 1 go out as values 1, 7, 8, 9, 10 and 0
        // under key 4, and startGame sends nothing.
        for (int scene : new int[]{2, 16, 17, 13, 14, 1}) turbo.startScene(scene);
        assertEquals(Arrays.asList("{\"4\":1}", "{\"4\":7}", "{\"4\":8}", "{\"4\":9}", "{\"4\":10}", "{\"4\":0}"),
                TmsManager.instance.sent);
        turbo.endGame();
        // endGame resets bindState to 0 and unbinds exactly one connection.
        assertEquals(0, TmsManager.instance.bindState);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void gameInfoGoesOutAsJson() {
        init();
        turbo.setTargetFPS(60);
        turbo.setNetworkLatency(80);
        turbo.setQualityLevel(3);
        // Quality 3 goes out as 2 and quality 5 as 1.
        turbo.setQualityLevel(5);
        turbo.setResolutionLevel(2);
        turbo.setNumberOfPlayersOnScreen(10);
        // The bespoke status JSON is sent exactly as given.
        turbo.updateBespokeStatus("{\"30\":\"1\"}");
        assertEquals(Arrays.asList("{\"7\":60}", "{\"12\":80}", "{\"8\":2}", "{\"8\":1}", "{\"9\":2}", "{\"11\":10}",
                "{\"30\":\"1\"}"), TmsManager.instance.sent);
    }

    @Test
    public void tagsThreadsAndBindsCores() {
        init();
        turbo.setCoreThreadID(7, 8);
        turbo.setNonCoreThreadId(9);
        // The core binding is not sent; it is recorded as the pair [4, 15] in
        // DefaultGameTurboInstance.bindCoreOperations.
        turbo.setBindCoreOperation(4, 15);
        // Each core thread id goes out as its own message under key 51, and the non-core id under
        // key 50.
        assertEquals(Arrays.asList("{\"51\":7}", "{\"51\":8}", "{\"50\":9}"), TmsManager.instance.sent);
        assertEquals("[4, 15]", Arrays.toString(DefaultGameTurboInstance.bindCoreOperations.get(0)));
    }
}
