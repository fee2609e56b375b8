/*
 * Robolectric test that each player-process render host records its start-up in ProcessStartup and
 * runs in the foreground. The two render activities and the service are created in that order, and
 * ProcessStartup.started must list their class names in the same order. That static list is
 * cleared first, so only these three starts are compared.
 */
package com.bytedance.ttgame.gamelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.bytedance.ttgame.gamelive.framework.GameLiveConfig;
import com.bytedance.ttgame.gamelive.framework.startup.ProcessStartup;
import com.bytedance.ttgame.gamelive.player.webview.floating.Lower29PlayerProcessRenderActivity;
import com.bytedance.ttgame.gamelive.player.webview.floating.PlayerProcessRenderService;
import com.bytedance.ttgame.gamelive.player.webview.floating.Upper30PlayerProcessRenderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveRenderHostTest {
    @Test
    public void renderActivitiesAndServiceStartThePlayerProcessInTheForeground() {
        ProcessStartup.started.clear();
        Robolectric.buildActivity(Lower29PlayerProcessRenderActivity.class).setup();
        Robolectric.buildActivity(Upper30PlayerProcessRenderActivity.class).setup();
        PlayerProcessRenderService service = Robolectric.buildService(PlayerProcessRenderService.class).create().get();

        assertEquals(List.of(Lower29PlayerProcessRenderActivity.class.getName(),
                Upper30PlayerProcessRenderActivity.class.getName(), PlayerProcessRenderService.class.getName()),
                ProcessStartup.started);
        // After these start-ups, the config reports the current process as a sub-process.
        assertTrue(GameLiveConfig.isSubProcess());
        // The service's last foreground notification uses channel unite_game_live and the title
        // Live.
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("unite_game_live", n.getChannelId());
        assertEquals("Live", n.extras.getString(Notification.EXTRA_TITLE));
    }
}
