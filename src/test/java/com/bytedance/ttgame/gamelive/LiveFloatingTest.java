/*
 * Robolectric tests for the floating live windows run by the FloatingManager singleton. They cover
 * launching an entry button, a player window and a web window over a game activity, and passing
 * volume, speed, player events and web events to listeners. They also check showing and hiding
 * through the notify tasks and a bridge callback. setUp gives each test a fresh activity with a
 * FrameLayout content view and registers it as the manager's current activity before any window is
 * created.
 */
package com.bytedance.ttgame.gamelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.ttgame.gamelive.player.base.floating.FloatingEntry;
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingPlayerWindow;
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingWebWindow;
import com.bytedance.ttgame.gamelive.player.webview.LiveUrlProvider;
import com.bytedance.ttgame.gamelive.player.webview.core.PlayerStateCallback;
import com.bytedance.ttgame.gamelive.player.webview.core.WebEventCallback;
import com.bytedance.ttgame.gamelive.player.webview.floating.FloatingManager;
import com.bytedance.ttgame.gamelive.player.webview.floating.FloatingPlayerBridge;
import com.bytedance.ttgame.gamelive.player.webview.floating.LivePlayerLayout;
import com.bytedance.ttgame.gamelive.player.webview.floating.LiveWebLayout;
import com.bytedance.ttgame.gamelive.player.webview.floating.NotifyHideTask;
import com.bytedance.ttgame.gamelive.player.webview.floating.NotifyShowTask;
import com.bytedance.ttgame.gamelive.player.webview.floating.PlayerActionTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class LiveFloatingTest {
    private final FloatingManager fm = FloatingManager.INSTANCE;
    private final List<String> seen = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        game.setContentView(new FrameLayout(game));
        fm.setCurrentActivity(game);
    }

    @Test
    public void launchOpensEntryPlayerAndWebWindowsOverTheGame() throws Exception {
        // The play callback returns Unit.INSTANCE because it implements a Kotlin function
        // returning Unit. The URL passed here is what LiveUrlProvider reports afterwards.
        FloatingEntry entry = fm.launch("https://live.example/room/5", 40, game, () -> {
            seen.add("play");
            return Unit.INSTANCE;
        });
        assertEquals("https://live.example/room/5", LiveUrlProvider.INSTANCE.getUrl());
        ((FrameLayout) entry.view).getChildAt(0).performClick();
        assertEquals(List.of("play"), seen);

        // The player layout holds a WebView as the first child of its player view, and that
        // WebView loaded the launched URL.
        FloatingPlayerWindow player = fm.createPlayerView(100, game);
        LivePlayerLayout playerLayout = (LivePlayerLayout) player.view;
        assertEquals("https://live.example/room/5",
                shadowOf((android.webkit.WebView) playerLayout.getPlayerView().getChildAt(0)).getLastLoadedUrl());
        FloatingWebWindow web = fm.createWebView(game);
        assertEquals("https://live.example/room/5", shadowOf(((LiveWebLayout) web.view).getWebView()).getLastLoadedUrl());
        // All three windows are showing at the same time before any of them is closed.
        assertTrue(entry.isShowing() && player.isShowing() && web.isShowing());

        // Action 1 hides the player window, and resetAll then hides the entry and web windows.
        new PlayerActionTask(1).run();
        assertFalse(player.isShowing());
        fm.resetAll();
        assertFalse(entry.isShowing() || web.isShowing());
    }

    @Test
    public void volumeSpeedAndEventsReachWindowsAndListeners() {
        fm.setVolume(0.25f);
        fm.setSpeed(1.5f);
        // Volume and speed are read back through static getters on the window classes, so no
        // window instance is needed.
        assertEquals(0.25f, FloatingPlayerWindow.getVolume(), 0f);
        assertEquals(1.5f, FloatingWebWindow.getSpeed(), 0f);

        fm.setEventListener(new PlayerStateCallback() {
            @Override public void onPlay() { seen.add("play"); }
            @Override public void onPause() { seen.add("pause"); }
            @Override public void onStop() { seen.add("stop"); }
            @Override public void onComplete() { seen.add("complete"); }
        });
        fm.setWebListener(new WebEventCallback() {
            @Override public void onVisibilityChanged(boolean visible) { seen.add("visible " + visible); }
            @Override public void onMessage(String message) { seen.add("message " + message); }
        });
        // Five event codes, 0 to 4, are dispatched, but the expected list holds four player
        // callbacks in order, so one of the codes reaches no callback.
        for (int event = 0; event <= 4; event++) fm.dispatchEvent(event);
        fm.notifyVisibility(true);
        fm.notifyMessage("hi");
        assertEquals(List.of("play", "pause", "stop", "complete", "visible true", "message hi"), seen);
    }

    @Test
    public void notifyTasksShowWebWindowAndHideThroughTheBridge() throws Exception {
        // launch accepts 0 and a null play callback here.
        fm.launch("https://live.example/room/9", 0, game, null);
        // isActive is true while this bridge is set and false once the callback is null, as the
        // last two assertions show.
        fm.setCallback(new FloatingPlayerBridge() {
            @Override public void hide(Context context, String url) { seen.add("hide " + url); }
            @Override public boolean isShowing() { return true; }
        });
        // The show task adds a LiveWebLayout as the last child of the activity's content frame.
        NotifyShowTask.INSTANCE.run();
        FrameLayout content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof LiveWebLayout);
        // The hide task calls the bridge's hide with the URL that was given to launch.
        NotifyHideTask.INSTANCE.run();
        assertEquals(List.of("hide https://live.example/room/9"), seen);
        assertTrue(fm.isActive());
        fm.setCallback(null);
        assertFalse(fm.isActive());
    }
}
