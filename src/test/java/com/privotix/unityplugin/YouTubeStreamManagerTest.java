/*
 * Drives YouTubeStreamManager's static entry points the way a game would, then checks two things:
 * the messages it posts back to the game, read with await, and the state left in the test's
 * YouTubeServer. Most tests begin with setUpAndChooseAccount, which sets the callback target,
 * initialises with the app key, runs Setup and completes the account picker; CreateLive, StartLive
 * and the calls after them need that order. Results of asynchronous calls arrive as named
 * messages, where empty text means success and an ERROR_ code means failure. Screens the plug-in
 * starts for a result are answered through answer, which checks the request code before replaying
 * the result.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.common.account.AccountPickerActivity;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;

import org.easydarwin.easyrtmp.push.EasyRTMP;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class YouTubeStreamManagerTest extends YouTubeTestSupport {

    /** Plays the screen that the plug-in started for a result, and hands its answer to the game activity. */
    private void answer(int requestCode, int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the intent from the queue, so each answer uses
        // up one started screen, and a second answer for the same screen fails at assertNotNull.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        // The tests pass 32 after choosing the account and 1002 where the screen-capture consent
        // is asked.
        assertEquals(requestCode, started.requestCode);
        // receiveResult hands the result to the activity's onActivityResult, which is where the
        // plug-in learns the outcome.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    private void setUpAndChooseAccount() throws Exception {
        // Set before any other call, as mistakesAreReported also does, so every result below has a
        // target to be posted to.
        YouTubeStreamManager.SetCallback("YouTube");
        // Init returns 0 with the key that startGame added to server.keys.
        assertEquals(0, YouTubeStreamManager.Init(activity, "app-key", "Game"));
        YouTubeStreamManager.Setup();
        YouTubeStreamManager.ChooseYouTubeAccountWithCallback();
        // Peeking leaves the intent queued, so answer can still take it once the picker has been
        // built from it.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        // The picker is built from the plug-in's own intent, and the test passes on whatever
        // result it has set once created, so no user choice is played.
        Activity picker = Robolectric.buildActivity(AccountPickerActivity.class, started.intent).create().get();
        answer(32, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Empty text means the account choice succeeded.
        assertEquals("", await("OnChooseYouTubeAccount"));
        assertEquals(ACCOUNT, YouTubeStreamManager.GetYouTubeAccountName());
    }

    @Test
    public void choosesTheAccountAndConnects() throws Exception {
        setUpAndChooseAccount();
        YouTubeStreamManager.ConnectYouTube();
        // IsConnected is checked only after the message arrives, because the connection finishes
        // asynchronously.
        assertEquals("", await("OnConnectYouTube"));
        assertTrue(YouTubeStreamManager.IsConnected());
    }

    @Test
    public void createsStartsAndStopsALive() throws Exception {
        // These settings come before Init and the account choice; the asserts after CreateLive
        // show that privacy status and CDN format reach the created broadcast and stream.
        YouTubeStreamManager.SetPrivacyStatus("unlisted");
        YouTubeStreamManager.SetCdnFormat("1080p");
        YouTubeStreamManager.SetFPS(24);
        YouTubeStreamManager.SetBitrate(800000);
        YouTubeStreamManager.SetIFrameInterval(3);
        YouTubeStreamManager.SetScreenScale(0.5f);
        // The key given here is read back later from EasyRTMP.key.
        YouTubeStreamManager.InitEasyRTMP("rtmp-key");
        setUpAndChooseAccount();

        YouTubeStreamManager.CreateLive("My game", "Come and watch");
        assertEquals("", await("OnCreateLive"));
        // Takes the first broadcast and stream on the server, which the asserts treat as the ones
        // CreateLive made.
        LiveBroadcast broadcast = server.broadcasts.values().iterator().next();
        LiveStream stream = server.streams.values().iterator().next();
        assertEquals("unlisted", broadcast.getStatus().getPrivacyStatus());
        assertEquals("1080p", stream.getCdn().getFormat());
        // CreateLive also binds the new stream to the broadcast.
        assertEquals(stream.getId(), broadcast.getContentDetails().getBoundStreamId());
        // The RTMP target is the ingestion address and the stream name joined by a slash, so
        // address A and name N give A/N.
        String ingestion = stream.getCdn().getIngestionInfo().getIngestionAddress() + "/" + stream.getCdn().getIngestionInfo().getStreamName();
        assertEquals(ingestion, YouTubeStreamManager.GetEventDataValue("ingestionAddress"));
        // Creation gives live state 1; StartLive moves it to 2 and StopLive back to 0.
        assertEquals(1, YouTubeStreamManager.GetLiveState());

        YouTubeStreamManager.GetLiveEvents(true, "upcoming", 5);
        // Each event is a run of field names, each followed by its value and the
        // _EVENT_DATA_MEMBER_SEPERATOR_ marker, and it starts with the id.
        assertTrue(await("OnGetLiveEvents").startsWith("id" + broadcast.getId() + "_EVENT_DATA_MEMBER_SEPERATOR_titleMy game"));

        // the system binds StreamService; the screen-capture consent answers through the game activity
        StreamService service = Robolectric.buildService(StreamService.class).create().get();
        // Makes bindService for StreamService return this service's binder, because Robolectric
        // does not start bound services by itself.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, StreamService.class), service.onBind(new Intent()));
        YouTubeStreamManager.StartLive();
        // Runs the main-thread work StartLive posted, so the consent screen has been started
        // before answer looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        answer(1002, Activity.RESULT_OK, new Intent());
        assertFalse(YouTubeStreamManager.IsStreaming()); // no MediaProjection here, so no virtual display
        // EasyRTMP.last holds the pusher the plug-in set up, and its url is the ingestion string
        // from the event data.
        assertEquals(ingestion, EasyRTMP.last.url);
        assertEquals("rtmp-key", EasyRTMP.key);
        assertEquals("", await("OnStartLive"));
        // After StartLive the server's broadcast has reached the live lifecycle.
        assertEquals("live", broadcast.getStatus().getLifeCycleStatus());
        assertEquals(2, YouTubeStreamManager.GetLiveState());
        Video video = server.videos.get(broadcast.getId());
        // StartLive also updates the broadcast's video on the server: category 20, privacy public,
        // embeddable.
        assertEquals("20", video.getSnippet().getCategoryId());
        assertEquals("public", video.getStatus().getPrivacyStatus());
        assertTrue(video.getStatus().getEmbeddable());

        YouTubeStreamManager.PauseLive();
        assertFalse(YouTubeStreamManager.IsStreaming());
        YouTubeStreamManager.ResumeLive(); // the capture consent is asked again
        answer(1002, Activity.RESULT_OK, new Intent());
        // Still not streaming after the new consent, for the same reason as after StartLive.
        assertFalse(YouTubeStreamManager.IsStreaming());

        YouTubeStreamManager.GetAudiences();
        // The audience count comes back as the text 0.
        assertEquals("0", await("OnGetAudiences"));

        YouTubeStreamManager.StopLive();
        assertFalse(YouTubeStreamManager.IsStreaming());
        assertEquals("", await("OnStopLive"));
        // StopLive completes the broadcast, resets the live state to 0 and clears the event data,
        // so the id reads as empty.
        assertEquals("complete", broadcast.getStatus().getLifeCycleStatus());
        assertEquals(0, YouTubeStreamManager.GetLiveState());
        assertEquals("", YouTubeStreamManager.GetEventDataValue("id"));
    }

    @Test
    public void getLiveEventsAsksForLiveAndCompleteUnderTheApiNames() throws Exception {
        setUpAndChooseAccount();
        for (String state : new String[]{"live", "complete"}) {
            // Adds one broadcast for each lifecycle state, keyed and identified by the state name,
            // on the player's channel, with a thumbnail URL on the server.
            server.broadcasts.put(state, new LiveBroadcast().setId(state).setContentDetails(new LiveBroadcastContentDetails())
                    .setSnippet(new LiveBroadcastSnippet().setChannelId("UCplayer").setTitle("A " + state + " game")
                            .setThumbnails(new ThumbnailDetails().setDefault(new Thumbnail().setUrl(server.rootUrl() + "vi/" + state))))
                    .setStatus(new LiveBroadcastStatus().setLifeCycleStatus(state)));
        }
        for (String state : new String[]{"live", "complete"}) {
            // Each call must return only the broadcast in the state asked for.
            YouTubeStreamManager.GetLiveEvents(true, state, 5);
            String events = await("OnGetLiveEvents");
            assertTrue(events, events.startsWith("id" + state + "_EVENT_DATA_MEMBER_SEPERATOR_titleA " + state + " game"));
            // Without EVENT_DATA_SEPERATOR, the answer holds exactly one event.
            assertFalse(events, events.contains("EVENT_DATA_SEPERATOR"));
        }
    }

    @Test
    public void updatesAVideo() throws Exception {
        setUpAndChooseAccount();
        String id = server.addVideo("UCplayer", "Old title");
        server.videos.get(id).getSnippet().setCategoryId("20");
        // UpdateVideo sends no message that the test waits for, so the test polls the server for
        // the new title for up to 200 × 20 ms = 4 s.
        YouTubeStreamManager.UpdateVideo(id, new java.util.HashMap<>(Collections.singletonMap("title", "New title")));
        for (int i = 0; i < 200 && !"New title".equals(server.videos.get(id).getSnippet().getTitle()); i++) Thread.sleep(20);
        assertEquals("New title", server.videos.get(id).getSnippet().getTitle());
        // After the update the video is also embeddable.
        assertTrue(server.videos.get(id).getStatus().getEmbeddable());
    }

    @Test
    public void mistakesAreReported() throws Exception {
        YouTubeStreamManager.SetCallback("YouTube");
        // Calls made before Init still answer through the callback, with ERROR_UNINIT.
        YouTubeStreamManager.StartLive(); // before Init
        assertEquals("ERROR_UNINIT", await("OnStartLive"));
        YouTubeStreamManager.ChooseYouTubeAccountWithCallback();
        assertEquals("ERROR_UNINIT", await("OnChooseYouTubeAccount"));

        // After a full setup but with no CreateLive, StartLive has no event data to start from.
        setUpAndChooseAccount();
        YouTubeStreamManager.StartLive(); // before CreateLive
        assertEquals("ERROR_NO_EVENTDATA", await("OnStartLive"));
    }
}
