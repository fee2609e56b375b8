/*
 * Robolectric tests for PlayerView, a container that takes one PlayerWebView and passes loading,
 * pausing, resuming and destruction on to it. Two tests set the enableAutomaticInitialization
 * attribute, so attaching the view as content initialises the child and ties it to the activity's
 * lifecycle. The other test adds children and calls initialize by hand. Results are read from
 * Robolectric's WebView shadow: the last loaded URL and whether onResume, onPause and destroy were
 * called.
 */
package com.bytedance.ttgame.gamelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.react.framework.player.R;
import com.bytedance.ttgame.gamelive.player.webview.core.PlayerWebView;
import com.bytedance.ttgame.gamelive.player.webview.core.PlayerWebViewClient;
import com.bytedance.ttgame.gamelive.player.webview.view2.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerViewTest {
    @Test
    public void playerViewLoadsUrlAndFollowsActivityLifecycle() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // With enableAutomaticInitialization true, setContentView below is what initialises the
        // web view.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.enableAutomaticInitialization, "true").build();
        PlayerView playerView = new PlayerView(activity, attrs);
        PlayerWebView web = new PlayerWebView(activity);
        List<String> loaded = new ArrayList<>();
        playerView.addView(web);
        // The listener receives the URL when the client reports a finished page.
        playerView.addEventListener(loaded::add);
        activity.setContentView(playerView);

        assertTrue(web.isInitialized());
        // A second initialize after automatic initialisation throws IllegalStateException.
        assertThrows(IllegalStateException.class, playerView::initialize);
        playerView.loadUrl("https://live.example/room/1");
        assertEquals("https://live.example/room/1", shadowOf(web).getLastLoadedUrl());
        // The page-finished callback is invoked by hand on the player's client.
        web.getPlayerWebViewClient().onPageFinished(web, "https://live.example/room/1");
        assertEquals(List.of("https://live.example/room/1"), loaded);
        // pause marks the client paused, and resume reaches the WebView's onResume.
        playerView.pause();
        assertTrue(((PlayerWebViewClient) web.getPlayerWebViewClient()).isPaused());
        playerView.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());

        // An activity pause reaches the WebView's onPause through the lifecycle link made when the
        // view was attached.
        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        // Destroying the activity destroys the WebView and removes it, leaving the PlayerView with
        // no children.
        controller.stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(0, playerView.getChildCount());
    }

    @Test
    public void playerViewTakesOnlyOnePlayerChild() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built without attributes, so there is no automatic initialisation and initialize is
        // called below.
        PlayerView playerView = new PlayerView(activity);
        // A plain View is rejected, a PlayerWebView is accepted, and after initialize a second
        // PlayerWebView is rejected as well.
        assertThrows(IllegalStateException.class, () -> playerView.addView(new View(activity)));
        playerView.addView(new PlayerWebView(activity));
        playerView.initialize();
        assertThrows(IllegalStateException.class, () -> playerView.addView(new PlayerWebView(activity)));
    }

    @Test
    public void playerViewResumesItsWebViewWhenTheActivityResumes() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.enableAutomaticInitialization, "true").build();
        PlayerView playerView = new PlayerView(activity, attrs);
        PlayerWebView web = new PlayerWebView(activity);
        playerView.addView(web);
        activity.setContentView(playerView);
        // Only the activity is paused and resumed; the PlayerView gets no direct call, yet the
        // WebView's onResume must still run.
        controller.pause();
        controller.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
    }
}
