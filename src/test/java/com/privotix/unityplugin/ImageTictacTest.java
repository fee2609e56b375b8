package com.privotix.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageTictacTest {
    private Activity activity;
    private File dir;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = new File(activity.getCacheDir(), "clips");
    }

    private List<String> messages() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (UnityPlayer.Message m : UnityPlayer.messages) {
            assertEquals("GameEntry", m.gameObject);
            out.add(m.method.replace("RecordScreenListener_", "") + ":" + m.text);
        }
        return out;
    }

    /** Answers the system's screen-capture dialog that the SDK opened. */
    private void answerPermission(int resultCode) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String init() {
        return Tictac.getInstance().TictacInit(activity, dir.getPath(), "clip.mp4", true,
                "avatar", "frame", "vn", "badge", "Nick", "http://127.0.0.1/res");
    }

    @Test
    public void recordsAClipAfterThePermission() throws Exception {
        String path = init();
        assertEquals(new File(dir, "clip.mp4").getAbsolutePath(), path);
        Tictac.getInstance().TictacStart(activity);
        answerPermission(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Tictac.getInstance().TictacCapture(activity, 5);
        Tictac.getInstance().TictacFinish(activity);
        assertEquals(List.of("onInit:1", "onFinish:" + path), messages());
        assertTrue(Files.readString(new File(path).toPath()).contains("\nclip 15000 20000"));
        // finishing resets the helper: further calls reach nothing
        Tictac.getInstance().TictacFinish(activity);
        assertEquals(2, messages().size());
    }

    @Test
    public void permissionDeniedReachesTheGame() {
        init();
        Tictac.getInstance().TictacPreRequestScreenCapturingPermission(activity);
        answerPermission(Activity.RESULT_CANCELED);
        Tictac.getInstance().TictacPreRequestScreenCapturingPermission(activity);
        answerPermission(Activity.RESULT_OK);
        assertEquals(List.of("onPermissionDenied:1", "onPermissionGranted:1"), messages());
    }

    @Test
    public void cancelWritesNoClip() {
        String path = init();
        Tictac.getInstance().TictacPreRequestScreenCapturingPermission(activity);
        answerPermission(Activity.RESULT_OK);
        Tictac.getInstance().TictacStart(activity);
        Tictac.getInstance().TictacCancel(activity);
        Tictac.getInstance().TictacFinish(activity);
        assertEquals(List.of("onPermissionGranted:1", "onInit:1", "onError:not recording"), messages());
        assertFalse(new File(path).exists());
    }

    @Test
    public void downloadsTheSdkResource() throws Exception {
        byte[] body = {1, 2, 3};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/res/pack.zip", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Tictac.getInstance().TictacDownLoad(activity,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/res/pack.zip");
            File file = new File(activity.getFilesDir(), "screencap/pack.zip");
            for (int i = 0; i < 100 && file.length() < body.length; i++) {
                Thread.sleep(50);
            }
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
