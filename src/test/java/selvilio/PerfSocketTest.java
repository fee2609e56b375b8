package selvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.frameworks.gpm.gameturbo.DefaultGameTurboInstance;
import com.bytedance.frameworks.gpm.gameturbo.IGameTurbo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import selvilio.socket.SocketSelviLio;

/** The backend on its local socket, with the test as the device's peer on the other end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PerfShadowLocalSocket.class)
public class PerfSocketTest {
    private final PerfCallback callback = new PerfCallback();
    private ServerSocket server;
    private Socket peer;
    private IGameTurbo turbo;

    @Before
    public void listen() throws Exception {
        DefaultGameTurboInstance.bindCoreOperations.clear();
        CallbackDispatcher.Holder.INSTANCE.setCallback(null);
        ShadowBuild.setManufacturer("vivo");
        // Port 0 takes a free port, and a backlog of 1 covers the single connection each init
        // makes.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // accept waits at most 10 s, so a backend that never connects fails the test instead of
        // hanging it.
        server.setSoTimeout(10000);
        // Maps the name the backend connects to onto this port.
        PerfShadowLocalSocket.peers.put("perfsdkmon", server.getLocalPort());
    }

    @After
    public void close() throws Exception {
        // peers is static, so it is emptied for the next test.
        PerfShadowLocalSocket.peers.clear();
        if (peer != null) peer.close();
        server.close();
    }

    /** Chooses the backend and answers its status request, so the startup check finds it supported. */
    private void initAndAnswer() throws Exception {
        turbo = DefaultGameTurboInstance.CreateInstance(RuntimeEnvironment.getApplication(), callback);
        peer = server.accept();
        // Reads time out after 10 s instead of blocking.
        peer.setSoTimeout(10000);
        // The backend's first output is two objects under key 10, with values 1 and 2.
        assertEquals("{\"10\":\"1\"}{\"10\":\"2\"}", read("{\"10\":\"1\"}{\"10\":\"2\"}".length()));
        // A temperature answer under key 1 is what turns isSupported true.
        send("{\"1\":\"36.5\"}");
        // Polls for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && !turbo.isSupported(); i++) Thread.sleep(50);
        // Then lets the fallback delay run out, after which current must still be this backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DefaultGameTurboInstance.GetCallBackDelayTime()));
    }

    private String read(int length) throws Exception {
        byte[] buffer = new byte[length];
        InputStream in = peer.getInputStream();
        // Loops because a single read can return fewer bytes than were asked for.
        for (int n = 0; n < length; ) n += in.read(buffer, n, length - n);
        // Byte count and character count match only for ASCII, which every expected text here is.
        return new String(buffer, StandardCharsets.UTF_8);
    }

    private void send(String message) throws Exception {
        peer.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
        peer.getOutputStream().flush();
    }

    @Test
    public void initAnsweredByPeerOrFallsBack() throws Exception {
        initAndAnswer();
        assertTrue(turbo instanceof SocketSelviLio);
        assertTrue(DefaultGameTurboInstance.current == turbo);
        callback.expect("success true");

        callback.events.clear();
        // With no peer registered, connect is refused and init falls back once the delay passes.
        PerfShadowLocalSocket.peers.clear();
        turbo = DefaultGameTurboInstance.CreateInstance(RuntimeEnvironment.getApplication(), callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DefaultGameTurboInstance.GetCallBackDelayTime()));
        assertTrue(DefaultGameTurboInstance.current instanceof DefaultGameTurboInstance);
        callback.expect("success false");
    }

    @Test
    public void sceneHintsMapIdsAndEndGameClosesUntilTheNextInit() throws Exception {
        initAndAnswer();
        turbo.startGame();
        // startGame sends 0 under key 2, then scenes 2, 16, 18, 13, 14 and 1 send 1, 7, 8, 21, 20
        // and 0.
        for (int scene : new int[]{2, 16, 18, 13, 14, 1}) turbo.startScene(scene);
        String expected = "{\"2\":\"0\"}{\"2\":\"1\"}{\"2\":\"7\"}{\"2\":\"8\"}{\"2\":\"21\"}{\"2\":\"20\"}{\"2\":\"0\"}";
        assertEquals(expected, read(expected.length()));
        turbo.endGame();
        // endGame closes the socket, so the peer reads end of stream.
        assertEquals(-1, peer.getInputStream().read());
        peer.close();
        // The shadow refuses a second connect on the same socket, so this init must open a new
        // one; it sends the status requests again.
        turbo.init(RuntimeEnvironment.getApplication(), callback);
        peer = server.accept();
        peer.setSoTimeout(10000);
        assertEquals("{\"10\":\"1\"}{\"10\":\"2\"}", read("{\"10\":\"1\"}{\"10\":\"2\"}".length()));
    }

    @Test
    public void gameInfoGoesOutAsJson() throws Exception {
        initAndAnswer();
        turbo.setTargetFPS(60);
        turbo.setNetworkLatency(80);
        turbo.setResolutionLevel(1);
        turbo.setQualityLevel(2);
        turbo.setNumberOfPlayersOnScreen(10);
        turbo.updateBespokeStatus("{\"30\":\"1\"}");
        turbo.startGame();
        // Messages go out in call order: fps under 11, latency under 8, resolution 1 as 2 and
        // quality 2 as 1, both under 12, and players under 7. The bespoke status writes nothing,
        // since startGame's message follows directly.
        String expected = "{\"11\":\"60\"}{\"8\":\"80\"}{\"12\":\"2\"}{\"12\":\"1\"}{\"7\":\"10\"}{\"2\":\"0\"}";
        assertEquals(expected, read(expected.length()));
    }

    @Test
    public void tagsCoreThreadsAndBindsCores() throws Exception {
        initAndAnswer();
        turbo.setCoreThreadID(7, 8);
        turbo.setNonCoreThreadId(9);
        turbo.setBindCoreOperation(4, 15);
        turbo.startGame();
        // Only the core ids go out, under key 14; the non-core id and the core binding send
        // nothing before startGame's message.
        String expected = "{\"14\":\"7\"}{\"14\":\"8\"}{\"2\":\"0\"}";
        assertEquals(expected, read(expected.length()));
        assertEquals("[4, 15]", Arrays.toString(DefaultGameTurboInstance.bindCoreOperations.get(0)));
    }

    @Test
    public void peerStatusReachesTheCallback() throws Exception {
        initAndAnswer();
        turbo.getSystemStatus();
        // getSystemStatus repeats the two key-10 requests.
        assertEquals("{\"10\":\"1\"}{\"10\":\"2\"}", read("{\"10\":\"1\"}{\"10\":\"2\"}".length()));
        send("{\"1\":\"41.0\"}");
        callback.expect("success true", "temperature 41.0");
        // Peer states 0 to 3 under key 2 give frequency events 0 0, 1 1, 2 2 and 2 3: the level
        // stops at 2 while the raw state passes through.
        String[] expected = {"success true", "temperature 41.0", "frequency 0 0", "frequency 1 1", "frequency 2 2", "frequency 2 3"};
        for (int state = 0; state < 4; state++) {
            send("{\"2\":\"" + state + "\"}");
            // Each round expects one more event, so 3 + state entries in total.
            callback.expect(Arrays.copyOf(expected, 3 + state));
        }
    }
}
