/*
 * Checks which performance backend DefaultGameTurboInstance.CreateInstance picks, and what the
 * chosen backend passes on to the device helper. chooseBackend clears every static the tests touch
 * and sets a matching manufacturer. init then builds a new IGameTurbo bound to one recording
 * PerfCallback. Hints sent through the instance are read back from helper.calls as strings, and
 * callback results are checked with callback.expect.
 */
package selvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.selvilio.SelviLioCallbackProxy;
import app.selvilio.xiaomi.XiaomiSelviLio;

import com.bytedance.frameworks.gpm.gameturbo.CloudConfig;
import com.bytedance.frameworks.gpm.gameturbo.DefaultGameTurboInstance;
import com.bytedance.frameworks.gpm.gameturbo.IGameTurbo;
import com.xiaomi.gamesdk.GameHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PerfXiaomiTest {
    /**
     * JUnit builds a new test object for each test, so recorded events start empty each time.
     * Repeated init calls within one test still add to the same list.
     */
    private final PerfCallback callback = new PerfCallback();
    private GameHelper helper;
    private IGameTurbo turbo;

    @Before
    public void chooseBackend() {
        // Statics outlive a single test in the same JVM, so the helper, cloud data, saved core
        // bindings and proxy callback are cleared before any instance is made.
        GameHelper.instance = null;
        helper = GameHelper.getInstance();
        helper.supportedGame = true;
        CloudConfig.getInstance().data = null;
        DefaultGameTurboInstance.bindCoreOperations.clear();
        SelviLioCallbackProxy.Holder.INSTANCE.setCallback(null);
        // A matching manufacturer and a supported game form the base case;
        // initDetectsSupportOrFallsBack changes one of them at a time.
        ShadowBuild.setManufacturer("Xiaomi");
    }

    private void init() {
        turbo = DefaultGameTurboInstance.CreateInstance(RuntimeEnvironment.getApplication(), callback);
    }

    @Test
    public void initDetectsSupportOrFallsBack() throws Exception {
        init();
        assertTrue(turbo instanceof XiaomiSelviLio);
        assertEquals("1.0", turbo.getVersion());
        callback.expect("success true");

        // Events from the first init are dropped so that expect sees only the fallback result.
        callback.events.clear();
        helper.supportedGame = false;
        init();
        // With game support off, the test checks the static current instance rather than turbo and
        // expects the default backend there.
        assertTrue(DefaultGameTurboInstance.current instanceof DefaultGameTurboInstance);
        callback.expect("success false");

        callback.events.clear();
        ShadowBuild.setManufacturer("Google");
        init();
        assertTrue(turbo instanceof DefaultGameTurboInstance);
        callback.expect("success false");
    }

    @Test
    public void sceneHintsSwitchFlags() {
        init();
        turbo.startGame();
        for (int scene : new int[]{2, 3, 16, 17, 13, 5}) turbo.startScene(scene);
        turbo.endGame();
        // gameLoading, gameUpdating, heavyScene and lightScene are each turned off before the next
        // flag goes on. battleStart stays on from its start until just before the last lightScene.
        // heavyScene and lightScene carry 20000 when set and 0 when cleared.
        assertEquals(Arrays.asList("gameLoading true",
                "gameLoading false", "gameUpdating true",
                "gameUpdating false", "battleStart true",
                "heavyScene true 20000",
                "heavyScene false 0", "lightScene true 20000",
                "lightScene false 0", "battleStart false", "lightScene true 20000"), helper.calls);
        // After endGame the helper is left with no thermal listener.
        assertNull(helper.thermalListener);
    }

    @Test
    public void gameInfoGoesOutAsJson() {
        init();
        turbo.setTargetFPS(60);
        turbo.setNetworkLatency(80);
        turbo.setQualityLevel(2);
        turbo.setResolutionLevel(3);
        turbo.setResolutionLevel(1);
        turbo.setNumberOfPlayersOnScreen(10);
        turbo.updateBespokeStatus("{\"x\":1}");
        // Each setter sends one single-key JSON object. Resolution levels come out one lower, so 3
        // gives 2 and 1 gives 0. updateBespokeStatus adds no call at all.
        assertEquals(Arrays.asList("updateGameInfo {\"fps_level\":60}", "updateGameInfo {\"net_delay\":80}",
                "updateGameInfo {\"painting_quality\":2}", "updateGameInfo {\"resolution\":2}",
                "updateGameInfo {\"resolution\":0}", "updateGameInfo {\"player_num\":10}"), helper.calls);
    }

    @Test
    public void tagsThreadsByCloudLevelAndBindsCores() throws Exception {
        // The cloud data gives thread levels for logic and render, which the tags checked below
        // are expected to follow.
        CloudConfig.getInstance().data = new JSONObject("{\"xiaomi\":{\"thread_level_logic\":2,\"thread_level_render\":0}}");
        init();
        turbo.setCoreThreadID(7, 8);
        turbo.setCoreThreadID(9);
        turbo.setBindCoreOperation(1, 3);
        // The three calls yield 12 helper calls, and only indexes 0, 7 and 9 are checked, one per
        // thread id. The bind pair is kept in the static list exactly as given.
        assertEquals(12, helper.calls.size());
        assertEquals("tagThread 7 CPU LEVEL_HIGH", helper.calls.get(0));
        assertEquals("tagThread 8 IO LEVEL_NORMAL", helper.calls.get(7));
        assertEquals("tagThread 9 GPU LEVEL_HIGH", helper.calls.get(9));
        assertEquals("[1, 3]", Arrays.toString(DefaultGameTurboInstance.bindCoreOperations.get(0)));
    }

    @Test
    public void thermalLevelsReachTheCallback() throws Exception {
        init();
        for (int level : new int[]{3, 5, 7}) helper.sendThermalLevel(level);
        // After the success event from init, the first number counts the reports from 0 and the
        // second repeats the level.
        callback.expect("success true", "frequency 0 3", "frequency 1 5", "frequency 2 7");
    }
}
